/*
 * Awaits the deferred and hands its value to the callback; a failed await skips the call.
 */
package app.scan7

import app.callbacks.ActionCallback
import kotlinx.coroutines.Deferred

suspend fun awaitDeferredInvoker(callback: ActionCallback, deferred: Deferred<Any?>) {
    val result = deferred.await()
    callback(result)
}
