/*
 * Runs a pattern update as a started service, checking each start request against a chain of
 * gates: no update already running, auto-update enabled, the retry-reason condition, and a
 * suitable network. Any failed gate posts PatternUpdateFinishedEvent(false), stops the service and
 * returns START_NOT_STICKY. When every gate passes, the earlier PatternUpdateManager is stopped
 * and a new one starts with the intent's first_trigger flag. Two dispatcher subscriptions
 * registered at construction share one job, which onDestroy cancels.
 */
package com.pelsavio.tmmssuite.scan.internal.update

import android.content.Intent
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.lifecycleScope
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import app.scan7.ScanSettings
import app.coroutine.EventBusHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.lock.PatternUpdateManager
import com.pelsavio.tmmssuite.core.sys.Logger
import app.scan7.ScanDataStore
import app.scan7.ScanManager
import scanupdate.PatternUpdateFinishedEvent
import app.scan6.ScanHelper
import app.scan6.ScanState2 as ScanState
import app.scan6.UpdateRequest

class UpdatePatternService : LifecycleService() {

    /**
     * Holds the manager from the latest start, so a later start or an UpdateRequest event can stop
     * it.
     */
    var updateTask: PatternUpdateManager? = null

    /**
     * Owns both subscriptions; cancelling it in onDestroy detaches them, so events stop reaching a
     * destroyed service.
     */
    private val job = Job()

    init {
        // A ScanHelper event stops the whole service, while an UpdateRequest event stops only the
        // current task and leaves the service running.
        ScanManager.dispatcher.subscribe(job, eventClass = ScanHelper::class.java) {
            stopSelf()
        }
        ScanManager.dispatcher.subscribe(job, eventClass = UpdateRequest::class.java) {
            updateTask?.stop(false)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusHolder.cancelJob(job)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (ScanState.running.get()) {
            Logger.info(
                "UpdatePattern",
                "Update pattern service exit, another update is running"
            )
            // onStartCommand runs on the main thread, so Main.immediate runs the post inline and
            // the finished event goes out before stopSelf.
            lifecycleScope.launch(Dispatchers.Main.immediate) {
                ScanManager.dispatcher.post(PatternUpdateFinishedEvent(false))
            }
            stopSelf()
            super.onStartCommand(intent, flags, startId)
            return START_NOT_STICKY
        }

        if (!ScanSettings.isAutoUpdate()) {
            Logger.info(
                "UpdatePattern",
                "Update pattern service exit, auto update not available"
            )
            lifecycleScope.launch(Dispatchers.Main.immediate) {
                ScanManager.dispatcher.post(PatternUpdateFinishedEvent(false))
            }
            stopSelf()
            super.onStartCommand(intent, flags, startId)
            return START_NOT_STICKY
        }

        // A missing intent or extra gives reason 1. Only reason 2 adds the ScanState.enabled
        // check.
        val reason =
            intent?.getIntExtra("update_reason", 1)
                ?: 1
        if (reason == 2) {
            if (ScanState.enabled) {
                Logger.info(
                    "UpdatePattern",
                    "Update pattern service exit, retry update condition not fit"
                )
                lifecycleScope.launch(Dispatchers.Main.immediate) {
                    ScanManager.dispatcher.post(PatternUpdateFinishedEvent(false))
                }
                stopSelf()
                super.onStartCommand(intent, flags, startId)
                return START_NOT_STICKY
            }
        }

        val connectivity = getSystemService(ConnectivityManager::class.java)
        // A null result (no connectivity service or no capabilities for the active network) fails
        // the gate. Wi-Fi is required only when the setting asks for it; for example, mobile data
        // passes while that setting is off.
        val network = connectivity?.getNetworkCapabilities(connectivity.activeNetwork)
        if (network == null || (ScanSettings.isAutoUpdateNeedsWifi() && !network.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))) {
            Logger.info(
                "UpdatePattern",
                "Update pattern service exit, network not suitable"
            )
            lifecycleScope.launch(Dispatchers.Main.immediate) {
                ScanManager.dispatcher.post(PatternUpdateFinishedEvent(false))
            }
            stopSelf()
            // Only this gate records a failed auto-update result; the earlier gates leave the
            // stored result unchanged.
            ScanDataStore.setLastAutoUpdateResult(false)
            super.onStartCommand(intent, flags, startId)
            return START_NOT_STICKY
        }

        // Stopping the previous manager before replacing the reference keeps at most one manager
        // reachable from this service.
        updateTask?.stop(false)
        updateTask = PatternUpdateManager(this, false)
        Logger.info(
            "UpdatePattern",
            "Update pattern service trigger task start!"
        )
        updateTask!!.startUpdate(intent?.getBooleanExtra("first_trigger", false) ?: false)
        super.onStartCommand(intent, flags, startId)
        // START_NOT_STICKY tells the system not to recreate the service if it is killed.
        return START_NOT_STICKY
    }


}
