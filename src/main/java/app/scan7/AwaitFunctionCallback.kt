/*
 * Awaits the deferred, then calls the function with its value and discards the function's return.
 */
package app.scan7

import kotlinx.coroutines.Deferred

suspend fun awaitFunctionCallback(function: (Any?) -> Any?, deferred: Deferred<Any?>) {
    val result = deferred.await()
    function(result)
}
