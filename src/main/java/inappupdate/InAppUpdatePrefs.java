package inappupdate;

import com.tencent.mmkv.MMKV;

/** The store of the in-app update flow: popup and notification counters, and whether a notification was tapped. */
public final class InAppUpdatePrefs {

    public static final MMKV prefs = MMKV.mmkvWithID("in_app_update");

    private InAppUpdatePrefs() {
    }
}
