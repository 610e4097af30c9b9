/*
 * Handles the buttons of a scan detail screen by reading all of its input from the
 * ScanDetailActivity fields at click time, and keeps no state of its own. The action code fixed at
 * construction picks one of three flows: remove the threat, change its trust, or open the app's
 * store page. The remove and trust flows record the step with FireBaseTracker and
 * ScanRecordManager. They post events to the shared EventBus, and most of their paths end by
 * setting a result intent for the calling screen and finishing the activity. Work on ScanDataStore
 * is sent to AppScope on the IO dispatcher and is not awaited.
 */
package scan.result.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import com.pelsavio.billingsecurity.ui.EvriVoLaunchingActivity
import com.pelsavio.tmmssuite.CommonWebView
import com.pelsavio.tmmssuite.R
import com.pelsavio.tmmssuite.antimalware.scan.CloseNotificationAlert
import com.pelsavio.tmmssuite.consumer.main.ui.permission.AllowPermissionsActivity
import com.pelsavio.tmmssuite.consumer.scanner.scandevice.AdviceUninstallResult
import com.pelsavio.tmmssuite.consumer.scanner.scandevice.ScanDetailActivity
import com.pelsavio.tmmssuite.consumer.scanner.scandevice.ScanningResultActivity
import com.pelsavio.tmmssuite.tracker.FireBaseTracker
import app.alert.ScanAlertHelper
import app.billing2.AppItem
import app.billing2.BillingAppHelper
import app.coroutine.EventBus
import app.coroutine.EventBusHolder
import app.packages.TrustedAppRequest
import app.packages.AppRemovedEvent
import app.log.AppGlobals
import app.overlay.OverlayDetector
import app.prefs.PrefsHolder
import app.scan3.ScanRecordManager
import app.scan7.ScanDataStore
import storage.StorageHelper
import java.io.File
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tls.platform.AppScope

