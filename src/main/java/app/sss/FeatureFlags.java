package app.sss;

import com.tencent.mmkv.MMKV;

import app.prefs.PrefsHolder;

/**
 * The security-subscription-service (SSS) state that the license check sets: whether the license
 * is an SSS one, its channel SKU, and what the UI shows or hides for it.
 */
public final class FeatureFlags {

    private static final String KEY_SSS_ENABLED = "sss_enabled";
    private static final String KEY_CHANNEL_SKU = "sss_channel_sku";
    private static final String KEY_SETTINGS_VISIBLE = "sss_settings_visible";
    private static final String KEY_HIDE_OPTIMIZER = "sss_hide_optimizer";
    /** Settings page mode for an SSS license: the subscription is managed by the partner. */
    public static final int SETTINGS_SSS = 2;

    public static final MMKV prefs = PrefsHolder.prefs;

    private FeatureFlags() {
    }

    public static boolean isSssEnabled() {
        return prefs.getBoolean(KEY_SSS_ENABLED, false);
    }

    public static void setSssEnabled(boolean enabled) {
        prefs.putBoolean(KEY_SSS_ENABLED, enabled);
    }

    public static boolean isEnabled() {
        return isSssEnabled();
    }

    public static boolean isSssLicense() {
        return isSssEnabled();
    }

    public static String getChannelSku() {
        return prefs.getString(KEY_CHANNEL_SKU, "");
    }

    public static void setChannelSku(String sku) {
        prefs.putString(KEY_CHANNEL_SKU, sku == null ? "" : sku);
    }

    public static String getChannelSkuId() {
        return getChannelSku();
    }

    /** Applies the SSS state to the UI switches: SSS settings, and no optimizer for JP-SSS. */
    public static void applySss() {
        boolean sss = isSssEnabled();
        prefs.putInt(KEY_SETTINGS_VISIBLE, sss ? SETTINGS_SSS : 0);
        prefs.putBoolean(KEY_HIDE_OPTIMIZER, sss && getChannelSku().startsWith("JP-SSS"));
    }

    public static int getSssSettingsVisible() {
        return prefs.getInt(KEY_SETTINGS_VISIBLE, 0);
    }

    public static boolean hideOptimizer() {
        return prefs.getBoolean(KEY_HIDE_OPTIMIZER, false);
    }
}
