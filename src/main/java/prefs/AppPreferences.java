/*
 * Opens one MMKV store, app_preferences, when the class loads, and reads and writes flags in it
 * under fixed keys. The instance methods and the static helpers all share that store. Each boolean
 * getter returns false when its key was never written.
 */
package prefs;

import android.content.Context;

import com.tencent.mmkv.MMKV;

/**
 * App-wide preference flags, kept in one MMKV store. Callers read and write the store directly by
 * key, or use the named flags below.
 */
public final class AppPreferences {
    public static final String BOTH_SCAN_DONE = "both_scan_done";
    /**
     * These are only key names. Callers read and write the flags they name directly on the store.
     */
    public static final String scanResultKey = "scan_result_shown";

    public static final MMKV store = MMKV.mmkvWithID("app_preferences");
    public static final AppPreferences instance = new AppPreferences();

    private AppPreferences() {
    }

    public static AppPreferences getInstance() {
        return instance;
    }

    /** Kept for callers that initialise the store with a context; the store is opened statically. */
    public static void init(Context context) {
        // Writes the current time under last_init_time and nothing else. The context is not used,
        // and the store is already open before any call.
        store.putLong("last_init_time", System.currentTimeMillis());
    }

    /**
     * The writer is chosen by the value's runtime class. Boolean, Integer, Long and Float keep
     * their type, and null removes the key. Any other object, such as a Double or a String, is
     * stored as its toString text. Example: put(k, 2.5) boxes to a Double, which reaches the last
     * branch and is stored as the string "2.5".
     */
    public void put(String key, Object value) {
        if (value instanceof Boolean) {
            store.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            store.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            store.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            store.putFloat(key, (Float) value);
        } else if (value == null) {
            store.remove(key);
        } else {
            store.putString(key, value.toString());
        }
    }

    public void putBoolean(String key, boolean value) {
        store.putBoolean(key, value);
    }

    public static boolean isMitmFlagged() {
        return store.decodeBool("wifi_mitm_flag", false);
    }

    public static void setMitmFlag(boolean flagged) {
        // The key must match the one in isMitmFlagged, since encode and decodeBool pair up only on
        // the same key.
        store.encode("wifi_mitm_flag", flagged);
    }

    public static boolean isUpdating() {
        return store.decodeBool("is_updating", false);
    }

    public static void setUpdating(boolean updating) {
        store.encode("is_updating", updating);
    }

    public static boolean isRestricted() {
        return store.decodeBool("is_restricted", false);
    }

    public static boolean isFullVersion() {
        return store.decodeBool("is_full_version", false);
    }

    public static boolean isEnabled() {
        return store.decodeBool("is_enabled", false);
    }

    public static boolean isCheckSuppressed() {
        return store.decodeBool("is_check_suppressed", false);
    }

    public static boolean hasRated() {
        return store.decodeBool("has_rated", false);
    }

    public static void setLastScanTime(long time) {
        store.encode("last_scan_time", time);
    }

    public static void setLastScanResult(String result) {
        store.encode("last_scan_result", result);
    }
}
