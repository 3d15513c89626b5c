/*
 * Routes the base splash screen's login step to this package's LoginActivity, with
 * FLAG_ACTIVITY_CLEAR_TOP set.
 */
package cherry.android.com.cherry.tcs;

import android.content.Intent;

public class SplashActivity extends cherry.android.com.cherry.SplashActivity {
    @Override
    protected void startLogin() {
        Intent i = new Intent(this, LoginActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }
}
