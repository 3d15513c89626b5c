/*
 * Carries one status change for a package: an action and its reason, the package, technician and
 * user IDs, start, stop and total times, and an inspection status. All values are Strings set and
 * read through plain accessors that do no checking or conversion. timeTotal is not worked out from
 * timeStart and timeStop, so the caller must supply all three and keep them consistent.
 */
package cherry.android.com.cherry.tcs.Models;

public class TCSPackageUpdate {
    private String action;
    private String reason;
    private String packageSysID;
    private String techSysID;
    private String userSysID;
    /**
     * Times are opaque text here, so any format or time zone rule belongs to whoever fills and
     * reads these fields.
     */
    private String timeStart;
    private String timeStop;
    private String timeTotal;

    /**
     * Kept apart from action and reason, and set through its own accessor pair, independent of the
     * other fields.
     */
    private String tcsInspectStatus;

    public String getAction() {
        return action;
    }
    public void setAction(String action) {
        this.action = action;
    }

    public String getPackageSysID() { return packageSysID; }
    public void setPackageSysID(String packageSysID) { this.packageSysID = packageSysID; }

    public String getTechSysID() {
        return techSysID;
    }
    public void setTechSysID(String techSysID) { this.techSysID = techSysID; }

    public String getUserSysID() {
        return userSysID;
    }
    public void setUserSysID(String userSysID) {
        this.userSysID = userSysID;
    }

    public String getTimeStart() {
        return timeStart;
    }
    public void setTimeStart(String timeStart) {
        this.timeStart = timeStart;
    }

    public String getTimeStop() {
        return timeStop;
    }
    public void setTimeStop(String timeStop) {
        this.timeStop = timeStop;
    }

    public String getTimeTotal() {
        return timeTotal;
    }
    public void setTimeTotal(String timeTotal) {
        this.timeTotal = timeTotal;
    }

    public String getReason() {
        return reason;
    }
    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getTcsInspectStatus() { return tcsInspectStatus; }
    public void setTcsInspectStatus(String tcsInspectStatus) { this.tcsInspectStatus = tcsInspectStatus; }

}
