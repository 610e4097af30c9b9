/*
 * Keeps the app's settings in one MMKV store and gives each setting a named getter or setter.
 * Every getter passes a default that applies while its key is absent, so a fresh install reads
 * those defaults. Many methods are aliases that call another method or read the same key, so
 * readers and writers under different names share one value. Writes take effect right away, with
 * no commit step.
 */
package app.prefs;

import android.content.Context;
import com.pelsavio.tmmspersonal.R;
import com.tencent.mmkv.MMKV;

/**
 * The app's default MMKV store, under the names its callers use, and the settings read and written
 * through it. Each getter reads the key that its setter writes.
 */
public final class PrefsHolder {
    /**
     * The other seven static fields point at this same instance, so a write through any of them is
     * seen through all of them.
     */
    public static final MMKV prefs = MMKV.defaultMMKV();
    public static final MMKV store = prefs;
    public static final MMKV editor = prefs;
    public static final MMKV mmkv = prefs;
    public static final MMKV kv = prefs;
    public static final MMKV preferences = prefs;
    public static final MMKV sharedPrefs = prefs;
    public static final MMKV instance = prefs;

    private PrefsHolder() {
    }

    /** The key under which a permission is flagged once it has been requested. */
    public static String permissionKey(String permission) {
        // The key is built by appending the permission name, so "android.permission.CAMERA" is
        // stored under "permission_requested_android.permission.CAMERA".
        return "permission_requested_" + permission;
    }

    public static String keyFor(String permission) {
        return permissionKey(permission);
    }

    // First-run and tips

    public static boolean isFirstLaunch() {
        // Defaults to true, so a store that has never held this key reports a first launch; no
        // method here writes it.
        return prefs.getBoolean("is_first_launch", true);
    }

    public static boolean isFirstRun() {
        return isFirstLaunch();
    }

    public static boolean isNewInstall() {
        // A separate key from is_first_launch, so the two flags can differ.
        return prefs.getBoolean("is_first_time_install", true);
    }

    public static int getFirstTipStep() {
        // Starts at 0 while unset; skipFirstTip and finishTips both write 4.
        return prefs.getInt("first_tip_step", 0);
    }

    public static void setFirstTipStep(int step) {
        prefs.putInt("first_tip_step", step);
    }

    public static void setTipStep(int step) {
        setFirstTipStep(step);
    }

    public static void resetFirstTip() {
        // Puts the step back to 0 and clears the shown flag, so the tips can start over.
        setFirstTipStep(0);
        prefs.putBoolean("is_first_tip_shown", false);
    }

    public static void skipFirstTip() {
        // Writes the same step 4 as finishTips but leaves is_first_tip_closed as it was.
        setFirstTipStep(4);
    }

    public static void finishTips() {
        setFirstTipStep(4);
        prefs.putBoolean("is_first_tip_closed", true);
    }

    public static void markFirstTipShown() {
        prefs.putBoolean("is_first_tip_shown", true);
    }

    public static void markFirstTipSeen() {
        markFirstTipShown();
    }

    public static void markFeaturesGuideShown() {
        // Storing false in this "first_show" key is how the guide is marked as already shown.
        prefs.putBoolean("first_show_feature_demo_tip", false);
    }

    /** Marks the feature cards as seen. */
    public static void init() {
        prefs.putBoolean("first_show_feature_card", false);
    }

    public static boolean shouldShowHelpImprove() {
        // True while the counter read here is 0 or 1; no method here increments it.
        return prefs.getInt("help_improve_poped_times", 0) < 2;
    }

    public static boolean isHelpImproveShown() {
        // True once the counter is at least 1, so for a count of 1 both this and
        // shouldShowHelpImprove are true.
        return prefs.getInt("help_improve_poped_times", 0) > 0;
    }

    public static boolean isImproveTmmsEnabled() {
        return prefs.getBoolean("help_improve_tmms", true);
    }

    public static boolean isRateHidden() {
        return prefs.getBoolean("never_show_rate_recommend", false);
    }

    public static boolean isReviewPrompted() {
        return prefs.getBoolean("review_prompted", false);
    }

    public static boolean isReviewDisabled() {
        return prefs.getBoolean("review_disabled", false);
    }

    public static boolean isEulaAccepted() {
        return prefs.getBoolean("EulaAccepted", false);
    }

    public static boolean isMpaAllowed() {
        return prefs.getBoolean("mpa_normal", true);
    }

