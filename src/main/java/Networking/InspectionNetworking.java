package Networking;

import android.app.Activity;

import org.json.JSONObject;

/**
 * Creates inspections on the inspection server.
 */
public class InspectionNetworking extends Networking {

    public InspectionNetworking(Activity activity) {
        super(activity);
    }

    /**
     * POSTs the inspection. Only a failure is reported (0, or 500 on a server error).
     */
    public void createInspection(JSONObject body, String token) {
        request("POST", "inspections", token, body, FAILURE_ONLY);
    }
}
