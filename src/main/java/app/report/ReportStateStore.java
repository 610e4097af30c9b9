/*
 * Keeps per-package report states in the MMKV store saver_report and maps their stored integer
 * codes to AppStatus values.
 */
package app.report;

import android.content.Context;

import app.log.Logger2;
import app.status.AppStatus;

import com.tencent.mmkv.MMKV;

public final class ReportStateStore {
    public static ReportStateStore instance = null;
    public static Context appContext = null;
    public static final MMKV reportStore = MMKV.mmkvWithID("saver_report");

    /**
     * Creates the instance once. Preferences named saver_report are imported only if appContext
     * was set before this first call, and later calls never retry the import.
     */
    public static synchronized ReportStateStore getInstance() {
        if (instance == null) {
            instance = new ReportStateStore();
            if (appContext != null) {
                Logger2.importPreferences(appContext, "saver_report", reportStore);
            }
        }
        return instance;
    }

    // Maps the stored state code of a package to its status.
    public static AppStatus getState(String pkg) {
        // A missing key reads as 0. Code 0, and any value outside 1 to 4 such as 5 or -1, gives
        // unavaiable.
        int state = reportStore.getInt(pkg, 0);
        if (state == 0) {
            return AppStatus.unavaiable;
        }
        if (state == 1) {
            return AppStatus.started;
        }
        if (state == 2) {
            return AppStatus.stopped;
        }
        if (state == 3) {
            return AppStatus.executed;
        }
        if (state != 4) {
            return AppStatus.unavaiable;
        }
        return AppStatus.userupdated;
    }
}
