/*
 * Starts UnapprovedItemsLoader(2, null) as an async job on the IO dispatcher in the given scope,
 * then, on the app-wide main scope, awaits that job and passes its result to onReady.
 */
package app.scan7

import tls.platform.AppScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class LaunchScanJob(
        private val scope: CoroutineScope,
        private val onReady: app.callbacks.ActionCallback
    ) {
        fun run() {
            @Suppress("UNCHECKED_CAST")
            val type = scope.async(Dispatchers.IO, block = UnapprovedItemsLoader(2, null) as suspend CoroutineScope.() -> Any?)
            AppScope.get().launch(Dispatchers.Main.immediate) {
                ResultDispatchJob(onReady, type).run()
            }
        }
    }