    public static boolean isTballShown() {
        return prefs.getBoolean("show_tball", true);
    }

    public static boolean isIconEnabled() {
        return isTballShown();
    }

    public static void setLocationChecked(boolean checked) {
        prefs.putBoolean("location_checked", checked);
    }

    public static void setMessageCount(int count) {
        prefs.putInt("message_count", count);
    }

    public static void setSessionDuration(int millis) {
        prefs.putInt("session_duration", millis);
    }

    /** Records the last cloud-message state (1 received, 0 handled). */
    public static void updateState(int state) {
        prefs.putInt("cloud_message_state", state);
    }

    // Channel and campaign

    public static String getUtm() {
        return prefs.getString("utm_source", "");
    }

    public static String getUtmSource() {
        return getUtm();
    }

    public static String getChannel() {
        return prefs.getString("Channel", "");
    }

    public static String getChannelCode() {
        return getChannel();
    }

    public static String getMode() {
        // Returns null when Mode is absent, while isTrialMode reads the same key with "" as its
        // default.
        return prefs.getString("Mode", null);
    }

    public static boolean isTrialMode() {
        // Compared ignoring case, so "Trial" and "TRIAL" count; an absent key gives "" and so
        // false.
        return "trial".equalsIgnoreCase(prefs.getString("Mode", ""));
    }

    public static boolean isTypeTwoUser() {
        // True only for a stored user_type of exactly 2; the default 0 gives false.
        return prefs.getInt("user_type", 0) == 2;
    }

    public static boolean useGlobalName() {
        return prefs.getBoolean("use_global_name", false);
    }

    public static boolean isActivated() {
        return prefs.getBoolean("is_activated", false);
    }

    public static boolean isInitialized() {
        return prefs.getBoolean("is_initialized", false);
    }

    // Features

    public static boolean isNotificationAllowed() {
        return prefs.getBoolean("should_show_notification", true);
    }

    public static boolean isOngoingNotificationEnabled() {
        return prefs.getBoolean("notification_status_on", true);
    }

    public static boolean shouldShowForeground() {
        return prefs.getBoolean("show_foreground", true);
    }

    public static boolean shouldSkipMainService() {
        return prefs.getBoolean("skip_main_service", false);
    }

    public static boolean isPromotionEnabled() {
        // The stored key is a disable flag, so it is negated; an absent key means enabled.
        return !prefs.getBoolean("promote_popup_disable_auto_popup", false);
    }

    public static boolean isPromotionAvailable() {
        return !prefs.getBoolean("is_promote_banner_close", false);
    }

    public static boolean isPromotionAllowed() {
        // Both negated flags must be off: for example, closing the banner alone makes this false.
        return isPromotionEnabled() && isPromotionAvailable();
    }

    public static boolean isPreInstallScanEnabled() {
        // Defaults to off, while the pre-install popup below defaults to on.
        return prefs.getBoolean("preinstall_scan", false);
    }

    public static void setPreInstallScanEnabled(boolean enabled) {
        prefs.putBoolean("preinstall_scan", enabled);
    }

    public static boolean isPreInstallPopupEnabled() {
        return prefs.getBoolean("preinstall_popup", true);
    }

    public static boolean isAccessibilityFeatureEnabled() {
        return prefs.getBoolean("accessibility_feature_enabled", false);
    }

    public static boolean isPisEnabled() {
        // Reads the same preinstall_scan key as isPreInstallScanEnabled.
        return isPreInstallScanEnabled();
    }

    public static boolean isConsumerIdTrackingEnabled() {
        return prefs.getBoolean("consumer_id_tracking", false);
    }

    public static boolean isFeedbackEnabled() {
        return prefs.getBoolean("feedback_init", false);
    }

    public static boolean isRiskNotifyEnabled() {
        return prefs.getBoolean("wifi_risk_notify", true);
    }

    public static boolean isParentControlSet() {
        return prefs.getBoolean("first_open_parent_control", false);
    }

    public static boolean isLockDisabled() {
        return prefs.getBoolean("lock_disabled", false);
    }

    public static boolean shouldSkip() {
        return prefs.getBoolean("app_lock_hint_skipped", false);
    }

    /** Whether the user dismissed the lost-device health check item. */
    public static boolean hasFlag() {
        return prefs.getBoolean("ldp_health_check_ignored", false);
    }

    public static void setPermissionPending(boolean pending) {
        prefs.putBoolean("permission_pending", pending);
    }

