/*
 * Starts PrivacyApprovedListQuery with argument 2 on the IO dispatcher and delivers its result to
 * the callback on the main thread.
 */
package app.scan7

import app.callbacks.ActionCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import tls.platform.AppScope

fun prefetchLauncher(scope: CoroutineScope, callback: ActionCallback) {
    @Suppress("UNCHECKED_CAST")
    val deferred: Deferred<Any?> = scope.async(Dispatchers.IO, block = PrivacyApprovedListQuery(2, null) as suspend CoroutineScope.() -> Any?)
    // The query belongs to the caller's scope, but the awaiting coroutine belongs to AppScope.
    AppScope.scope.launch(Dispatchers.Main.immediate) { awaitDeferredInvoker(callback, deferred) }
}
