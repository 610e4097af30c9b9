package com.pelsavio.tmmssuite.feature;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.pelsavio.tmmssuite.wtp.settings.WtpSettings;

import app.log.AppGlobals;

/**
 * The feature set of this install: which features are available and shown (a feature is on unless
 * the stored feature set turns it off), and the on/off state of the web, Wi-Fi and content filters.
 */
public final class FeatureSettings {

    public enum Feature {
        THREAT_SCAN, PRIVACY_SCAN, SURF_SECURITY, IM_SECURITY, CALL_TEXT_SECURITY,
        LOST_DEVICE_PROTECTION, APP_MANAGER, FPSA, OPTIMIZER
    }

    private static final String PREFS_NAME = "feature_settings";
    private static final String KEY_RESTRICTED = "restricted";

    public static SharedPreferences store = AppGlobals.appContext == null ? null
            : AppGlobals.appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

    private FeatureSettings() {
    }

    /** Opens the feature-set store through the given context. */
    public static synchronized void update(Context context) {
        if (store == null) {
            store = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
    }

    public static boolean isFeatureAvailable(Context context, Feature feature) {
        update(context);
        return store.getBoolean("available_" + feature.name(), true);
    }

    public static boolean isFeatureVisible(Context context, Feature feature) {
        update(context);
        return isFeatureAvailable(context, feature) && store.getBoolean("visible_" + feature.name(), true);
    }

    public static boolean isEnabled(Context context, Feature feature) {
        return isFeatureAvailable(context, feature);
    }

    /** A restricted install turns off the optional protection details. */
    public static boolean isRestricted() {
        return store != null && store.getBoolean(KEY_RESTRICTED, false);
    }

    /** Text (SMS) filtering needs a phone. */
    public static boolean isTextSupported() {
        return AppGlobals.appContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY_MESSAGING);
    }

    public static boolean isTextBlockSupported() {
        return isTextSupported();
    }

    public static boolean isSafeSurfEnabled() {
        return WtpSettings.getInstance().get(WtpSettings.KEY_WTP_ENABLED);
    }

    public static boolean isWifiCheckOn() {
        return WtpSettings.getInstance().get(WtpSettings.KEY_WIFI_CHECKER_ENABLED);
    }

    public static boolean isContentFilterOn() {
        return WtpSettings.getInstance().get(WtpSettings.PC_ENABLED);
    }

    public static int getFilterLevel() {
        return WtpSettings.getInstance().get(WtpSettings.PC_LEVEL);
    }
}
