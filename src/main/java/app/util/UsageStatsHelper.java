/*
 * Asks the system usage-stats service for app usage records that cover the last minute.
 */
package app.util;

import android.app.usage.UsageStatsManager;
import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public abstract class UsageStatsHelper {
    static {
        new SimpleDateFormat("M-d-yyyy HH:mm:ss:SSS");
    }

    /**
     * Returns null when the service cannot be obtained. The window runs from one minute before now
     * up to now, and INTERVAL_BEST lets the system pick the bucket size. The list comes back empty
     * when the app lacks usage access.
     */
    public static List queryRecentUsageStats(Context context) {
        UsageStatsManager usageStatsManager = ((UsageStatsManager) context.getSystemService(android.content.Context.USAGE_STATS_SERVICE));
        if (usageStatsManager == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        long curTimeStamp = calendar.getTimeInMillis();
        calendar.add(Calendar.MINUTE, -1);
        long fromTimeStamp = calendar.getTimeInMillis();
        List list$ = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST,
                fromTimeStamp, curTimeStamp);
        return list$;
    }
}
