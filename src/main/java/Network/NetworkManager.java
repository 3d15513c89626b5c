/*
 * Runs HTTP requests on a shared background pool and reports back on the main thread. sendRequest
 * shows a loading panel when asked, turns the JSON body into text and queues send on the pool.
 * When send returns, it turns any non-2xx reply into null and posts to the main looper, which
 * hides the panel and then calls the delegate. send can also be called on its own from a
 * background thread when the caller needs the HTTP code.
 */
package Network;

import Utils.LoadingPanel;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Sends HTTP requests off the main thread. sendRequest hands the reply body to its delegate on
 * the main thread, or null when the request failed or the server answered with a non-2xx code.
 */
public class NetworkManager {

    /**
     * A cached pool starts threads as needed and reuses idle ones, so concurrent requests do not
     * wait behind each other; it is static and shared by every instance.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * The HTTP code and body of one reply. The code is 0 when no reply was received.
     */
    public static class Reply {
        public final int code;
        public final String body;

        public Reply(int code, String body) {
            this.code = code;
            this.body = body;
        }

        /**
         * For example, 200 and 204 count as success, while 304 and 404 do not, even though a 404
         * body is still held.
         */
        public boolean isSuccess() {
            return code >= 200 && code < 300;
        }
    }

    /**
     * A POST with the given body.
     */
    public void sendRequest(Context context, String url, JSONObject body, Map<String, String> headers,
                            boolean showProgress, NetworkDelegate.AsyncResponse delegate) {
        // The same as the full overload with the method fixed to "POST".
        sendRequest(context, url, "POST", body, headers, showProgress, delegate);
    }

    public void sendRequest(Context context, final String url, final String method, JSONObject body,
                            final Map<String, String> headers, boolean showProgress,
                            final NetworkDelegate.AsyncResponse delegate) {
        // The panel needs an Activity, so with any other context nothing is shown and, through the
        // same flag, nothing is hidden.
        final boolean progress = showProgress && context instanceof Activity;
        if (progress) {
            LoadingPanel.Show((Activity) context);
        }
        // The body becomes text on the calling thread before the task is queued, so later changes
        // to the JSONObject do not reach the request.
        final String requestBody = body == null ? null : body.toString();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Reply reply = send(method, url, headers, requestBody);
                // A failed connection and an error code both end up as null, so the delegate
                // cannot tell a 404 from a timeout.
                final String output = reply.isSuccess() ? reply.body : null;
                // The panel is hidden before the delegate runs, so the delegate may start another
                // request with its own panel.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (progress) {
                            LoadingPanel.HideLoad();
                        }
                        if (delegate != null) {
                            delegate.processFinish(output);
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs one request on the calling thread, which must not be the main thread. The body is sent
     * as UTF-8 (never on a GET); the reply body is read whatever the code is.
     */
    public static Reply send(String method, String url, Map<String, String> headers, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            // 15 s to connect and 30 s between reads; hitting either throws an IOException, which
            // gives code 0.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    // Headers with a null value are left out rather than sent.
                    if (header.getValue() != null) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
            }
            if (body != null && !"GET".equals(method)) {
                // A Content-Type given by the caller is kept; otherwise JSON is assumed.
                if (connection.getRequestProperty("Content-Type") == null) {
                    connection.setRequestProperty("Content-Type", "application/json");
                }
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            int code = connection.getResponseCode();
            // For codes of 400 and up, getInputStream throws, so the error stream is read instead;
            // it can be null, which leaves the body null.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new Reply(code, in == null ? null : readAll(in));
        } catch (IOException | RuntimeException e) {
            Log.d("NetworkManager", method + " " + url + " failed: " + e.getMessage());
            return new Reply(0, null);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int read;
            while ((read = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, read);
            }
            // The body is decoded as UTF-8 whatever charset the server declares.
            return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