class ScanDetailClickListener2(val activity: ScanDetailActivity, val action: Int) :
    View.OnClickListener {

    override fun onClick(v: View) {
        when (action) {
            // Remove flow. Only scanType 1 and 2 do any work; for any other scanType nothing is
            // removed, but the activity still finishes below.
            0 -> {
                when (activity.scanType) {
                    1 -> {
                        // ACTION_DELETE with a package: URI asks the system uninstaller to prompt
                        // the user; the uninstall is not awaited, so the tracking event below
                        // records the request, not a finished removal.
                        val uri: Uri = Uri.parse("package:" + activity.packageName)
                        activity.startActivity(Intent(Intent.ACTION_DELETE, uri))

                        val type: String? = FireBaseTracker.getThreatType(activity.virusName, activity.privacyLevel)
                        FireBaseTracker.getInstance(AppGlobals.appContext)
                            .trackThreatScanAction("result_page", "remove", null, activity.appName, activity.packageName, type, activity.virusName)
                    }
                    2 -> {
                        // Deletion is only tried if the file still exists; when it is already
                        // gone, control goes straight to building the result intent, so the caller
                        // is told about the path in both cases.
                        val file = File(activity.filePath)
                        if (file.exists()) {
                            // The remove event is tracked before the delete attempt, so it is
                            // logged even when deletion then fails and the permission screen
                            // opens.
                            val type: String? = FireBaseTracker.getThreatType(activity.virusName, activity.privacyLevel)
                            val name: String? = FireBaseTracker.getFileNameByPath(activity.filePath)
                            FireBaseTracker.getInstance(AppGlobals.appContext)
                                .trackThreatScanAction("result_page", "remove", name, null, null, type, activity.virusName)

                            // A failed direct delete falls back in two steps. Without a stored
                            // external storage grant, the user goes to AllowPermissionsActivity.
                            // With a grant, the delete is retried through StorageHelper, and only
                            // a second failure opens the permission screen.
                            if (!file.delete()) {
                                if (!PrefsHolder.isExternalStorageAuthorized()) {
                                    val intent = Intent(activity, AllowPermissionsActivity::class.java)
                                        .putExtra("is_source", "from_scan_detail")
                                    // Returning skips activity.finish(), so the detail screen
                                    // stays open while the permission screen runs under request
                                    // code 20.
                                    activity.startActivityForResult(intent, 20)
                                    return
                                } else {
                                    // retry the deletion through the stored external storage grant
                                    val pathInSdcard = StorageHelper.deleteFile(
                                        activity,
                                        Uri.parse(PrefsHolder.prefs.getString("external_storage_uri", null)),
                                        activity.filePath
                                    )
                                    if (!pathInSdcard) {
                                        val intent = Intent(activity, AllowPermissionsActivity::class.java)
                                            .putExtra("is_source", "from_scan_detail")
                                        activity.startActivityForResult(intent, 20)
                                        return
                                    }
                                }
                            }
                            // History records are dropped only when showInstallButton is set and
                            // the flag names ScanHistoryActivity; the file path is the key passed
                            // to removeByPackage.
                            if (activity.showInstallButton && activity.flag.equals("FROM ScanHistoryActivity")) {
                                activity.filePath?.let { ScanRecordManager.defaultInstance.removeByPackage(it) }
                            }
                        }

                        // The result intent depends on flag: only the ScanningResultActivity and
                        // AdviceUninstallResult flags get one, carrying the path under
                        // KEY_FILE_PATH. For any other flag, no result is set here.
                        var intent: Intent? = null
                        if ("FROM ScanningResultActivity" == activity.flag) {
                            intent = Intent(activity, ScanningResultActivity::class.java)
                        }
                        if ("FROM AdviceUninstallResult" == activity.flag) {
                            intent = Intent(activity, AdviceUninstallResult::class.java)
                        }
                        if (null != intent) {
                            intent.putExtra(
                                "KEY_FILE_PATH",
                                activity.filePath
                            )
                            activity.setResult(Activity.RESULT_OK, intent)
                        }
                    }
                }
                // Reached after either scan type and after unhandled scanType values, but not
                // after the early returns that open the permission screen.
                activity.finish()
            }
            // Trust flow. When fromApproveList is false the item is trusted (first block); when it
            // is true, trust is removed (the else block at the end).
            1 -> {
                if (!activity.fromApproveList) {
                    FireBaseTracker.getInstance(activity).trackSecurityScanTrustInfo(activity.appName, activity.packageName)
                    // scanType 1 is looked up through PackageManager and trusted by package name;
                    // every other scanType is trusted by file path.
                    when (activity.scanType) {
                        1 -> {
                            val pm: PackageManager = activity.packageManager
                            val packageInfo: PackageInfo
                            try {
                                // Package info supplies versionCode and versionName for the
                                // record. If the lookup throws, the user sees an error toast, and
                                // nothing is recorded, tracked or finished.
                                packageInfo = pm.getPackageInfo(activity.packageName, 0)
                            } catch (pe: Exception) {
                                Toast.makeText(
                                    activity.applicationContext,
                                    R.string.result_error_to_view_scan_status,
                                    Toast.LENGTH_SHORT
                                ).show()
                                pe.printStackTrace()
                                return
                            }

                            // -120 takes the place of the privacy level when a virus name is present
                            var level: Int = if (!TextUtils.isEmpty(activity.virusName))
                                -120 else activity.privacyLevel
                            // The first argument and the level go together. For example, an app
                            // with virus name "X" logs true and -120, while an app with an empty
                            // virus name logs false and its own privacyLevel.
                            ScanRecordManager.defaultInstance.logScanResult(
                                !TextUtils.isEmpty(activity.virusName),
                                activity.packageName,
                                activity.appName,
                                packageInfo.versionCode,
                                packageInfo.versionName,
                                activity.filePath,
                                activity.leakBits,
                                level,
                                activity.behaviorBits,
                                activity.virusName
                            )

                            val event = TrustedAppRequest(activity.packageName)
                            EventBus.post(EventBusHolder.get(), event)

                            val risk: String? = FireBaseTracker.getThreatType(activity.virusName, activity.privacyLevel)
                            FireBaseTracker.getInstance(AppGlobals.appContext)
                                .trackThreatScanAction("result_page", "trust", null, activity.appName, activity.packageName, risk, activity.virusName)

                            // The overlay detector is told separately to trust the package, in
                            // addition to the scan record and the bus event.
                            OverlayDetector.trustPackage(activity.packageName)

                            // When fromPgmLauncher is set, the package is searched in guardedApps,
                            // then lockedApps, then purchasedApps; the first match wins, and later
                            // lists are searched only while nothing has been found.
                            if (activity.fromPgmLauncher) {
                                try {
                                    var item: AppItem? = null

                                    for (ai in BillingAppHelper.getInstance().guardedApps) {
                                        if (ai.packageName == activity.packageName) {
                                            item = ai
                                            break
                                        }
                                    }

                                    if (item == null) {
                                        for (ai in BillingAppHelper.getInstance().lockedApps) {
                                            if (ai.packageName == activity.packageName) {
                                                item = ai
                                                break
                                            }
                                        }
                                    }

                                    if (item == null) {
                                        for (ai in BillingAppHelper.getInstance().purchasedApps) {
                                            if (ai.packageName == activity.packageName) {
                                                item = ai
                                                break
                                            }
                                        }
                                    }

                                    if (item != null) {
                                        val appIcon: Drawable? = item.icon
                                        // The launching screen gets the item's package name as its
                                        // title and the item's label as its summary.
                                        val appTitle: String? = item.packageName
                                        val appSummary: String? = item.label

                                        // These values reach EvriVoLaunchingActivity through
                                        // static fields, so they are set before it starts.
                                        EvriVoLaunchingActivity.appTitle = appTitle
                                        EvriVoLaunchingActivity.appSummary = appSummary
                                        EvriVoLaunchingActivity.appIcon = appIcon
                                        val intent = Intent(activity, EvriVoLaunchingActivity::class.java)
                                        activity.startActivity(intent)
                                    }
                                } catch (e: Throwable) {
                                    e.printStackTrace()
                                }

                            }
                        }
                        else -> {
                            // Same level rule as for apps: a non-empty virus name logs -120 in
                            // place of privacyLevel, and orEmpty() turns a null filePath into an
                            // empty string for the record.
                            var level: Int = if (!TextUtils.isEmpty(activity.virusName))
                                -120 else activity.privacyLevel

                            ScanRecordManager.defaultInstance.logScanResultWithPath(
                                activity.packageName, activity.appName, level,
                                activity.filePath.orEmpty(), activity.leakBits, activity.behaviorBits, activity.virusName,
                                !TextUtils.isEmpty(activity.virusName)
                            )

                            // For files, the bus gets an AppRemovedEvent carrying the path, where
                            // trusted apps got a TrustedAppRequest instead.
                            val event = AppRemovedEvent(activity.filePath)
                            EventBus.post(EventBusHolder.get(), event)

                            val type: String? = FireBaseTracker.getThreatType(activity.virusName, activity.privacyLevel)
                            val fileName: String? = FireBaseTracker.getFileNameByPath(activity.filePath)
                            FireBaseTracker.getInstance(AppGlobals.appContext)
                                .trackThreatScanAction("result_page", "trust", fileName, null, null, type, activity.virusName)
                        }
                    }

                    // The reminder, the approved toast and the steps below run for both scan
                    // types, but only for apps that got past the package lookup.
                    ScanAlertHelper.scheduleReminder(activity)

                    Toast.makeText(
                        activity.applicationContext,
                        R.string.result_approved_message,
                        Toast.LENGTH_SHORT
                    ).show()

                    // Only an AdviceUninstallResult caller gets a result here; it carries the file
                    // path under KEY_FILE_PATH.
                    if ("FROM AdviceUninstallResult" == activity.flag) {
                        val intent = Intent(
                            activity,
                            AdviceUninstallResult::class.java
                        )
                        intent.putExtra(
                            "KEY_FILE_PATH",
                            activity.filePath
                        )
                        activity.setResult(Activity.RESULT_OK, intent)
                    }
                    // The close-notification alert is only possible on Android 10 (Q) or later,
                    // for PUA entries with non-empty behaviorText. For names starting with
                    // androidos_fakeadalertcleaner in any case, dynamic_scan_notification or
                    // static_scan_notification qualifies; other names need
                    // dynamic_scan_notification. Example: text holding only
                    // static_scan_notification shows the alert for AndroidOS_FakeAdAlertCleaner.A
                    // but not for any other PUA.
                    var mayPopupAlert = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    if (mayPopupAlert) {
                        val vm = "PUA" == activity.virusType
                        if (vm && !TextUtils.isEmpty(activity.behaviorText)) {
                            val virusName: String? = activity.virusName
                            mayPopupAlert = if (virusName != null &&
                                virusName.lowercase(Locale.getDefault()).startsWith("androidos_fakeadalertcleaner")) {
                                ((activity.behaviorText?.contains("dynamic_scan_notification") == true) ||
                                        (activity.behaviorText?.contains("static_scan_notification") == true))
                            } else {
                                (activity.behaviorText?.contains("dynamic_scan_notification") == true)
                            }
                        } else {
                            mayPopupAlert = false
                        }
                    }
                    // If the alert is launched, this code does not finish the activity.
                    // Non-realtime entries pass mode 1 and realtime entries below Android 13 pass
                    // mode 2; realtime entries on Android 13 (Tiramisu) or later finish without
                    // any alert.
                    if (mayPopupAlert) {
                        if (!activity.fromRealtime)
                            CloseNotificationAlert.launch(
                                activity,
                                1,
                                activity.packageName,
                                activity.appName,
                                "source_detail"
                            )
                        else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                activity.finish()
                            } else {
                                CloseNotificationAlert.launch(
                                    activity,
                                    2,
                                    activity.packageName,
                                    activity.appName,
                                    "source_detail"
                                )
                            }
                        }
                    } else {
                        activity.finish()
                    }
                } else {
                    // Untrust flow. The ScanDataStore removal runs on the IO dispatcher and is not
                    // awaited, so the toast and finish() can run before the store is updated.
                    if (activity.scanType == 1) {
                        // Copied into a local so that the coroutine uses the package name read at
                        // click time rather than reading the activity later.
                        val packageName = activity.packageName
                        AppScope.get().launch(Dispatchers.IO) {
                            ScanDataStore.removeTrustedApp(packageName)
                        }
                        try {
                            // Wrapped so that a Throwable from the overlay detector does not stop
                            // the toast and finish().
                            OverlayDetector.untrustPackage(activity.packageName)
                        } catch (e: Throwable) {
                            e.printStackTrace()
                        }
                    } else {
                        // Copied into a local for the same reason; the path may be null, and it is
                        // passed to removeTrustedFile as it stands.
                        val filePath = activity.filePath
                        AppScope.get().launch(Dispatchers.IO) {
                            ScanDataStore.removeTrustedFile(filePath)
                        }
                    }
                    TextUtils.isEmpty(activity.leakBits)
                    Toast.makeText(
                        activity.applicationContext,
                        R.string.result_unapproved_message,
                        Toast.LENGTH_SHORT
                    ).show()
                    activity.finish()
                }
            }
            else -> {
                val context: Context = activity
                val packageName = activity.packageName
                try {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse("market://details?id=" + packageName)
                    intent.setPackage("com.android.vending")
                    context.startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                    // no Play Store app, open the store page in the web view instead
                    context.startActivity(
                        CommonWebView.createIntent(
                            context,
                            "https://play.google.com/store/apps/details?id=" + packageName
                        )
                    )
                }
            }
        }
    }
}
