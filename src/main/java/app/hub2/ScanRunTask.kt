/*
 * Passes a scan result and its history record straight to the realtime alert, with no license
 * check.
 */
package app.hub2

import android.content.Context
import app.alert.ScanAlertHelper
import security.scan.VirusScanResult
import kotlin.jvm.internal.Ref
import scanentry.ScanHistoryItem

fun runScan(context: Context, item: VirusScanResult, manual: Boolean, path: String?, historyRef: Ref.ObjectRef<ScanHistoryItem?>) {
    val ctx = context
    val virusName = item.virusName
    val appName = item.appName
    val pkgName = item.packageName
    val historyItem = historyRef.element
    val filePath = item.filePath
    // Here manual fills the fifth slot, the next two flags are false and action is -1.
    ScanAlertHelper.startRealtimeAlert(ctx, virusName, appName,
        pkgName, manual, false, false, path, historyItem, -1, filePath)
}
