/*
 * Wraps one private SharedPreferences file in a process-wide singleton, with typed getters that
 * fall back to fixed defaults and setters that save each value on its own.
 */
package com.pelsavio.landedor_sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The support-chat SDK's own key-value store (session tokens, counters, flags). */
public final class SpUtil {
    private static final String PREFS_NAME = "landedor_sdk";
    private static SpUtil sInstance;
    private final SharedPreferences prefs;

    /**
     * The application context keeps the singleton from holding an activity alive.
     */
    private SpUtil(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so concurrent first calls create only one instance; the context of the first
     * call is used and later contexts are ignored.
     */
    public static synchronized SpUtil instance(Context context) {
        if (sInstance == null) {
            sInstance = new SpUtil(context);
        }
        return sInstance;
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    /** -1 when the key was never stored. */
    public int getInt(String key) {
        return getInt(key, -1);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    /**
     * null when the key was never stored.
     */
    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // already sees the new value.
        prefs.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
