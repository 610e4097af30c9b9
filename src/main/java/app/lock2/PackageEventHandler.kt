package app.lock2


import app.callbacks2.AppLockPage
import app.lock3.AppLockManager
import app.lock3.AppLockScreenManager

class PackageEventHandler(
    private val pkgName: String,
) {
    suspend fun run() {
        for (holderState in AppLockPage.serviceStates) {
            // Any nonzero holder state resets the package to 0 and drops its screen, repeated per
            // such holder.
            if (holderState.state != 0) {
                AppLockManager.instance.setLockState(0, pkgName)
                AppLockScreenManager.instance.removeLockScreen(pkgName)
            }
        }
    }
}
