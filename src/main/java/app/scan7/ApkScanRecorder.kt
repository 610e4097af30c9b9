/*
 * Tallies a stored scan result into ScanDataStore counters by risk level, then schedules deletion
 * of the stored entry on the IO dispatcher in AppScope.
 */
package app.scan7

import app.lock4.AppLockBase
import app.scan.store.CrashReportStore
import app.scan.store.DeleteByFileLocateJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import scanentry.AppResult
import strings.StringUtils2
import O9.StringUtils3
import tls.platform.AppScope

// Counts the stored verdict of a scanned file while SD card scanning is on, then removes the stored entry
fun apkScanRecorder(packageName: String?) {
    val deleteList = AppLockBase.trustRepository
    val detail: AppResult?
    if (ScanSettings.isSdCardScan() && (ScanSettings.getSdCardScanOption() == 1 || (packageName != null && StringUtils2.equalsIgnoreCase(packageName, "apk", true)))) {
        detail = if (packageName != null && packageName.isNotEmpty()) (deleteList.delegate as CrashReportStore).findByFileLocate(packageName) else null
        val h32 = detail?.marsPrivacyRiskLevel
        // Level -120 increments the virus count, 3 the high count, 2 medium and 1 low; null or any
        // other level counts nothing. Level 2, for example, passes the first two checks and lands
        // in the medium branch.
        if (h32 == null || h32 != -120) {
            if (h32 == null || h32 != 3) {
                if (h32 == null || h32 != 2) {
                    if (h32 != null && h32 == 1) {
                        ScanDataStore.setLowPrivacyRiskCount(ScanDataStore.getLowPrivacyRiskCount() + 1)
                    }
                } else {
                    ScanDataStore.setMediumPrivacyRiskCount(ScanDataStore.getMediumPrivacyRiskCount() + 1)
                }
            } else {
                ScanDataStore.setHighPrivacyRiskCount(ScanDataStore.getHighPrivacyRiskCount() + 1)
            }
        } else {
            ScanDataStore.setVirusCount(ScanDataStore.getVirusCount() + 1)
            val m = detail?.virusName
            // A matching virus name also counts as cleaner PUA, on top of the virus count.
            if (m != null && StringUtils3.contains(m, "AndroidOS_FakeAdAlertCleaner", true)) {
                ScanDataStore.setCleanerPuaCount(ScanDataStore.getCleanerPuaCount() + 1)
            }
        }
    }
    // Deletion is fire-and-forget and happens for any non-empty argument, whether or not a counter
    // changed.
    if (packageName != null && packageName.isNotEmpty()) {
        @Suppress("UNCHECKED_CAST")
        AppScope.scope.launch(Dispatchers.IO, block = DeleteByFileLocateJob(deleteList, packageName, null) as suspend CoroutineScope.() -> Unit)
    }
}
