package com.pelsavio.billingsecurity.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * The home-screen app, and the Wi-Fi network the device is on: its name, BSSID and whether it is
 * protected by encryption (WEP, WPA, WPA2, WPA3 or enterprise).
 */
public final class LauncherUtil {

    private LauncherUtil() {
    }

    public static String getLauncherPackageName(Context context) {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo info = context.getPackageManager().resolveActivity(home, 0);
        return info == null || info.activityInfo == null ? null : info.activityInfo.packageName;
    }

    private static WifiManager wifi(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    private static WifiInfo connection(Context context) {
        WifiManager manager = wifi(context);
        return manager == null ? null : manager.getConnectionInfo();
    }

    /** The network's name without the quotes Android puts around it, or null when not on Wi-Fi. */
    public static String getWifiName(Context context) {
        WifiInfo info = connection(context);
        if (info == null || info.getSSID() == null) {
            return null;
        }
        String ssid = info.getSSID();
        return ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"") ? ssid.substring(1, ssid.length() - 1) : ssid;
    }

    public static String getWifiBssid(Context context) {
        WifiInfo info = connection(context);
        return info == null ? null : info.getBSSID();
    }

    /** The connected network's scan entry names an encryption; an open network has none. */
    @SuppressWarnings("MissingPermission")
    public static boolean isSecureWifi(Context context) {
        String bssid = getWifiBssid(context);
        WifiManager manager = wifi(context);
        if (bssid == null || manager == null) {
            return false;
        }
        List<ScanResult> results;
        try {
            results = manager.getScanResults();
        } catch (SecurityException e) {
            return false;
        }
        if (results == null) {
            return false;
        }
        for (ScanResult result : results) {
            if (bssid.equalsIgnoreCase(result.BSSID)) {
                String caps = result.capabilities == null ? "" : result.capabilities;
                return caps.contains("WEP") || caps.contains("WPA") || caps.contains("SAE") || caps.contains("EAP");
            }
        }
        return false;
    }
}
