/*
 * Runs the screen-off sequence. It cancels and waits for any delayed stop left in
 * ScreenOffDelayTask.pendingJob, then launches a new one in the app scope that stops the
 * ForegroundMonitor timer after 2000 ms. It then announces the screen as off, resets lock states,
 * queues a SCREEN_OFF lock task and marks the lock settings ready.
 */
package app.util3

import app.coroutine.EventBus
import app.coroutine.EventBusHolder
import app.events.ScreenStateEvent
import app.lock2.AppLockSettings
import app.lock3.AppLockManager
import app.lock3.LockTask
import app.log.Logger2
import app.task4.TopPackageData
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import tls.platform.AppScope

/**
 * Handles the screen turning off.
 */
internal object ScreenOffRetryWorker {

    suspend fun run(){
        // Replace any pending delayed task with a new one.
        ScreenOffDelayTask.pendingJob?.cancelAndJoin()
        ScreenOffDelayTask.pendingJob = null
        // The job is stored so that a later screen change can cancel the stop before its 2000 ms
        // wait ends.
        ScreenOffDelayTask.pendingJob = AppScope.scope().launch {
            ScreenOnDelayTask.run()
        }
        EventBus.send(EventBusHolder.get(), ScreenStateEvent(false))
        AppLockManager.resetLockStates()
        val packageData = TopPackageData("SCREEN_OFF", "none")
        val task = LockTask(packageData, 0)
        AppLockManager.executor.submit(task)
        AppLockSettings.ready.set(true)
        Logger2.info("ScreenOffOnWorker", "ScreenOffWorker-done")
    }
}
