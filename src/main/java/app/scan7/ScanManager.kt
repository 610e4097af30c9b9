/*
 * Holds process-wide scan state and starts on-demand scans. isScanning and isStarting are atomic
 * flags that together report whether a scan is busy. pullOnDemand checks and sets isScanning while
 * holding a lock on the ScanAgent instance. It then starts ScanGuardService and runs the agent on
 * a new thread.
 */
package app.scan7

import android.content.Intent
import com.pelsavio.tmmssuite.scan.internal.core.ScanGuardService
import com.pelsavio.tmmssuite.scan.internal.receiver.ScanPackagesReceiver
import java.util.ArrayList
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean

object ScanManager {
        private const val LOG_TAG = "ScanAgent"

        lateinit var callback: app.callback.ScamPatternHelper

        @JvmField
        val pending: MutableList<Any?> = Collections.synchronizedList(ArrayList<Any?>())

        @JvmField
        val dispatcher = app.coroutine.EventBus()

        @JvmField
        val packageReceiver = ScanPackagesReceiver()

        @JvmField
        var policy: app.scanpolicy.ScanPolicy = app.defaultpolicy.DefaultScanPolicy()

        @JvmField
        val isScanning = AtomicBoolean(false)

        @JvmField
        val isStarting = AtomicBoolean(false)

        @JvmStatic
        fun isScanning(): Boolean {
            // Either flag being set counts as busy, so a scan also reports as running while it is
            // starting.
            return isScanning.get() || isStarting.get()
        }

        /** Lowers the stored privacy-risk counter of the removed package's level (1 low, 2 medium, 3 high). */
        @JvmStatic
        fun decrementPrivacyCount(level: Int) {
            // invokeSuspend is called directly on the calling thread with Unit, without any
            // coroutine builder.
            PrivacyCountDecrementJob(level, null).invokeSuspend(Unit)
        }

        @JvmStatic
        fun pullOnDemand() {
            app.coroutine.EventBus.post(app.coroutine.EventBusHolder.instance(), app.callbacks.EventSubscriber())
            app.coroutine.AnalyticsTrackerFallback.post(app.coroutine.AnalyticsTrackerFallback.getInstance(), app.callbacks.EventSubscriber())
            val agent = app.callbacks.ScanAgent.agent
            // The check and the set of isScanning both happen under this lock, so two concurrent
            // calls of pullOnDemand cannot both start a scan.
            synchronized(agent) {
                if (!isScanning.get()) {
                    agent.active = true
                    app.log.Logger2.trace(LOG_TAG, "Scan Agent, scanExternal: " + agent.scanExternal + ", scanAppsOnly: " + agent.scanAppsOnly)
                    isScanning.set(true)
                    callback
                    // The persisted cancel flag is reset to false before the service and the
                    // worker start.
                    app.prefs.PrefsHolder.prefs.putBoolean("security_scan_cancel", false)

                    val ctx = app.log.AppGlobals.appContext
                    if (ctx != null) {
                        val startFlags = ScanGuardService.startFlags
                        val intent = Intent(ctx, ScanGuardService::class.java)
                        callback
                        try {
                            // From API 26, the service is started as a foreground service, and the
                            // extra tells it which mode was used; an IllegalStateException is only
                            // printed, and the scan thread still starts.
                            if (android.os.Build.VERSION.SDK_INT >= 26) {
                                intent.putExtra("foreground", true)
                                app.util.ApiCompat.startForegroundService(ctx, intent)
                            } else {
                                intent.putExtra("foreground", false)
                                ctx.startService(intent)
                            }
                        } catch (e: IllegalStateException) {
                            e.printStackTrace()
                        }
                    }

                    // The agent runs on a new thread, so pullOnDemand returns without waiting for
                    // the scan; the return also skips the "running" log.
                    val runnable = app.callbacks.TaskRunnable(agent, 0)
                    Thread(runnable).start()
                    return
                }
                // This is reached only when isScanning was already true, and nothing else is done.
                app.log.Logger2.debug(LOG_TAG, "Scan Agent is running...")
            }
        }
}
