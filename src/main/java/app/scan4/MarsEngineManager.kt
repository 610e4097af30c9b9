/*
 * Holds one lazily built scan engine for the whole process, with its settings, its start flag and
 * the listener it reports to. getEngine builds and starts the engine only when scanConfig is set
 * and no engine exists yet; a failed start goes to recoverEngine, which empties the pattern
 * folder, redeploys the initial pattern and retries once. The retry posts either ErrorInfo or
 * EngineRecoveredEvent on the default EventBus. The methods are synchronized on this object, so
 * getEngine calling recoverEngine reenters the lock it already holds.
 */
package app.scan4

import app.browserhistory.MpaNetworkUtils
import app.callbacks.MaintenanceTask
import app.log.AppGlobals
import app.log.AppLog
import app.result.model.EngineRecoveredEvent
import app.result.model.ErrorInfo
import app.sss.SssHelper
import com.pelsavio.mars.marssdk.scan.ScanCtx
import com.pelsavio.mars.marssdk.scan.ScanEngine
import app.pkg2.ScanSettings
import org.greenrobot.eventbus.EventBus
import java.io.File

/**
 * MARS  场景
 */
object MarsEngineManager {
    /* Can be null */
    @JvmField
    var engine: ScanEngine? = null

    /**
     * init config
     */
    @JvmField
    var scanConfig: ScanSettings? = null

    /** Whether [engine] is started. */
    @JvmField
    var started: Boolean = false

    /**
     * The same instance is passed to the first start and to the retry, so every report reaches one
     * object.
     */
    @JvmField
    val reportListener = ScanReportListener()

    @Synchronized
    fun startEngineAsync() {
        // Returns at once; the lock is held only while the thread is created, not while the task
        // runs.
        Thread(MaintenanceTask(5)).start()
    }

    @Synchronized
    fun deletePatterns() {
        val patternFolder = ScanPaths.lazyPatternFolder.value
        AppLog.debug("MarsEngineManager", "deletePattern, get patternFolder:$patternFolder")
        // Returns quietly when the folder path is unknown, missing or not listable; only its
        // direct entries are deleted, and a failed delete is ignored.
        if (patternFolder == null) return
        val patternDir = File(patternFolder)
        if (!patternDir.exists()) return
        val patterns = patternDir.listFiles() ?: return
        for (pattern in patterns) {
            try {
                pattern.delete()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    @Synchronized
    fun getEngine(): ScanEngine? {
        // Without scanConfig this returns null and tries nothing. A generic Exception is only
        // printed, so whatever engine was assigned before it is kept and returned.
        if (engine == null && scanConfig != null) {
            try {
                val startTime = System.currentTimeMillis()
                engine = ScanEngine(AppGlobals.appContext!!)
                val ctx: ScanCtx = SssHelper.createScanContext(scanConfig!!)
                started = engine!!.start(ctx, reportListener)
                AppLog.notice(
                    "MarsEngineManager",
                    "engine start: " + started + ", cost " + (System.currentTimeMillis() - startTime) + "ms"
                )
                if (!started) {
                    recoverEngine(ctx)//恢复
                }
            } catch (e: UnsatisfiedLinkError) {
                AppLog.debug("MarsEngineManager", "Failed to start MarsSdk engine")
                e.printStackTrace()
                engine = null
                // InstantiationError is an Error, so callers catching Exception do not stop it.
                throw InstantiationError(e.message)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        return engine
    }

    @Synchronized
    fun recoverEngine(ctx: ScanCtx) {
        AppLog.debug("MarsEngineManager", "engine.start failed " + engine?.errorMsg + ", try to recover")
        deletePatterns()
        MpaNetworkUtils.deployInitialPattern()
        started = engine!!.start(ctx, reportListener)
        if (!started) {
            AppLog.debug("MarsEngineManager", "engine.start failed again, " + engine?.errorMsg)
            val errorMsg = engine?.errorMsg
            val errorInfo = ErrorInfo()
            errorInfo.message = errorMsg ?: "null engine"
            EventBus.getDefault().post(errorInfo)
            // Clearing engine makes the next getEngine call build and start a fresh engine.
            engine = null
        } else {
            AppLog.debug("MarsEngineManager", "engine.start recovered")
            EventBus.getDefault().post(EngineRecoveredEvent())
        }
    }
}
