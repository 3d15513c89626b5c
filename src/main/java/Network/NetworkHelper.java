package Network;

import android.content.Context;

import cherry.android.com.cherry.R;

/**
 * Server root and API prefix of the order-system calls. A full URL is getBaseURL(context), then
 * apiBase, then the path of the call.
 */
public class NetworkHelper {

    protected static String apiBase = "api/";

    /**
     * The server address from the server_url setting, always ending with "/".
     */
    public static String getBaseURL(Context context) {
        String url = context.getString(R.string.server_url).trim();
        return url.endsWith("/") ? url : url + "/";
    }
}
