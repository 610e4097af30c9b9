package util;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;

import java.text.DecimalFormat;

import app.log.Logger2;

/** Log helpers of the main screen, file sizes as text, and whether usage access was granted. */
public final class TmUtils {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    private TmUtils() {
    }

    public static void logDebug(String tag, String msg) {
        Logger2.logDebug(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        Logger2.logInfo(tag, msg);
    }

    public static void logVerbose(String tag, String msg) {
        Logger2.logVerbose(tag, msg);
    }

    /** A size in bytes with one decimal in the largest unit of 1024 that fits, e.g. 1572864 gives "1.5 MB". */
    public static String formatFileSize(long size) {
        if (size < 1024L) {
            return Math.max(size, 0L) + " " + UNITS[0];
        }
        double value = size;
        int unit = 0;
        while (value >= 1024.0 && unit < UNITS.length - 1) {
            value /= 1024.0;
            unit++;
        }
        return new DecimalFormat("0.0").format(value) + " " + UNITS[unit];
    }

    /** True when the user let this app read usage statistics (Settings, Usage access). */
    @SuppressWarnings("deprecation")
    public static boolean isUsagePermissionGranted(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if (appOps == null) {
            return false;
        }
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }
}
