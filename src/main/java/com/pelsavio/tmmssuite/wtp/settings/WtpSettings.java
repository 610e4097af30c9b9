/*
 * Holds one lazily created instance over the private SharedPreferences file wtp_settings. Each
 * SettingKey reads and writes its own value in that file through get and set, and getValue,
 * setValue, getBoolean and setBoolean only forward to them. Alias constants point to the very same
 * key object, so a value written through one alias is read back through every other. getKey makes
 * per-app keys at run time, stored in the same file under the bare package name.
 */
package com.pelsavio.tmmssuite.wtp.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelsavio.tmmssuite.core.sys.config.SettingKey;

import app.log.AppGlobals;

/**
 * Settings of web threat protection (Safe Surf), its use in messengers, the Wi-Fi checker and the
 * parental website filter. Keys that name the same setting share one preference.
 */
public final class WtpSettings {
    private static final String PREFS_NAME = "wtp_settings";

    /**
     * Off by default, while KEY_WTP_LEVEL defaults to 1.
     */
    public static final SettingKey<Boolean> KEY_WTP_ENABLED = new SettingKey<>("safe_surf_enabled", false);
    /**
     * Same object as KEY_WTP_ENABLED, not a second key with the same name.
     */
    public static final SettingKey<Boolean> KEY_SAFE_SURF_ENABLED = KEY_WTP_ENABLED;
    public static final SettingKey<Boolean> SAFE_SURF_ENABLED = KEY_WTP_ENABLED;
    public static final SettingKey<Integer> KEY_WTP_LEVEL = new SettingKey<>("wtp_level", 1);
    public static final SettingKey<Boolean> KEY_IM_ENABLED = new SettingKey<>("im_protection_enabled", false);
    public static final SettingKey<Boolean> KEY_IM_PROTECTION_ENABLED = KEY_IM_ENABLED;
    public static final SettingKey<Boolean> IM_ENABLED = KEY_IM_ENABLED;
    /**
     * A preference of its own, separate from im_protection_enabled.
     */
    public static final SettingKey<Boolean> usedInImKey = new SettingKey<>("used_in_im", false);
    public static final SettingKey<Boolean> KEY_WIFI_CHECKER_ENABLED = new SettingKey<>("wifi_checker_enabled", false);
    public static final SettingKey<Boolean> KEY_WIFI_CHECKER = KEY_WIFI_CHECKER_ENABLED;
    public static final SettingKey<Boolean> KEY_PASSWORD_ENABLED = new SettingKey<>("password_enabled", false);
    /**
     * The website filter defaults to off, and PC_LEVEL to level 1.
     */
    public static final SettingKey<Boolean> PC_ENABLED = new SettingKey<>("website_filter_enabled", false);
    public static final SettingKey<Boolean> WEBSITE_FILTER_ENABLED = PC_ENABLED;
    public static final SettingKey<Integer> PC_LEVEL = new SettingKey<>("website_filter_level", 1);
    public static final SettingKey<Integer> FILTER_LEVEL = PC_LEVEL;

    private static WtpSettings instance;
    private final SharedPreferences prefs;

    private WtpSettings(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The first call needs AppGlobals.appContext set; if it is null, getSharedPreferences throws a
     * NullPointerException and no instance is stored.
     */
    public static synchronized WtpSettings getInstance() {
        if (instance == null) {
            instance = new WtpSettings(AppGlobals.appContext);
        }
        return instance;
    }

    /**
     * The key decides both the stored format and the default returned when the preference is
     * missing.
     */
    public <T> T get(SettingKey<T> key) {
        return key.read(prefs);
    }

    public <T> void set(SettingKey<T> key, T value) {
        key.write(prefs, value);
    }

    public <T> T getValue(SettingKey<T> key) {
        return get(key);
    }

    public <T> void setValue(SettingKey<T> key, T value) {
        set(key, value);
    }

    /** The per-app switch of messenger link protection, stored under the app's package name; off by default. */
    public SettingKey<Boolean> getKey(String packageName) {
        // A new key on each call whose preference name is the package name itself; for example,
        // "com.viber.voip" reads and writes the preference of that name.
        return new SettingKey<>(packageName, false);
    }

    public boolean getBoolean(SettingKey<Boolean> key) {
        return get(key);
    }

    public void setBoolean(SettingKey<Boolean> key, boolean value) {
        set(key, value);
    }
}
