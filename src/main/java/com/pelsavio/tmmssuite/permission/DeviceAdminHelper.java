package com.pelsavio.tmmssuite.permission;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.pelsavio.tmmssuite.featurelocker.receiver.TMMSDeviceAdminReceiver;

/**
 * The app's device administrator (TMMSDeviceAdminReceiver): whether it is active, asking the user
 * to activate it, removing it, and the partial wipe that lost-device protection runs through it.
 */
public final class DeviceAdminHelper {
    public static final int REQUEST_ADMIN = 1010;

    private DeviceAdminHelper() {
    }

    private static ComponentName admin(Context context) {
        return new ComponentName(context.getApplicationContext() != null ? context.getApplicationContext() : context,
                TMMSDeviceAdminReceiver.class);
    }

    private static DevicePolicyManager dpm(Context context) {
        return (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    public static boolean isAdminActive(Context context) {
        DevicePolicyManager dpm = dpm(context);
        return dpm != null && dpm.isAdminActive(admin(context));
    }

    public static boolean isDeviceAdminActive(Context context) {
        return isAdminActive(context);
    }

    /** Opens the system page that asks the user to activate the app as device administrator. */
    public static void requestAdmin(Activity activity) {
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, admin(activity));
        activity.startActivityForResult(intent, REQUEST_ADMIN);
    }

    public static void startAdminRequest(Activity activity) {
        requestAdmin(activity);
    }

    public static void removeAdmin(Context context) {
        DevicePolicyManager dpm = dpm(context);
        if (dpm != null && dpm.isAdminActive(admin(context))) {
            dpm.removeActiveAdmin(admin(context));
        }
    }

    public static void deactivateAdmin(Context context) {
        removeAdmin(context);
    }

    public static void deactivate(Context context) {
        removeAdmin(context);
    }

    /** Wipes the device's external storage and user data through the active administrator. */
    public static void activatePartialWipe(Context context) {
        DevicePolicyManager dpm = dpm(context);
        if (dpm != null && dpm.isAdminActive(admin(context))) {
            dpm.wipeData(DevicePolicyManager.WIPE_EXTERNAL_STORAGE);
        }
    }
}
