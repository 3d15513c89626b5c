/*
 * After a successful login, stores the remember-me choice, makes the server output the current
 * user, and opens the dashboard. It also adds a version line to the login screen.
 */
package cherry.android.com.cherry.tcs;

import Models.User;

import android.content.Intent;
import android.widget.TextView;

import cherry.android.com.cherry.BuildConfig;
import cherry.android.com.cherry.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LoginActivity extends cherry.android.com.cherry.LoginActivity {
    TextView tvVersion;

    @Override
    protected void loggedIn(String output) {
        if (remember != null) cherry.android.com.cherry.AppController.setRememberUser(this, remember.isChecked());
        cherry.android.com.cherry.AppController.setCurrentUser(new User(output, this), this);
        // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing dashboard instance in
        // the task.
        startActivity(new Intent(this, DashboardActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    @Override
    protected void startSignup() {
        startActivity(new Intent(this, SignupActivity.class));
    }

    @Override
    protected void initialiseUI() {
        super.initialiseUI();

        Date dtBuildDate = BuildConfig.BUILD_TIME;
        SimpleDateFormat sdfBuild = new SimpleDateFormat("MM-dd-yyyy");

        tvVersion = findViewById(R.id.tvVersion);
        // Version and build number are fixed literals. Only the release date comes from
        // BuildConfig.BUILD_TIME, formatted as month-day-year.
        tvVersion.setText(String.format("Version: %s    Build Number: %d    Release Date: %s", "1.23", 58, sdfBuild.format(dtBuildDate)));
    }
}
