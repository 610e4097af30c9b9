/*
 * Shared MMKV store, initial-report cap, and the key for the notification counter.
 */
package report;

import com.tencent.mmkv.MMKV;

public abstract class ReportConstants {

    public static final MMKV inAppReportStore = MMKV.mmkvWithID("in_app_report_kv");
    public static final int maxInitialReportCount = 2;
    public static final String currentNotificationTimeKey = "global_cur_noti_time";

}
