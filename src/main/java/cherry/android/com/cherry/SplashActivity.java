/*
 * Waits on the main looper for the delay, then starts login and closes itself.
 */
package cherry.android.com.cherry;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Launch screen: shows the app name for a moment, then hands over to startLogin() and
 * finishes.
 */
public class SplashActivity extends AppCompatActivity {
    /**
     * In milliseconds, as postDelayed expects.
     */
    private static final long SPLASH_DELAY_MS = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // A Handler on the main looper runs the Runnable on the UI thread, where starting an
        // activity and finish() belong.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                startLogin();
                // Finishing after the start means Back from login does not return to the splash.
                finish();
            }
        }, SPLASH_DELAY_MS);
    }

    protected void startLogin() {
        startActivity(new Intent(this, LoginActivity.class));
    }
}
