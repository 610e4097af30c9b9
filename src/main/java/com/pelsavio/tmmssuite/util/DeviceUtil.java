package com.pelsavio.tmmssuite.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import app.tutorial.ViewFinder;

/**
 * Facts about the device: its maker and model, tablet or phone, SIM, push support (Google Play
 * services) and whether lost-device protection can run on it.
 */
public final class DeviceUtil {

    private DeviceUtil() {
    }

    public static boolean isManufacturer(String manufacturer) {
        return manufacturer.equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** The maker matches and the model starts with the given one; an empty model matches any. */
    public static boolean isDevice(String manufacturer, String model) {
        return isManufacturer(manufacturer) && (model.isEmpty() || Build.MODEL.startsWith(model));
    }

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean hasSimCard(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /** Push messages arrive through Google Play services. */
    public static boolean isPushReady(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    /** Remote locate, lock and wipe need push messages and a device with telephony or Wi-Fi. */
    public static boolean isDeviceSupported(Context context) {
        PackageManager pm = context.getPackageManager();
        return isPushReady(context) && (pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)
                || pm.hasSystemFeature(PackageManager.FEATURE_WIFI));
    }

    public static boolean isAntiTheftSupported(Context context) {
        return isDeviceSupported(context);
    }

    /** From Android 12, Wi-Fi scans need the nearby-devices permission. */
    public static boolean isNearbyPermissionRequired() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    @SuppressLint("HardwareIds")
    public static String deviceId(Context context) {
        return ViewFinder.getDeviceId(context);
    }
}
