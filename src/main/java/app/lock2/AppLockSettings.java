/*
 * Reads and writes app-lock settings in two MMKV key-value stores opened by ID, one for general
 * settings and one for locked apps.
 */
package app.lock2;

import com.tencent.mmkv.MMKV;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AppLockSettings {
    public static final MMKV prefs = MMKV.mmkvWithID("mmkv_app_lock");

    public static final MMKV lockedAppsPrefs = MMKV.mmkvWithID("mmkv_app_lock_locked_apps");

    /**
     * Returns 0 when no lock type has been stored yet.
     */
    public static final int getLockType() {
        return prefs.decodeInt("app_lock_type", 0);
    }

    public static final void setLockType(int i) {
        prefs.encode("app_lock_type", i);
        // any lock type other than 2 clears the PIN lock-down state
        if (i != 2) {
            prefs.encode("app_lock_pin_lock_down", false);
            prefs.encode("app_lock_pin_lock_down_timestamp", 0L);
        }
    }

    /**
     * Defaults to false, so app lock stays off until the flag is written.
     */
    public static final boolean isAppLockEnabled() {
        return prefs.decodeBool("app_lock_enabled", false);
    }

    public static final void setSelfLockDisabled(boolean z) {
        prefs.encode("app_lock_self_lock_disabled", z);
    }

    /**
     * Starts true and can be read or changed atomically from any thread.
     */
    public static final AtomicBoolean ready = new AtomicBoolean(true);

}
