/*
 * Keeps in-memory lists of purchased, guarded, locked and owned apps, and answers lookups against
 * the process-wide scanned-app lists held in the companion object. A shared instance comes from
 * getInstance, and building one registers a PackageMonitor and subscribes handlers for package
 * added and removed events. startLoading sets loadState to 1 and hands the loading work to a
 * BillingAppLoader thread. updateRequest replaces pending ScanEvents that share a label, saving
 * kept events through syncPackage and deleting displaced ones through deletePackageData, with both
 * database calls launched on the IO dispatcher. Copy-on-write lists plus separate lock objects
 * guard the shared collections.
 */
package app.billing2

import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import app.coroutine.EventBusHolder
import app.scan.apps.DatabaseHolder
import app.log.AppGlobals
import app.log.Logger2
import app.log.PackageUtils
import app.overlay.OverlayDetector
import app.scan.apps.DeleteUnknownTask
import app.scan.apps.UnknownAppUpsert
import app.util3.TypefaceCompatUtil
import app.scan5.ScanEvent
import app.sort.AppSortComparator
import app.prefs.PrefsHolder
import com.pelsavio.tmmssuite.util.ActivityHelper
import org.greenrobot.eventbus.EventBus
import com.pelsavio.appmanager.util.PackageAddedEvent
import com.pelsavio.appmanager.util.PackageMonitor
import com.pelsavio.appmanager.util.PackageRemovedEvent
import security.scan.ScanItem2
import security.scan.VirusScanResult
import tls.platform.AppScope
import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class BillingAppHelper {
    /**
     * Created on the first sortApps call with AppSortComparator(1) and reused by every later sort.
     */
    @JvmField
    var comparator: AppSortComparator? = null

    // 0 = not loaded, 1 = loading, 2 = loaded
    @JvmField
    var loadState = 0

    /**
     * Together with lockedApps and purchasedApps, this list feeds allPackageNames. ownedApps is
     * not part of that union.
     */
    @JvmField
    val guardedApps = CopyOnWriteArrayList<AppItem>()

    @JvmField
    val lockedApps = CopyOnWriteArrayList<AppItem>()

    @JvmField
    val purchasedApps = CopyOnWriteArrayList<AppItem>()

    @JvmField
    val ownedApps = CopyOnWriteArrayList<AppItem>()

    /**
     * Guards reads of ownedApps in getOwnedApps.
     */
    @JvmField
    val ownedLock = Any()

    @JvmField
    val listLock = Any()

    /**
     * Guards iteration over the companion apps list in findAppByPackage and getInstalledPayApps.
     */
    @JvmField
    val appsLock = Any()

    /**
     * Guards iteration over the companion appInfos list in appInfoPackages.
     */
    @JvmField
    val infoLock = Any()

    /**
     * Queue of ScanEvents matched by label. updateRequest reads and changes it under queueLock.
     */
    @JvmField
    val pendingRequests = CopyOnWriteArrayList<ScanEvent>()

    @JvmField
    val queueLock = Any()

    @JvmField
    val ready = AtomicBoolean(false)

    /**
     * When set, getInstalledPayApps returns an empty list without looking at apps.
     */
    @JvmField
    val disabled = AtomicBoolean(false)

    /**
     * Filled lazily in isGuardTarget from PackageUtils.getHomePackage, and that package is never
     * treated as a guard target.
     */
    @JvmField
    var ownPackage: String? = null

    /**
     * Builds a new set on each read from purchasedApps, guardedApps and lockedApps, so a package
     * found in several lists appears once. For example, the same name in purchased and locked
     * gives one entry.
     */
    val allPackageNames: MutableSet<String>
        get() {
            val packageNames: MutableSet<String> =
                Collections.synchronizedSet(HashSet())
            var i = 0
            while (i < purchasedApps.size) {
                packageNames.add(purchasedApps[i].packageName)
                i++
            }
            i = 0
            while (i < guardedApps.size) {
                packageNames.add(guardedApps[i].packageName)
                i++
            }
            i = 0
            while (i < lockedApps.size) {
                packageNames.add(lockedApps[i].packageName)
                i++
            }
            return packageNames
        }

    /**
     * A LinkedHashSet drops duplicate items, as judged by AppItem equality, and keeps the
     * first-seen order. Each call returns a fresh copy that callers may change.
     */
    fun getOwnedApps(): ArrayList<AppItem> = synchronized(ownedLock) { ArrayList(LinkedHashSet(ownedApps)) }

    fun getGuardedApps(): ArrayList<AppItem> = ArrayList(LinkedHashSet(guardedApps))

    fun getLockedApps(): ArrayList<AppItem> = ArrayList(LinkedHashSet(lockedApps))

    fun getPurchasedApps(): ArrayList<AppItem> = ArrayList(LinkedHashSet(purchasedApps))

    /**
     * Collects the package names from the shared appInfos list, not from this instance's own
     * lists.
     */
    val appInfoPackages: HashSet<String>
        get() {
            val packages = HashSet<String>()
            synchronized(infoLock) {
                for (item in appInfos) {
                    packages.add(item.packageName)
                }
            }
            return packages
        }

    init {
        val context: Context? = AppGlobals.appContext
        try {
            // The call to context!! sits inside the try, so a missing app context is logged like
            // any other registration error and construction still goes on to subscribe.
            val packageMonitor: PackageMonitor = PackageMonitor()
            packageMonitor.register(context!!)
        } catch (e: Exception) {
            Logger2.logError("register PackageMonitor error " + e.message)
        }

        // The second argument, 0 here and 1 below, tells the two BillingEventHandler instances
        // apart: one handles added packages and the other removed packages.
        EventBusHolder.get().subscribe(
            eventClass = PackageAddedEvent::class.java,
            handler = BillingEventHandler(this, 0)
        )

        EventBusHolder.get().subscribe(
            eventClass = PackageRemovedEvent::class.java,
            handler = BillingEventHandler(this, 1)
        )
    }

    /**
     * Linear scan of the shared apps list that returns the first item whose packageName matches. A
     * null or empty name returns null without taking the lock.
     */
    fun findAppByPackage(packageName: String?): ScanItem2? {
        if (TextUtils.isEmpty(packageName)) {
            return null
        }
        synchronized(appsLock) {
            for (item in apps) {
                if (packageName == item.packageName) {
                    return item
                }
            }
            return null
        }
    }

    /**
     * Returns the scanned apps whose package name is in the singleton's allPackageNames. The
     * result comes from a HashSet, so its order is not defined.
     */
    fun getInstalledPayApps(): ArrayList<ScanItem2>
        {
            val shortcuts: MutableSet<ScanItem2> =
                HashSet()
            if (disabled.get()) {
                return ArrayList<ScanItem2>(shortcuts)
            }
            synchronized(appsLock) {
                val payAppPages: MutableSet<String> = getInstance().allPackageNames
                for (item in apps) {
                    if (payAppPages.contains(item.packageName)) {
                        shortcuts.add(item)
                    }
                }
            }
            return ArrayList<ScanItem2>(shortcuts)
        }

    fun getInstalledPayCount(): Int = getInstalledPayApps().size

    /**
     * True only for a non-null app with a package name that is not the home package and has at
     * least one launch activity. Null context or info gives false.
     */
    fun isGuardTarget(context: Context?, applicationInfo: ApplicationInfo?): Boolean {
        if (applicationInfo == null || TextUtils.isEmpty(applicationInfo.packageName) || context == null) {
            return false
        }
        if (TextUtils.isEmpty(ownPackage)) {
            ownPackage = PackageUtils.getHomePackage(context)
        }
        if (!TextUtils.isEmpty(ownPackage)
            && applicationInfo.packageName == ownPackage
        ) {
            return false
        }
        val infos = ActivityHelper.queryLaunchActivities(context, applicationInfo.packageName)
        return infos.size != 0
    }

    fun startLoading() {
        val context: Context? = AppGlobals.appContext
        // Loading waits for EULA acceptance. Nothing is started or posted until then.
        if (context == null || !PrefsHolder.isEulaAccepted()) {
            Logger2.logWarning("BillingAppHelper", "Eula is not accepted.")
            return
        }
        if (loadState == 1) {
            Logger2.logInfo("pay guard app is loading, waiting")
            return
        }
        // Callers that arrive after loading has finished still get an AppLoadedEvent, so they need
        // not check loadState first.
        if (loadState == 2) {
            Logger2.logInfo("pay guard app is loaded, return")
            EventBus.getDefault().post(AppLoadedEvent())
            return
        }

        Logger2.logInfo("Loading billing FinanceShop data")
        val mContext: Context? = AppGlobals.appContext
        if (mContext == null) {
            return
        }

        loadState = 1
        Thread(BillingAppLoader(this, mContext, 0)).start()
    }

    @Synchronized
    fun syncPackage(event: ScanEvent) {
        val context: Context? = AppGlobals.appContext
        if (context != null) {
            val databaseHolder: DatabaseHolder = TypefaceCompatUtil.getSharedInstance(context).payload as DatabaseHolder
            val packageName = event.label
            val label = event.iconRes
            val paySafetyList = event.position
            AppScope.get().launch(Dispatchers.IO) {
                UnknownAppUpsert(databaseHolder, packageName, label, paySafetyList).upsert()
            }
        }
    }

    @Synchronized
    fun deletePackageData(event: ScanEvent) {
        val context: Context? = AppGlobals.appContext
        if (context != null) {
            val databaseHolder: DatabaseHolder = TypefaceCompatUtil.getSharedInstance(context).payload as DatabaseHolder
            val packageName = event.label
            AppScope.get().launch(Dispatchers.IO) {
                DeleteUnknownTask(databaseHolder, packageName, null).invokeSuspend(Unit)
            }
        }
    }

    @Synchronized
    fun sortApps(apps: CopyOnWriteArrayList<AppItem>) {
        if (this.comparator == null) {
            this.comparator = AppSortComparator(1)
        }
        // List.sort is only available from API 24. Older devices copy the list, sort the copy, and
        // refill the original.
        if (Build.VERSION.SDK_INT >= 24) {
            apps.sort(this.comparator)
        } else {
            val sortlist: MutableList<AppItem> = ArrayList<AppItem>(apps)
            Collections.sort(sortlist, this.comparator)
            apps.clear()
            apps.addAll(sortlist)
        }
    }

    @Synchronized
    fun updateRequest(event: ScanEvent) {
        if (TextUtils.isEmpty(event.label)) {
            return
        }
        var flag = false
        synchronized(queueLock) {
            flag = true
            if (event.iconRes != 1) {
                event.position = 1
                flag = false
                // remove old event by package name
                var i = 0
                while (i < pendingRequests.size) {
                    val se = pendingRequests.get(i)
                    if (se.label == event.label) {
                        if (event.iconRes != 1) {
                            pendingRequests.remove(se)
                            deletePackageData(se)
                            flag = true
                        }
                    }
                    i++
                }
                pendingRequests.add(event)
                syncPackage(event)
            } else if (event.iconRes == 1) {
                // remove old event by package name
                var i = 0
                while (i < pendingRequests.size) {
                    val se = pendingRequests.get(i)
                    // An event with iconRes 1 is dropped, with no refresh, when an event with the
                    // same label and position 1 is already queued. Otherwise it is queued and
                    // saved, and flag stays true so the overlay list is refreshed.
                    if (se.label == event.label) {
                        if (se.position == 1) {
                            return
                        }
                        if (event.iconRes != 1) {
                            pendingRequests.remove(se)
                            deletePackageData(se)
                        }
                    }
                    i++
                }
                pendingRequests.add(event)
                syncPackage(event)
            } else {
                flag = false
            }
        }
        if (flag) {
            OverlayDetector.refreshUnknownList()
        }
    }

    companion object {
        @JvmField
        val apps = CopyOnWriteArrayList<ScanItem2>()

        @JvmField
        val appInfos = CopyOnWriteArrayList<ScanItem2>()

        @JvmField
        var singleton: BillingAppHelper? = null

        @JvmField
        var defaultInputMethod: String? = null

        @JvmField
        var homePackage: String? = null

        @JvmStatic
        fun getInstance(): BillingAppHelper
            {
                if (singleton == null) {
                    synchronized(BillingAppHelper::class.java) {
                        if (singleton == null) {
                            singleton =
                                BillingAppHelper()
                        }
                    }
                }
                return singleton!!
            }

        // True for the current input method, the home app, or a result carrying any of the two low risk bits.
        @JvmStatic
        fun isProtected(item: VirusScanResult): Boolean {
            val context: Context? = AppGlobals.appContext
            // The secure setting holds a component name such as "com.example.ime/.Service", and
            // the part before the slash, "com.example.ime", is cached. Both cached values are
            // looked up once per process.
            if (defaultInputMethod == null && context != null) {
                val id: String? = Settings.Secure.getString(
                    context.getContentResolver(),
                    Settings.Secure.DEFAULT_INPUT_METHOD
                )
                defaultInputMethod =
                    if (!TextUtils.isEmpty(id)) id!!.substring(
                        0,
                        id.indexOf("/")
                    ) else null
            }
            if (homePackage == null) {
                homePackage = PackageUtils.getHomePackage(context!!)
            }
            // The low-bit test works like this: riskLevel 5 gives 5 and 3 = 1, so the app is
            // protected. riskLevel 4 gives 0, so that clause does not match.
            return (!TextUtils.isEmpty(defaultInputMethod) && defaultInputMethod == item.packageName)
                || (!TextUtils.isEmpty(homePackage) && homePackage == item.packageName)
                || (item.marsResult.riskLevel and 3) != 0
        }
    }
}
