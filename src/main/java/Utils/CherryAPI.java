package Utils;

import Models.MyException;

import Network.NetworkHelper;

import android.content.Context;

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
        String url = NetworkHelper.getBaseURL(context);
        if (url.equals("/")) {
            throw new MyException("The server address is not set");
        }
        return url + "cherry/";
    }

    /**
     * Drafts (Incomplete) or recently submitted inspections (Recent).
     */
    public static String GET_INSPECTIONS(Utilities.StatusType type) {
        return "inspections?status=" + (type == Utilities.StatusType.Recent ? "recent" : "draft");
    }
}
