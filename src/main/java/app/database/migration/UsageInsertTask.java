/*
 * Carries one usage record to a background thread. run() inserts it through the manager's current
 * repository, then deletes rows older than the start of the month eleven months back, so each
 * insert also prunes the table. The timestamp arrives in seconds.
 */
package app.database.migration;

public final class UsageInsertTask implements Runnable {
    public final UsageManager manager;
    public final long timestamp;
    public final int dataType;
    public final int rxBytes;
    public final int txBytes;
    public final int count;
    public final String packageName;

    public UsageInsertTask(UsageManager usageManager, long timestamp, int dataType, int rxBytes, int txBytes, int count, String packageName) {
        this.manager = usageManager;
        this.timestamp = timestamp;
        this.dataType = dataType;
        this.rxBytes = rxBytes;
        this.txBytes = txBytes;
        this.count = count;
        this.packageName = packageName;
    }

    public final void run() {
        UsageManager usageManager = this.manager;
        usageManager.repository.insertUsage(this.timestamp, this.dataType, this.rxBytes, this.txBytes, this.count, this.packageName);
        usageManager.repository.deleteUsageBefore(UsageManager.getStartOfLastYearSeconds());
    }
}
