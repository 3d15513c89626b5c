package Utils;

import Models.MyException;

import android.content.Context;

import cherry.android.com.cherry.R;

/**
 * The inspection server's API root and paths. Paths are relative to getApiUrl.
 */
public class CherryAPI {

    public static final String PROCEDURES = "procedures";

    /**
     * The server_url setting followed by "cherry/".
     */
    public static String getApiUrl(Context context) throws MyException {
        if (context == null) {
            throw new MyException("No context to read the server address from");
        }
        String url = context.getString(R.string.server_url).trim();
        if (url.isEmpty()) {
            throw new MyException("The server address is not set");
        }
        return (url.endsWith("/") ? url : url + "/") + "cherry/";
    }

    /**
     * Drafts (Incomplete) or recently submitted inspections (Recent).
     */
    public static String GET_INSPECTIONS(Utilities.StatusType type) {
        return "inspections?status=" + (type == Utilities.StatusType.Recent ? "recent" : "draft");
    }
}
