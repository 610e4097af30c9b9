/*
 * Reports whether a package and a file name are approved to the callback, through a
 * main-dispatcher job in AppScope.
 */
package app.scan7

import app.login.listeners.WelcomeActionCallback
import app.scan.store.PrivacyApprovedStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tls.platform.AppScope

fun checkAndNotify(manager: PrivacyApprovedStore, packageName: String, name: String?, target: WelcomeActionCallback) {
    // Both lookups run synchronously on the caller's thread before the job starts, so the callback
    // gets values fixed at call time.
    val isPackageScanning = manager.isPackageApproved(packageName)
    val isFileScanning = manager.isFileApproved(name)
    @Suppress("UNCHECKED_CAST")
    AppScope.scope.launch(Dispatchers.Main, block = ResultCallbackJob(target, isPackageScanning, isFileScanning, null) as suspend CoroutineScope.() -> Unit)
}
