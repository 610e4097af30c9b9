/*
 * Reads the flag "is_main_ui_shown" from the MMKV store "welcome_intro", false when unset; nothing
 * here reads or writes mainUiShownCache.
 */
package app.onboarding;

import com.tencent.mmkv.MMKV;

public abstract class WelcomeIntroPrefs {
    public static boolean mainUiShownCache;
    public static final MMKV prefs = MMKV.mmkvWithID("welcome_intro");


    public static final boolean isMainUiShown() {
        return WelcomeIntroPrefs.prefs.decodeBool("is_main_ui_shown", false);
    }
}
