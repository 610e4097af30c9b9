/*
 * Keeps lost-device and Play-blocker state in the private "anti_theft_settings" SharedPreferences
 * file, reached through one static handle. init or getInstance must run before any accessor,
 * because every accessor goes through prefs(), which throws IllegalStateException while the handle
 * is null. Writes use apply(), so they are visible in memory at once and reach disk in the
 * background. The instance from getInstance has no state of its own; all reads and writes are
 * static.
 */
package com.pelsavio.tmmssuite.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings of lost-device protection and the Play download blocker: Find My Android, the SIM lock
 * and its locked SIM, the lock message, the blocker switch and counters. init/load/getInstance open
 * the store once; the static accessors read and write it.
 */
public final class AntiTheftSettings {
    private static final String PREFS_NAME = "anti_theft_settings";
    private static final String KEY_GP_BLOCKER_ENABLED = "gp_blocker_enabled";
    private static final String KEY_GP_BLOCKER_COUNT = "gp_blocker_count";
    private static final String KEY_VPN_INTERRUPTED = "vpn_interrupted";
    private static final String KEY_SIM_CARD_LOCK = "sim_card_lock_enabled";
    private static final String KEY_LOCKED_SIM_SERIAL = "locked_sim_serial";
    private static final String KEY_FIND_MY_ANDROID = "find_my_android_enabled";
    private static final String KEY_FIRST_USE_TIME = "first_use_time";
    private static final String KEY_LOCK_MESSAGE = "lock_message";
    private static final String KEY_ACTION_TIP_SHOWN = "action_tip_shown";
    private static final String KEY_ACTION_TIP_DISABLED = "action_tip_disabled";

    private static SharedPreferences sPrefs;
    private static AntiTheftSettings instance;

    private AntiTheftSettings() {
    }

    public static synchronized void init(Context context) {
        if (sPrefs == null) {
            // The application context is preferred so that the static handle does not keep an
            // activity alive; the given context is used only when getApplicationContext() returns
            // null.
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            sPrefs = app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
    }

    /** Opens the store again, so that values written by another component are read. */
    public static synchronized void load(Context context) {
        // Clearing the handle first stops init from returning early on its null check, so the file
        // is opened again.
        sPrefs = null;
        init(context);
    }

    public static synchronized AntiTheftSettings getInstance(Context context) {
        init(context);
        if (instance == null) {
            // Created lazily under the class lock and then reused; it holds no fields.
            instance = new AntiTheftSettings();
        }
        return instance;
    }

    private static SharedPreferences prefs() {
        // Fails at once when init was never called, instead of returning null and failing later
        // with a NullPointerException.
        if (sPrefs == null) {
            throw new IllegalStateException("AntiTheftSettings.init(Context) was not called");
        }
        return sPrefs;
    }

    public static boolean isGpBlockerEnabled() {
        return prefs().getBoolean(KEY_GP_BLOCKER_ENABLED, false);
    }

    public static void setGpBlockerEnabled(boolean enabled) {
        prefs().edit().putBoolean(KEY_GP_BLOCKER_ENABLED, enabled).apply();
    }

    public static int getGpBlockerCount() {
        return prefs().getInt(KEY_GP_BLOCKER_COUNT, 0);
    }

    public static void setGpBlockerCount(int count) {
        prefs().edit().putInt(KEY_GP_BLOCKER_COUNT, count).apply();
    }

    /** An interrupted VPN can only be set up again after a reboot. */
    public static void setVpnInterrupted(boolean interrupted) {
        // Uses the same key as isRebootRequired, so storing true here makes isGpBlockerAvailable
        // return false until the flag is cleared.
        prefs().edit().putBoolean(KEY_VPN_INTERRUPTED, interrupted).apply();
    }

    public static boolean isRebootRequired() {
        return prefs().getBoolean(KEY_VPN_INTERRUPTED, false);
    }

    public static boolean isGpBlockerAvailable() {
        return !isRebootRequired();
    }

    public static boolean isSimCardLockEnabled() {
        return prefs().getBoolean(KEY_SIM_CARD_LOCK, false);
    }

    public static void setSimCardLockEnabled(boolean enabled) {
        prefs().edit().putBoolean(KEY_SIM_CARD_LOCK, enabled).apply();
    }

    public static String getLockedSimSerial() {
        return prefs().getString(KEY_LOCKED_SIM_SERIAL, null);
    }

    public static boolean isFindMyAndroidEnabled() {
        return prefs().getBoolean(KEY_FIND_MY_ANDROID, false);
    }

    public static void setFindMyAndroidEnabled(boolean enabled) {
        prefs().edit().putBoolean(KEY_FIND_MY_ANDROID, enabled).apply();
    }

    public static long getFirstUseTime() {
        // -1 is the "never used" sentinel that isSetupDone checks; a stored 0, for example, still
        // counts as used.
        return prefs().getLong(KEY_FIRST_USE_TIME, -1L);
    }

    public static void setFirstUseTime(long time) {
        prefs().edit().putLong(KEY_FIRST_USE_TIME, time).apply();
    }

    /** Set up once used for the first time with Find My Android on. */
    public static boolean isSetupDone() {
        // Both conditions are needed: a first-use time without Find My Android, or Find My Android
        // without a first-use time, leaves setup unfinished.
        return getFirstUseTime() != -1L && isFindMyAndroidEnabled();
    }

    public static boolean isProtectionReady() {
        return isSetupDone();
    }

    public static String getLockMessage() {
        // Returns an empty string, not null, when no message is stored, so callers can show it
        // without a null check.
        return prefs().getString(KEY_LOCK_MESSAGE, "");
    }

    public static boolean isActionTipShown() {
        return prefs().getBoolean(KEY_ACTION_TIP_SHOWN, false);
    }

    public static boolean isActionTipDisabled() {
        return prefs().getBoolean(KEY_ACTION_TIP_DISABLED, false);
    }
}
