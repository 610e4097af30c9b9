/*
 * Waits 800 ms without blocking the thread, then asks AppAuthManager to end the session for
 * callerId, handing block on as its completion callback.
 */
package app.crash2

import android.content.Context
import kotlinx.coroutines.delay
import net.openid.appauth.AuthorizationException
import net.openid.appauth.EndSessionResponse

suspend fun delayedCall(
    context: Context,
    callerId: String,
    block: (AuthorizationException?, EndSessionResponse?) -> Unit
) {
    delay(800L)

    // ends the session after a short delay
    AppAuthManager.endSession(context, callerId, block)
}
