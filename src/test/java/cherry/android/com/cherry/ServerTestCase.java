package cherry.android.com.cherry;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.hockeyapp.android.metrics.MetricsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import Utils.LoadingPanel;

import cherry.android.com.cherry.tcs.DashboardActivity;
import cherry.android.com.cherry.tcs.LoginActivity;
import stubserver.ShopServer;

/**
 * Base of the screen tests: the stand-in server runs in this JVM at the address of the app's
 * server setting and is reset to its seed before each test, and the app's static session is emptied.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestCase {

    @Before
    public void startServer() throws Exception {
        ShopServer.ensureStarted(new URL(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort());
        ShopServer.reset();
        MetricsManager.disableUserMetrics();
        AppController.clearCurrentUser(RuntimeEnvironment.getApplication());
        AppController.setInspections(null);
        cherry.android.com.cherry.tcs.AppController.clearTCSCustomerData();
        cherry.android.com.cherry.tcs.AppController.setCurrentTechnician(null);
    }

    /** Replies still on their way are delivered while this test's session still stands. */
    @After
    public void drainReplies() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    /** Runs the main looper until the condition holds (network replies arrive from other threads). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("Timed out waiting for " + what);
    }

    /** Sends a request to the stand-in server; the answer is "status body". */
    protected static String call(String method, String path, String token, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(RuntimeEnvironment.getApplication()
                    .getString(R.string.server_url) + path).openConnection();
            c.setRequestMethod(method);
            if (token != null) {
                c.setRequestProperty("Authorization", token);
            }
            if (body != null) {
                c.setDoOutput(true);
                c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
            }
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            String text = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return c.getResponseCode() + " " + text;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    /** The activity that the given one started last, created and resumed. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            fail("Expected " + type.getSimpleName() + " to be started, got " + intent);
        }
        return start(type, intent);
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
    }

    /** Logs in on this tcs login screen and follows it to the tcs dashboard that it starts, once loaded. */
    protected static DashboardActivity logIn(LoginActivity login, String email, String password) {
        type(login, R.id.loginEmailEditText, email);
        type(login, R.id.loginPasswordEditText, password);
        click(login, R.id.loginSubmitButton);
        waitFor("login", () -> AppController.getCurrentUser() != null);
        DashboardActivity dashboard = next(login, DashboardActivity.class);
        // The loading dialog covers the dashboard until its stores and procedures are in.
        waitFor("dashboard loaded", () -> !ShadowDialog.getLatestDialog().isShowing());
        return dashboard;
    }

    /** Logs the tester in on a new tcs login screen. */
    protected static DashboardActivity logIn() {
        return logIn(start(LoginActivity.class, null), "tester@mail.example", "PASSWORD_PLACEHOLDER");
    }

    /** The list with this id once its adapter holds that many rows and the loading dialog is gone. */
    protected static RecyclerView listed(Activity a, int id, int rows) {
        RecyclerView list = a.findViewById(id);
        // Rows under the app's loading dialog can't be tapped yet, and its reply may still rebuild them.
        waitFor(rows + " rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows
                && !LoadingPanel.dialog.isShowing());
        return list;
    }

    /** Lays the list out tall and returns the item view at this adapter position. */
    protected static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The text of the TextView with this id in an activity, dialog or view. */
    protected static String text(Object from, int id) {
        View v = from instanceof Activity ? ((Activity) from).findViewById(id)
                : from instanceof Dialog ? ((Dialog) from).findViewById(id) : ((View) from).findViewById(id);
        return ((TextView) v).getText().toString();
    }
}
