/*
 * Runs one pattern update inside a service's coroutine scope and then acts on its result. It first
 * marks the update as running and posts a start event. It then waits up to 25 seconds for a
 * running scan to stop and calls `updatePatternLoop`. From the result code it stores the update
 * time and last-result flag, reports the result, clears the scan cache, notifies the scan
 * callback, posts a failure event and may schedule an auto scan. A null result only restores the
 * scan event and posts the update event. The `finally` block clears the running flag on every
 * exit, including cancellation.
 */
package app.scan6

import com.pelsavio.mars.marssdk.update.UpdateResult
import app.coroutine.EventBusHolder
import app.coroutine.EventBus
import app.result.model.ResultCode
import app.lock.PatternUpdateManager
import app.scan4.MarsEngineManager
import app.scan7.ScanManager
import app.scan7.ScanDataStore
import app.scan7.ScanSettings
import app.hub2.AutoScanInitTask
import app.hub2.AutoScanPatternSetup
import app.lifecycle.ActivityLifecycleTracker
import app.log.DeviceUtil2
import app.log.Logger2
import app.event.UpdateStartEvent
import org.greenrobot.eventbus.EventBus as CallbackEventBus
import tls.platform.AppScope
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

class UpdatePatternTask(
    private val patternUpdateManager: PatternUpdateManager,
    private val manualUpdate: Boolean
) {

    private var updateResult: UpdateResult? = null

    /**
     * If `serviceScope` is cancelled, `ensureActive` throws before any result handling, so none of
     * the notifications below are sent.
     */
    suspend fun run(serviceScope: CoroutineScope) {
        try {
            ScanState2.running.set(true)
            // Records that an update has now been attempted.
            ScanDataStore.dataStore.encode("is_update_never_executed", false)
            ScanManager.callback
            EventBus.post(EventBusHolder.getDefault(), UpdateStartEvent(manualUpdate = manualUpdate))

            // Wait for scan to complete, at most 25 seconds
            var scanTimeout = false
            // The loop runs up to 50 times with a 500 ms delay each, 25 s in all, and leaves early
            // as soon as the scan flag clears.
            if (ScanSettings.scanRunning) {
                var retryTimes = 0
                while (retryTimes++ < 50) {
                    delay(500)
                    if (!ScanSettings.scanRunning) {
                        scanTimeout = true
                        break
                    }
                }
            }

            // Mark the scan as running when no valid pattern version is loaded
            val patternVersion = MarsEngineManager.getEngine()?.patternVersion
            // A null engine also yields a null version, which this check treats like an empty one.
            if (patternVersion.isNullOrEmpty() || patternVersion == "1.100.00") {
                ScanSettings.scanRunning = true
            }

            // Start update task
            Logger2.i("UpdatePattern", "Update pattern task try to execute")
            updateResult =
                PatternUpdateManager.updatePatternLoop(patternUpdateManager)
            // A short pause after the update loop before the scan flags are cleared.
            delay(500)

            // Free the scan flags
            ScanSettings.scanRunning = false
            // Throws a CancellationException if the service scope is no longer active, skipping
            // all result handling below while the `finally` still runs.
            serviceScope.ensureActive()
            ScanState2.running.set(false)

            updateResult?.let { mUpdateResult ->
                if (scanTimeout && mUpdateResult.resultCode == 4) {
                    // Code 4 becomes 1 when the wait loop saw the scan stop. From then on it
                    // counts as code 1, so the cache is cleared and the auto scan path can run.
                    mUpdateResult.resultCode =  1
                }

                // Record the last pattern update time
                if (mUpdateResult.resultCode == 1 ||
                    mUpdateResult.resultCode == 4
                ) {
                    // Saves the current time in epoch milliseconds, as a string, only for codes 1
                    // and 4.
                    Date().time.toString().also {
                        ScanDataStore.dataStore.encode(
                            "last_pattern_update_time",
                            it
                        )
                    }
                }
                // Read after the update; it goes to the report as is and, negated, as the last
                // argument of `notifyScanEvent`.
                val isOldScanning = patternUpdateManager.paused

                // Print update log
                Logger2.d("Update Result: ${PatternUpdateManager.resultName(mUpdateResult)}")
                Logger2.d("Update PatternVersion: ${ScanDataStore.getPatternVersion()}")

                PatternUpdateManager.reportUpdateResult(
                    com.bumptech.glide.d_2.c(mUpdateResult.resultCode),
                    isOldScanning
                )

                // Store the last update result
                if (mUpdateResult.resultCode == 1 ||
                    mUpdateResult.resultCode == 4 ||
                    mUpdateResult.resultCode == 100
                ) {
                    // The last auto update counts as successful only for codes 1, 4 and 100; any
                    // other code stores false.
                    ScanDataStore.setLastAutoUpdateResult(true)
                } else {
                    ScanDataStore.setLastAutoUpdateResult(false)
                }

                // Clear ScanCache if new pattern available
                if (mUpdateResult.resultCode == 1) {
                    // The tables are cleared on the IO dispatcher without `run` waiting for it to
                    // finish.
                    val db = com.google.common.util.concurrent.e_2.getScanCacheDb()
                    AppScope.get().launch(Dispatchers.IO) { db.clearAllTables() }
                }

                // Resume scan event
                ScanManager.callback.notifyScanEvent(
                    mUpdateResult.resultCode == 1
                            || mUpdateResult.resultCode == 4,
                    !(mUpdateResult.resultCode == 1
                            || mUpdateResult.resultCode == 4
                            || mUpdateResult.resultCode == 100),
                    com.bumptech.glide.d_2.c(mUpdateResult.resultCode),
                    !isOldScanning
                )

                // A failure event is posted only for codes outside {1, 3, 4, 5, 6, 100}; for
                // example, code 2 posts ResultCode(2), while code 3 is only logged.
                if (mUpdateResult.resultCode != 1
                    && mUpdateResult.resultCode != 100
                    && mUpdateResult.resultCode != 3
                    && mUpdateResult.resultCode != 4
                    && mUpdateResult.resultCode != 5
                    && mUpdateResult.resultCode != 6
                ) {
                    Logger2.i(
                        "UpdatePattern",
                        "feedback result failure, code: ${mUpdateResult.resultCode}"
                    )
                    // notify failure result
                    CallbackEventBus.getDefault().post(ResultCode(mUpdateResult.resultCode))
                } else {
                    Logger2.i(
                        "UpdatePattern",
                        "do not feedback result, code: ${mUpdateResult.resultCode}"
                    )
                }

                // Notify update task completed
                PatternUpdateManager.postUpdateEvent()

                // schedule auto scan job on every pattern update valid
                if (manualUpdate) {
                    ScanManager.callback
                    // A manual update starts the auto scan init on the main thread whatever the
                    // result code is.
                    AppScope.get().launch(Dispatchers.Main.immediate) {
                        AutoScanInitTask(2, null).invokeSuspend(Unit)
                    }
                } else if (ScanSettings.isAutoScanByValidUpdate() &&
                    mUpdateResult.resultCode == 1
                ) {
                    // schedule auto scan job and run the job
                    if (DeviceUtil2.isScreenOn(ScanManager.callback.context) &&
                        ActivityLifecycleTracker.instance.foreground
                    ) {
                        // Start auto scan if current is foreground
                        ScanManager.callback
                        // An automatic update reaches this point only when auto scan by valid
                        // update is enabled, the code is 1, the screen is on and the app is in the
                        // foreground. Otherwise the persisted flag defers the scan until the app
                        // comes to the foreground.
                        AppScope.get().launch(Dispatchers.Main.immediate) {
                            AutoScanPatternSetup(2, null).invokeSuspend(Unit)
                        }
                    } else {
                        // Start auto scan after user switch to foreground
                        ScanDataStore.dataStore.encode(
                            "is_scan_delayed_after_pattern_update",
                            true
                        )
                    }
                }
            } ?: run {
                // Restore scan event
                ScanManager.callback.notifyScanEvent(false, false, 3, !patternUpdateManager.paused)

                // With no result, the scan event is restored with fixed arguments and code 3, and
                // the update event is still posted so listeners see the update end.
                PatternUpdateManager.postUpdateEvent()
            }
        } finally {
            // Already cleared on the normal path; repeating it here covers exceptions and
            // cancellation thrown before that point.
            ScanState2.running.set(false)
        }
    }
}
