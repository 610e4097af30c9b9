/*
 * Writes one scan-history row for a safe-install session. invoke first zeroes the session's
 * privacy level, then copies fields from the session's virus scan result into a new history item
 * with a random id. It then starts a save on the application scope's IO dispatcher and logs the
 * item's id.
 */
package app.scan3

import app.lock4.AppLockBase
import app.pkg2.ScanSession
import app.tasks.SaveEntryCoroutine
import debug.DebugLog
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import scanentry.ScanHistoryItem
import tls.platform.AppScope

class InsertCalmeRixHistoryAction(
    private val scanSession:ScanSession
) {


    suspend operator fun invoke() {
        // 设置安全级别为 0
        scanSession.virusScanResult.marsResult.privacyLevel = 0
        
        val historyRepository = AppLockBase.scanHistoryRepository
        val packageName = scanSession.virusScanResult.packageName
        // App name and file location both hold the prefixed file path; the package name is kept in
        // its own field.
        val appName = "Safe Install: " + scanSession.virusScanResult.filePath
        val fileLocate = "Safe Install: " + scanSession.virusScanResult.filePath
        val scanTime = System.currentTimeMillis()
        val marsLeakInfo = scanSession.virusScanResult.marsResult.leakInfo
        // This reads the value set to zero just above, so the row always records privacy level 0,
        // and the session keeps the zero afterwards.
        val privacyLevel =  scanSession.virusScanResult.marsResult.privacyLevel
        val virusVarnt = scanSession.virusScanResult.virusName
        
        // Create ScanHistoryItem
        val historyItem = ScanHistoryItem().apply {
            this.id=UUID.randomUUID().toString()
            this.packageName=packageName
            this.appName= appName
            this.fileLocate= fileLocate
            this.scanTime= scanTime
            this.appType= 2
            this.scanType= 1
            this.marsLeak= marsLeakInfo
            this.marsPrivacyRiskLevel= privacyLevel
            this.virusName= virusVarnt
            // The new-add leak fields are cleared and purged is 0 for every inserted row.
            this.marsNewAddLeak=""
            this.marsNewAddPrivacyLevel= 0
            this.purged= 0
            this.behaviorLeak= null

        }

        // Save to database
        // The save is launched, not awaited, so invoke returns, and logs below, possibly
        // before the row is written.
        @Suppress("UNCHECKED_CAST")
        AppScope.get().launch(Dispatchers.IO, block = SaveEntryCoroutine(historyRepository, historyItem, null) as suspend CoroutineScope.() -> Unit)

        DebugLog.log("insert safe install history Log:", historyItem.id, "ScanHistoryRepository")
    }
}
