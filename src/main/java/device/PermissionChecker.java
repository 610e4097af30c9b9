package device;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import com.pelsavio.android.base.accessibility.TmA11yService;

import app.log.AppGlobals;

/** The special permissions that app lock and lost device protection need, checked against the system. */
public final class PermissionChecker {
    private PermissionChecker() {
    }

    /** Drawing over other apps is a grant of its own from Android 6 on; before that it came with the install. */
    public static boolean isDrawOverlays(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public static boolean hasOverlayPermission() {
        return isDrawOverlays(AppGlobals.appContext);
    }

    /** Usage access, granted by the user in the system settings, shows which app is in front. */
    public static boolean isUsageAccess(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if (appOps == null) {
            return false;
        }
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    public static boolean hasUsageStatsPermission(Context context) {
        return isUsageAccess(context);
    }

    public static boolean hasAccessibilityPermission(Context context) {
        return TmA11yService.isAccessibilityServiceEnabled(context);
    }
}
