/*
 * Holds one scan_usage row as read and written by ScanUsageRepository and UsageStatsRecorder.
 */
package app.tutorial.step;

public final class ScanUsageRecord {
    public String id;
    public int scanCount;
    public int concerns;
    public int highRiskConcerns;
    public int fixed;
    public long scanTime;
    public String type;

    /**
     * Takes id and type last, after the counts and time, unlike the field order.
     */
    public ScanUsageRecord(int scanCount, int concerns, int highRiskConcerns, int fixed, long scanTime, String id, String type) {
        this.id = id;
        this.scanCount = scanCount;
        this.concerns = concerns;
        this.highRiskConcerns = highRiskConcerns;
        this.fixed = fixed;
        this.scanTime = scanTime;
        this.type = type;
    }

    public ScanUsageRecord() {
    }
}
