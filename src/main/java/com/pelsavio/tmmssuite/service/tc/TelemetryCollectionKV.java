/*
 * Persists telemetry bookkeeping in its own MMKV store named "telemetry_kv": "first time" page
 * flags, "recorded" flags for several features, and the time a session start was last recorded.
 * All members are static and share the one MMKV handle opened when the class loads, so callers
 * never need INSTANCE. A key that was never written reads as its default: true for the two "first
 * time ... view" flags, false for every other boolean, and -1 for the timestamp.
 */
package com.pelsavio.tmmssuite.service.tc;

import com.tencent.mmkv.MMKV;

public final class TelemetryCollectionKV {
    private static final String BOOLEAN_FIRST_TIME_MAIN_PAGE_VIEW = "first_time_main_page_view";
    private static final String BOOLEAN_FIRST_TIME_PERMISSION_PAGE_ALLOW_NOW = "first_time_permission_page_allow_now";
    private static final String BOOLEAN_FIRST_TIME_PERMISSION_PAGE_VIEW = "first_time_permission_page_view";
    private static final String BOOLEAN_FRAUD_BUSTER_ON_RECORDED = "fraud_buster_on_recorded";
    public static final TelemetryCollectionKV INSTANCE = new TelemetryCollectionKV();
    private static final String LONG_LAST_TIME_SESSION_START_RECORDED = "last_time_session_start_recorded";
    /**
     * Opened in the static initializer, so MMKV must already be initialized before this class is
     * first touched. Every getter and setter below reads or writes this single store.
     */
    private static final MMKV mmkv = MMKV.mmkvWithID("telemetry_kv");
    private static final String BOOLEAN_PRE_INSTALL_SCAN_ON_RECORDED = "pre_install_scan_on_recorded";
    private static final String BOOLEAN_SKIP_FIRST_TIME_PERMISSION_PAGE = "skip_first_time_permission_page";
    private static final String BOOLEAN_WEB_GUARD_ON_RECORDED = "web_guard_on_recorded";
    private static final String BOOLEAN_WIFI_CHECKER_ON_RECORDED = "wifi_checker_on_recorded";

    private TelemetryCollectionKV() {
    }

    /**
     * Defaults to true, so on a fresh install with no key stored yet, the main page counts as not
     * yet viewed.
     */
    public static final boolean getFirstTimeMainPageView() {
        return mmkv.getBoolean(BOOLEAN_FIRST_TIME_MAIN_PAGE_VIEW, true);
    }

    public static final boolean getFirstTimePermissionPageAllowNow() {
        return mmkv.getBoolean(BOOLEAN_FIRST_TIME_PERMISSION_PAGE_ALLOW_NOW, false);
    }

    public static final boolean getFirstTimePermissionPageView() {
        return mmkv.getBoolean(BOOLEAN_FIRST_TIME_PERMISSION_PAGE_VIEW, true);
    }

    /**
     * Reads the "fraud_buster_on_recorded" key. setSymeNixOnRecorded writes this same key.
     */
    public static final boolean getSymeNixOnRecorded() {
        return mmkv.getBoolean(BOOLEAN_FRAUD_BUSTER_ON_RECORDED, false);
    }

    /**
     * -1 means no session start has been recorded yet. Any other value is whatever
     * setLastTimeSessionStartRecorded last stored.
     */
    public static final long getLastTimeSessionStartRecorded() {
        return mmkv.getLong(LONG_LAST_TIME_SESSION_START_RECORDED, -1);
    }

    public static final boolean getPreInstallScanOnRecorded() {
        return mmkv.getBoolean(BOOLEAN_PRE_INSTALL_SCAN_ON_RECORDED, false);
    }

    public static final boolean getSkipFirstTimePermissionPage() {
        return mmkv.getBoolean(BOOLEAN_SKIP_FIRST_TIME_PERMISSION_PAGE, false);
    }

    public static final boolean getWebGuardOnRecorded() {
        return mmkv.getBoolean(BOOLEAN_WEB_GUARD_ON_RECORDED, false);
    }

    public static final boolean getWifiCheckerOnRecorded() {
        return mmkv.getBoolean(BOOLEAN_WIFI_CHECKER_ON_RECORDED, false);
    }

    public static final void setFirstTimeMainPageView(boolean value) {
        mmkv.putBoolean(BOOLEAN_FIRST_TIME_MAIN_PAGE_VIEW, false);
    }

    public static final void setFirstTimePermissionPageAllowNow(boolean value) {
        mmkv.putBoolean(BOOLEAN_FIRST_TIME_PERMISSION_PAGE_ALLOW_NOW, true);
    }

    public static final void setFirstTimePermissionPageView(boolean value) {
        mmkv.putBoolean(BOOLEAN_FIRST_TIME_PERMISSION_PAGE_VIEW, false);
    }

    public static final void setSymeNixOnRecorded(boolean value) {
        mmkv.putBoolean(BOOLEAN_FRAUD_BUSTER_ON_RECORDED, true);
    }

    /**
     * Stores the caller's value as is. Nothing checks it against the -1 sentinel or against an
     * earlier stored time.
     */
    public static final void setLastTimeSessionStartRecorded(long value) {
        mmkv.putLong(LONG_LAST_TIME_SESSION_START_RECORDED, value);
    }

    public static final void setPreInstallScanOnRecorded(boolean value) {
        mmkv.putBoolean(BOOLEAN_PRE_INSTALL_SCAN_ON_RECORDED, true);
    }

    public static final void setSkipFirstTimePermissionPage(boolean value) {
        mmkv.putBoolean(BOOLEAN_SKIP_FIRST_TIME_PERMISSION_PAGE, true);
    }

    public static final void setWebGuardOnRecorded(boolean value) {
        mmkv.putBoolean(BOOLEAN_WEB_GUARD_ON_RECORDED, true);
    }

    public static final void setWifiCheckerOnRecorded(boolean value) {
        mmkv.putBoolean(BOOLEAN_WIFI_CHECKER_ON_RECORDED, true);
    }
}
