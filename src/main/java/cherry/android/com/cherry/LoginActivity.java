/*
 * Signs a user in: login reads both fields, stops with a toast when one is empty, and otherwise
 * hands them to UserNetworking.loginJSON with this activity as the callback. The reply arrives in
 * onNetworkFinish, whose case 2 runs loggedIn; that stores the remember-me choice and the user,
 * then opens the dashboard. initialiseUI, loggedIn and startSignup are protected, so a subclass
 * can change the view lookup, the success step or the signup target.
 */
package cherry.android.com.cherry;

import Models.User;

import Networking.Networking;
import Networking.UserNetworking;

import Utils.Utilities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login form: e-mail, password and remember-me. The reply comes back through onNetworkFinish:
 * 2 logged in (the body is the user JSON), 1 refused, 0 or 500 failed.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener, Networking.iNetwork {

    protected EditText emailEditText;
    protected EditText passwordEditText;
    protected CheckBox remember;
    protected Button loginButton;
    protected Button signupButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialiseUI();
    }

    /**
     * Sets the content view and finds the views; subclasses call super first and then look up
     * their own views.
     */
    protected void initialiseUI() {
        setContentView(R.layout.activity_login);

        emailEditText = findViewById(R.id.loginEmailEditText);
        passwordEditText = findViewById(R.id.loginPasswordEditText);
        remember = findViewById(R.id.remember);
        loginButton = findViewById(R.id.loginSubmitButton);
        signupButton = findViewById(R.id.signupButton);

        loginButton.setOnClickListener(this);
        signupButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by view id; initialiseUI gives both of them this listener.
        switch (v.getId()) {
            case R.id.loginSubmitButton:
                login();
                break;
            case R.id.signupButton:
                startSignup();
                break;
        }
    }

    private void login() {
        String email = Utilities.getCleanString(emailEditText);
        String password = Utilities.getCleanString(passwordEditText);
        // The check runs on what getCleanString returns, so the request is sent only when both
        // values are non-empty.
        if (email.length() == 0 || password.length() == 0) {
            Utilities.showToast(this, "Please enter your email and password");
            return;
        }
        new UserNetworking(this).loginJSON(email, password);
    }

    @Override
    public void onNetworkFinish(int requestType, String response) {
        switch (requestType) {
            case 2:
                loggedIn(response);
                break;
            // A refusal shows the server's "error" text when the body is a JSON object holding it;
            // a null body, a non-JSON body or a missing key keeps the default message.
            case 1: {
                String message = "Invalid email or password";
                if (response != null) {
                    try {
                        message = new JSONObject(response).optString("error", message);
                    } catch (JSONException e) {
                        // Not JSON: the default message stays.
                    }
                }
                Utilities.showToast(this, message);
                break;
            }
            // Any code other than 0, 1, 2 and 500 matches no case and shows nothing.
            case 0:
            case 500:
                Utilities.showToast(this, "Unable to log in, please try again");
                break;
        }
    }

    protected void loggedIn(String output) {
        // The remember-me choice is recorded before the user built from the reply JSON is stored.
        AppController.setRememberUser(this, remember.isChecked());
        AppController.setCurrentUser(new User(output, this), this);
        // If a dashboard is already in the task, FLAG_ACTIVITY_CLEAR_TOP closes the screens above
        // it, this one included, instead of stacking a second dashboard.
        startActivity(new Intent(this, DashboardActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    protected void startSignup() {
        startActivity(new Intent(this, SignupActivity.class));
    }
}
