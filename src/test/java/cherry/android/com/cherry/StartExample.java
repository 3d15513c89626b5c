/*
 * Builds the launcher splash activity under Robolectric and advances the main looper's clock by
 * five seconds so its delayed work runs. It then expects the splash to have started LoginActivity
 * and prints the server address and the screen's class. print walks the view tree depth first and
 * writes one line for each visible field, check box, or non-empty text.
 */
package cherry.android.com.cherry;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import cherry.android.com.cherry.tcs.SplashActivity;

/**
 * The README's start command: starts the stand-in server, runs the launcher activity under
 * Robolectric and prints what the screen it reaches shows.
 */
public class StartExample extends ServerTestCase {

    @Test
    public void start() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Activity screen = next(splash, cherry.android.com.cherry.tcs.LoginActivity.class);
        System.out.println("Server: " + screen.getString(R.string.server_url));
        System.out.println("Screen: " + screen.getClass().getName());
        print(screen.getWindow().getDecorView(), "  ");
    }

    private static void print(View v, String indent) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // EditText and CompoundButton are tested before TextView because both are TextView
        // subclasses and would otherwise print as plain text.
        if (v instanceof EditText) {
            System.out.println(indent + "[field] " + ((EditText) v).getHint() + ": " + ((EditText) v).getText());
        } else if (v instanceof CompoundButton) {
            System.out.println(indent + "[" + (((CompoundButton) v).isChecked() ? "x" : " ") + "] " + ((TextView) v).getText());
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            // Clickable TextViews are marked as buttons.
            System.out.println(indent + (v.isClickable() ? "[button] " : "") + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // Children print with the parent's indent, so the outline stays flat.
                print(((ViewGroup) v).getChildAt(i), indent);
            }
        }
    }
}
