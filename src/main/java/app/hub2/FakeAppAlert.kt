/*
 * Alerts the user about an app flagged as fake, either as a scan-detail notification or as a
 * dedicated alert activity that carries the app's details and any real-app links. The history
 * record arrives through a Ref that the caller fills before launching this on the main scope.
 */
package app.hub2

import android.content.Intent
import app.alert.ScanAlertHelper
import debug.DebugLog
import app.log.AppGlobals
import app.log.DeviceUtil2
import app.permission.util.SystemUtils
import security.scan.VirusScanResult
import scanentry.ScanHistoryItem
import kotlin.jvm.internal.Ref

fun showFakeAppAlert(item: VirusScanResult, historyRef: Ref.ObjectRef<ScanHistoryItem?>) {
    val ctx = AppGlobals.appContext
    val virusName = item.virusName
    val appName = item.appName
    val pkgName = item.packageName
    val marsResult = item.marsResult
    val realAppUrl = marsResult.realAppUrl
    val realAppUrlWeb = marsResult.realAppUrlWeb

    val historyItem = historyRef.element
    val canShowAlertWindow = SystemUtils.canDrawOverlays(ctx)
    // When the app cannot draw overlays and the device is Android 10 or later, only the
    // notification path is used; otherwise the alert activity is started.
    if (!canShowAlertWindow && DeviceUtil2.isAndroid10OrLater()) {
        ScanAlertHelper.showScanDetailNotification(ctx, historyItem, false)
    } else {
        val fakePackageInfo = DebugLog.concat(" ", virusName, " | ", appName)
        val intent = Intent()
        // NEW_TASK is needed because the start comes from the application context rather than an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
        intent.setClassName(ctx.packageName, "com.pelsavio.tmmssuite.antimalware.scan.RealtimeAlert4Fake")
        intent.putExtra("FakePackageInfo", fakePackageInfo)
        intent.putExtra("FakePackageName", pkgName)
        // The history id is sent only when a record was found for the path.
        historyItem?.let { intent.putExtra("FakeHistoryId", it.id) }
        // Empty links are left out entirely, so the activity sees no extra rather than an empty
        // string.
        if (!android.text.TextUtils.isEmpty(realAppUrl)) {
            intent.putExtra("realAppUrl", realAppUrl)
        }
        if (!android.text.TextUtils.isEmpty(realAppUrlWeb)) {
            intent.putExtra("realAppUrlWeb", realAppUrlWeb)
        }
        ctx.startActivity(intent)
    }
}
