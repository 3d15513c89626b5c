/*
 * Models one service package of an order: its items, price and status, plus a list of time logs
 * for the technicians who worked on it. getTimeTotal and isActive consider only the logs whose
 * tech and user IDs both equal AppController's current technician's, so their results change with
 * who is logged in. toUpdate starts a TCSPackageUpdate stamped with those same IDs. Start times
 * are strings parsed with one of two formats, chosen by whether the string contains "/".
 */
package cherry.android.com.cherry.tcs.Models;

import cherry.android.com.cherry.tcs.AppController;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class TCSPackage {

    private String packageSysID;
    private List<TCSPackageItem> packageItems;
    private String title;
    private String code;
    private String type;
    private String description;
    private String packagePrice;
    private String packageStatus;
    private List<TimeLog> timeLog = new ArrayList<>();
    private boolean trackTime;
    private String tcsInspectStatus;
    private String customID;

    /**
     * Transient keeps these formatters out of Gson data; they parse in the device's default time
     * zone.
     */
    private transient SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * The pattern is used for start times containing "/", with a 12-hour clock and an AM/PM
     * marker.
     */
    private transient SimpleDateFormat badSDF = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");

    public String getCustomID() {
        return customID;
    }

    public void setCustomID(String customID) {
        this.customID = customID;
    }

    public boolean isTrackTime() {
        return trackTime;
    }

    public void setTrackTime(boolean trackTime) {
        this.trackTime = trackTime;
    }

    public String getPackagePrice() {
        return packagePrice;
    }

    public void setPackagePrice(String packagePrice) {
        this.packagePrice = packagePrice;
    }

    public String getPackageStatus() {
        return packageStatus;
    }

    public void setPackageStatus(String packageStatus) {
        this.packageStatus = packageStatus;
    }

    public String getTcsInspectStatus() {
        return tcsInspectStatus;
    }

    public void setTcsInspectStatus(String tcsInspectStatus) {
        this.tcsInspectStatus = tcsInspectStatus;
    }

    public List<TCSPackageItem> getPackageItems() {
        return packageItems;
    }

    public void setPackageItems(List<TCSPackageItem> packageItems) {
        this.packageItems = packageItems;

    }




    public String getPackageSysID() {
        return packageSysID;
    }

    public void setPackageSysID(String packageSysID) {
        this.packageSysID = packageSysID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Non-static inner class, so each log belongs to an enclosing TCSPackage; its timeTotal is a
     * string that getTimeTotal reads as whole seconds.
     */
    public class TimeLog {

        private String techSysID;
        private String userSysID;
        private String timeStart;
        private String timeStop;
        private String timeTotal;

        public String getTechSysID() {
            return techSysID;
        }

        public void setTechSysID(String techSysID) {
            this.techSysID = techSysID;
        }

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
    }

    /**
     * Returns milliseconds: each matching log's stored seconds times 1000, plus the time elapsed
     * so far for a log that has started but not stopped. For example, a log with timeTotal "90"
     * and an open log started 30 seconds ago give 90000 + 30000 = 120000.
     */
    public long getTimeTotal() {
        long timeTotal = 0;
        for(TimeLog t : timeLog)
        {
            // Objects.equals treats two null IDs as equal, so a log and a technician that both
            // lack an ID still match.
            if(Objects.equals(t.getTechSysID(), AppController.getCurrentTechnician().getTechSysID()) && Objects.equals(t.getUserSysID(), AppController.getCurrentTechnician().getUserSysID()))
            {
                if(t.timeTotal != null)
                    timeTotal += Long.parseLong(t.getTimeTotal()) * 1000;
                // A stopped log counts only its stored total.
                if(t.getTimeStart() != null && t.getTimeStop() == null)
                {
                    // Adds now minus timeStart once the start has been parsed, so a start that
                    // cannot be parsed adds nothing.

            //subtracting start time from current time

                    try {
                        Date timeStarted;
                        // For example "MM/dd/yyyy hh:mm:ss a" style strings contain "/"; any other
                        // string is parsed as "yyyy-MM-dd HH:mm:ss".
                        if(t.getTimeStart().contains("/"))
                            timeStarted = badSDF.parse(t.getTimeStart());
                        else
                            timeStarted = sdf.parse(t.getTimeStart());

                        // Elapsed time is measured against the device clock at the moment of the
                        // call, so repeated calls return growing values.
                        timeTotal += (new Date()).getTime() - timeStarted.getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

            }
        }

        return timeTotal;
    }

    /**
     * True when any of the current technician's logs has a start and no stop; the loop never
     * resets the flag, so a later closed log does not undo an earlier open one.
     */
    public boolean isActive() {
        boolean active = false;
        for(TimeLog t : timeLog)
        {
            if(Objects.equals(t.getTechSysID(), AppController.getCurrentTechnician().getTechSysID()) && Objects.equals(t.getUserSysID(), AppController.getCurrentTechnician().getUserSysID()))
            {
                if(t.getTimeStart() != null)
                {
                    if(t.getTimeStop() == null)
                    {
                        active = true;
                    }
                }
            }
        }

        return active;
    }

    public List<TimeLog> getTimeLog() {
        return timeLog;
    }

    public void setTimeLog(List<TimeLog> timeLog) {
        this.timeLog = timeLog;
    }


    /**
     * Only the package and technician IDs are filled; action, reason, times and status are left
     * for the caller to set.
     */
    public TCSPackageUpdate toUpdate()
    {
        TCSPackageUpdate u = new TCSPackageUpdate();
        u.setPackageSysID(packageSysID);
        u.setTechSysID(AppController.getCurrentTechnician().getTechSysID());
        u.setUserSysID(AppController.getCurrentTechnician().getUserSysID());
        return u;
    }

}
