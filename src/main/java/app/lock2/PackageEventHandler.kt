/*
 * For each event holder whose value is nonzero, sets the package's lock state to 0 and removes its
 * lock screen; a non-ServiceStateHolder entry throws when reached.
 */
package app.lock2


import app.lock3.ServiceStateHolder
import app.lock3.AppLockManager
import app.lock3.AppLockScreenManager

class PackageEventHandler(
    private val pkgName: String,
) {
    suspend fun run() {
        for (holderState in AppLockCallbacks.events.toList() as List<ServiceStateHolder>) {
            if (holderState.value != 0) {
                AppLockManager.setLockState(0, pkgName)
                AppLockScreenManager.removeLockScreen(pkgName)
            }
        }
    }
}
