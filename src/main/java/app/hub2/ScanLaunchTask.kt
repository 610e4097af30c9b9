/*
 * Shows the realtime alert for a scan result, or only a toast naming the app when the license has
 * expired.
 */
package app.hub2

import android.content.Context
import app.alert.ScanAlertHelper
import app.license.LicenseUtils
import security.scan.VirusScanResult
import kotlin.jvm.internal.Ref
import scanentry.ScanHistoryItem

fun launchScanTask(
    context: Context,
    item: VirusScanResult,
    manual: Boolean,
    updateNeeded: Boolean,
    path: String?,
    historyRef: Ref.ObjectRef<ScanHistoryItem?>,
    action: Int) {
    val ctx = context
    val expired = LicenseUtils.isLicenseExpired(ctx)
    if (expired) {
        ScanAlertHelper.showToast(ctx, item.appName)
    } else {
        val virusName = item.virusName
        val appName = item.appName
        val pkgName = item.packageName
        val historyItem = historyRef.element
        val filePath = item.filePath
        // The fifth argument is fixed to false, while manual, updateNeeded, action and the item's
        // file path pass through unchanged.
        ScanAlertHelper.startRealtimeAlert(ctx, virusName, appName,
            pkgName, false, manual, updateNeeded, path, historyItem, action, filePath)
    }
}
