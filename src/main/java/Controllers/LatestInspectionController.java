/*
 * Runs one GET off the main thread and reports it to the inspections list activity. execute takes
 * the URL and an optional token for the Authorization header; a success passes the body with the
 * status type fixed at construction, and a failure passes its code and the message from
 * InspectionController.errorMessage.
 */
package Controllers;

import Network.NetworkManager;

import Networking.ResultError;

import Utils.Utilities;

import android.os.AsyncTask;

import cherry.android.com.cherry.LatestInspectionsActivity;

import java.util.Collections;

/**
 * Fetches the inspections list: execute(url, token). The JSON reply goes to
 * activity.onNetworkFinish(json, type), a failure to activity.onNetworkError.
 */
public class LatestInspectionController extends AsyncTask<String, Void, NetworkManager.Reply> {

    private final LatestInspectionsActivity activity;
    private final Utilities.StatusType type;

    public LatestInspectionController(LatestInspectionsActivity activity, Utilities.StatusType type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    protected NetworkManager.Reply doInBackground(String... params) {
        // With only the URL given, the Authorization header value is null.
        return NetworkManager.send("GET", params[0], Collections.singletonMap("Authorization", params.length > 1 ? params[1] : null), null);
    }

    @Override
    protected void onPostExecute(NetworkManager.Reply reply) {
        if (reply.isSuccess()) {
            activity.onNetworkFinish(reply.body, type);
        } else {
            activity.onNetworkError(new ResultError(reply.code, InspectionController.errorMessage(reply)));
        }
    }
}
