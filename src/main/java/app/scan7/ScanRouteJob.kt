/*
 * Runs RiskItemFilter for scanKind as an async IO job in the given scope, then, on the app-wide
 * main scope, awaits the result and passes it to onReady.
 */
package app.scan7

import tls.platform.AppScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class ScanRouteJob(
        private val scope: CoroutineScope,
        private val scanKind: Int,
        private val onReady: Function1<Any?, Int>
    ) {
        fun run() {
            @Suppress("UNCHECKED_CAST")
            val result = scope.async(Dispatchers.IO, block = RiskItemFilter(scanKind, null) as suspend CoroutineScope.() -> Any?)
            AppScope.get().launch(Dispatchers.Main.immediate) {
                ResultInvokeJob(onReady, result).run()
            }
        }
    }
