package com.pelsavio.tmmssuite.tracker;

import android.content.Context;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Reports the app's state (features on or off, license, permissions) as Firebase Analytics user
 * properties. A property set to null is cleared.
 */
public final class UserPropertyTracker {

    private static final String TAG = "UserPropertyTracker";

    private static final String[] LEVEL_NAMES = {"off", "low", "medium", "high"};

    private UserPropertyTracker() {
    }

    public static void setStringProperty(Context context, String name, String value) {
        Log.d(TAG, "user property " + name + "=" + value);
        try {
            FirebaseAnalytics.getInstance(context).setUserProperty(name, value);
        } catch (RuntimeException e) {
            // Firebase is not set up in this process: the property is only logged.
            Log.w(TAG, "analytics unavailable: " + e.getMessage());
        }
    }

    public static void setBooleanProperty(Context context, String name, boolean value) {
        setStringProperty(context, name, String.valueOf(value));
    }

    public static void clearProperty(Context context, String name) {
        setStringProperty(context, name, null);
    }

    /** Name of a protection level 0..3; other values are reported as their number. */
    public static String levelName(int level) {
        return level >= 0 && level < LEVEL_NAMES.length ? LEVEL_NAMES[level] : String.valueOf(level);
    }
}
