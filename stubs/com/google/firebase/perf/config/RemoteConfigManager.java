// Stand-in for Firebase Performance's com.google.firebase.perf.config.RemoteConfigManager (library
// not served here). There is no remote config backend: every value asked for is the default the
// caller gives. a(...) records a failed fetch, b(...) a finished activation.
package com.google.firebase.perf.config;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RemoteConfigManager {
    private static final RemoteConfigManager INSTANCE = new RemoteConfigManager();
    /**
     * Values come only from setValue and nothing is fetched, while the library reads them from
     * Firebase Remote Config.
     */
    private final Map<String, String> values = new ConcurrentHashMap<>();
    private volatile boolean lastFetchFailed;
    private volatile long lastActivatedMillis;

    public static RemoteConfigManager getInstance() {
        return INSTANCE;
    }

    /** A fetch failed. */
    public static void a(RemoteConfigManager manager, Exception e) {
        manager.lastFetchFailed = true;
        Log.w("FirebasePerformance", "Call to Remote Config failed: " + e);
    }

    /** A fetch/activate finished. */
    public static void b(RemoteConfigManager manager, Boolean activated) {
        manager.lastFetchFailed = false;
        if (Boolean.TRUE.equals(activated)) {
            manager.lastActivatedMillis = System.currentTimeMillis();
        }
    }

    public boolean isLastFetchFailed() {
        return lastFetchFailed;
    }

    public long getLastActivatedMillis() {
        return lastActivatedMillis;
    }

    public void setValue(String key, String value) {
        values.put(key, value);
    }

    public String getString(String key, String defaultValue) {
        String v = values.get(key);
        return v == null ? defaultValue : v;
    }

    public long getLong(String key, long defaultValue) {
        try {
            String v = values.get(key);
            return v == null ? defaultValue : Long.parseLong(v);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public double getDouble(String key, double defaultValue) {
        try {
            String v = values.get(key);
            return v == null ? defaultValue : Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        String v = values.get(key);
        return v == null ? defaultValue : Boolean.parseBoolean(v);
    }
}
