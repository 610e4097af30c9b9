/*
 * Suspends until the deferred completes, then hands its value to the callback; a failed deferred
 * rethrows from await.
 */
package app.scan7

import kotlinx.coroutines.Deferred

class ResultDispatchJob(
        private val onResult: app.callbacks.ActionCallback,
        private val deferred: Deferred<Any?>
    ) {
        suspend fun run() {
            val result = deferred.await()
            onResult.invoke(result)
        }
    }
