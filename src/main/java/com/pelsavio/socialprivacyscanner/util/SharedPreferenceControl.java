package com.pelsavio.socialprivacyscanner.util;

/** Static key-value access to the social privacy scanner's store (SocialPrivacyKV). */
public final class SharedPreferenceControl {
    private SharedPreferenceControl() {
    }

    /** The stored string, or "" when none is stored. */
    public static String getString(String key) {
        return getString(key, "");
    }

    public static String getString(String key, String defValue) {
        return SocialPrivacyKV.preference.decodeString(key, defValue);
    }

    public static boolean putString(String key, String value) {
        return SocialPrivacyKV.preference.encode(key, value);
    }

    /** The stored flag, or false when none is stored. */
    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return SocialPrivacyKV.preference.decodeBool(key, defValue);
    }

    public static boolean putBoolean(String key, boolean value) {
        return SocialPrivacyKV.preference.encode(key, value);
    }
}
