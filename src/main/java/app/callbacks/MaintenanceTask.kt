/*
 * Runs one maintenance job chosen by an integer kind: 0 to 16 match the companion constants, and
 * any other value runs scan-manager initialization. The jobs include cancelling a running scan
 * under ScanAgent's write lock, stopping app-lock monitoring, gating the purchased notification on
 * license state, and rebuilding the app category cache while turning off VPN flags. Others load
 * and sync notification records and apply saved remote-config debug values. The jobs share global
 * state such as ScanAgent.initLatch, CategoryCache and NotificationDispatcher.notificationMap.
 * Kind 2 is the only one that chains another task, kind 3, on a fresh executor.
 */
package app.callbacks


import app.util.AppUtils
import android.content.Intent
import android.text.TextUtils
import app.background.RemoteConfigDefaults
import app.billing2.BillingAppHelper
import app.callbacks2.CategoryCache
import app.callbacks2.CategoryType
import app.callbacks2.VpnUtil
import app.coroutine.EventBusHolder
import app.debugtools.DebugOverlayState
import app.debugtools.RemoteConfigInfo
import app.feature.FeatureGate
import app.symenix.MmsLastIdStore
import app.license.LicenseUtils
import app.lifecycle.ActivityLifecycleTracker
import app.lock2.AppLockManager
import app.log.AppGlobals
import app.log.Logger2
import app.notification.FeatureFlags
import app.notification.NotificationDispatcher
import app.events.NotificationUpdateEvent
import app.prefetch.PrefetchTask
import app.prefs.PrefsHolder
import app.preinstall.PreInstallPopup
import com.google.firebase.remoteconfig.FirebaseRemoteConfig as RemoteConfigClient
import app.scan4.MarsEngineManager
import app.scan7.ScanDataStore
import app.scan7.ScanManager
import app.noticenter.NotificationEntry
import app.inappupdate.InAppUpdateHelper
import category.CategorySelection
import com.google.gson.Gson
import com.pelsavio.tmmssuite.tracker.ABTest
import com.pelsavio.tmmssuite.tracker.TrackerUtils
import com.pelsavio.tmmssuite.scan.internal.update.UpdatePatternService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import report2.ReportDataManager
import tls.platform.AppScope
import java.util.concurrent.Executors

class MaintenanceTask : Runnable {
    /**
     * Picks the branch of run; fixed at construction, so each instance always runs the same job.
     */
    @JvmField
    val type: Int

