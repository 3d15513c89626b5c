package Networking;

import android.app.Activity;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Log in and log out on the inspection server.
 */
public class UserNetworking extends Networking {

    public UserNetworking(Activity activity) {
        super(activity);
    }

    /**
     * Replies 2 with the user JSON, 1 when the server refuses the credentials (401, body holds
     * "error"), 500 on a server error and 0 on any other failure.
     */
    public void loginJSON(String email, String password) {
        JSONObject body = new JSONObject();
        try {
            body.put("email", email);
            body.put("password", password);
        } catch (JSONException e) {
            Log.d("loginJSON", e.getMessage(), e);
        }
        request("POST", "login", null, body, reply -> reply.isSuccess() ? 2 : reply.code == 401 ? 1 : FAILURE_ONLY.of(reply));
    }

    /**
     * Ends the token's session. Only a failure is reported (0, or 500 on a server error).
     */
    public void logout(String token) {
        request("DELETE", "logout", token, null, FAILURE_ONLY);
    }
}
