/*
 * Runs one of several unrelated deferred tasks, chosen by kind, each treating value as its own
 * input type and returning that task's result. Kind 0 builds the storage scan job tree and fills
 * the Exchange's used-size and path lists through addScanDir. Kind 1 gathers installed package
 * info, and kinds 2, 3 and 5 drive billing and promotion flows. Other kinds unregister an
 * observer, start an unlock activity, build demo items or pass value back cast. Any kind without
 * its own branch, including 6 and 7, builds a database open helper from a SupportOpenHelper.
 */
package app.scan

import app.background.RemoteConfigManager2
import app.billing.BillingManager
import app.billing.BillingQueryCallback
import app.billing.CredentialQueryEvent
import app.coroutine.EventBus
import app.coroutine.EventBusHolder
import app.cursor.CursorChangeObserver
import app.sqlite.DatabaseOpenHelper
import app.database.SupportCallbackHolder
import app.database.SupportOpenHelper
import app.guide.FeatureDemoItem
import app.log.AppGlobals
import app.log.PackageUtils
import app.log.Logger2
import app.savedstate.SharedPrefsHolder
import app.scan.ui.ScanSettingsFragment2
import app.scan3.ContextHolder
import app.scan7.ScanSettings
import app.storage.sdcard.SdCardPaths
import app.task.DispatchTask
import app.tasks.DbQueryCallable
import app.tasks2.BillingLogHelper
import app.tasks2.BillingResponses
import dialog.listeners.OotActionRouter
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.database.sqlite.SQLiteOpenHelper
import android.os.Environment
import android.text.TextUtils
import android.view.WindowManager
import com.pelsavio.tmmssuite.consumer.main.ui.MainUIDemoFooter
import com.pelsavio.tmmssuite.consumer.main.ui.oot.OOTPromotionActivity
import com.pelsavio.tmmssuite.consumer.parentalControls.lockscreen.AppLockScreenView
import com.pelsavio.tmmssuite.consumer.parentalControls.lockscreen.ApplockScreenViewOIDC
import com.pelsavio.tmmssuite.consumer.parentalControls.lockscreen.BiometricHoldingActivity
import com.pelsavio.tmmssuite.debug.scantest.ScanTestActivity
import com.pelsavio.tmmssuite.service.BillingSetLicenseSuccessEvent
import com.pelsavio.tmmssuite.service.NetworkJobManager
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.ArrayList
import java.util.LinkedList
import javax.net.ssl.SSLPeerUnverifiedException