    override fun run() {
        when(type) {
            PRIMARY_TYPE -> {
                // The write lock is held while the queue is paused, engine jobs are cancelled and
                // the latch is drained, and the finally block releases it even if a step throws.
                ScanAgent.rwLock.writeLock().lock()
                try {
                    Logger2.info("ScanAgent", "Scan cancellation begin...")
                    val queue = TaskScheduler.lazyHolder.value
                    queue.paused.set(true)
                    // A failure in cancelScanJobs is only printed, so the latch below is still
                    // drained.
                    synchronized(MarsEngineManager) {
                        try {
                            MarsEngineManager.engine?.cancelScanJobs()
                        }
                        catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    // release every thread still waiting on the scan latch
                    val latch = ScanAgent.initLatch
                    // The count is read once before looping: a latch at 3 gets three countDown
                    // calls and reaches zero, while a null latch gives zero iterations.
                    for (i in 0 until (latch?.count?.toInt() ?: 0)) {
                        ScanAgent.initLatch?.countDown()
                    }
                }
                finally {
                    ScanAgent.rwLock.writeLock().unlock()
                }
                com.bumptech.glide.c_2.k()
                Logger2.info("ScanAgent", "Scan cancellation complete...")
            }
            SECONDARY_TYPE -> {
                val applock_monitor = AppLockManager
                applock_monitor.enableMonitoring(false)
            }
            TERTIARY_TYPE -> {
                val context = AppGlobals.appContext
                // An expired license skips the purchased notification; otherwise kind 3 runs on a
                // new single-thread executor instead of the calling thread.
                if (LicenseUtils.isLicenseExpired(context)) {
                    Logger2.info("TMMSBillingManager", "try to show purchased notification after expired, skip")
                }
                else {
                    val executor = Executors.newSingleThreadExecutor()
                    executor.submit(MaintenanceTask(3))
                }
            }
            QUATERNARY_TYPE -> {
                val context = AppGlobals.appContext
                // Report data is reloaded before the purchased notification is set.
                ReportDataManager.reload()
                ABTest.setPurchasedNotification(context)
            }
            CONST_5 -> {
                BillingAppHelper.getInstance().startLoading()
            }
            CONST_6 -> {
                val mars_engine = MarsEngineManager.engine
                try {
                    // A null engine skips the call, and an exception from cancelUpdate is printed
                    // and not rethrown.
                    mars_engine?.cancelUpdate()
                }
                catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            CONST_7 -> {
                try {
                    // Exceptions from the MMS id sync are printed and not rethrown.
                    MmsLastIdStore.syncLastMmsId()
                }
                catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            CONST_8 -> {
                PreInstallPopup.dismissPopup()
            }
            CONST_9 -> {
                val context = AppGlobals.appContext
                // Nothing is rebuilt until the EULA is accepted.
                if (!PrefsHolder.isEulaAccepted()) {
                    Logger2.debug("VpnUtil", "Eula is not accepted.")
                }
                else {
                    // getAndSet acts as a re-entry guard: only the caller that sees false
                    // proceeds, and the flag is cleared again once the rebuild finishes.
                    if (VpnUtil.loaded.getAndSet(true)) {
                        Logger2.debug("VpnUtil", "AppCategory is already initializing.")
                    }
                    else {
                        val now = System.currentTimeMillis()
                        // On expiry the old map is kept as fallbackCache, an empty map replaces it
                        // and the prefs are cleared, which removes REFRESH_TIME so the init branch
                        // below writes a fresh one.
                        if (VpnUtil.isCategoryCacheExpired()) {
                            Logger2.debug("VpnUtil", "CachedAppCategory expired ...")
                            CategoryCache.fallbackCache = CategoryCache.memoryCache
                            CategoryCache.memoryCache = HashMap<Any?, Any?>()
                            CategoryCache.prefs.clearAll()
                        }

                        // The package walk runs only when the in-memory cache is empty; a filled
                        // cache goes straight to the billing reload.
                        if (CategoryCache.memoryCache.isEmpty()) {
                            val prefs = CategoryCache.prefs
                            // A missing REFRESH_TIME marks a first or just-cleared initialization
                            // and is stamped with now; either branch then does the same package
                            // walk.
                            if (CategoryCache.memoryCache.isEmpty() && !prefs.contains("REFRESH_TIME")) {
                                Logger2.debug("VpnUtil", "init AppCategory ...")
                                prefs.putLong("REFRESH_TIME", now)
                                prefs.apply()
                            }
                            else {
                                Logger2.debug("VpnUtil", "load AppCategory ...")
                            }

                            // Each installed package with at least one launch activity and a
                            // shared or normal selection is checked; if its category is allowed
                            // for the selected mode and VPN is on, vpn_<package> is set to false.
                            val packages = app.log.PackageUtils.getInstalledPackages(context, true)
                            val selection = VpnUtil.getSupportedAppsMap(context)
                            for (i in packages as ArrayList<String>) {
                                if (com.pelsavio.tmmssuite.util.ActivityHelper.queryLaunchActivities(context, i).size == 0) {
                                    continue
                                }

                                val category = VpnUtil.getCategory(context, i)
                                if (!selection.isShared(i) && !selection.isNormal(i)) {
                                    continue
                                }

                                if (VpnUtil.isAllowedForMode(category, selection.get(i) as CategoryType)) {
                                    if (CategorySelection.isVpnEnabled(i)) {
                                        Logger2.debug("VpnUtil", "reset vpn status: $i")
                                        CategorySelection.settings.putBoolean("vpn_$i", false)
                                    }
                                }
                            }

                            // The fallback copy is emptied only after the walk completes.
                            CategoryCache.fallbackCache.clear()
                        }

                        VpnUtil.loaded.set(false)
                        // Billing loading is restarted from state 0, and the elapsed time is
                        // logged in milliseconds.
                        BillingAppHelper.getInstance().loadState = 0
                        BillingAppHelper.getInstance().startLoading()
                        Logger2.debug("VpnUtil", "initAppCategory, cost: " + (System.currentTimeMillis() - now))
                    }
                }
            }
            CONST_10 -> {
                val applock_monitor = ActivityLifecycleTracker.instance
                // The debug overlay is hidden and marked uninitialized only while the app is not
                // in the foreground.
                if (!applock_monitor.foreground) {
                    val view = DebugOverlayState.floatingView
                    view?.hide()
                    DebugOverlayState.initialized = false
                }
            }
            CONST_11 -> {
                // the transport receiver's upload-done callback (AlarmManagerSchedulerBroadcastReceiver): nothing to do
            }
            CONST_12 -> {
                // The flag defaults to true when absent, so a fresh install counts as never
                // updated; feature 1 must also be allowed.
                val neverUpdated = ScanDataStore.dataStore.getBoolean("is_update_never_executed", true)
                if (neverUpdated && FeatureGate.isAllowed(1, AppGlobals.appContext)) {
                    try {
                        Logger2.verbose("TMMS_MainEntry", "try perform init pattern update.")
                        val pm = AppGlobals.appContext
                        // A null context skips the service start, but the prefetch below is still
                        // launched.
                        if (pm != null) {
                            pm.startService(Intent(pm, UpdatePatternService::class.java).putExtra("update_reason", 1).putExtra("first_trigger", true))
                        }
                        Logger2.logLine("special update: social, bitmap, ...")
                        val scope = AppScope.get()
                        scope.launch(Dispatchers.IO, block = PrefetchTask(2))
                    }
                    catch (e: IllegalStateException) {
                        Logger2.logLine("Not allowed to start service UpdatePatternService")
                        e.printStackTrace()
                    }
                }
            }
            CONST_13 -> {
                // Kinds 12 and 13 both run the same daily update check.
                InAppUpdateHelper.checkDailyUpdate()
            }
            CONST_14 -> {
                InAppUpdateHelper.checkDailyUpdate()
            }
            CONST_15 -> {
                try {
                    for (item in TrackerUtils.notificationDatabase.notificationDao().getAll() as ArrayList<NotificationEntry>) {
                        // Despite its name, cutoff holds the record's age: a record from 100 days
                        // ago has an age of 8,640,000,000 ms, which is not below the limit, so it
                        // is skipped.
                        val cutoff = System.currentTimeMillis() - item.createdAt
                        // only records from the last 90 days are kept
                        if (cutoff < 7776000000L) {
                            NotificationDispatcher.notificationMap.put(item.id, item)
                        }
                    }
                }
                catch (e: Exception) {
                    e.printStackTrace()
                }
                // Set after the catch, so initialization is marked done even when loading the
                // records failed.
                NotificationDispatcher.initDone = true
            }
            QUINARY_TYPE -> {
                FeatureFlags.initFeatureFlags()
                for (entry in NotificationDispatcher.notificationMap.entries) {
                    val fa = FeatureFlags.FEATURE_FLAGS[entry.key]
                    // A key missing from the flags counts as false; the database is written only
                    // for entries whose enabled state actually changes.
                    val bool_fa = fa ?: false
                    if (entry.value.enabled != bool_fa) {
                        entry.value.enabled = bool_fa
                        TrackerUtils.notificationDatabase.notificationDao().updateEnabled(entry.key, entry.value.type, entry.value.enabled)
                    }
                }

                // The notification views refresh on the main thread after the enabled states change.
                EventBusHolder.get().post(Dispatchers.Main, NotificationUpdateEvent())
            }
            CONST_17 -> {
                if (!RemoteConfigDefaults.dataLoaded) {
                    try {
                        // The flag is set before parsing, so a parse failure is not retried on
                        // later runs.
                        RemoteConfigDefaults.dataLoaded = true
                        val GLOBAL_DEBUG_KEY = RemoteConfigDefaults.store.getString("current_data", null)
                        // A missing or empty saved string leaves the defaults untouched.
                        if (GLOBAL_DEBUG_KEY != null && GLOBAL_DEBUG_KEY.length != 0) {
                            val jsonCursor = Gson().fromJson(GLOBAL_DEBUG_KEY, Array<RemoteConfigInfo>::class.java)
                            for (defaultInfo in RemoteConfigDefaults.defaults) {
                                // Saved entries overlay defaults by configKey; if the saved array
                                // repeats a key, the last match wins.
                                for (savedInfo in jsonCursor) {
                                    if (savedInfo.configKey == defaultInfo.configKey) {
                                        defaultInfo.isEdited = savedInfo.isEdited
                                        defaultInfo.value = savedInfo.value
                                    }
                                }
                            }
                        }
                    }
                    catch (throwable: Throwable) {
                        throwable.printStackTrace()
                    }
                }

                val service = PrefsHolder.prefs
                val SAME_FANCY_TUTORIAL = service.getString("current_record_version", "")
                // Any stored current_record_version other than 17.1.0, including none, triggers a
                // fetch that ignores the minimum fetch interval.
                if (!TextUtils.equals(SAME_FANCY_TUTORIAL, "17.1.0")) {
                    try {
                        val client = RemoteConfigClient.getInstance()
                        client.fetch(0L)
                        Logger2.debugLine("reset firebase cache")
                    }
                    catch (e: IllegalStateException) {
                        // A getInstance failure is only logged, so the fetch is skipped for this
                        // run.
                        Logger2.logLine("FirebaseRemoteConfig.getInstance exception")
                    }
                }
            }
            else -> {
                // Initialization happens only when the manager is not ready, and the policy is
                // refreshed first.
                if (!ScanManager.isReady()) {
                    val manager = ScanManager.policy
                    manager.refresh()
                    ScanManager.initialize()
                }
            }
        }
    }

    constructor(type: Int) {
        this.type = type
    }

    /**
     * The constants are private, so callers pass raw kinds such as MaintenanceTask(0) and
     * MaintenanceTask(3).
     */
    companion object {
        private const val PRIMARY_TYPE: Int = 0
        private const val SECONDARY_TYPE: Int = 1
        private const val TERTIARY_TYPE: Int = 2
        private const val QUATERNARY_TYPE: Int = 3
        private const val CONST_5: Int = 4
        private const val CONST_6: Int = 5
        private const val CONST_7: Int = 6
        private const val CONST_8: Int = 7
        private const val CONST_9: Int = 8
        private const val CONST_10: Int = 9
        private const val CONST_11: Int = 10
        private const val CONST_12: Int = 11
        private const val CONST_13: Int = 12
        private const val CONST_14: Int = 13
        private const val CONST_15: Int = 14
        private const val QUINARY_TYPE: Int = 15
        private const val CONST_17: Int = 16
    }
}
