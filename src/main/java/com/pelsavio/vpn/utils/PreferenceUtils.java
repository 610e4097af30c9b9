/*
 * Reads and writes the VPN module's settings in one private SharedPreferences file, with a default
 * for each key when nothing is stored. Every call looks the file up through prefs. Every setter
 * commits with apply, which updates the in-memory values at once and saves to disk in the
 * background. Most keys are fixed names; the server keys are built from an index, and the CA and
 * whitelist flags use whatever key the caller passes.
 */
package com.pelsavio.vpn.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelsavio.vpn.common.data.AskReboot;

/** The VPN module's settings, kept in one SharedPreferences file. */
public final class PreferenceUtils {
    private static final String PREFS = "yamato_vpn_prefs";

    private PreferenceUtils() {
    }

    private static SharedPreferences prefs(Context context) {
        // MODE_PRIVATE limits the file to this app.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getCurrentVPNGateway(Context context) {
        // An empty string is the default for this and the other fixed string settings when none is
        // saved.
        return prefs(context).getString("vpn_gateway", "");
    }

    public static void setCurrentVPNGateway(Context context, String gateway) {
        prefs(context).edit().putString("vpn_gateway", gateway).apply();
    }

    public static String getCertPwd(Context context) {
        return prefs(context).getString("cert_pwd", "");
    }

    public static void setCertPwd(Context context, String pwd) {
        prefs(context).edit().putString("cert_pwd", pwd).apply();
    }

    public static String getCurrentDeviceId(Context context) {
        return prefs(context).getString("device_id", "");
    }

    public static void setCurrentDeviceId(Context context, String deviceId) {
        prefs(context).edit().putString("device_id", deviceId).apply();
    }

    public static String getVpnName(Context context) {
        return prefs(context).getString("vpn_name", "");
    }

    public static void setVpnName(Context context, String name) {
        prefs(context).edit().putString("vpn_name", name).apply();
    }

    public static String getPolicyVersion(Context context) {
        return prefs(context).getString("policy_version", "");
    }

    public static void setPolicyVersion(Context context, String version) {
        prefs(context).edit().putString("policy_version", version).apply();
    }

    /** 0 local mode, 1 cloud mode. */
    public static int getVpnMode(Context context) {
        return prefs(context).getInt("vpn_mode", 0);
    }

    public static void setVpnMode(Context context, int mode) {
        prefs(context).edit().putInt("vpn_mode", mode).apply();
    }

    public static boolean getCompress(Context context) {
        // getCompress reads the same "compression" key that setCompression writes.
        return prefs(context).getBoolean("compression", false);
    }

    public static void setCompression(Context context, boolean enabled) {
        prefs(context).edit().putBoolean("compression", enabled).apply();
    }

    public static int getImageCompressionLevel(Context context) {
        // Defaults to 1 when nothing is stored.
        return prefs(context).getInt("image_compression_level", 1);
    }

    public static boolean isAutoRestart(Context context) {
        // Unlike the other boolean settings, this one defaults to true.
        return prefs(context).getBoolean("auto_restart", true);
    }

    public static void setAutoRestart(Context context, boolean enabled) {
        prefs(context).edit().putBoolean("auto_restart", enabled).apply();
    }

    /** Index of the chosen VPN server in the server list. */
    public static int getVpnServer(Context context) {
        return prefs(context).getInt("vpn_server", 0);
    }

    public static void setVpnServer(Context context, int index) {
        prefs(context).edit().putInt("vpn_server", index).apply();
    }

    public static String getVpnServerKey(Context context, int index) {
        // The key carries the index, so index 2 reads "vpn_server_key_2" and each server slot
        // keeps its own value.
        return prefs(context).getString("vpn_server_key_" + index, "");
    }

    public static void setVpnServerKey(Context context, int index, String gateway) {
        prefs(context).edit().putString("vpn_server_key_" + index, gateway).apply();
    }

    public static boolean isAddCAInPreferences(Context context, String key) {
        // The caller's key goes straight into the same file. A key equal to a fixed name such as
        // "vpn_mode" would share that entry, and getBoolean throws ClassCastException when a
        // non-boolean is stored there.
        return prefs(context).getBoolean(key, false);
    }

    public static void saveCAPreferences(Context context, String key, boolean added) {
        prefs(context).edit().putBoolean(key, added).apply();
    }

    public static boolean isWhiteListEnablePreferences(Context context, String key) {
        // Same file and same key rules as the CA flag; false when unset.
        return prefs(context).getBoolean(key, false);
    }

    public static void saveWhiteListEnablePreferences(Context context, String key, boolean enabled) {
        prefs(context).edit().putBoolean(key, enabled).apply();
    }

    /** The pending "ask again at reboot" prompt; isPopup false when none is stored. */
    public static AskReboot isAskLaterAtReboot(Context context) {
        SharedPreferences p = prefs(context);
        AskReboot ask = new AskReboot();
        // Each field falls back on its own default (false, null and 0), so an empty store gives a
        // prompt that is not shown.
        ask.isPopup = p.getBoolean("ask_reboot_popup", false);
        ask.pkgName = p.getString("ask_reboot_pkg", null);
        ask.timestamp = p.getLong("ask_reboot_time", 0L);
        return ask;
    }

    public static void setAskLaterAtReboot(Context context, AskReboot ask) {
        // All three values go in one editor so they are applied together. A null pkgName removes
        // that key, which reads back as null.
        prefs(context).edit()
                .putBoolean("ask_reboot_popup", ask.isPopup)
                .putString("ask_reboot_pkg", ask.pkgName)
                .putLong("ask_reboot_time", ask.timestamp)
                .apply();
    }
}
