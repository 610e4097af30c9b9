package prefs;

import android.content.Context;

import com.pelsavio.tmmssuite.core.sys.config.SettingKey;
import com.tencent.mmkv.MMKV;

/**
 * A named MMKV store of typed settings: get and set take a SettingKey, whose default also gives
 * the value's type; the plain put/get calls of MMKV are reached through mmkv.
 */
public class PrefStore {
    public final MMKV mmkv;

    public PrefStore(Context context, String name) {
        MMKV.initialize(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        mmkv = MMKV.mmkvWithID(name);
    }

    public <T> T get(SettingKey<T> key) {
        return key.read(mmkv);
    }

    public <T> void set(SettingKey<T> key, T value) {
        key.write(mmkv, value);
    }

    public void putBoolean(String key, boolean value) {
        mmkv.encode(key, value);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return mmkv.decodeBool(key, defaultValue);
    }

    /** Writes pending changes to disk. */
    public void save() {
        mmkv.sync();
    }
}
