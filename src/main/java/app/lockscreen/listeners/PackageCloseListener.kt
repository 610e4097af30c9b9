package app.lockscreen.listeners

import android.app.Activity
import app.lock2.SelfLockListener

/**
 * Closes an app-lock screen when a self-lock is raised, so the lock for the app's own screens
 * takes over. kind tells the screens apart as AppSwitchListener does (0 the lock screen, 2 the
 * hidden lock activity); both finish.
 */
class PackageCloseListener(private val host: Activity, private val kind: Int) : SelfLockListener {
    override fun onSelfLock(packageName: String) {
        if (!host.isFinishing) {
            host.finish()
        }
    }
}
