/*
 * Handles a finished token request in one of two ways chosen by mode, with payload typed to match.
 * In mode 0, payload is a caller ID. The response or error is merged into the stored auth state,
 * persisted twice, and delivered to the caller's registered AuthResultCallback through
 * delayedLaunch. Any other mode treats payload as the auth activity signing in with an access
 * token.
 */
package app.crash2

import com.pelsavio.tmmssuite.service.NetworkJobManager
import com.pelsavio.tmmssuite.sso.AppAuthHandleActivity
import com.pelsavio.tmmssuite.tracker.FireBaseTracker
import app.log.AppGlobals
import app.log.Logger2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import net.openid.appauth.AuthorizationException
import net.openid.appauth.TokenResponse
import net.openid.appauth.AuthorizationService
import tls.platform.AppScope

class TokenExchangeCallback(private val payload: Any?, private val mode:Int): AuthorizationService.TokenResponseCallback {


    override fun onTokenRequestCompleted(g: TokenResponse?, e: AuthorizationException?) {
        with(payload) {
            when (mode) {
                0 -> {
                    val callerId = this as String

                    // update session
                    val authState = AppAuthManager.loadAuthState()
                    // update records the response or error on the loaded state, and the state is
                    // saved before the logs below reload it.
                    authState.update(g, e)
                    AppAuthManager.saveAuthState(authState)

                    // Only whether each token exists is logged, never its value.
                    Logger2.log("AppAuth", "afterExchange, refreshToken=" + if (AppAuthManager.loadAuthState().refreshToken != null) "<redacted>" else "null")
                    Logger2.log("AppAuth", "afterExchange, accessToken=" + if (AppAuthManager.loadAuthState().accessToken != null) "<redacted>" else "null")

                    e?.let {
                        FireBaseTracker.getInstance(AppGlobals.appContext).trackOIDCFailure("ex_token", e)
                    }
                    AccountUtils.saveAuthState(AppGlobals.appContext, AppAuthManager.loadAuthState())

                        // The IO launch lets delayedLaunch wait 300 ms off the caller's thread
                        // before the callback runs on Main.
                        AppScope.scope().launch(Dispatchers.IO) {
                           delayedLaunch(callerId, g, e)
                        }

                }
                else -> {
                // result of signing in with an access token
                val activity = this as AppAuthHandleActivity
                // On success, the returned job ID is kept on the activity, and the stored state is
                // persisted as loaded, without merging g.
                if (g != null && e == null) {
                    Logger2.debug("signInWithAccessToken response : "+g)
                    // start job to get the auth key by access token
                    activity.pendingJobId = NetworkJobManager.getInstance(activity).startGetAuthKeyByAccessToken()
                    AccountUtils.saveAuthState(AppGlobals.appContext, AppAuthManager.loadAuthState())
                } else {
                    if (g  == null) {
                        Logger2.error("signInWithAccessToken null response")
                    } else {
                        Logger2.error("signInWithAccessToken error $e")
                    }

                    // try auth manually.
                    AppAuthManager.startAuth(0,
                        254, activity, null, null,null, null, null)
                }
            }
        } }


    }
}
