package app.database.migration;

import java.util.HashMap;

public interface UsageRepository {
    void deleteUsageBefore(long startSeconds);

    void insertUsage(long timestamp, int dataType, int rxBytes, int txBytes, int count, String packageName);

    HashMap queryAllUsage();

    HashMap queryDailyUsage(long startSeconds, long endSeconds);

    HashMap queryMonthlyUsage(long startSeconds, long endSeconds);

    HashMap queryUsageRange(long startSeconds, long endSeconds);

    HashMap queryHourlyUsage(long startSeconds, long endSeconds);
}
