/*
 * Lazily created, process-wide settings loaded from the MMKV keys "wifi_closer" and
 * "wifi_reminder". setCloserMode updates the field and writes it back to storage. reminderEnabled
 * is only loaded here, never stored.
 */
package app.connectivity;

import app.settings.PreferenceHelper2;

import com.tencent.mmkv.MMKV;

public final class WifiCloserSettings {

    public static WifiCloserSettings instance;

    public static synchronized WifiCloserSettings getInstance() {
        if (null == instance) {
            WifiCloserSettings settings = new WifiCloserSettings(0);

            // These defaults match the fallback values used in the reads below, so a missing key
            // leaves them as they are.
            settings.reminderEnabled = true;
            settings.closerMode = 0;

            MMKV prefs =  PreferenceHelper2.prefs;

            settings.closerMode = prefs.getInt("wifi_closer", 0);
            settings.reminderEnabled = prefs.getBoolean("wifi_reminder", true);
            // Published only after both values are loaded. Because getInstance is synchronized, no
            // caller gets a half-filled object.
            instance = settings;
        }

        return instance;
    }

    public WifiCloserSettings(int kind) {
        this.kind = kind;
    }

    public int closerMode;
    public boolean reminderEnabled;
    public final int kind;

    public void setCloserMode(int mode) {
        closerMode = mode;
        PreferenceHelper2.prefs.putInt("wifi_closer", mode);
    }

    @Override
    public String toString() {
        switch (kind) {
            case 1: {
                // Later checks override earlier ones: modes 1, 2 and 3 map to a label and any
                // other mode gives "null". For example closerMode 6 prints "VpnHeader: null,
                // SwitcherOn: true". getInstance builds kind 0, so that instance uses the default
                // toString.
                String str0 = closerMode == 2 ? "A11Y" : "null";
                str0 = closerMode == 1 ? "EMPTY" : str0;
                str0 = closerMode == 3 ? "VPN" : str0;
                return "VpnHeader: " + str0 + ", SwitcherOn: " + reminderEnabled;
            }
            default:
                return super.toString();
        }
    }
}
