/*
 * Sends the base signup screen's login step to this package's LoginActivity, without clearing the
 * back stack.
 */
package cherry.android.com.cherry.tcs;

import android.content.Intent;

public class SignupActivity extends cherry.android.com.cherry.SignupActivity {
    @Override
    protected void startLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }
}
