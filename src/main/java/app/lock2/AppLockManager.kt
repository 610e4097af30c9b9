/*
 * Starts lock changes and turns on foreground monitoring. launchLock runs a lock-change dispatch
 * task on the main dispatcher. enableMonitoring first stores the enabled flag when asked. If app
 * lock is enabled and the lock3 manager is not ready, it starts a polling timer when no foreground
 * listener exists yet. It then registers that manager and marks it ready, so later calls skip this
 * setup.
 */
package app.lock2

import landedor.LandeDorTimerTask
import app.log.DeviceInfo2
import app.lock3.AppLockManager as LockStateManager
import app.task4.ForegroundMonitor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tls.platform.AppScope

object AppLockManager {
    val DEVICES = arrayOf(DeviceInfo2("Xiaomi", "MI 5"))

    @JvmStatic
    fun launchLock(arg1: Boolean, arg2: Boolean, pkgName: String, className: String, param: String) {
        // Main.immediate runs the task at once when the caller is already on the main thread.
        AppScope.get().launch(Dispatchers.Main.immediate) {
            LockChangeDispatchTask(pkgName, className, arg1, arg2, param, null).invokeSuspend(Unit)
        }
    }

    /**
     * Returns whether app lock is enabled; passing false never clears a stored flag.
     */
    fun enableMonitoring(enabled: Boolean): Boolean {
        if (enabled) {
            AppLockSettings.prefs.putBoolean("app_lock_enabled", true)
        }
        val manager = LockStateManager
        if (AppLockSettings.isAppLockEnabled()) {
            if (!LockStateManager.isReady) {
                val listeners = ForegroundMonitor.listeners
                // The polling timer is only started for the first listener
                if (listeners.size == 0) {
                    ForegroundMonitor.stopTimer()
                    val newTimer = java.util.Timer("running-task")
                    // 0x15e is 350 ms, used as both the first delay and the fixed period.
                    newTimer.scheduleAtFixedRate(
                        LandeDorTimerTask(2),
                        0x15e,
                        0x15e
                    )
                    ForegroundMonitor.timer = newTimer
                }
                listeners["AppLockMonitorListener"] = manager
                LockStateManager.isReady = true
            }
            return true
        }
        return false
    }
}
