/*
 * Queries Android usage statistics for the past day and returns them with the most recently used
 * entry first. The UsageStatsManager is fetched lazily, and one instance of the collector lives in
 * the nested Inner holder, created when Inner is first loaded. StatsUsageInterval maps a display
 * name to the UsageStatsManager bucket used in the query, and the comparator does the ordering.
 */
package com.pelsavio.mars.marssdk.xdr;

import android.annotation.SuppressLint;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.util.Log;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppUsageCollector {
    private static final String TAG = "AppUsageCollector";

    public static AppUsageCollector getInstance() {
        return AppUsageCollector.Inner.ourInstance;
    }

    /**
     * Cached from the context of the first call; later calls reuse it whatever context they pass.
     */
    private UsageStatsManager mUsageStatsManager;

    @SuppressLint("WrongConstant")
    public List<UsageStats> getUsageStatistics(Context context, StatsUsageInterval interval) {
        //noinspection WrongConstant
        if (mUsageStatsManager == null) mUsageStatsManager = (UsageStatsManager) context.getSystemService("usagestats");
        // Get the app statistics since one day ago from the current time.
        Calendar cal = Calendar.getInstance();
        // Moving the calendar back one day sets the window start, so a call at noon queries from
        // noon yesterday until now.
        cal.add(Calendar.DAY_OF_MONTH, -1);

        List<UsageStats> queryUsageStats = mUsageStatsManager.queryUsageStats(interval.mInterval,
                cal.getTimeInMillis(), System.currentTimeMillis());

        // An empty result is only logged, then sorted and returned like any other list.
        if (queryUsageStats.size() == 0) {
            Log.e(TAG, "The user may not allow the access to apps usage. ");
        }

        Collections.sort(queryUsageStats, new AppUsageCollector.LastTimeLaunchedComparatorDesc());

        return queryUsageStats;
    }

    private AppUsageCollector() {
    }

    public static class Inner {
        private static final AppUsageCollector ourInstance = new AppUsageCollector();

        private Inner() {
        }
    }

    public enum StatsUsageInterval {
        DAILY("Daily", UsageStatsManager.INTERVAL_DAILY), WEEKLY("Weekly",
                UsageStatsManager.INTERVAL_WEEKLY), MONTHLY("Monthly", UsageStatsManager.INTERVAL_MONTHLY), YEARLY("Yearly",
                UsageStatsManager.INTERVAL_YEARLY);

        private final String mStringRepresentation;
        private final int mInterval;

        StatsUsageInterval(String stringRepresentation, int interval) {
            mStringRepresentation = stringRepresentation;
            mInterval = interval;
        }

        /**
         * Matches the display name exactly and case-sensitively: "Weekly" gives WEEKLY, while
         * "weekly" or null gives null.
         */
        public static StatsUsageInterval getValue(String stringRepresentation) {
            for (StatsUsageInterval interval : values()) {
                if (interval.mStringRepresentation.equals(stringRepresentation)) {
                    return interval;
                }
            }
            return null;
        }
    }

    public static class LastTimeLaunchedComparatorDesc implements Comparator<UsageStats> {

        private LastTimeLaunchedComparatorDesc() {
        }

        @Override
        public int compare(UsageStats left, UsageStats right) {
            // The arguments are swapped so later times sort first: left 2000 and right 1000 give
            // Long.compare(1000, 2000), which is negative, so the 2000 entry comes ahead.
            return Long.compare(right.getLastTimeUsed(), left.getLastTimeUsed());
        }
    }

}
