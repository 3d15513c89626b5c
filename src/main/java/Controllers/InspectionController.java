package Controllers;

import Models.MyException;

import Network.NetworkManager;

import Networking.ResultError;

import Utils.CherryAPI;
import Utils.LoadingPanel;
import Utils.Utilities;

import android.app.Activity;
import android.os.AsyncTask;

import cherry.android.com.cherry.AppController;
import cherry.android.com.cherry.SearchStateDelegateActivity;

import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An authorised call to the inspection server: execute(url, token) sends the request (GET unless
 * setRequest says otherwise) with the token as Authorization header and reports the reply to the
 * host on the main thread.
 */
public class InspectionController extends AsyncTask<String, Void, NetworkManager.Reply> {

    public interface NetworkFinish {
        void onNetworkFinish(Utilities.RequestType requestType, Utilities.ApiCalled apiCalled, String result, int code, Integer extra);
    }

    private final Activity host;
    private final Utilities.ApiCalled apiCalled;
    private final Utilities.RequestType requestType;
    private String method = "GET";
    private String jsonBody;
    private Integer extra;

    public InspectionController(Activity host, Utilities.ApiCalled apiCalled, Utilities.RequestType requestType) {
        this.host = host;
        this.apiCalled = apiCalled;
        this.requestType = requestType;
    }

    /**
     * Sets the HTTP method and JSON body of the request, and the value handed back as extra.
     */
    public InspectionController setRequest(String method, String jsonBody, Integer extra) {
        this.method = method;
        this.jsonBody = jsonBody;
        this.extra = extra;
        return this;
    }

    /**
     * execute(api URL + path, the user's token); when there is no API URL the loading panel is
     * hidden and the reason shown.
     */
    public void send(String path) {
        try {
            execute(CherryAPI.getApiUrl(host) + path, AppController.getAuth_token());
        } catch (MyException e) {
            LoadingPanel.HideLoad();
            Utilities.showToast(host, e.getMessage());
        }
    }

    @Override
    protected NetworkManager.Reply doInBackground(String... params) {
        return NetworkManager.send(method, params[0], Collections.singletonMap("Authorization", params.length > 1 ? params[1] : null), jsonBody);
    }

    /**
     * A found vehicle goes to the search-state callback; a failed call, other than a save, goes to
     * the host's onNetworkError when it has one; everything else to onNetworkFinish.
     */
    @Override
    protected void onPostExecute(NetworkManager.Reply reply) {
        boolean carfax = apiCalled == Utilities.ApiCalled.GetCarfaxVin_Details
                || apiCalled == Utilities.ApiCalled.GetCarfaxLicense_Details;
        boolean save = apiCalled == Utilities.ApiCalled.SaveAndUpdateCustomer
                || apiCalled == Utilities.ApiCalled.SaveAndUpdateInspection;
        boolean searchHost = host instanceof SearchStateDelegateActivity.SearchStateInterface;

        if (reply.isSuccess() && carfax && searchHost) {
            ((SearchStateDelegateActivity.SearchStateInterface) host).on_NetworkFinish(requestType, apiCalled, reply.body);
        } else if (!reply.isSuccess() && !save && searchHost) {
            ((SearchStateDelegateActivity.SearchStateInterface) host).onNetworkError(apiCalled,
                    new ResultError(reply.code, errorMessage(reply)));
        } else if (host instanceof NetworkFinish) {
            ((NetworkFinish) host).onNetworkFinish(requestType, apiCalled, reply.body, reply.code, extra);
        }
    }

    /**
     * The "error" or "errors" text of a JSON error body, else the body itself.
     */
    static String errorMessage(NetworkManager.Reply reply) {
        if (reply.code == 0 || reply.body == null) {
            return reply.code == 0 ? "No connection to the server" : "HTTP " + reply.code;
        }
        try {
            JSONObject json = new JSONObject(reply.body);
            return json.optString("error", json.optString("errors", reply.body));
        } catch (JSONException e) {
            return reply.body;
        }
    }
}
