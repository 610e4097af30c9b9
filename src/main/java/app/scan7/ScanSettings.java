/*
 * Reads scan preferences from the MMKV store with ID scan_kv_settings, each under its own key with
 * a built-in default used while nothing is stored. The two numeric choice settings are mapped onto
 * a fixed set of values. Two process-wide flags, scanRunning and pendingUpdate, are plain static
 * fields that start false and are not persisted.
 */
package app.scan7;

import com.tencent.mmkv.MMKV;

import app.util2.AppUtils;

public abstract class ScanSettings {
    public static final MMKV store = MMKV.mmkvWithID("scan_kv_settings");
    public static boolean scanRunning = false;
    public static boolean pendingUpdate = false;

    public static final boolean isRealtimeScan() {
        return store.decodeBool("is_realtime_scan", true);
    }

    public static final boolean isAppPrivacyScan() {
        return store.decodeBool("is_app_privacy_scan", true);
    }

    public static final boolean isSdCardScan() {
        return store.decodeBool("is_sd_card_scan", false);
    }

    public static final int getSdCardScanOption() {
        int option = store.decodeInt("sd_card_scan_option", 0);
        if (option != 1) {
            // Any stored value other than 1, including the default 0, is reported as 2.
            return option != 2 ? 2 : 2;
        }
        return 1;
    }

    public static final boolean isAutoUpdate() {
        return store.decodeBool("is_auto_update", true);
    }

    public static final boolean isAutoScanByValidUpdate() {
        return store.decodeBool("is_auto_scan_by_valid_update", true);
    }

    public static final boolean isAutoUpdateNeedsWifi() {
        return store.decodeBool("is_auto_update_needs_wifi", false);
    }

    public static final long getAutoUpdateInterval() {
        // defaults to 7 days
        return store.decodeLong("auto_update_interval", 604800000L);
    }

    public static final boolean isPuaCleanerScan() {
        // AppUtils.checkBridge runs before every read of this flag, including the reads made
        // through isFullScanMode.
        AppUtils.checkBridge();
        return store.decodeBool("is_pua_cleaner_scan", false);
    }

    /** A full scan counts the PUA it finds among the risks: the PUA cleaner scan is on. */
    public static final boolean isFullScanMode() {
        return isPuaCleanerScan();
    }

    public static final int getProtectionLevel() {
        // Only 1, 2 and 3 come out: a stored 1 or 3 is returned as is, while 0 (the default), 2 or
        // any other value becomes 2. Example: a stored 7 returns 2.
        int level = store.decodeInt("protection_level", 0);
        if (level != 1) {
            if (level == 2) {
                return 2;
            }
            if (level != 3) {
                return 2;
            }
            return 3;
        }
        return 1;
    }
}