    public static void setKillingInProgress(boolean inProgress) {
        prefs.putBoolean("killing_in_progress", inProgress);
    }

    // Lost device protection and snoop camera

    public static boolean isSnoopCameraOn() {
        return prefs.getBoolean("snoop_camera_switch_status", false);
    }

    public static boolean isSnoopCameraEnabled() {
        return isSnoopCameraOn();
    }

    public static boolean isSecretSnapEnabled() {
        return isSnoopCameraOn();
    }

    public static boolean isEnabled() {
        return isSnoopCameraOn();
    }

    public static String getStatusText(Context context) {
        // Picks the "on" or "off" label from the snoop camera switch.
        return context.getString(isSnoopCameraOn() ? R.string.turned_on : R.string.turned_off);
    }

    /** Failed unlocks allowed before a snapshot is taken: "3" or "5". */
    public static String getAttemptSetting() {
        // Kept as a String, not an int, and read as "3" while unset.
        return prefs.getString("snoop_camera_incorrect_attempts", "3");
    }

    public static String getIncorrectAttempts() {
        return getAttemptSetting();
    }

    public static String getRetryLimit() {
        return getAttemptSetting();
    }

    public static String getEmail(Context context) {
        return prefs.getString("snoop_camera_email_address", "");
    }

    public static String getAccountName() {
        return prefs.getString("accountName", "");
    }

    public static String getLockMessage() {
        return prefs.getString("lock_message", null);
    }

    public static String getStoredMessage() {
        return getLockMessage();
    }

    public static String getRemoteLockContent() {
        return prefs.getString("remote_lock_content", null);
    }

    /** Clears the lock state that a remote lock left. */
    public static void reset() {
        // After both removals getLockMessage and getRemoteLockContent return their null defaults
        // again.
        prefs.removeValueForKey("lock_message");
        prefs.removeValueForKey("remote_lock_content");
    }

    public static boolean isFingerprintEnabled() {
        return prefs.getBoolean("use_fingerprint_for_unlock", false);
    }

    public static boolean fingerprintState() {
        return isFingerprintEnabled();
    }

    // Credentials

    public static void saveHashedPassword(String hashedPassword) {
        // Stores the value as given; the three save and set names all write HASHED_PASSWORD.
        prefs.putString("HASHED_PASSWORD", hashedPassword);
    }

    public static void setHashedPassword(String hashedPassword) {
        saveHashedPassword(hashedPassword);
    }

    public static void saveHashPassword(String hashedPassword) {
        saveHashedPassword(hashedPassword);
    }

    public static void saveSsoList(String ssoList) {
        prefs.putString("sso_list", ssoList);
    }

    public static void saveCredentialList(String credentialList) {
        prefs.putString("credential_list", credentialList);
    }

    public static void saveCredentials(String credentials) {
        saveCredentialList(credentials);
    }

    /** Marks that the next sign-in goes through SSO. */
    public static void prepare() {
        // Only sets the flag; nothing here clears it.
        prefs.putBoolean("k_is_sso", true);
    }

    // Storage access

    public static boolean isExternalStorageGranted() {
        // Four getters read this one key and setTreeGranted writes it too, so tree access and
        // external storage grant share a value.
        return prefs.getBoolean("external_storage_granted", false);
    }

    public static void setExternalStorageGranted(boolean granted) {
        prefs.putBoolean("external_storage_granted", granted);
    }

    public static boolean isExternalStoragePermissionGranted() {
        return isExternalStorageGranted();
    }

    public static void setExternalStoragePermissionGranted(boolean granted) {
        setExternalStorageGranted(granted);
    }

    public static boolean isExternalStorageAuthorized() {
        return isExternalStorageGranted();
    }

    public static boolean hasStorageAccess() {
        return isExternalStorageGranted();
    }

    public static void setExternalStorageUri(String uri) {
        prefs.putString("external_storage_uri", uri);
    }

    public static void setTreeGranted(boolean granted) {
        setExternalStorageGranted(granted);
    }

    public static void setTreeUri(String uri) {
        setExternalStorageUri(uri);
    }

    public static void setSdPermissionGranted(boolean granted) {
        // The SD card grant and its tree URI have keys of their own, apart from the external
        // storage ones.
        prefs.putBoolean("sd_permission_granted", granted);
    }

    public static void setSdTreeUri(String uri) {
        prefs.putString("sd_tree_uri", uri);
    }

}
