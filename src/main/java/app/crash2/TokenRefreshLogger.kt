/*
 * Receives the result of an access-token auto refresh. Only a non-empty token with no error counts
 * as success: it is saved and the new expiry is logged. Anything else is logged as a failure with
 * the error and the token length, 0 for null.
 */
package app.crash2

import app.log.AppGlobals
import app.log.Logger2

object TokenRefreshLogger : Function2<String?, String?, Unit> {
    override fun invoke(token: String?, error: String?) {
        // A token arriving together with an error, such as "timeout", still counts as failure and
        // is not saved.
        if (!token.isNullOrEmpty() && error.isNullOrEmpty()) {
            AccountUtils.saveAccessToken(AppGlobals.appContext, token)
            Logger2.info("TokenRefreshWorker", "access token auto refresh completed, current expired at: ${AppAuthManager.loadAuthState().accessTokenExpirationTime}")
        } else {
            Logger2.info("TokenRefreshWorker", "access token auto refresh failed, err:$error, token length:${token?.length ?: 0}")
        }
    }
}
