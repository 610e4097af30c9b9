/*
 * Starts the fake-app flow of a realtime scan. It looks up the history record for the file path,
 * shows the fake-app alert on the main scope, then logs usage and posts a ScanEvent for the
 * package.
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

fun startRealtimeScan(context: Context, path: String?, item: VirusScanResult) {
    // if path is not empty, get history item info from file path
    val historyRef = Ref.ObjectRef<ScanHistoryItem?>()
    if (!path.isNullOrEmpty()) {
        historyRef.element = ScanRecordManager.secondaryInstance.getScanHistory(path)
    }

    // With Main.immediate, a caller already on the main thread runs the alert before the usage
    // write; otherwise the alert is queued.
    AppScope.getScope().launch(Dispatchers.Main.immediate) {
        showFakeAppAlert(item, historyRef)
    }
    UsageManager.getInstance(context).insertUsage(System.currentTimeMillis(), 1, 1, 0, 0, "REALTIMESCAN")
    EventBus.post(EventBusHolder.getInstance(), ScanEvent(item.packageName))
}
