package app.lockscreen.listeners

import android.app.Activity
import app.lock2.LockResultListener

/**
 * Closes a lock screen once the app lock reports its result.
 * Kind 2: the fingerprint overlay dismisses itself on any result for its package.
 * Kind 4: an app screen finishes when the unlock of its own self-lock entry ("_" + class name) fails.
 * Other kinds (0, 1, 5: the blank, lock and hidden lock activities) finish on any result.
 */
class AppSwitchListener(private val host: Any, private val kind: Int) : LockResultListener {

    /** A lock overlay for one package that can take itself off the screen. */
    interface Overlay {
        val pkgName: String
        fun dismiss()
    }

    override fun onResult(packageName: String, label: String, success: Boolean, selfLock: Boolean) {
        when (kind) {
            2 -> {
                val view = host as Overlay
                if (packageName == view.pkgName) {
                    view.dismiss()
                }
            }
            4 -> {
                val activity = host as Activity
                if (!success && packageName.startsWith("_" + activity.javaClass.canonicalName)) {
                    activity.finish()
                }
            }
            else -> (host as Activity).finish()
        }
    }
}
