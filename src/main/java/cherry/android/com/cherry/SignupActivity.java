/*
 * Because startLoginActivity starts LoginActivity without calling finish(), this screen stays in
 * the back stack beneath login.
 */
package cherry.android.com.cherry;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Sign-up screen opened from login. Its only control leads back to login through
 * startLoginActivity().
 */
public class SignupActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        // R.id.backToLoginButton must exist in activity_signup, since findViewById would otherwise
        // return null and this call would throw.
        findViewById(R.id.backToLoginButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoginActivity();
            }
        });
    }

    /**
     * Protected, so a subclass can change where the button leads.
     */
    protected void startLoginActivity() {
        startActivity(new Intent(this, LoginActivity.class));
    }
}
