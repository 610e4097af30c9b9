/*
 * Holds the counters and flags of one scan and reports its progress. updateProgress turns
 * completed and total into a percentage and publishes only increases to the analytics tracker, the
 * event bus and a main-thread coroutine. It also counts down the shared latch on completion and
 * cancels after repeated network errors. The companion holds the shared instance, latch and
 * read-write lock that AgentStartAction and MaintenanceTask also use.
 */
package app.callbacks

import app.cache.BoundedCache
import app.coroutine.AnalyticsTrackerFallback
import app.coroutine.EventBus
import app.coroutine.EventBusHolder
import app.sss.SssHelper
import app.log.Logger2
import app.pkg2.ScanProgressEvent
import app.pkg2.ScanStatusChangeEvent
import app.scan7.ScanDataStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tls.platform.AppScope
import java.util.concurrent.CountDownLatch
import java.util.concurrent.locks.ReentrantReadWriteLock

class ScanAgent {
    /**
     * completed and total are the inputs to updateProgress; the latch is counted down when they
     * become equal.
     */
    var completed: Int = 0
    var total: Int = 0
    var started: Boolean = false
    var active: Boolean = false
    var networkErrors: Int = 0
    var startTime: Long = 0
    var costTime: Long = 0
    var currentPackage: String? = null
    var currentApp: String? = null
    var stopped: Boolean = false
    var cancelled: Boolean = false
    var progress: Int = 0

    /** What a scan covers: storage too when SD card scan is on (DispatchFunction kind 0), else only apps. */
    val scanExternal: Boolean get() = app.scan7.ScanSettings.isSdCardScan()
    val scanAppsOnly: Boolean get() = !scanExternal

    companion object {
        /**
         * The shared instance that AgentStartAction scans and that updateProgress cancels on
         * network errors.
         */
        var agent: ScanAgent = ScanAgent()
        @JvmStatic
        fun getInstance(): ScanAgent = agent
        @JvmField
        var initLatch: CountDownLatch? = null
        @JvmField
        val guard = BoundedCache(1)
        @JvmField
        val rwLock: ReentrantReadWriteLock = ReentrantReadWriteLock()
    }

    fun addCostTime(delta: Long) {
        // A string literal is interned on the JVM, so this lock is shared by every instance and
        // any other code synchronizing on the same literal.
        synchronized("SCAN_COST_TIME_KEY") {
            costTime += delta
        }
    }

    fun updateProgress() {
        // Float division: 3 of 7 gives 42, 0 done gives 0 and is clamped to 1, and a total of 0
        // with 0 done gives NaN, which toInt turns into 0 and the clamp into 1.
        var pct = (completed.toFloat() / total * 100.0f).toInt()
        pct = if (pct == 0) {
            1
        } else if (pct > 100) {
            100
        } else {
            pct
        }

        // Progress only moves upward, so a repeated or lower percentage publishes nothing.
        if (pct > progress) {
            progress = pct
            publishProgress()
        }

        // At 7 or more network errors the scan is marked stopped and the shared agent, not
        // necessarily this one, is cancelled.
        if (networkErrors >= 7) {
            Logger2.debug("ScanAgent", "Stop privacy scanning due to network error")
            stopped = true
            agent.cancelScan()
        }

        if (completed == total) {
            initLatch?.countDown()
        }
    }

    @Synchronized
    fun publishProgress() {
        Logger2.infoLine("ScanAgent: publish progress:" + progress)
        // The same progress snapshot goes to the analytics tracker and the event bus, then
        // DbCursorUtil runs on the immediate main dispatcher.
        AnalyticsTrackerFallback.track(
            SssHelper.getInstance(),
            ScanProgressEvent(
                progress,
                currentPackage,
                currentApp,
                completed,
                total,
                ScanDataStore.getVirusCount(),
                ScanDataStore.getPrivacyRiskTotal(),
                ScanDataStore.getCleanerPuaCount()
            )
        )
        EventBus.post(
            EventBusHolder.get(),
            ScanProgressEvent(
                progress,
                currentPackage,
                currentApp,
                completed,
                total,
                ScanDataStore.getVirusCount(),
                ScanDataStore.getPrivacyRiskTotal(),
                ScanDataStore.getCleanerPuaCount()
            )
        )
        val scope = AppScope.get()
        val context = Dispatchers.Main.immediate
        scope.launch(context = context, block = DbCursorUtil(this))
    }

    @Synchronized
    fun publishStatus(status: Int) {
        // Mirrors publishProgress for a status change, ending with PsiMode on the main dispatcher.
        AnalyticsTrackerFallback.track(
            SssHelper.getInstance(),
            ScanStatusChangeEvent(
                status,
                completed,
                ScanDataStore.getVirusCount(),
                ScanDataStore.getPrivacyRiskTotal(),
                ScanDataStore.getCleanerPuaCount()
            )
        )
        EventBus.post(
            EventBusHolder.get(),
            ScanStatusChangeEvent(
                status,
                completed,
                ScanDataStore.getVirusCount(),
                ScanDataStore.getPrivacyRiskTotal(),
                ScanDataStore.getCleanerPuaCount()
            )
        )
        val scope = AppScope.get()
        val context = Dispatchers.Main.immediate
        scope.launch(context = context, block = PsiMode(status, this))
    }

    @Synchronized
    fun cancelScan() {
        // Cancellation runs on a new thread, so the caller does not wait for the write lock.
        Thread(MaintenanceTask(0)).start()
    }
}
