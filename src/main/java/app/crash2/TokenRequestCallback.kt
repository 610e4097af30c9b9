/*
 * Finishes a token request started from the auth activity. A response, even one with an error,
 * counts as success. Unless this is a verification, it is merged into the stored auth state, and
 * the activity is relaunched with an action flag naming the token or verify result, plus
 * verify-only extras. Without a response, it reports the failure and shows an error dialog whose
 * OK button finishes the activity.
 */
package app.crash2

import android.content.Intent
import com.pelsavio.tmmssuite.R
import com.pelsavio.tmmssuite.sso.AppAuthHandleActivity
import com.pelsavio.tmmssuite.tracker.FireBaseTracker
import app.log.AppGlobals
import app.log.Logger2
import app.dialog2.DialogBuilder
import net.openid.appauth.AuthorizationException
import net.openid.appauth.TokenResponse
import net.openid.appauth.AuthorizationService
import app.appauth.webview.SignatureInfo

class TokenRequestCallback(
        private val verify: Boolean,
        private val activity: AppAuthHandleActivity,
        private val callerInput: String?,
        private val verifyCallerId: String?,
        private val finishAfterVerify: Boolean
) : AuthorizationService.TokenResponseCallback {

    override fun onTokenRequestCompleted(g: TokenResponse?, e: AuthorizationException?) {
        if(g!= null) {
            Logger2.log("AppAuth", "Token request completed successfully, do persistence.")
            if (!verify) {
                val authState = AppAuthManager.loadAuthState()
                authState.update(g, e)
                AppAuthManager.saveAuthState(authState)
            }
            val resultIntent = Intent(activity, AppAuthHandleActivity::class.java)
            resultIntent.putExtra("flag_action", if (verify) "a_on_verify_token_result" else "a_on_token_result")
            if (!callerInput.isNullOrEmpty()) {
                resultIntent.putExtra("k_input_ak", callerInput)
            }
            if(verify) {
                // The verified account is the ConsumerAccountID claim of the parsed ID token; a
                // missing token or claim, or any parse exception, yields null.
                val verifiedAccount = try {
                    g.idToken?.let { SignatureInfo.parse(it) }?.additionalParameters?.get("ConsumerAccountID")?.toString()
                } catch (e: Exception) {
                    null
                }
                resultIntent.putExtra("f_verified_account", verifiedAccount)
                resultIntent.putExtra("k_verify_cb_caller_id", verifyCallerId)
                resultIntent.putExtra("k_finish_after_verify_done", finishAfterVerify)
            }
            activity.startActivity(resultIntent)

            val task = AppAuthManager.pendingIntent
            AppAuthManager.cacheUserInfo(false)
        } else {
            FireBaseTracker.getInstance(AppGlobals.appContext).trackOIDCFailure("req_token",e)
            // A user cancel is still tracked as an OIDC failure but is not reported as a non-fatal
            // exception. The reported code is e.code plus 30000, so 5 gives 30005 and a null e
            // gives 30000.
            if (e?.errorDescription != "User cancelled flow") {
                FireBaseTracker.trackNonFetalException(Exception("Login Failure", Throwable("Login Error Code:${(e?.code ?: 0) + 30000}")))
            }
            Logger2.log("AppAuth", "Token request failed, with $e.")
            var message: String? = null
            // A clock-skew cause gets a message about device time. Every other failure shows the
            // generic message with ERROR_CODE: TOKEN_REQUEST_ and the code, or null when e is
            // null.
            if (e?.cause != null && e.cause?.message == "Issued at time is more than 10 minutes before or after the current time") {
                message = activity.getString(R.string.proc_oidc_fail_due_to_device_time)
            } else {
                message = activity.getString(R.string.login_failed_error2) + "\n\nERROR_CODE: TOKEN_REQUEST_" + e?.code
            }
            val builder = DialogBuilder(activity)
            builder.setTitle(R.string.error)
            builder.message = message
            builder.canceledOnTouchOutside = false
            builder.setNegativeButton(R.string.common_ok, AuthDialogClickListener(activity, 0))
            builder.create().show()
        }
    }
}
