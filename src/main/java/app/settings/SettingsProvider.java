/*
 * A single instance, created on the first getInstance or get call and reused for the rest of the
 * process, wraps the default MMKV store. Later calls ignore their context argument, and the put
 * methods write straight into that store.
 */
package app.settings;

import android.content.Context;

import com.tencent.mmkv.MMKV;

/**
 * The power-saving and smart Wi-Fi settings (for example "fun_is_smart_wifi_check" and
 * "time_when_smart_wifi_check"), kept in the app's MMKV store, one instance per process.
 */
public final class SettingsProvider {
    private static SettingsProvider instance;

    public final Context context;
    public final MMKV mmkv;
    public final MMKV prefs;
    public final MMKV store;

    private SettingsProvider(Context context) {
        // Only the application context is kept, never the caller's own context.
        this.context = context.getApplicationContext();
        this.mmkv = MMKV.defaultMMKV();
        // prefs and store point at the same store as mmkv, so all three read and write the same
        // data.
        this.prefs = this.mmkv;
        this.store = this.mmkv;
    }

    public static synchronized SettingsProvider getInstance(Context context) {
        if (instance == null) {
            instance = new SettingsProvider(context);
        }
        return instance;
    }

    public static SettingsProvider get(Context context) {
        return getInstance(context);
    }

    public void putBoolean(String key, boolean value) {
        this.mmkv.putBoolean(key, value);
    }

    public void putInt(String key, int value) {
        this.mmkv.putInt(key, value);
    }
}
