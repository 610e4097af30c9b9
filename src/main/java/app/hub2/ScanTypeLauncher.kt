/*
 * Prepares and launches the license-checked realtime alert through launchScanTask on the main
 * scope, then logs usage and posts a ScanEvent for the package. The history record is looked up
 * from the path first, so the alert sees it.
 */
package app.hub2

import android.content.Context
import app.database.migration.UsageManager
import app.coroutine.EventBus
import app.coroutine.EventBusHolder
import app.packages.ScanEvent
import app.scan3.ScanRecordManager
import security.scan.VirusScanResult
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import scanentry.ScanHistoryItem
import tls.platform.AppScope

suspend fun launchScanType(path: String?, action: Int, context: Context, item: VirusScanResult, manual: Boolean) {
    val historyRef = Ref.ObjectRef<ScanHistoryItem?>()
    if (!path.isNullOrEmpty()) {
        historyRef.element = ScanRecordManager.secondaryInstance.getScanHistory(path)
    }

    // Only action 3 sets updateNeeded, and it also turns the usage row's fourth argument from 0 to
    // 1.
    val updateNeeded = action == 3

    AppScope.getScope().launch(Dispatchers.Main.immediate) {
        launchScanTask(context, item, updateNeeded, manual, path, historyRef, action)
    }
    UsageManager.getInstance(context).insertUsage(System.currentTimeMillis(), 1, 0, if (updateNeeded) 1 else 0, 0, "REALTIMESCAN")
    EventBus.post(EventBusHolder.getInstance(), ScanEvent(item.packageName))
}
