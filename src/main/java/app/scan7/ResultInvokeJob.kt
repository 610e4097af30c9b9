/*
 * Awaits the deferred and passes its value to onResult, discarding the Int that onResult returns.
 */
package app.scan7

import kotlinx.coroutines.Deferred

class ResultInvokeJob(
        private val onResult: Function1<Any?, Int>,
        private val deferred: Deferred<Any?>
    ) {
        suspend fun run() {
            val result = deferred.await()
            onResult.invoke(result)
        }
    }
