/*
 * Reads and writes boolean flags in the shared MMKV store, which is taken once from PrefsHolder
 * when the class loads.
 */
package app.settings;

import app.connectivity.ConnectivityUtils;

import com.tencent.mmkv.MMKV;

import app.prefs.PrefsHolder;

public abstract class PreferenceHelper2 {
    static final public MMKV prefs;

    static {
        MMKV instance;
        instance = PrefsHolder.mmkv;
        prefs = instance;
    }

    static public boolean isLowBatteryAlertEnabled() {
        MMKV b2;
        boolean z = false;
        b2 = prefs;
        // The alert key defaults to on, but the method returns true only when
        // ConnectivityUtils.isLegacyAndroid is also true.
        if (b2.getBoolean("low_battery_alert_enable", true)) {
            if (ConnectivityUtils.isLegacyAndroid()) {
                z = true;
            }
        }
        return z;
    }

    static public boolean isDevModeEnabled() {
        MMKV b2;
        b2 = prefs;
        // Dev mode reads as off when the key has never been written.
        return b2.getBoolean("dev_mode", false);
    }

    static public void setFlag(String str, boolean z) {
        MMKV b2;
        b2 = prefs;
        // Writes any key as given, so callers must use the same key names the getters read.
        b2.putBoolean(str, z);
    }
}
