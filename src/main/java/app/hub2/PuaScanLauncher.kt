/*
 * Routes a realtime scan result to one of two alert flows, chosen by the threat type embedded in
 * the virus name. PUA results go to PuaAlertLauncher, and all other results go to runScan with the
 * history record. Both flows are launched on the main scope, and the package is registered with
 * OverlayDetector with a flag telling PUA from non-PUA. Usage is logged and a ScanEvent is posted,
 * whichever branch runs.
 */
package app.hub2

import android.content.Context
import android.text.TextUtils
import app.database.migration.UsageManager
import app.coroutine.EventBus
import app.coroutine.EventBusHolder
import app.packages.ScanEvent
import app.overlay.OverlayDetector
import app.scan3.ScanRecordManager
import security.scan.VirusScanResult
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import scanentry.ScanHistoryItem
import tls.platform.AppScope

fun launchPuaScan(path: String?, item: VirusScanResult, context: Context, manual: Boolean) {
    val historyRef = Ref.ObjectRef<ScanHistoryItem?>()
    if (!path.isNullOrEmpty()) {
        historyRef.element = ScanRecordManager.secondaryInstance.getScanHistory(path)
    }

    val virusName = item.virusName

    // The second comma-separated field, trimmed, is the threat type. For "Adware.X, PUA" this
    // gives "PUA", while a name with no comma yields null and takes the else branch.
    val splitVirusName: Array<String>? = if (TextUtils.isEmpty(virusName)) null else virusName.split(",").toTypedArray()
    val threatType = if (splitVirusName != null && splitVirusName.size > 1) splitVirusName[1].trim() else null
    if (!TextUtils.isEmpty(threatType) && "PUA".equals(threatType, ignoreCase = true)) {
        // The PUA alert gets null in place of the history record, so the lookup above only feeds
        // the else branch.
        AppScope.getScope().launch(Dispatchers.Main.immediate) {
            PuaAlertLauncher(context, path, item, null).invokeSuspend(Unit)
        }
        OverlayDetector.addUnsafePackage(item.packageName, true)
    } else {
        AppScope.getScope().launch(Dispatchers.Main.immediate) {
            runScan(context, item, manual, path, historyRef)
        }
        OverlayDetector.addUnsafePackage(item.packageName, false)
    }

    // This runs right after the launch without waiting for the alert coroutine to finish.
    UsageManager.getInstance(context).insertUsage(System.currentTimeMillis(), 1, 1, 0, 0, "REALTIMESCAN")
    EventBus.post(EventBusHolder.getInstance(), ScanEvent(item.packageName))
}
