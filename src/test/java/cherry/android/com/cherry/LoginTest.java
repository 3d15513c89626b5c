/*
 * Covers the entry screens against the test server. The splash screen hands over to login after
 * three seconds of idling, and login either refuses its input or opens the dashboard, whose store
 * spinner drives the procedures list. Sign-up leads back to login, and logout ends the token on
 * the server. openLogin sets the splash field that the first test inspects afterwards.
 */
package cherry.android.com.cherry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cherry.android.com.cherry.tcs.DashboardActivity;
import cherry.android.com.cherry.tcs.LoginActivity;
import cherry.android.com.cherry.tcs.SignupActivity;
import cherry.android.com.cherry.tcs.SplashActivity;

/** Start, log in, sign up and the dashboard. */
public class LoginTest extends ServerTestCase {

    private SplashActivity splash;

    private LoginActivity openLogin() {
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The login screen is expected to be started once the main looper has advanced three
        // seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return next(splash, LoginActivity.class);
    }

    @Test
    public void splashHandsOverToLoginAndBackLeavesTheApp() {
        LoginActivity login = openLogin();
        assertTrue(splash.isFinishing());
        login.onBackPressed();
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginOpensDashboardWithStoresAndProcedures() {
        DashboardActivity dashboard = logIn(openLogin(), "admin@mail.example", "admin-pass-1");
        Spinner stores = dashboard.findViewById(R.id.storeSpinner);
        RecyclerView procedures = dashboard.findViewById(R.id.listInspecitonTypes);
        // Stores and procedures load asynchronously; the wait ends once three stores are in the
        // spinner and the procedures adapter has rows.
        waitFor("stores and procedures", () -> stores.getCount() == 3 && procedures.getAdapter() != null
                && procedures.getAdapter().getItemCount() > 0);
        assertEquals("Provo Main", stores.getSelectedItem().toString());

        // Selecting the third store reloads the procedures; the wait checks both the count of two
        // and the second row's name, so rows left from the first store can't satisfy it.
        stores.setSelection(2);
        waitFor("procedures of the other store", () -> procedures.getAdapter().getItemCount() == 2
                && "Quick Lube".equals(text(row(procedures, 1), R.id.inspectionTypeName)));
    }

    @Test
    public void wrongPasswordAndEmptyFieldAreRefused() {
        LoginActivity login = openLogin();
        // With the password still empty the refusal is immediate, so it is asserted without
        // waiting.
        type(login, R.id.loginEmailEditText, "tester@mail.example");
        click(login, R.id.loginSubmitButton);
        assertEquals("Please enter your email and password", ShadowToast.getTextOfLatestToast());

        type(login, R.id.loginPasswordEditText, "wrong");
        click(login, R.id.loginSubmitButton);
        // The wrong password is refused asynchronously; afterwards no user is set and no screen
        // has been started.
        waitFor("refusal", () -> "Invalid email or password".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(AppController.getCurrentUser());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void signupLeadsBackToLogin() {
        LoginActivity login = openLogin();
        click(login, R.id.signupButton);
        SignupActivity signup = next(login, SignupActivity.class);
        click(signup, R.id.backToLoginButton);
        assertNotNull(next(signup, LoginActivity.class));
    }

    @Test
    public void logoutEndsTheSession() {
        DashboardActivity dashboard = logIn(openLogin(), "tester@mail.example", "PASSWORD_PLACEHOLDER");
        // The token is kept before logout so that the server can be polled until it answers 401
        // for it.
        String token = AppController.getAuth_token();
        click(dashboard, R.id.logoutContainer);
        assertNull(AppController.getCurrentUser());
        assertNotNull(next(dashboard, LoginActivity.class));
        waitFor("token ended", () -> call("GET", "cherry/stores", token, null).startsWith("401"));
        // A second tap, with the session already ended, also returns to the login screen.
        click(dashboard, R.id.logoutContainer);
        assertNotNull(next(dashboard, LoginActivity.class));
    }
}
