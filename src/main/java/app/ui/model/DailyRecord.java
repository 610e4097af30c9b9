package app.ui.model;

/**
 * One day slot of the security report: how many events each protection feature counted that day.
 * ReportUIDataContainer fills the slots and adds two sources slot by slot.
 */
public final class DailyRecord {
    public int scanCount;
    public int smsCount;
    public int wtpCount;
    public int usageCountA;
    public int usageCountB;
    public int usageCountC;
    public int evriVoCount;
    public int wifiCount;
    public int usageCountD;
}
