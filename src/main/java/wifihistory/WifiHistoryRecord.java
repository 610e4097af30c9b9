/*
 * A mutable holder for one Wi-Fi check result. The constructor sets all six public fields, and the
 * four getters return their fields unchanged.
 */
package wifihistory;

/** One row of the WifiHistory table: a checked network and what the check found. */
public final class WifiHistoryRecord {
    public String id;
    public String wifiSsid;
    public int wifiSuspicious;
    public int wifiPassword;
    public int wifiIssues;
    public long checkDate;

    public WifiHistoryRecord(String id, String wifiSsid, int wifiSuspicious, int wifiPassword,
            int wifiIssues, long checkDate) {
        this.id = id;
        this.wifiSsid = wifiSsid;
        this.wifiSuspicious = wifiSuspicious;
        this.wifiPassword = wifiPassword;
        this.wifiIssues = wifiIssues;
        this.checkDate = checkDate;
    }

    public String getSsid() {
        return wifiSsid;
    }

    public int getSuspicious() {
        return wifiSuspicious;
    }

    /**
     * Returns wifiPassword. The id and wifiIssues fields have no getter, so callers read them from
     * the fields directly.
     */
    public int getPasswordIssue() {
        return wifiPassword;
    }

    public long getCheckDate() {
        return checkDate;
    }
}
