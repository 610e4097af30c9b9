/*
 * Runs ScanHistoryQuery with argument 2 on the IO dispatcher in the caller's scope and passes the
 * result to the function on the main thread.
 */
package app.scan7

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import tls.platform.AppScope

fun launchFunctionCallback(scope: CoroutineScope, function: (Any?) -> Any?) {
    @Suppress("UNCHECKED_CAST")
    val deferred: Deferred<Any?> = scope.async(Dispatchers.IO, block = ScanHistoryQuery(2, null) as suspend CoroutineScope.() -> Any?)
    AppScope.scope.launch(Dispatchers.Main.immediate) { awaitFunctionCallback(function, deferred) }
}
