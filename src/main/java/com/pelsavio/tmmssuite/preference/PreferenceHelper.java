package com.pelsavio.tmmssuite.preference;

import com.tencent.mmkv.MMKV;

/** Static settings kept in the app's default MMKV store. */
public final class PreferenceHelper {
    private static final String KEY_PWP_PROMOTION = "wifi_result_pwp_promotion";

    public static final MMKV prefs = MMKV.defaultMMKV();

    private PreferenceHelper() {
    }

    /** The Wi-Fi result's PWP promotion shows until the user closes it. */
    public static boolean isPwpPromotionEnabled() {
        return prefs.getBoolean(KEY_PWP_PROMOTION, true);
    }

    public static void setPwpPromotionEnabled(boolean enabled) {
        prefs.putBoolean(KEY_PWP_PROMOTION, enabled);
    }
}
