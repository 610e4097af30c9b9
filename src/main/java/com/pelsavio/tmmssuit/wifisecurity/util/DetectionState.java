package com.pelsavio.tmmssuit.wifisecurity.util;

import prefs.AppPreferences;

/**
 * Result of the last Wi-Fi security check (encryption, weak password, man-in-the-middle) and the
 * check options, read from the Wi-Fi check settings.
 */
public final class DetectionState {
    private static volatile boolean unsafe;
    private static volatile boolean encrypted = true;
    private static volatile boolean weakPassword;
    private static volatile String wifiName = "";
    private static volatile int state;

    private DetectionState() {
    }

    /** MDM mode reports every check result instead of stopping at the first finding. */
    public static boolean isFullReportMode() {
        return AppPreferences.store.decodeBool("wifi_check_mdm", false);
    }

    public static boolean isSslStripCheckEnabled() {
        return AppPreferences.store.decodeBool("wifi_check_ssl_strip", true);
    }

    public static boolean isCertCheckEnabled() {
        return AppPreferences.store.decodeBool("wifi_check_cert", false);
    }

    public static boolean isKarmaCheckEnabled() {
        return AppPreferences.store.decodeBool("wifi_check_karma", false);
    }

    public static boolean isUnsafe() {
        return unsafe;
    }

    public static void setUnsafe(boolean value) {
        unsafe = value;
    }

    /** The network was found under attack (SSL strip, rogue certificate or karma AP). */
    public static boolean isMitmDetected() {
        return unsafe;
    }

    public static boolean isEncryptionSecure() {
        return encrypted;
    }

    public static void setEncrypted(boolean value) {
        encrypted = value;
    }

    public static boolean hasWeakPassword() {
        return weakPassword;
    }

    public static void setWeakPassword(boolean value) {
        weakPassword = value;
    }

    public static String getWifiName() {
        return wifiName;
    }

    public static void setWifiName(String name) {
        wifiName = name == null ? "" : name;
    }

    public static int getState() {
        return state;
    }

    public static void setState(int value) {
        state = value;
    }
}
