package app.lock3

import app.lock2.SelfLockListener

/**
 * Routes self-lock notifications into AppLockScreenManager.removeLockScreen, which dismisses every
 * screen for "_"-prefixed names.
 */
class AppLockUnlockListener : SelfLockListener {
    override fun onSelfLock(pkgName: String) {
        AppLockScreenManager.removeLockScreen(pkgName)
    }
}
