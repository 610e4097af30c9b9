/*
 * Opens the "smart_screen" preference store as a lazily created singleton and reads two boolean
 * flags from its MMKV backing. Schedule sync reads as on and check mode as off while their keys
 * are unset.
 */
package app.lorvovia;

import prefs.PrefStore;

import android.content.Context;

import com.tencent.mmkv.MMKV;

public final class LorvoViaSettings extends PrefStore {
    public static final Object LOCK = new Object();
    public static LorvoViaSettings instance;

    public LorvoViaSettings(final Context context, final String name) {
        super(context, name);
    }

    /**
     * Synchronized so that concurrent first calls build a single instance. Only the first caller's
     * context is used, and contexts passed on later calls are ignored.
     */
    public static synchronized LorvoViaSettings getInstance(Context context) {
        if (instance == null) {
            instance = new LorvoViaSettings(context, "smart_screen");
        }
        return instance;
    }

    public final boolean isScheduleSyncEnabled() {
        return ((MMKV) mmkv).getBoolean("schedule_sync", true);
    }

    public final boolean isLorvoViaCheckMode() {
        return ((MMKV) mmkv).getBoolean("mode_is_smart_screen_check", false);
    }

}
