/*
 * Answers permission questions for the app and writes the VPN owner record for other apps to read.
 * Every per-permission check goes through checkPermission, which compares
 * ContextCompat.checkSelfPermission with PERMISSION_GRANTED; the other single-permission methods
 * are aliases, and one of them also logs. Special accesses (overlay, usage stats, notification
 * listener) are read from their own system sources. saveVPNOwner requires
 * isGrantedVpnRelatedPermissions before it writes JSON to external storage.
 */
package com.pelsavio.vpn.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.pelsavio.vpn.common.VpnSqliteAdapter;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** Runtime-permission and special-access checks, and the VPN owner record shared on storage. */
public final class PermissionUtils {
    private static final String TAG = "PermissionUtils";

    private PermissionUtils() {
    }

    public static boolean checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Same answer as checkPermission, with the result logged at debug level.
     */
    public static boolean checkSelfPermission(Context context, String permission) {
        boolean granted = checkPermission(context, permission);
        Log.d(TAG, permission + " granted: " + granted);
        return granted;
    }

    public static boolean hasPermission(Context context, String permission) {
        return checkPermission(context, permission);
    }

    public static boolean isPermissionGranted(Context context, String permission) {
        return checkPermission(context, permission);
    }

    public static boolean isGranted(Context context, String permission) {
        return checkPermission(context, permission);
    }

    /**
     * All must be granted. The loop stops at the first denial, and an empty list counts as
     * granted.
     */
    public static boolean hasSelfPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (!checkPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

    /** True when every result of a permission request is a grant (and there is at least one). */
    public static boolean verifyPermissions(int... grantResults) {
        // A null or empty array counts as not granted, unlike hasSelfPermissions called with no
        // names.
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** The same for the result map of a RequestMultiplePermissions launcher. */
    public static boolean verifyPermissions(java.util.Map<String, Boolean> results) {
        if (results == null || results.isEmpty()) {
            return false;
        }
        // A null value counts as a denial, since Boolean.TRUE.equals only matches a true value.
        for (Boolean granted : results.values()) {
            if (!Boolean.TRUE.equals(granted)) {
                return false;
            }
        }
        return true;
    }

    /**
     * True as soon as any one of the permissions should have its rationale shown.
     */
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String... permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    public static String[] getCameraPermissions() {
        return new String[]{Manifest.permission.CAMERA};
    }

    public static String[] getAlbumPermissions() {
        // From API 33 the media read permissions replace READ_EXTERNAL_STORAGE, so both images and
        // videos are asked for there.
        if (Build.VERSION.SDK_INT >= 33) {
            return new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    public static boolean hasOverlayPermission(Context context) {
        // Before API 23 there is no runtime overlay grant, so it counts as held.
        return Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(context);
    }

    public static boolean canDrawOverlays(Context context) {
        return hasOverlayPermission(context);
    }

    public static boolean hasUsageAccess(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if (appOps == null) {
            return false;
        }
        // checkOpNoThrow reports the op's mode for this uid and package. Only MODE_ALLOWED counts,
        // so MODE_DEFAULT, MODE_IGNORED and MODE_ERRORED all give false.
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                context.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    public static boolean hasNotificationAccess(Context context) {
        // Access is on when this package is among the enabled notification listener packages.
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }

    /** The VPN modules keep their shared files on external storage, so they need write access. */
    public static boolean isGrantedVpnRelatedPermissions(Context context) {
        // From API 30 this returns true without checking; below that, the write-external-storage
        // grant decides.
        return Build.VERSION.SDK_INT >= 30 || checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The only service that answers the implicit intent, as an explicit intent; else null. */
    public static Intent createExplicitFromImplicitIntent(Context context, Intent implicitIntent) {
        List<ResolveInfo> resolveInfo = context.getPackageManager().queryIntentServices(implicitIntent, 0);
        // Zero matches and several matches both give null, so the caller only ever gets the single
        // matching component.
        if (resolveInfo == null || resolveInfo.size() != 1) {
            return null;
        }
        ResolveInfo serviceInfo = resolveInfo.get(0);
        ComponentName component = new ComponentName(serviceInfo.serviceInfo.packageName,
                serviceInfo.serviceInfo.name);
        // Copying the implicit intent keeps its action, data and extras; only the component is
        // added.
        Intent explicitIntent = new Intent(implicitIntent);
        explicitIntent.setComponent(component);
        return explicitIntent;
    }

    /** Writes the current VPN owner to yamato/vpn_owner.json on external storage for the other VPN apps. */
    public static boolean saveVPNOwner(Context context, VpnSqliteAdapter.ProductInfo owner) {
        // Nothing is written without an owner or without the storage access checked by
        // isGrantedVpnRelatedPermissions.
        if (owner == null || !isGrantedVpnRelatedPermissions(context)) {
            return false;
        }
        File dir = new File(Environment.getExternalStorageDirectory(), "yamato");
        // A folder that is missing and cannot be created gives false.
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        // FileOutputStream replaces any earlier file contents, and try-with-resources closes the
        // stream on every path.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "vpn_owner.json"))) {
            JSONObject json = new JSONObject();
            json.put("productName", owner.productName);
            json.put("productType", owner.productType);
            json.put("gateway", owner.gateway);
            json.put("isVPNEnabled", owner.isVPNEnabled);
            json.put("isVPNConnected", owner.isVPNConnected);
            json.put("lastVPNModeTime", owner.lastVPNModeTime);
            json.put("localModeCertFolder", owner.localModeCertFolder);
            // The whole JSON text is written as UTF-8 in one write.
            out.write(json.toString().getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException | JSONException e) {
            Log.w(TAG, "saveVPNOwner failed", e);
            return false;
        }
    }
}
