package app.lockscreen.listeners

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.lock2.AppLockCallbacks
import app.lock2.LockResultListener

/**
 * Registered by a lock screen for ACTION_CLOSE_SYSTEM_DIALOGS. When the user leaves with the home
 * or recent-apps key, the lock of that package ends unsolved: the app-lock result listeners are
 * told that the unlock did not succeed. Kind 0 is the password lock screen, 1 the account (OIDC)
 * lock screen.
 */
class HomeKeyReceiver(private val pkgName: String, private val kind: Int) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val reason = intent.getStringExtra("reason") ?: return
        if (reason != "homekey" && reason != "recentapps") return
        val listeners = synchronized(AppLockCallbacks.resultCallbacks) { ArrayList(AppLockCallbacks.resultCallbacks) }
        for (listener in listeners) {
            (listener as LockResultListener).onResult(pkgName, reason, false, false)
        }
    }
}