// Each kind is a separate deferred task; value holds the object it works on.
class DispatchFunction(
    val value: Any?,
    val kind: Int
) : Function0<Any?> {

    /**
     * Wrapping a bare function selects kind 14, so invoke runs that function and returns its list
     * result.
     */
    constructor(function: Function0<*>) : this(function, 14)

    override fun invoke(): Any? {
        // Declared outside the branches so the finally block in kind 0 can close whatever stream
        // was opened.
        var stream: FileInputStream? = null
        var o: Any? = null
        val b1 = value
        // Each branch casts value to the type it expects, so pairing a kind with the wrong value
        // fails with a ClassCastException.
        when (kind) {
            0 -> {
                val j = ScanSettings.isSdCardScan()
                val g = b1 as Exchange
                Logger2.info("ScanSettings.isSdCardScan: $j, testFolder: null")
                // This single package job is the whole result when SD card scanning is off. When
                // it is on, the same job becomes the first entry of a1Job's list.
                val a = PackageScanJob(1)
                if (ScanSettings.isSdCardScan()) {
                    val b2 = g.call as ArrayList<Any>
                    // Clearing both lists resets duplicate tracking for this run. b2 holds used-size
                    // values and c1 holds path strings, and addScanDir expects them to stay in
                    // step.
                    b2.clear()
                    val c1 = g.listener as ArrayList<Any>
                    c1.clear()
                    // The container job's items end up ordered as: package job, optional device
                    // folder, mount point, primary external storage, accepted SdCardPaths entries,
                    // then external-files volume roots.
                    val a1Job = PackageScanJob(0)
                    val list = LinkedList<Any>()
                    a1Job.items = list
                    list.add(a)
                    val s1 = Environment.getExternalStorageDirectory().toString()
                    Logger2.debug("default sd card: " + s1)
                    var d: FolderItem? = null
                    try {
                        // The mount point is computed lazily on first access. An IOException while
                        // computing it leaves d null, and the scan goes on without that folder.
                        d = (g.codec as Lazy<*>).value as FolderItem?
                        Logger2.debug("extraStorageMountPoint: $d")
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                    // This one flag is handed to every folder job created below, as root.recursive
                    // shows for the root job.
                    val a1 = g.hasFailure
                    if (d == null && android.os.Build.MODEL == "u8800") {
                        // On this model a '1' in the device file marks /HWUserData as an extra storage folder
                        var s3: String?
                        try {
                            stream = FileInputStream(File("./dev/hw_extern_sdcard"))
                            val bs = ByteArray(2)
                            // Up to two bytes are read but only the first is checked. A missing or
                            // unreadable file makes s3 null, so no folder is added.
                            stream.read(bs)
                            s3 = if (bs[0].toInt().toChar() == '1') "/HWUserData" else null
                        } catch (e: Exception) {
                            s3 = null
                        } finally {
                            try {
                                stream?.close()
                            } catch (e: IOException) {
                                e.printStackTrace()
                            }
                        }
                        if (s3 != null) {
                            Logger2.debug("HWInternalMountPoint: " + s3)
                            b2.add(com.google.common.util.concurrent.f.getUsedSdCardSize(s3))
                            c1.add(s3)
                            Logger2.info("Add Dir: " + s3)
                            val fsj = FolderScanJob(s3, a1)
                            (a1Job.items as LinkedList<Any>).add(fsj)
                        }
                    }
                    // Only a mount point that is not a subfolder gets a path entry and its own
                    // scan job.
                    if (d != null && !d.isSubfolder) {
                        b2.add(com.google.common.util.concurrent.f.getUsedSdCardSize(d.path))
                        val p = d.path
                        if (p != null) {
                            c1.add(p)
                        }
                        Logger2.info("Add Dir: " + d.path!!)
                        val fsj = FolderScanJob(d.path!!, a1)
                        (a1Job.items as LinkedList<Any>).add(fsj)
                    }
                    // A subfolder mount point only records its used size, with no path entry and
                    // no job.
                    if (d != null && d.isSubfolder) {
                        b2.add(com.google.common.util.concurrent.f.getUsedSdCardSize(d.path))
                    }
                    // Primary storage is recorded without going through addScanDir. Once it is in
                    // c1, addScanDir rejects any later candidate beneath it: with
                    // "/storage/emulated/0" recorded, "/storage/emulated/0/extSd" is refused.
                    b2.add(com.google.common.util.concurrent.f.getUsedSdCardSize(s1))
                    c1.add(s1)
                    Logger2.info("Add Dir: " + s1)
                    val root = FolderScanJob()
                    root.folder = File(s1)
                    root.recursive = a1
                    (a1Job.items as LinkedList<Any>).add(root)
                    val paths = SdCardPaths.sdCardPaths
                    // Reads indexes 0 through 16 of SdCardPaths.sdCardPaths. Each accepted path is
                    // added to b2 and c1 by addScanDir itself, so a later duplicate or nested path
                    // is skipped.
                    for (i in 0 until 17) {
                        val s3 = paths[i]
                        if (g.addScanDir(s3)) {
                            Logger2.info("Add Dir: $s3")
                            (a1Job.items as LinkedList<Any>).add(FolderScanJob(s3, a1))
                        }
                    }
                    val a3 = AppGlobals.appContext as Context
                    // Each external files directory is reduced to the storage volume it sits on,
                    // and that root becomes a scan candidate.
                    val externalFilesDirs = a3.getExternalFilesDirs(null)
                    for (file in externalFilesDirs) {
                        if (file != null && !TextUtils.isEmpty(file.path)) {
                            val path = file.path
                            // For "/storage/ext/Android/data/app/files" the split gives
                            // ["/storage/ext", "/app/files"].
                            val list1 = Regex("/Android/data").split(path)
                            val list2: List<String> = if (!list1.isEmpty()) {
                                var found: List<String> = emptyList()
                                // Walking backwards drops trailing empty pieces. After previous(),
                                // nextIndex() is the index of the last non-empty piece, so
                                // take(index + 1) keeps everything up to it.
                                val iterator = list1.listIterator(list1.size)
                                while (iterator.hasPrevious()) {
                                    if ((iterator.previous() as String).length != 0) {
                                        found = list1.take(iterator.nextIndex() + 1)
                                        break
                                    }
                                }
                                found
                            } else {
                                emptyList()
                            }
                            // Element 0 is the text before the first "/Android/data", which in the
                            // example above is the volume root "/storage/ext".
                            val s3 = list2.toTypedArray()[0]
                            if (g.addScanDir(s3)) {
                                Logger2.debug("Add ExternalFilesDir: " + s3)
                                (a1Job.items as LinkedList<Any>).add(FolderScanJob(s3, a1))
                            }
                        }
                    }
                    return a1Job
                }
                return a
            }
            1 -> {
                // Collects a PackageInfo for every name returned by PackageUtils.getPackageNames,
                // keeping only those whose applicationInfo has a sourceDir. A null app context
                // returns an empty list.
                val list = ArrayList<PackageInfo>()
                val a1 = AppGlobals.appContext
                if (a1 != null) {
                    val packageManager: PackageManager? = a1.packageManager
                    for (s1 in PackageUtils.getPackageNames(a1, false)) {
                        if (s1 != null) {
                            try {
                                // The lookup flag depends on the SDK level, with 28 as the
                                // boundary. A name that fails lookup, for example a package
                                // uninstalled meanwhile, is logged and skipped rather than ending
                                // the loop.
                                val packageInfo: PackageInfo? = if (packageManager != null) {
                                    packageManager.getPackageInfo(
                                        s1,
                                        if (android.os.Build.VERSION.SDK_INT >= 28) 134217728 else 64
                                    )
                                } else {
                                    null
                                }
                                if (packageInfo?.applicationInfo != null) {
                                    val applicationInfo: ApplicationInfo = packageInfo.applicationInfo!!
                                    if (applicationInfo.sourceDir != null) {
                                        list.add(packageInfo)
                                    }
                                }
                            } catch (e: Exception) {
                                Logger2.warn("Ignore uninstalled package: " + s1 + ", Exception: " + e)
                            }
                        }
                    }
                }
                return list
            }
            2 -> {
                // Records the confirmed order in both the tagged debug log and the billing
                // manager's own log before notifying listeners.
                val s1 = "confirm (" + (b1 as BillingSetLicenseSuccessEvent).orderId + ") completed."
                Logger2.debugWithTag("TMMSBillingManager", s1)
                BillingManager.logger.appendLog(s1)
                // Posting a CredentialQueryEvent lets subscribers on the shared bus react to the
                // completed confirmation.
                EventBus.post(EventBusHolder.instance(), CredentialQueryEvent())
                return Unit
            }
            3 -> {
                // Queries billing for the product type in value. When the client is not ready, the
                // callback gets notReady at once. When executeAsync returns null, the callback
                // gets failureResult. In both cases the event is logged first and the callback's
                // second argument is null.
                val b2 = BillingManager.billingClient!!
                val s1 = b1 as String
                val u = BillingQueryCallback(s1)
                if (!b2.isReady()) {
                    val l = BillingResponses.notReady
                    b2.logEvent(BillingLogHelper.build(2, 11, l))
                    u.onResult(l, null)
                } else if (b2.executeAsync(DbQueryCallable(b2, u, 3), 30000L, DispatchTask(27, b2, u, false), b2.handler()) == null) {
                    val d = b2.failureResult()
                    b2.logEvent(BillingLogHelper.build(25, 11, d))
                    u.onResult(d, null)
                }
                return Unit
            }
            4 -> {
                val a1 = AppGlobals.appContext
                if (a1 != null) {
                    val contentResolver: ContentResolver? = a1.contentResolver
                    if (contentResolver != null) {
                        // Stops change notifications for the observer passed as value. A null
                        // context or resolver skips this silently.
                        contentResolver.unregisterContentObserver(b1 as CursorChangeObserver)
                    }
                }
                return Unit
            }
            5 -> {
                val activity = b1 as OOTPromotionActivity
                val b2: NetworkJobManager = activity.networkJobManager!!
                Logger2.infoWithTag("OOTPromotionActivity", "is login with fake account: " + b2.isLoginWithFakeAccount())
                // Once remote config has been fetched, trial SKUs are queried directly. Otherwise
                // a fetch is started, with an OotActionRouter of kind 6 given as the continuation
                // for the activity.
                if (RemoteConfigManager2.fetchSucceeded) {
                    OOTPromotionActivity.queryTrialSkus(activity)
                } else {
                    RemoteConfigManager2.fetchConfig(-1L, OotActionRouter(activity, 6))
                }
                return Unit
            }
            8 -> {
                // "window" is the standard window service name, and it is looked up on the
                // application context rather than on the caller's context.
                val systemService = (b1 as Context).applicationContext.getSystemService("window")
                return systemService as WindowManager
            }
            9 -> {
                val baseContext = ((b1 as SharedPrefsHolder).activity as ScanTestActivity).baseContext
                return ContextHolder(baseContext)
            }
            10 -> {
                val footer = b1 as MainUIDemoFooter
                val items: Array<FeatureDemoItem>
                // The third argument orders the items. With Chrome installed there are five items,
                // numbered 1, 2, 4, 3, 5. Without it, item 2 is left out, leaving 1, 4, 3, 5.
                if (footer.chromeInstalled) {
                    val a = FeatureDemoItem(footer.resources.getString(2131887116), 2131231685, 1)
                    val a1 = FeatureDemoItem(footer.resources.getString(2131886721), 2131231743, 2)
                    val a3 = FeatureDemoItem(footer.resources.getString(2131887087), 2131231591, 4)
                    val a4 = FeatureDemoItem(footer.resources.getString(2131888761), 2131231745, 3)
                    items = arrayOf(a, a1, a3, a4, FeatureDemoItem(footer.resources.getString(2131886990), 2131231670, 5))
                } else {
                    val a = FeatureDemoItem(footer.resources.getString(2131887116), 2131231685, 1)
                    val a1 = FeatureDemoItem(footer.resources.getString(2131887087), 2131231591, 4)
                    val a3 = FeatureDemoItem(footer.resources.getString(2131888761), 2131231745, 3)
                    items = arrayOf(a, a1, a3, FeatureDemoItem(footer.resources.getString(2131886990), 2131231670, 5))
                }
                return items
            }
            11 -> {
                val a1 = AppGlobals.appContext
                // Kinds 11 and 12 differ only in the view type supplying the package and class
                // names passed as extras.
                val intent = Intent(a1, BiometricHoldingActivity::class.java)
                intent.addFlags(268435456)
                val view = b1 as AppLockScreenView
                intent.putExtra("package_name", view.pkgName)
                intent.putExtra("class_name", view.className)
                val a2 = AppGlobals.appContext
                // The activity starts only if the app context is available at this point. The
                // branch then returns Unit, and returns null otherwise.
                if (a2 != null) {
                    a2.startActivity(intent)
                    o = Unit
                }
                return o
            }
            12 -> {
                val a1 = AppGlobals.appContext
                val intent = Intent(a1, BiometricHoldingActivity::class.java)
                intent.addFlags(268435456)
                val oidc = b1 as ApplockScreenViewOIDC
                intent.putExtra("package_name", oidc.pkgName)
                intent.putExtra("class_name", oidc.className)
                val a2 = AppGlobals.appContext
                if (a2 != null) {
                    a2.startActivity(intent)
                    o = Unit
                }
                return o
            }
            // Returns value unchanged as a list; no work is done here.
            13 -> return b1 as List<*>
            14 -> {
                // Only a peer-verification failure is turned into an empty list; any other
                // exception from the wrapped function reaches the caller.
                return try {
                    (b1 as Function0<*>).invoke() as List<*>
                } catch (e: SSLPeerUnverifiedException) {
                    emptyList<Any?>()
                }
            }
            // Returns value cast to the settings fragment type, with no other work.
            15 -> return b1 as ScanSettingsFragment2
            else -> {
                // Every kind without a branch above lands here. On SDK 23 and above, a named database
                // with useNoBackup gets an absolute path inside noBackupFilesDir. Otherwise the
                // name is passed through unchanged.
                val i = android.os.Build.VERSION.SDK_INT
                val g = b1 as SupportOpenHelper
                val helper: SQLiteOpenHelper
                // On SDK 23 or higher, a named database with useNoBackup set is placed in the
                // no-backup directory. For example, name "cache.db" becomes
                // "<noBackupFilesDir>/cache.db". A null name or useNoBackup false keeps the name
                // as given.
                if (i >= 23 && g.databaseName != null && g.useNoBackup) {
                    val a1 = g.context
                    val noBackupFilesDir = a1.noBackupFilesDir
                    val b2 = g.databaseName
                    val absolutePath = File(noBackupFilesDir, b2).absolutePath
                    val c = g.callback
                    helper = DatabaseOpenHelper(a1, absolutePath, SupportCallbackHolder(), c)
                } else {
                    val a1 = g.context
                    val c = g.callback
                    helper = DatabaseOpenHelper(a1, g.databaseName, SupportCallbackHolder(), c)
                }
                // The write-ahead logging choice stored in g is copied onto the new helper before
                // it is returned.
                helper.setWriteAheadLoggingEnabled(g.writeAheadLoggingEnabled)
                return helper
            }
        }
    }
}
