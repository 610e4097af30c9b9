/*
 * Removes the lock screen for one package once per registered observer; with no observers, nothing
 * is removed.
 */
package app.lock2


import app.lock3.AppLockScreenManager

class PackageCleanupTask(
    private val pkgName: String,
) {
    suspend fun run() {
        for (listener in AppLockCallbacks.observers.toList()) {
            AppLockScreenManager.removeLockScreen(pkgName)
        }
    }
}
