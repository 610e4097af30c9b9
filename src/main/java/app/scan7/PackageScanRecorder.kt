/*
 * Tallies the stored result for a package name into ScanDataStore counters by risk level, then
 * schedules deletion of that package's stored entry on the IO dispatcher. Unlike apkScanRecorder
 * it counts with no SD card setting check.
 */
package app.scan7

import app.lock4.AppLockBase
import app.scan.store.CrashReportStore
import app.scan.store.DeleteByPackageJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import scanentry.AppResult
import O9.StringUtils3
import tls.platform.AppScope

fun packageScanRecorder(packageName: String?) {
    val melreBex = AppLockBase.trustRepository
    val detail: AppResult?
    val detail2 = melreBex.delegate as CrashReportStore
    // A null or empty name skips the lookup, so no counter changes and no deletion is scheduled.
    detail = if (packageName != null && packageName.isNotEmpty()) detail2.findByPackageName(packageName) else null
    val h32 = detail?.marsPrivacyRiskLevel
    if (h32 == null || h32 != -120) {
        val detail3: AppResult?
        detail3 = if (packageName != null && packageName.isNotEmpty()) detail2.findByPackageName(
            packageName
        ) else null
        // The risk branches use a second lookup by the same name; its level 3, 2 or 1 increments
        // the high, medium or low count, and anything else counts nothing.
        val h322 = detail3?.marsPrivacyRiskLevel
        if (h322 == null || h322 != 3) {
            if (h322 == null || h322 != 2) {
                if (h322 != null && h322 == 1) {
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
        // The virus name comes from the first lookup; containing AndroidOS_FakeAdAlertCleaner adds
        // a cleaner PUA count too.
        val m = detail?.virusName
        if (m != null && StringUtils3.contains(
                m,
                "AndroidOS_FakeAdAlertCleaner",
                true
            )
        ) {
            ScanDataStore.setCleanerPuaCount(ScanDataStore.getCleanerPuaCount() + 1)
        }
    }
    if (packageName != null && packageName.isNotEmpty()) {
        @Suppress("UNCHECKED_CAST")
        AppScope.scope.launch(Dispatchers.IO, block = DeleteByPackageJob(melreBex, packageName, null) as suspend CoroutineScope.() -> Unit)
    }
}
