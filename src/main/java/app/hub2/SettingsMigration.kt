package app.hub2

import androidx.fragment.app.v0_2
import app.log.AppGlobals
import app.log.Logger2
import app.scan7.DbMigrationJob
import app.scan7.ScanDataStore
import app.scan7.ScanManager
import app.scan7.ScanSettings
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tls.platform.AppScope

/**
 * Copies legacy scan settings into the current stores once, guarded by "should_migrate". For each
 * setting, keys in "tmms_scan_mmkv" win over the imported preference files, and a key missing
 * everywhere leaves the current value untouched.
 */
fun migrateSettings() {
    val settings = ScanComponents.scanSettings
    val store = ScanSettings.store
    if (!store.e("should_migrate", true)) return
    // The flag is cleared before any copying, so the migration is attempted only once. An
    // exception thrown later does not cause a rerun on the next call.
    store.s("should_migrate", false)
    val k = MMKV.mmkvWithID("tmms_scan_mmkv")
    val sharePreferenceMmkv = MMKV.mmkvWithID("share_preference")
    // Legacy SharedPreferences are imported into MMKV before any reads, so the fallback lookups
    // below can see the old values.
    Logger2.importSharedPreferences(AppGlobals.appContext!!, "share_preference", sharePreferenceMmkv)
    val scanSettings = MMKV.mmkvWithID("scan_preference")
    Logger2.importSharedPreferences(AppGlobals.appContext!!, "scan_preference", scanSettings)

    // Only levels 1 to 3 are copied; any other stored value leaves the protection level unchanged.
    // In the fallback, a missing key reads as 2.
    if (k.c("k_protect_level")) {
        val oldLevel = k.f(2, "k_protect_level")
        if (oldLevel == 3) {
            settings.setProtectionLevel(3)
        } else if (oldLevel == 2) {
            settings.setProtectionLevel(2)
        } else if (oldLevel == 1) {
            settings.setProtectionLevel(1)
        }
    } else {
        val oldLevel = sharePreferenceMmkv.getInt("scan_protect_level", 2)
        if (oldLevel == 3) {
            settings.setProtectionLevel(3)
        } else if (oldLevel == 2) {
            settings.setProtectionLevel(2)
        } else if (oldLevel == 1) {
            settings.setProtectionLevel(1)
        }
    }

    if (k.c("k_real_time_risks")) {
        val oldRiskNum = k.f(0, "k_real_time_risks")
        ScanDataStore.setRealtimeIssuesCount(oldRiskNum)
    } else if (sharePreferenceMmkv.c("scan_real_time_risks")) {
        val oldRiskNum = sharePreferenceMmkv.f(0, "scan_real_time_risks")
        ScanDataStore.setRealtimeIssuesCount(oldRiskNum)
    }

    // reading this field initializes ScanManager
    ScanManager.items
    // Runs on the IO dispatcher without being awaited, so the remaining settings are copied while
    // the database job is still in progress.
    AppScope.getScope().launch(Dispatchers.IO) { DbMigrationJob() }

    if (k.c("k_last_scanned_count")) {
        val oldRiskNum = k.f(0, "k_last_scanned_count")
        ScanDataStore.setLatestScannedCount(oldRiskNum)
    } else if (sharePreferenceMmkv.c("last_privacy_scan_num")) {
        val oldRiskNum = sharePreferenceMmkv.f(0, "last_privacy_scan_num")
        ScanDataStore.setLatestScannedCount(oldRiskNum)
    }

    if (k.c("k_last_scanned_time")) {
        val oldRiskNum = k.h(0L, "k_last_scanned_time")
        ScanDataStore.store.q(oldRiskNum, "latest_scan_time")
    } else if (sharePreferenceMmkv.c("last_threat_scan_time")) {
        val oldRiskNum = sharePreferenceMmkv.h(0L, "last_threat_scan_time")
        ScanDataStore.store.q(oldRiskNum, "latest_scan_time")
    }

    // There are three sources, checked in this priority order; only the first one that has the key
    // is used.
    if (k.c("k_scan_sdcard")) {
        val oldRiskNum = k.e("k_scan_sdcard", false)
        settings.setSdCardScanEnabled(oldRiskNum)
    } else if (scanSettings.c("sdcardSwitch")) {
        val oldRiskNum = scanSettings.e("sdcardSwitch", false)
        settings.setSdCardScanEnabled(oldRiskNum)
    } else if (sharePreferenceMmkv.c("scan_sdcard")) {
        val oldRiskNum = sharePreferenceMmkv.e("scan_sdcard", false)
        settings.setSdCardScanEnabled(oldRiskNum)
    }

    if (k.c("k_update_fail_network_error")) {
        val oldRiskNum = k.e("k_update_fail_network_error", false)
        ScanDataStore.setLastAutoUpdateFailedByNetwork(oldRiskNum)
    } else if (sharePreferenceMmkv.c("update_fail_network_error")) {
        val oldRiskNum = sharePreferenceMmkv.e("update_fail_network_error", false)
        ScanDataStore.setLastAutoUpdateFailedByNetwork(oldRiskNum)
    }

    if (k.c("k_schedule_start_date")) {
        // A null read is replaced with "0", so the target key always receives a non-null string.
        val oldRiskNum = k.k("k_schedule_start_date", "0") ?: "0"
        ScanDataStore.store.r("last_auto_update_start_time", oldRiskNum)
    } else if (sharePreferenceMmkv.c("schedule_start_date")) {
        val oldRiskNum = sharePreferenceMmkv.k("schedule_start_date", "0") ?: "0"
        ScanDataStore.store.r("last_auto_update_start_time", oldRiskNum)
    }

    if (k.c("k_last_schedule_update_result")) {
        // The result is stored as a string. Only "true" maps to true, and any other value becomes
        // false.
        val oldRiskNum = k.k("k_last_schedule_update_result", "true") == "true"
        ScanDataStore.setLastAutoUpdateResult(oldRiskNum)
    } else if (sharePreferenceMmkv.c("last_schedule_update_result")) {
        val oldRiskNum = sharePreferenceMmkv.k("last_schedule_update_result", "true") == "true"
        ScanDataStore.setLastAutoUpdateResult(oldRiskNum)
    }

    if (k.c("k_is_patterns_never_updated")) {
        val oldRiskNum = k.e("k_is_patterns_never_updated", true)
        ScanDataStore.store.s("is_update_never_executed", oldRiskNum)
    } else if (sharePreferenceMmkv.c("pattern_never_updated")) {
        val oldRiskNum = sharePreferenceMmkv.e("pattern_never_updated", true)
        ScanDataStore.store.s("is_update_never_executed", oldRiskNum)
    }

    if (scanSettings.c("rtScan"))
        store.s("is_realtime_scan", scanSettings.e("rtScan", true))

    if (scanSettings.c("autoScan"))
        store.s("is_auto_scan_by_valid_update", scanSettings.e("autoScan", true))

    if (scanSettings.c("sdcardOption")) {
        // An old option of 1 stays 1; every other value becomes 2.
        settings.setSdCardScanOption(if (scanSettings.f(2, "sdcardOption") == 1) 1 else 2)
    }

    if (scanSettings.c("wifiOnly"))
        store.s("is_auto_update_needs_wifi", scanSettings.e("wifiOnly", false))

    if (scanSettings.c("updateInterval")) {
        // The value is in days, default 7, and is converted to milliseconds. For example, 7
        // becomes 604,800,000. Values of zero or less are skipped.
        val oldRiskNum = scanSettings.f(7, "updateInterval")
        if (oldRiskNum > 0) {
            val interval = oldRiskNum * 24 * 60 * 60 * 1000L
            if (interval < 10000L) {
                throw IllegalArgumentException(
                    v0_2.l(interval, "autoUpdateInterval's value cannot less than 10,000, trying to set "))
            }
            store.q(interval, "auto_update_interval")
        }
    }

    if (scanSettings.c("rtUpdate"))
        store.s("is_auto_update", scanSettings.e("rtUpdate", true))

}
