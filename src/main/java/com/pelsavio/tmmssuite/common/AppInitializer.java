package com.pelsavio.tmmssuite.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The counters of the last manual scan that its result screens show (apps scanned, threats and
 * privacy risks found, new apps, result page) and how many scans have run. init(Context) opens the
 * store before the other calls.
 */
public final class AppInitializer {
    private static final String PREFS_NAME = "scan_summary";
    private static SharedPreferences sPrefs;

    private AppInitializer() {
    }

    public static synchronized void init(Context context) {
        if (sPrefs == null) {
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            sPrefs = app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
    }

    private static SharedPreferences prefs() {
        if (sPrefs == null) {
            throw new IllegalStateException("AppInitializer.init(Context) was not called");
        }
        return sPrefs;
    }

    public static int getScanCount() {
        return prefs().getInt("scan_count", 0);
    }

    public static void setScanCount(int count) {
        prefs().edit().putInt("scan_count", count).apply();
    }

    /** "1" once malware has been found by a scan. */
    public static void setMalwareFound(String value) {
        prefs().edit().putString("malware_found", value).apply();
    }

    public static String getStatusValue() {
        return prefs().getString("malware_found", "0");
    }

    public static int getScanType() {
        return prefs().getInt("scan_type", 0);
    }

    public static int getPageCount() {
        return prefs().getInt("page_count", 0);
    }

    public static int getScanTotal() {
        return prefs().getInt("scan_total", 0);
    }

    public static int getThreatCount() {
        return prefs().getInt("threat_count", 0);
    }

    public static int getPrivacyTotal() {
        return prefs().getInt("privacy_total", 0);
    }

    public static int getPrivacyCount() {
        return prefs().getInt("privacy_count", 0);
    }

    public static int getNewAppCount() {
        return prefs().getInt("new_app_count", 0);
    }
}
