/*
 * Runs a one-time copy of scan settings and counters from older MMKV stores into the current
 * settings objects and data store. The should_migrate flag gates the whole function. In each block
 * a "k_" key from tmms_scan_mmkv wins over the share_preference equivalent, and the SD card switch
 * also checks scan_preference. A database migration job is started in the background partway
 * through, and it is not awaited.
 */
package app.hub2

import app.scan3.ScanRecordManager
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

fun migrateSettings() {
    val settings = ScanRecordManager.secondaryInstance
    val store = ScanSettings.store
    // The default is true, so a fresh install migrates once.
    if (!store.decodeBool("should_migrate", true)) return
    // The flag is cleared before any step, so an exception later in this function does not lead to
    // a second attempt.
    store.encode("should_migrate", false)
    val k = MMKV.mmkvWithID("tmms_scan_mmkv")
    val sharePreferenceMmkv = MMKV.mmkvWithID("share_preference")
    // Both imports run before any read of these stores, so the fallbacks below see the imported
    // values.
    Logger2.importSharedPreferences(AppGlobals.appContext!!, "share_preference", sharePreferenceMmkv)
    val scanSettings = MMKV.mmkvWithID("scan_preference")
    Logger2.importSharedPreferences(AppGlobals.appContext!!, "scan_preference", scanSettings)

    if (k.containsKey("k_protect_level")) {
        // Only levels 1 to 3 are copied; any other stored value leaves the protection level
        // unchanged.
        val oldLevel = k.decodeInt("k_protect_level", 2)
        if (oldLevel == 3) {
            settings.setProtectionLevel(3)
        } else if (oldLevel == 2) {
            settings.setProtectionLevel(2)
        } else if (oldLevel == 1) {
            settings.setProtectionLevel(1)
        }
    } else {
        // If neither store has a level, the default 2 is read here and level 2 is set.
        val oldLevel = sharePreferenceMmkv.getInt("scan_protect_level", 2)
        if (oldLevel == 3) {
            settings.setProtectionLevel(3)
        } else if (oldLevel == 2) {
            settings.setProtectionLevel(2)
        } else if (oldLevel == 1) {
            settings.setProtectionLevel(1)
        }
    }

    // When neither store has the key, the realtime issue count is not written at all.
    if (k.containsKey("k_real_time_risks")) {
        val oldRiskNum = k.decodeInt("k_real_time_risks", 0)
        ScanDataStore.setRealtimeIssuesCount(oldRiskNum)
    } else if (sharePreferenceMmkv.containsKey("scan_real_time_risks")) {
        val oldRiskNum = sharePreferenceMmkv.decodeInt("scan_real_time_risks", 0)
        ScanDataStore.setRealtimeIssuesCount(oldRiskNum)
    }

    // reading this field initializes ScanManager
    ScanManager.pending
    // Runs on IO concurrently with the remaining steps, so none of them wait for the database
    // migration.
    AppScope.getScope().launch(Dispatchers.IO) { DbMigrationJob(2, null).invokeSuspend(Unit) }

    if (k.containsKey("k_last_scanned_count")) {
        val oldRiskNum = k.decodeInt("k_last_scanned_count", 0)
        ScanDataStore.setLatestScannedCount(oldRiskNum)
    } else if (sharePreferenceMmkv.containsKey("last_privacy_scan_num")) {
        val oldRiskNum = sharePreferenceMmkv.decodeInt("last_privacy_scan_num", 0)
        ScanDataStore.setLatestScannedCount(oldRiskNum)
    }

    if (k.containsKey("k_last_scanned_time")) {
        val oldRiskNum = k.decodeLong("k_last_scanned_time", 0L)
        // The timestamp is copied as a Long under the new "latest_scan_time" key.
        ScanDataStore.dataStore.encode("latest_scan_time", oldRiskNum)
    } else if (sharePreferenceMmkv.containsKey("last_threat_scan_time")) {
        val oldRiskNum = sharePreferenceMmkv.decodeLong("last_threat_scan_time", 0L)
        ScanDataStore.dataStore.encode("latest_scan_time", oldRiskNum)
    }

    // Three sources in order: tmms_scan_mmkv, then scan_preference's sdcardSwitch, then
    // share_preference's scan_sdcard.
    if (k.containsKey("k_scan_sdcard")) {
        val oldRiskNum = k.decodeBool("k_scan_sdcard", false)
        settings.setSdCardScanEnabled(oldRiskNum)
    } else if (scanSettings.containsKey("sdcardSwitch")) {
        val oldRiskNum = scanSettings.decodeBool("sdcardSwitch", false)
        settings.setSdCardScanEnabled(oldRiskNum)
    } else if (sharePreferenceMmkv.containsKey("scan_sdcard")) {
        val oldRiskNum = sharePreferenceMmkv.decodeBool("scan_sdcard", false)
        settings.setSdCardScanEnabled(oldRiskNum)
    }

    if (k.containsKey("k_update_fail_network_error")) {
        val oldRiskNum = k.decodeBool("k_update_fail_network_error", false)
        ScanDataStore.setLastAutoUpdateFailedByNetwork(oldRiskNum)
    } else if (sharePreferenceMmkv.containsKey("update_fail_network_error")) {
        val oldRiskNum = sharePreferenceMmkv.decodeBool("update_fail_network_error", false)
        ScanDataStore.setLastAutoUpdateFailedByNetwork(oldRiskNum)
    }

    if (k.containsKey("k_schedule_start_date")) {
        // A null decode falls back to "0", so the new key always receives a non-null string.
        val oldRiskNum = k.decodeString("k_schedule_start_date", "0") ?: "0"
        ScanDataStore.dataStore.encode("last_auto_update_start_time", oldRiskNum)
    } else if (sharePreferenceMmkv.containsKey("schedule_start_date")) {
        val oldRiskNum = sharePreferenceMmkv.decodeString("schedule_start_date", "0") ?: "0"
        ScanDataStore.dataStore.encode("last_auto_update_start_time", oldRiskNum)
    }

    if (k.containsKey("k_last_schedule_update_result")) {
        // The comparison is case-sensitive, so "TRUE" or any other text migrates as false.
        val oldRiskNum = k.decodeString("k_last_schedule_update_result", "true") == "true"
        ScanDataStore.setLastAutoUpdateResult(oldRiskNum)
    } else if (sharePreferenceMmkv.containsKey("last_schedule_update_result")) {
        val oldRiskNum = sharePreferenceMmkv.decodeString("last_schedule_update_result", "true") == "true"
        ScanDataStore.setLastAutoUpdateResult(oldRiskNum)
    }

    if (k.containsKey("k_is_patterns_never_updated")) {
        // A missing value defaults to true, which marks the update as never run.
        val oldRiskNum = k.decodeBool("k_is_patterns_never_updated", true)
        ScanDataStore.dataStore.encode("is_update_never_executed", oldRiskNum)
    } else if (sharePreferenceMmkv.containsKey("pattern_never_updated")) {
        val oldRiskNum = sharePreferenceMmkv.decodeBool("pattern_never_updated", true)
        ScanDataStore.dataStore.encode("is_update_never_executed", oldRiskNum)
    }

    // These keys come only from scan_preference and are written only when present, so current
    // defaults stay otherwise.
    if (scanSettings.containsKey("rtScan"))
        store.encode("is_realtime_scan", scanSettings.decodeBool("rtScan", true))

    if (scanSettings.containsKey("autoScan"))
        store.encode("is_auto_scan_by_valid_update", scanSettings.decodeBool("autoScan", true))

    if (scanSettings.containsKey("sdcardOption")) {
        // Only 1 is kept; any other value, such as 0 or 3, becomes 2.
        settings.setSdCardScanOption(if (scanSettings.decodeInt("sdcardOption", 2) == 1) 1 else 2)
    }

    if (scanSettings.containsKey("wifiOnly"))
        store.encode("is_auto_update_needs_wifi", scanSettings.decodeBool("wifiOnly", false))

    if (scanSettings.containsKey("updateInterval")) {
        // The stored value is in days and is converted to milliseconds: 7 days is 604,800,000 ms.
        val oldRiskNum = scanSettings.decodeInt("updateInterval", 7)
        // Zero or negative day counts are skipped, and the existing interval stays.
        if (oldRiskNum > 0) {
            val interval = oldRiskNum * 24 * 60 * 60 * 1000L
            // Even 1 day gives 86,400,000 ms, far above the 10,000 ms floor.
            if (interval < 10000L) {
                throw IllegalArgumentException(
                    "autoUpdateInterval's value cannot less than 10,000, trying to set " + interval)
            }
            store.encode("auto_update_interval", interval)
        }
    }

    // Copied only when scan_preference has the key; a missing value keeps the current auto-update
    // setting.
    if (scanSettings.containsKey("rtUpdate"))
        store.encode("is_auto_update", scanSettings.decodeBool("rtUpdate", true))

}
