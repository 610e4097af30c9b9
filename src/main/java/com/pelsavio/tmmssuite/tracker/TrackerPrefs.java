package com.pelsavio.tmmssuite.tracker;

import com.tencent.mmkv.MMKV;

/**
 * The MMKV store of the install-referrer and campaign values (utm_source, event_id...) that the
 * tracker reports.
 */
public final class TrackerPrefs {
    private static final String STORE_ID = "tracker";
    private static MMKV store;

    private TrackerPrefs() {
    }

    public static synchronized MMKV getPrefs() {
        if (store == null) {
            store = MMKV.mmkvWithID(STORE_ID);
        }
        return store;
    }

    public static MMKV getStore() {
        return getPrefs();
    }

    public static MMKV getPreferences() {
        return getPrefs();
    }
}
