/*
 * Stores boolean flags and a list of other app entries in one MMKV store. Flag getters and setters
 * also record each non-empty key in an in-memory set, with main and other flags kept apart, and
 * the list is saved as numbered string entries plus a count.
 */
package app.billing2;

import android.text.TextUtils;

import com.tencent.mmkv.MMKV;

import java.util.HashSet;

/**
 * All flags live in one MMKV store named "evrivo_preference". A boolean key that was never
 * written reads as true.
 */
public abstract class EvriVoPrefs {

    /**
     * Filled only in memory by getFlag and setFlag; nothing here persists or clears it.
     */
    public static final HashSet booleanKeys;
    public static final HashSet otherBooleanKeys;
    public static final MMKV prefs;

    static {
        MMKV preferences = MMKV.mmkvWithID("evrivo_preference");
        prefs = preferences;
        HashSet keys = new HashSet();
        booleanKeys = keys;
        otherBooleanKeys = new HashSet();
    }


    public static boolean getFlag(String key) {
        if (!TextUtils.isEmpty(key)) {
            booleanKeys.add(key);
        }

        return prefs.getBoolean(key, true);
    }

    public static synchronized HashSet loadOthers() {
        HashSet others = new HashSet();
        // Stops at the first missing or empty entry, so if the count is 3 but OthersApp1 is empty,
        // only the OthersApp0 value is returned.
        int count = prefs.getInt("otherscount", 0);
        for(int index = 0; index < count; ++index) {
            String key = "OthersApp" + index;
            String value = prefs.getString(key, "");
            if (value != null && value.length() != 0) {
                others.add(value);
            } else {
                break;
            }
        }

        return others;
    }

    public static boolean getOtherFlag(String key) {
        if (!TextUtils.isEmpty(key)) {
            otherBooleanKeys.add(key);
        }

        return prefs.getBoolean(key, true);
    }

    public static void setFlag(String key, boolean value) {
        if (!TextUtils.isEmpty(key)) {
            booleanKeys.add(key);
        }

        prefs.putBoolean(key, value);
    }

    public static synchronized void saveOthers(HashSet others) {
        // Entries are written in the set's iteration order, then the count; a set {a, b} gives
        // OthersApp0, OthersApp1 and otherscount 2.
        for(int index = 0; index < others.size(); ++index) {
            String key = "OthersApp" + index;
            prefs.putString(key, (String)others.toArray()[index]);
        }

        int size = others.size();
        prefs.putInt("otherscount", size);
    }

    public static void setOtherFlag(String key, boolean value) {
        if (!TextUtils.isEmpty(key)) {
            otherBooleanKeys.add(key);
        }

        prefs.putBoolean(key, value);
    }
}
