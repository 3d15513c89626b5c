package cherry.android.com.cherry.tcs.Models;

/**
 * A technician of the location: display name, PIN, and the tech and user ids sent with orders.
 */
public class TCSTechnician {

    private String techSysID;
    private String userSysID;
    private String displayName;
    private String pin;

    public String getTechSysID() {
        return techSysID;
    }

    public String getUserSysID() {
        return userSysID;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPin() {
        return pin;
    }
}
