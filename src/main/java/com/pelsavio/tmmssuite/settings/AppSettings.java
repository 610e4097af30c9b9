/*
 * Stores the app's feature switches, hint and tip flags, scan and threat counters, lock values and
 * account strings in the private "tmms_app_settings" SharedPreferences file. Each static getter or
 * setter reads or writes one key. init(Context) must run before any accessor, because prefs()
 * throws IllegalStateException while no file is open; getSnoopCameraEmail and refreshSimInfo call
 * init themselves. Every write uses its own editor and apply(), so it is visible in memory at once
 * and saved to disk in the background. The single instance exists only to reach setValue, which
 * writes any key according to the value's type.
 */
package com.pelsavio.tmmssuite.settings;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

/**
 * The app's own settings and state flags (anti-theft, app lock, scans, tips), kept in one
 * SharedPreferences file. init(Context) must run once before the static accessors are used.
 */
public final class AppSettings {
    /**
     * A public key name for a "don't show again" choice; no accessor in this class reads or writes
     * it.
     */
    public static final String NOT_SHOW_AGAIN = "not_show_again";

    private static final String PREFS_NAME = "tmms_app_settings";
    /**
     * A prefix, not a whole key. The permission name is appended, for example
     * "permission_requested_" + "android.permission.CAMERA", so each permission gets its own flag.
     */
    private static final String KEY_PERMISSION_REQUESTED = "permission_requested_";
    private static final String KEY_FIRST_TIME_TIPS_SHOWN = "first_time_tips_shown";
    private static final String KEY_TUTORIAL_DONE = "tutorial_done";
    private static final String KEY_RETURN_TO_MAIN_ENTRY = "return_to_main_entry";
    private static final String KEY_SNOOP_CAMERA_EMAIL = "snoop_camera_email";

    /**
     * Kept next to the file handle so that isLocateAllowed can check a permission without a
     * context argument; only init sets it.
     */
    private static Context appContext;
    private static SharedPreferences sPrefs;
    private static final AppSettings INSTANCE = new AppSettings();

    private AppSettings() {
    }

