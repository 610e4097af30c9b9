/*
 * Defines the storage operations UsageManager runs against its current repository: pruning,
 * inserting one usage record, and range queries whose bounds are epoch seconds, each returning a
 * HashMap. queryHighRisk is the only default method and reuses queryUsageRange.
 */
package app.database.migration;

import java.util.HashMap;

public interface UsageRepository {
    void deleteUsageBefore(long startSeconds);

    void insertUsage(long timestamp, int dataType, int rxBytes, int txBytes, int count, String packageName);

    HashMap queryAllUsage();

    HashMap queryDailyUsage(long startSeconds, long endSeconds);

    HashMap queryMonthlyUsage(long startSeconds, long endSeconds);

    HashMap queryUsageRange(long startSeconds, long endSeconds);

    /** The high-risk concern counts of the range (queryUsageRange holds highRiskConcerns). */
    default HashMap queryHighRisk(long startSeconds, long endSeconds) { return queryUsageRange(startSeconds, endSeconds); }

    HashMap queryHourlyUsage(long startSeconds, long endSeconds);
}
