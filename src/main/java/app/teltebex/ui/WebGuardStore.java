/*
 * Holds one process-wide MMKV store with ID web_guard_mmkv, opened when the class first loads, so
 * MMKV must already be initialized by then.
 */
package app.teltebex.ui;

import com.tencent.mmkv.MMKV;

public abstract class WebGuardStore {
    public static final MMKV prefs = MMKV.mmkvWithID("web_guard_mmkv");
}
