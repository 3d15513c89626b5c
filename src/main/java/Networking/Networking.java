package Networking;

import Models.MyException;

import Network.NetworkManager;

import Utils.CherryAPI;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;

/**
 * Base of the inspection-server calls. Each call runs off the main thread and its reply comes back
 * on the main thread as iNetwork.onNetworkFinish(code, body), when the activity implements
 * iNetwork. Codes: 0 failure, 1 bad credentials, 2 logged in, 7 stores, 8 procedures,
 * 9 services, 11 no customer/vehicle, 12 vehicle by license, 28 vehicle by VIN, 500 server error.
 */
public abstract class Networking {

    public interface iNetwork {
        void onNetworkFinish(int requestType, String response);
    }

    /**
     * Turns a reply into the code reported to the activity; a negative code reports nothing.
     */
    protected interface ReplyCode {
        int of(NetworkManager.Reply reply);
    }

    /** Reports only a failure: 500 on a server error, else 0. */
    protected static final ReplyCode FAILURE_ONLY = reply -> reply.isSuccess() ? -1 : reply.code >= 500 ? 500 : 0;

    protected final Activity activity;

    public Networking(Activity activity) {
        this.activity = activity;
    }

    /**
     * Sends method + path (relative to CherryAPI.getApiUrl) with the token as Authorization.
     */
    protected void request(final String method, String path, String token, JSONObject body, final ReplyCode replyCode) {
        final String url;
        try {
            url = CherryAPI.getApiUrl(activity) + path;
        } catch (MyException e) {
            deliver(0, e.getMessage());
            return;
        }
        final Map<String, String> headers = Collections.singletonMap("Authorization", token);
        final String requestBody = body == null ? null : body.toString();
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                NetworkManager.Reply reply = NetworkManager.send(method, url, headers, requestBody);
                deliver(replyCode.of(reply), reply.body);
            }
        });
    }

    private void deliver(final int code, final String body) {
        if (code < 0 || !(activity instanceof iNetwork)) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ((iNetwork) activity).onNetworkFinish(code, body);
            }
        });
    }

    protected static String encode(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
