/*
 * Reads a handful of device switches, each as a yes/no answer, from connectivity, global and
 * system settings, Bluetooth and location services.
 */
package com.pelsavio.landedor_sdk.util;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

/** The device switch states that the support chat reports to the engineer. */
public final class SystemSettingsUtils {
    private SystemSettingsUtils() {
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Must be both connected and of Wi-Fi type; a disconnected Wi-Fi network counts as off.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobileDataOn(Context context) {
        // Reads the "mobile_data" global setting; a missing entry counts as off.
        return Settings.Global.getInt(context.getContentResolver(), "mobile_data", 0) == 1;
    }

    public static boolean IsBluetoothOn(Context context) {
        // A device without Bluetooth has no default adapter and reports off.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public static boolean isLocationOn(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either the GPS or the network provider being enabled counts as on.
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static boolean isMasterSyncOn(Context context) {
        // The sync switch is device-wide, so the context is not used.
        return ContentResolver.getMasterSyncAutomatically();
    }

    public static boolean IsAirModeOn(Context context) {
        // A missing setting reads as 0, so it counts as off here and in IsAccOn.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
    }

    /** Auto-rotate (accelerometer rotation) setting. */
    public static boolean IsAccOn(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }
}
