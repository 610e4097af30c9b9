package com.pelsavio.tmmssuite.util;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import app.log.AppGlobals;

/**
 * Checks of the permissions and special accesses the features need: runtime permissions, the
 * app's accessibility service, usage access, drawing over other apps and notification access.
 * The calls without a context use the application context in AppGlobals.
 */
public final class PermissionUtil {

    private PermissionUtil() {
    }

    private static Context app() {
        return AppGlobals.appContext;
    }

    // ---- runtime permissions ----

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isPermissionGranted(Context context, String permission) {
        return hasPermission(context, permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /** The runtime permissions that the protection features read with: phone state and storage. */
    public static boolean hasBasicPermissions(Context context) {
        return hasPermission(context, Manifest.permission.READ_PHONE_STATE)
                && hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    // ---- accessibility ----

    public static boolean isAccessibilityEnabled(Context context) {
        String enabled = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (TextUtils.isEmpty(enabled)) {
            return false;
        }
        for (String service : enabled.split(":")) {
            if (service.startsWith(context.getPackageName() + "/")) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAccessibilityEnabled() {
        return isAccessibilityEnabled(app());
    }

    public static boolean isAccessibilityGranted() {
        return isAccessibilityEnabled();
    }

    /** The web and messenger protection run through the accessibility service. */
    public static boolean isPermissionGranted() {
        return isAccessibilityEnabled();
    }

    public static boolean hasPermission() {
        return isAccessibilityEnabled();
    }

    public static boolean isAccessibilitySettingsAvailable() {
        return new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS).resolveActivity(app().getPackageManager()) != null;
    }

    // ---- special accesses ----

    public static boolean hasUsageAccess(Context context) {
        AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        return ops != null && ops.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    public static boolean hasUsageAccessPermission(Context context) {
        return hasUsageAccess(context);
    }

    public static boolean hasOverlayPermission(Context context) {
        return Settings.canDrawOverlays(context);
    }

    public static boolean canDrawOverlays(Context context) {
        return hasOverlayPermission(context);
    }

    public static boolean hasOverlayAccess(Context context) {
        return hasOverlayPermission(context);
    }

    public static boolean hasAlertWindowPermission(Context context) {
        return hasOverlayPermission(context);
    }

    public static boolean hasNotificationAccess(Context context) {
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }

    // ---- what each feature needs ----

    /** Accessibility, usage access and drawing over other apps. */
    public static boolean hasRequiredPermissions(Context context) {
        return isAccessibilityEnabled(context) && hasUsageAccess(context) && hasOverlayPermission(context);
    }

    public static boolean hasRequiredPermissions() {
        return hasRequiredPermissions(app());
    }

    public static boolean hasAllPermissions(Context context) {
        return hasRequiredPermissions(context) && hasNotificationAccess(context);
    }

    public static boolean isGranted(Context context) {
        return hasRequiredPermissions(context);
    }

    public static boolean isSpecialPermissionMissing(Context context) {
        return !hasRequiredPermissions(context);
    }

    public static boolean hasSystemPermissions() {
        return isAccessibilityEnabled() && hasUsageAccess(app());
    }

    /** The optimizer reads app usage. */
    public static boolean hasSystemTunerPermissions(Context context) {
        return hasUsageAccess(context);
    }

    /** Web and app protection: accessibility and drawing over other apps. */
    public static boolean hasProtectionPermissions(Context context) {
        return isAccessibilityEnabled(context) && hasOverlayPermission(context);
    }

    /** The app lock sees the foreground app through usage access and draws its lock screen over it. */
    public static boolean hasLockPermission(Context context) {
        return hasUsageAccess(context) && hasOverlayPermission(context);
    }

    public static boolean hasAppPermissions(Context context) {
        return hasUsageAccess(context);
    }
}