    public static synchronized void init(Context context) {
        // Once a file is open, later calls change nothing, whatever context they pass.
        if (sPrefs == null) {
            // The application context outlives activities, so holding it in a static field does
            // not keep a screen in memory; the given context is used only when
            // getApplicationContext() returns null.
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            sPrefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
    }

    /** Re-reads the settings file through the given context. */
    public static synchronized void refresh(Context context) {
        // Nulling the handle gets past init's early return, so both the file and appContext are
        // taken again from the given context.
        sPrefs = null;
        init(context);
    }

    private static SharedPreferences prefs() {
        // Every accessor passes through here, so calling one before init fails at once with a
        // clear message instead of a NullPointerException.
        if (sPrefs == null) {
            throw new IllegalStateException("AppSettings.init(Context) was not called");
        }
        return sPrefs;
    }

    /**
     * INSTANCE is created when the class loads and holds nothing; it is needed only to call
     * setValue.
     */
    public static AppSettings getInstance() {
        return INSTANCE;
    }

    public void setValue(String key, Object value) {
        SharedPreferences.Editor editor = prefs().edit();
        // The value's runtime type chooses the typed put, checked in the order Boolean, Integer,
        // Long. Any other object, such as a Float 1.5f, is stored as the string "1.5" and must be
        // read back with getString.
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    public static boolean isPermissionRequested(String permission) {
        // Defaults to false, so a permission that was never recorded reads as not yet requested.
        return prefs().getBoolean(KEY_PERMISSION_REQUESTED + permission, false);
    }

    public static void setPermissionRequested(String permission) {
        prefs().edit().putBoolean(KEY_PERMISSION_REQUESTED + permission, true).apply();
    }

    /**
     * Sets the flag that isImEnableTipShown reads; its key constant is declared further down the
     * class.
     */
    public static void markImEnableTipShown() {
        prefs().edit().putBoolean(KEY_IM_ENABLE_TIP_SHOWN, true).apply();
    }

    public static void setFirstTimeTipsShown() {
        prefs().edit().putBoolean(KEY_FIRST_TIME_TIPS_SHOWN, true).apply();
    }

    public static void onTutorialDone() {
        prefs().edit().putBoolean(KEY_TUTORIAL_DONE, true).apply();
    }

    public static boolean shouldReturnToMainEntry() {
        return prefs().getBoolean(KEY_RETURN_TO_MAIN_ENTRY, false);
    }

    /** Remote locate is on (the same setting that setRemoteLocateEnabled writes). */
    public static boolean isLocateEnabled() {
        // Delegates so that both names read the single remote_locate_enabled flag; there is no
        // separate locate key.
        return isRemoteLocateEnabled();
    }

    /** Locating needs the fine-location permission. */
    public static boolean isLocateAllowed() {
        // Uses the context that init saved, so init must have run first. The result is the runtime
        // grant at the moment of the call, not a stored value.
        return appContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /** The secret camera is the snoop-camera setting. */
    public static boolean isSecretCameraEnabled() {
        // Reads snoop_camera_enabled, the flag that setSnoopCameraEnabled writes.
        return isSnoopCameraEnabled();
    }

    public static String getSnoopCameraEmail(Context context) {
        // Opens the file itself, so this getter works even if init was never called; returns ""
        // when no email is saved.
        init(context);
        return prefs().getString(KEY_SNOOP_CAMERA_EMAIL, "");
    }

    /** Saves the serial of the SIM now in the phone, for the SIM-change lock to compare with. */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static void refreshSimInfo(Context context) {
        init(context);
        // A missing TelephonyManager and a SecurityException both give a null serial instead of an
        // exception.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String serial = null;
        try {
            serial = tm == null ? null : tm.getSimSerialNumber();
        } catch (SecurityException e) {
            serial = null;
        }
        // By the SharedPreferences contract, putString with null is the same as removing the key.
        // An unreadable SIM therefore clears the saved serial, and getSavedSimSerial then returns
        // null.
        prefs().edit().putString(KEY_SIM_SERIAL, serial).apply();
    }

    private static final String KEY_ADMIN_NOTIFIED = "admin_notified";

    public static boolean isAdminNotified() {
        return prefs().getBoolean(KEY_ADMIN_NOTIFIED, false);
    }

    public static void setAdminNotified(boolean value) {
        prefs().edit().putBoolean(KEY_ADMIN_NOTIFIED, value).apply();
    }

    private static final String KEY_ADMIN_REQUESTED = "admin_requested";

    public static boolean isAdminRequested() {
        return prefs().getBoolean(KEY_ADMIN_REQUESTED, false);
    }

    public static void setAdminRequested(boolean value) {
        prefs().edit().putBoolean(KEY_ADMIN_REQUESTED, value).apply();
    }

    private static final String KEY_ANTI_THEFT_ENABLED = "anti_theft_enabled";

    public static boolean isAntiTheftEnabled() {
        // This class has only a getter for anti_theft_enabled, and the same holds for
        // anti_theft_set_up below. They read false until something writes the key, for example
        // setValue with the same key name.
        return prefs().getBoolean(KEY_ANTI_THEFT_ENABLED, false);
    }

    private static final String KEY_ANTI_THEFT_SET_UP = "anti_theft_set_up";

    public static boolean isAntiTheftSetUp() {
        return prefs().getBoolean(KEY_ANTI_THEFT_SET_UP, false);
    }

    private static final String KEY_APP_LOCK_ENABLED = "app_lock_enabled";

    public static boolean isAppLockEnabled() {
        return prefs().getBoolean(KEY_APP_LOCK_ENABLED, false);
    }

    public static void setAppLockEnabled(boolean value) {
        prefs().edit().putBoolean(KEY_APP_LOCK_ENABLED, value).apply();
    }

    private static final String KEY_ENABLED = "enabled";

    public static boolean isEnabled() {
        return prefs().getBoolean(KEY_ENABLED, false);
    }

    private static final String KEY_HINT_LOCK_PENDING = "hint_lock_pending";

    public static boolean isHintLockPending() {
        return prefs().getBoolean(KEY_HINT_LOCK_PENDING, false);
    }

    public static void setHintLockPending(boolean value) {
        prefs().edit().putBoolean(KEY_HINT_LOCK_PENDING, value).apply();
    }

    private static final String KEY_HINT_LOCK_SHOWN = "hint_lock_shown";

    public static boolean isHintLockShown() {
        return prefs().getBoolean(KEY_HINT_LOCK_SHOWN, false);
    }

    public static void setHintLockShown(boolean value) {
        prefs().edit().putBoolean(KEY_HINT_LOCK_SHOWN, value).apply();
    }

    private static final String KEY_IM_ENABLE_TIP_SHOWN = "im_enable_tip_shown";

    public static boolean isImEnableTipShown() {
        return prefs().getBoolean(KEY_IM_ENABLE_TIP_SHOWN, false);
    }

    private static final String KEY_REMOTE_LOCATE_ENABLED = "remote_locate_enabled";

    public static boolean isRemoteLocateEnabled() {
        return prefs().getBoolean(KEY_REMOTE_LOCATE_ENABLED, false);
    }

    public static void setRemoteLocateEnabled(boolean value) {
        prefs().edit().putBoolean(KEY_REMOTE_LOCATE_ENABLED, value).apply();
    }

    private static final String KEY_LOCK_SETTING_HINT_SHOWN = "lock_setting_hint_shown";

    public static boolean isLockSettingHintShown() {
        return prefs().getBoolean(KEY_LOCK_SETTING_HINT_SHOWN, false);
    }

    public static void setLockSettingHintShown(boolean value) {
        prefs().edit().putBoolean(KEY_LOCK_SETTING_HINT_SHOWN, value).apply();
    }

    private static final String KEY_LOCKING = "locking";

    /**
     * Reads the "locking" flag that setLocking writes, under a different method name.
     */
    public static boolean isLockSuppressed() {
        return prefs().getBoolean(KEY_LOCKING, false);
    }

    public static void setLocking(boolean value) {
        prefs().edit().putBoolean(KEY_LOCKING, value).apply();
    }

    private static final String KEY_NEED_SYNC_PASSWORD = "need_sync_password";

    public static boolean isNeedSyncPassword() {
        return prefs().getBoolean(KEY_NEED_SYNC_PASSWORD, false);
    }

    public static void setNeedSyncPassword(boolean value) {
        prefs().edit().putBoolean(KEY_NEED_SYNC_PASSWORD, value).apply();
    }

    private static final String KEY_SIM_LOCK_ENABLED = "sim_lock_enabled";

    public static boolean isSimLockEnabled() {
        // Uses its own key, which is separate from AntiTheftSettings' sim_card_lock_enabled in
        // another file, so the two switches are stored independently.
        return prefs().getBoolean(KEY_SIM_LOCK_ENABLED, false);
    }

    public static void setSimLockEnabled(boolean value) {
        prefs().edit().putBoolean(KEY_SIM_LOCK_ENABLED, value).apply();
    }

    private static final String KEY_SNOOP_CAMERA_ENABLED = "snoop_camera_enabled";

    public static boolean isSnoopCameraEnabled() {
        return prefs().getBoolean(KEY_SNOOP_CAMERA_ENABLED, false);
    }

    public static void setSnoopCameraEnabled(boolean value) {
        prefs().edit().putBoolean(KEY_SNOOP_CAMERA_ENABLED, value).apply();
    }

    private static final String KEY_WEB_SECURITY_ENABLED = "web_security_enabled";

    public static boolean isWebSecurityEnabled() {
        // Only a getter exists here; it reads false until web_security_enabled is written, for
        // example through setValue.
        return prefs().getBoolean(KEY_WEB_SECURITY_ENABLED, false);
    }

    private static final String KEY_SHOW_SCANNED_TIP = "show_scanned_tip";

    public static boolean shouldShowScannedTip() {
        return prefs().getBoolean(KEY_SHOW_SCANNED_TIP, false);
    }

    public static void setShowScannedTip(boolean value) {
        prefs().edit().putBoolean(KEY_SHOW_SCANNED_TIP, value).apply();
    }

    private static final String KEY_ACTION_REQUIRED_SHOWN = "action_required_shown";

    public static void setActionRequiredShown(boolean value) {
        prefs().edit().putBoolean(KEY_ACTION_REQUIRED_SHOWN, value).apply();
    }

    private static final String KEY_CAMERA_FEATURE_ENABLED = "camera_feature_enabled";

    public static void setCameraFeatureEnabled(boolean value) {
        prefs().edit().putBoolean(KEY_CAMERA_FEATURE_ENABLED, value).apply();
    }

    private static final String KEY_DEVICE_SCAN_CANCELED = "device_scan_canceled";

    public static void setDeviceScanCanceled(boolean value) {
        prefs().edit().putBoolean(KEY_DEVICE_SCAN_CANCELED, value).apply();
    }

    private static final String KEY_SECURITY_SCAN_CANCELED = "security_scan_canceled";

    public static void setSecurityScanCanceled(boolean value) {
        prefs().edit().putBoolean(KEY_SECURITY_SCAN_CANCELED, value).apply();
    }

    private static final String KEY_NOTIFICATION_SETTINGS_PENDING = "notification_settings_pending";

    public static void setNotificationSettingsPending(boolean value) {
        prefs().edit().putBoolean(KEY_NOTIFICATION_SETTINGS_PENDING, value).apply();
    }

    private static final String KEY_PERMISSION_FEATURE_ENABLED = "permission_feature_enabled";

    public static void setPermissionFeatureEnabled(boolean value) {
        prefs().edit().putBoolean(KEY_PERMISSION_FEATURE_ENABLED, value).apply();
    }

    private static final String KEY_PERMISSION_TUTORIAL_LAUNCHED = "permission_tutorial_launched";

    public static void setPermissionTutorialLaunched(boolean value) {
        prefs().edit().putBoolean(KEY_PERMISSION_TUTORIAL_LAUNCHED, value).apply();
    }

    private static final String KEY_REMOTE_ALARM_ENABLED = "remote_alarm_enabled";

    public static void setRemoteAlarmEnabled(boolean value) {
        prefs().edit().putBoolean(KEY_REMOTE_ALARM_ENABLED, value).apply();
    }

    private static final String KEY_REMOTE_LOCK_ENABLED = "remote_lock_enabled";

    public static void setRemoteLockEnabled(boolean value) {
        prefs().edit().putBoolean(KEY_REMOTE_LOCK_ENABLED, value).apply();
    }

    private static final String KEY_REMOTE_WIPE_ENABLED = "remote_wipe_enabled";

    public static void setRemoteWipeEnabled(boolean value) {
        prefs().edit().putBoolean(KEY_REMOTE_WIPE_ENABLED, value).apply();
    }

    private static final String KEY_SNOOP_CAMERA_PAGE_OPEN = "snoop_camera_page_open";

    public static void setSnoopCameraPageOpen(boolean value) {
        prefs().edit().putBoolean(KEY_SNOOP_CAMERA_PAGE_OPEN, value).apply();
    }

    private static final String KEY_SYSTEM_TUNER_ENABLED = "system_tuner_enabled";

    public static void setSystemTunerEnabled(boolean value) {
        prefs().edit().putBoolean(KEY_SYSTEM_TUNER_ENABLED, value).apply();
    }

    private static final String KEY_UNINSTALL_DISABLED_BY_PC = "uninstall_disabled_by_pc";

    public static void setUninstallDisabledByPc(boolean value) {
        prefs().edit().putBoolean(KEY_UNINSTALL_DISABLED_BY_PC, value).apply();
    }

    private static final String KEY_UNINSTALL_DISABLED_NOTIFIED = "uninstall_disabled_notified";

    public static void setUninstallDisabledNotified(boolean value) {
        prefs().edit().putBoolean(KEY_UNINSTALL_DISABLED_NOTIFIED, value).apply();
    }

    private static final String KEY_ANTI_THEFT_STATUS = "anti_theft_status";

    /**
     * Like the other status getters below, returns 0 when nothing has been stored; this class
     * gives the numbers no meaning.
     */
    public static int getAntiTheftStatus() {
        return prefs().getInt(KEY_ANTI_THEFT_STATUS, 0);
    }

    private static final String KEY_ROOT_STATUS = "root_status";

    public static int getRootStatus() {
        return prefs().getInt(KEY_ROOT_STATUS, 0);
    }

    private static final String KEY_SCREEN_LOCK_STATUS = "screen_lock_status";

    public static int getScreenLockStatus() {
        return prefs().getInt(KEY_SCREEN_LOCK_STATUS, 0);
    }

    private static final String KEY_SYSTEM_TUNER_STATUS = "system_tuner_status";

    public static int getSystemTunerStatus() {
        return prefs().getInt(KEY_SYSTEM_TUNER_STATUS, 0);
    }

    private static final String KEY_UNKNOWN_SOURCE_STATUS = "unknown_source_status";

    public static int getUnknownSourceStatus() {
        return prefs().getInt(KEY_UNKNOWN_SOURCE_STATUS, 0);
    }

    private static final String KEY_USB_DEBUGGING_STATUS = "usb_debugging_status";

    public static int getUsbDebuggingStatus() {
        return prefs().getInt(KEY_USB_DEBUGGING_STATUS, 0);
    }

    private static final String KEY_WEB_SECURITY_STATUS = "web_security_status";

    public static int getWebSecurityStatus() {
        return prefs().getInt(KEY_WEB_SECURITY_STATUS, 0);
    }

    private static final String KEY_APK_COUNT = "apk_count";

    /**
     * Counts default to 0, and total sizes are longs that default to 0L, so a device that was
     * never scanned reads as empty.
     */
    public static int getApkCount() {
        return prefs().getInt(KEY_APK_COUNT, 0);
    }

    private static final String KEY_APK_TOTAL_SIZE = "apk_total_size";

    public static long getApkTotalSize() {
        return prefs().getLong(KEY_APK_TOTAL_SIZE, 0L);
    }

    private static final String KEY_APP_COUNT = "app_count";

    public static int getAppCount() {
        return prefs().getInt(KEY_APP_COUNT, 0);
    }

    private static final String KEY_APP_TOTAL_SIZE = "app_total_size";

    public static long getAppTotalSize() {
        return prefs().getLong(KEY_APP_TOTAL_SIZE, 0L);
    }

    private static final String KEY_APP_LOCK_SORT_MODE = "app_lock_sort_mode";

    /**
     * The sort mode and lock type are stored as plain ints whose values this class does not
     * define; 0 is returned until a choice is saved.
     */
    public static int getAppLockSortMode() {
        return prefs().getInt(KEY_APP_LOCK_SORT_MODE, 0);
    }

    public static void setAppLockSortMode(int value) {
        prefs().edit().putInt(KEY_APP_LOCK_SORT_MODE, value).apply();
    }

    private static final String KEY_APP_LOCK_TYPE = "app_lock_type";

    public static int getAppLockType() {
        return prefs().getInt(KEY_APP_LOCK_TYPE, 0);
    }

    public static void setAppLockType(int value) {
        prefs().edit().putInt(KEY_APP_LOCK_TYPE, value).apply();
    }

    private static final String KEY_UNLOCK_COUNT = "unlock_count";

    /**
     * Stored exactly as given. To increment it, read with getUnlockCount and then write with
     * setUnlockCount.
     */
    public static int getUnlockCount() {
        return prefs().getInt(KEY_UNLOCK_COUNT, 0);
    }

    public static void setUnlockCount(int value) {
        prefs().edit().putInt(KEY_UNLOCK_COUNT, value).apply();
    }

    private static final String KEY_CHECK_COUNT = "check_count";

    /**
     * Each counter setter below overwrites its key with the value passed; none of them adds to the
     * previous value.
     */
    public static void setCheckCount(int value) {
        prefs().edit().putInt(KEY_CHECK_COUNT, value).apply();
    }

    private static final String KEY_RISK_COUNT = "risk_count";

    public static void setRiskCount(int value) {
        prefs().edit().putInt(KEY_RISK_COUNT, value).apply();
    }

    private static final String KEY_RISK_FLAGS = "risk_flags";

    public static void setRiskFlags(int value) {
        prefs().edit().putInt(KEY_RISK_FLAGS, value).apply();
    }

    private static final String KEY_SCANNED_COUNT = "scanned_count";

    public static void setScannedCount(int value) {
        prefs().edit().putInt(KEY_SCANNED_COUNT, value).apply();
    }

    private static final String KEY_SCANNED_SIZE = "scanned_size";

    /**
     * Stored with putLong, so sizes beyond the int range, such as several gigabytes of scanned
     * files, fit.
     */
    public static void setScannedSize(long value) {
        prefs().edit().putLong(KEY_SCANNED_SIZE, value).apply();
    }

    private static final String KEY_THREAT_COUNT = "threat_count";

    public static void setThreatCount(int value) {
        prefs().edit().putInt(KEY_THREAT_COUNT, value).apply();
    }

    private static final String KEY_LICENSE_STATE = "license_state";

    public static void setLicenseState(int value) {
        prefs().edit().putInt(KEY_LICENSE_STATE, value).apply();
    }

    private static final String KEY_LAST_PHOTO_TIME = "last_photo_time";

    /**
     * Returns 0L when no time is stored, which callers can check to mean "never".
     */
    public static long getLastPhotoTime() {
        return prefs().getLong(KEY_LAST_PHOTO_TIME, 0L);
    }

    private static final String KEY_PASSWORD = "password";

    public static String getAppLockPassword() {
        // Null until setPassword stores a value; both methods use the "password" key.
        return prefs().getString(KEY_PASSWORD, null);
    }

    public static void setPassword(String value) {
        prefs().edit().putString(KEY_PASSWORD, value).apply();
    }

    private static final String KEY_INCORRECT_ATTEMPT_LIMIT = "incorrect_attempt_limit";

    /**
     * Kept as a string rather than an int, so callers must parse it; null when unset.
     */
    public static String getIncorrectAttemptLimit() {
        return prefs().getString(KEY_INCORRECT_ATTEMPT_LIMIT, null);
    }

    private static final String KEY_LOCK_MESSAGE = "lock_message";

    /**
     * Independent of AntiTheftSettings.getLockMessage: the key name is the same but the file is
     * different, and this default is null, not "".
     */
    public static String getLockMessage() {
        return prefs().getString(KEY_LOCK_MESSAGE, null);
    }

    private static final String KEY_LOCK_SETTING = "lock_setting";

    public static String getLockSetting() {
        return prefs().getString(KEY_LOCK_SETTING, null);
    }

    private static final String KEY_SIM_SERIAL = "sim_serial";

    public static String getSavedSimSerial() {
        // Holds what refreshSimInfo last stored; null if it never ran or could not read the
        // serial.
        return prefs().getString(KEY_SIM_SERIAL, null);
    }

    private static final String KEY_TRACKER_SETTING = "tracker_setting";

    public static String getTrackerSetting() {
        return prefs().getString(KEY_TRACKER_SETTING, null);
    }

    private static final String KEY_IMSI = "imsi";

    /**
     * The IMSI, login id and SSO list are stored as given; by putString's contract, passing null
     * removes the key.
     */
    public static void setImsi(String value) {
        prefs().edit().putString(KEY_IMSI, value).apply();
    }

    private static final String KEY_LOGIN_ID = "login_id";

    public static void setLoginId(String value) {
        prefs().edit().putString(KEY_LOGIN_ID, value).apply();
    }

    private static final String KEY_SSO_LIST = "sso_list";

    public static void setSsoList(String value) {
        prefs().edit().putString(KEY_SSO_LIST, value).apply();
    }

}
