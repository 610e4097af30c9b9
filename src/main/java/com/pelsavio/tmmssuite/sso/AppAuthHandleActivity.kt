/*
 * Runs the OAuth sign-in, verify and sign-out hand-offs in one activity, picking the work from the
 * "flag_action" extra in onCreate and again in onNewIntent. Flows are started through
 * AppAuthManager, and their results come back in onActivityResult, where authorization responses
 * are parsed and exchanged for tokens through the AppAuth AuthorizationService. A broadcast
 * receiver reports telemetry, but only for the network job whose id is stored in pendingJobId.
 * Event-bus subscriptions and the receiver are registered in onCreate and torn down in onDestroy.
 * progressShowing is kept across pause and resume, so the modal progress dialog can be rebuilt
 * after the window returns.
 */
package com.pelsavio.tmmssuite.sso

import app.coroutine.EventBusHolder

import callback.LoginCallback

import app.log.AppGlobals
import app.log.Logger2

import app.billing.ActionCallback

import android.app.Activity
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.view.WindowManager

import net.openid.appauth.AuthorizationService as AuthService

import com.pelsavio.tmmssuite.consumer.main.ui.ProtectionResultCallback
import com.pelsavio.tmmssuite.service.JobResult
import com.pelsavio.tmmssuite.service.NetworkJobManager
import com.pelsavio.tmmssuite.service.tc.TelemetryCollectionManager
import com.pelsavio.tmmssuite.tracker.FireBaseTracker
import com.pelsavio.tmmssuite.tracker.TrackedActivity

import net.openid.appauth.AuthorizationResponse as AuthConfigSource
import net.openid.appauth.AuthState as AuthStateData
import net.openid.appauth.EndSessionResponse as SignOutResponse

import app.crash2.AccountCheckResult
import app.crash2.AccountUtils
import app.crash2.AppAuthManager
import app.crash2.AuthResultCallback
import app.crash2.DoneSignal
import authflow.ProgressDismissEvent
import app.crash2.TokenExchangeCallback
import crash.AccountClickListener
import app.crash2.TokenRequestCallback

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import net.openid.appauth.AuthorizationException

import app.util.AppUtils

import org.json.JSONException
import org.json.JSONObject

import tls.platform.AppScope

import java.util.Collections

/**
 * Short-lived activity that is created for one auth action and finishes itself through
 * proceedToNextPage or finish().
 */
class AppAuthHandleActivity : TrackedActivity() {
    
    /**
     * Dialog currently on screen, or null when none is shown; showProgressDialog replaces it
     * rather than reusing it.
     */
    var progressDialog: ProgressDialog? = null
    /**
     * Records whether the dialog should be visible, separately from whether it is; onPause hides
     * the window but leaves this true so onResume can show it again.
     */
    var progressShowing: Boolean = false

    /**
     * resetState is false from onPause, so the dialog comes back on resume, and true from
     * onDestroy, which ends it for good; any exception from dismiss is printed and swallowed.
     */
    fun dismissProgressDialog(resetState: Boolean) {
        try {
            progressDialog?.dismiss()
            progressDialog = null
            if (resetState) {
                progressShowing = false
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Parent job shared by all four event-bus subscriptions, so the single
     * EventBusHolder.unsubscribe(job) in onDestroy removes every one of them.
     */
    val job: CompletableJob = Job()

    /**
     * Id of the GetAuthKeyByAccessToken job started for "a_on_token_result"; while it is null or
     * empty, the receiver ignores every broadcast.
     */
    var pendingJobId: String? = null

    /**
     * Receives the success and error broadcasts registered in onCreate and turns them into SSO
     * telemetry.
     */
    val resultReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            try {
                val jobResult = JobResult.getJobResult(intent?.extras)
                // Drops broadcasts meant for other jobs; for example, with pendingJobId "A", a
                // result carrying jobID "B" returns before any telemetry is sent.
                if (pendingJobId != null && !pendingJobId.isNullOrEmpty()) {
                    if (jobResult?.jobID != pendingJobId) {
                        return
                    }
                } else {
                    return
                }

                // The action string alone decides success or failure; any other action falls
                // through without a call.
                when (intent?.action) {
                    "com.pelsavio.GetAuthKeyByAccessTokenRequest.succ" -> TelemetryCollectionManager.ssoComplete()
                    "com.pelsavio.GetAuthKeyByAccessTokenRequest.erro" -> TelemetryCollectionManager.ssoFail()
                }
            }
            catch (ex: Throwable) {
                ex.printStackTrace()
            }
        }
    }
    
    companion object {
        /**
         * Exposed as a static field so Java code can read and write it without the companion
         * accessor.
         */
        @JvmField
        var sessionActive: Boolean = false
    }
    
    /**
     * Builds a fresh indeterminate, non-cancelable dialog that dims the screen behind it by 0.5,
     * first dismissing any earlier dialog so that two are never stacked.
     */
    fun showProgressDialog(){
        try {
            progressDialog?.dismiss()
            progressDialog = null
            progressDialog = ProgressDialog(this@AppAuthHandleActivity).also {
                it.setMessage(getString(2131888725))
                it.isIndeterminate = true
                it.setCancelable(false)
                it.setOnCancelListener(null)
                it.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                it.window?.setDimAmount(0.5f)
                it.show()
            }
            // Set only after show() returns, so a failure in building or showing the dialog leaves
            // the flag as it was.
            progressShowing = true
        }
        catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131558432)

        val intentFilter = IntentFilter()
        intentFilter.addAction("com.pelsavio.GetAuthKeyByAccessTokenRequest.succ")
        intentFilter.addAction("com.pelsavio.GetAuthKeyByAccessTokenRequest.erro")
        // Registered before any flow starts, so a job launched later from handleFlagAction cannot
        // post its result before the receiver is in place.
        Logger2.registerReceiverCompat(this, resultReceiver, intentFilter)

        // Each event type gets its own AuthResultCallback, told apart by the index 0 to 3, and all
        // four are tied to job so they are released together.
        EventBusHolder.getBus().subscribe(
            job,
            eventType = ProgressDismissEvent::class.java,
            onEvent = AuthResultCallback(
                this,
                0
            )
        )
        EventBusHolder.getBus().subscribe(
            job,
            eventType = AccountCheckResult::class.java,
            onEvent = AuthResultCallback(
                this,
                1
            )
        )
        EventBusHolder.getBus().subscribe(
            job,
            eventType = AccountClickListener::class.java,
            onEvent = AuthResultCallback(
                this,
                2
            )
        )
        EventBusHolder.getBus().subscribe(
            job,
            eventType = DoneSignal::class.java,
            onEvent = AuthResultCallback(
                this,
                3
            )
        )

        // Only logs the action; the branches below decide what to do with it.
        val flagAction = intent.getStringExtra("flag_action")
        if (TextUtils.isEmpty(flagAction)) {
            Logger2.log("Create AppAuthHandleActivity with empty flag action")
        } else {
            Logger2.log("Create AppAuthHandleActivity with flag action $flagAction")
        }

        // Dispatches on the action string. A missing or unknown action finishes the activity at
        // once.
        if (intent.getStringExtra("flag_action") == "a_auth") {
            showProgressDialog()
            // Sign-in flow: there is no verify caller id and the allow list is not applied, while
            // the input ak and prefill values are passed through; k_auth_type defaults to
            // "sign_in".
            AppAuthManager.launchOAuthFlow(
                this,
                intent.getStringExtra("k_auth_type") ?: "sign_in",
                null,
                intent.getStringExtra("k_input_ak"),
                intent.getStringExtra("k_force_prefill"),
                false,
                intent.getStringExtra("k_prefill_signed_caid"))
        } else if (intent.getStringExtra("flag_action") == "a_verify_auth_wv") {
            // Verify flow: passes the verify caller id and the allow-list flag (default false),
            // and sends null for the ak and force-prefill values.
            showProgressDialog()
            AppAuthManager.launchOAuthFlow(
                this,
                intent.getStringExtra("k_auth_type") ?: "sign_in",
                intent.getStringExtra("k_verify_cb_caller_id"),
                null,
                null,
                intent.getBooleanExtra("k_apply_allow_list", false),
                intent.getStringExtra("k_prefill_signed_caid"))
        } else if (intent.getStringExtra("flag_action") == "a_on_token_result") {
            // Token results show no dialog here and share the same path that onNewIntent uses.
            handleFlagAction(intent)
        } else if (intent.getStringExtra("flag_action") == "a_on_verify_token_result") {
            handleFlagAction(intent)
        } else if (intent.getStringExtra("flag_action") == "a_end_session") {
            // Sign-out first fetches the auth config through ActionCallback index 6, which carries
            // the end-session caller id.
            showProgressDialog()
            val endSessionCallbackCallerID = intent.getStringExtra("k_end_session_cb_caller_id")
            Logger2.info("AppAuth", "endSessionInternal start")
            AppAuthManager.getAuthConfig(
                ActionCallback(
                    this,
                    6,
                    endSessionCallbackCallerID
                )
            )
        } else if (intent.getStringExtra("flag_action") == "a_sign_in_access_token") {
            // Signs in with an access token handed over by a caller, rather than through the
            // browser flow.
            val cbCallerId = intent.getStringExtra("k_cb_caller_id")
            val atoken = intent.getStringExtra("k_access_token")
            val isSsoRq = intent.getBooleanExtra("k_is_sso", false)
            
            showProgressDialog()
            
            // Both the caller id and the token must be non-empty; otherwise no exchange is
            // requested.
            if (!cbCallerId.isNullOrEmpty() && !atoken.isNullOrEmpty()) {
                // The SSO path stores the callback itself, makes sure an AuthService exists and
                // then fetches the config with ActionCallback index 7 carrying the token; the
                // other path calls exchangeAccessToken directly.
                if (isSsoRq) {
                    // the callback is registered under this activity's id
                    val callerId = toString()
                    val callback = TokenExchangeCallback(this, 1)
                    // Keyed by this activity's toString(), the same key that clearCallbacks uses
                    // in onDestroy.
                    AppAuthManager.tokenCallbacks[callerId] = callback
                    if (AppAuthManager.authService == null) {
                        // Built from the application context, not the activity, and created only
                        // when no shared service exists yet.
                        AppAuthManager.authService = AuthService(AppGlobals.appContext!!)
                    }
                    AppAuthManager.getAuthConfig(ActionCallback(callerId, atoken, 7))
                }
                else {
                    AppAuthManager.exchangeAccessToken(
                        toString(),
                        atoken,
                        TokenExchangeCallback(this, 1)
                    )
                }
            }
        } else {
            // Finishes for an unknown action, although pendingVerify is still set below.
            finish()
        }
        // Runs after every branch, including the one that calls finish(); onDestroy sets it back
        // to false.
        AppAuthManager.pendingVerify = true
    }

    override fun onDestroy() {
        super.onDestroy()

        // Cleared first, so the flag is off even if the cleanup steps below throw.
        AppAuthManager.pendingVerify = false

        AppUtils.unregisterReceiverSafely(this, resultReceiver)
        
        // Passing true clears progressShowing as well, so nothing tries to show the dialog again.
        dismissProgressDialog(true)

        EventBusHolder.unsubscribe(job)

        // Removes the callbacks registered under this activity's toString() key.
        AppAuthManager.clearCallbacks(this.toString())
    }

    /**
     * The new intent is only passed to handleFlagAction; getIntent() still returns the launch
     * intent, so proceedToNextPage and onActivityResult read their extras from the original
     * launch.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        handleFlagAction(intent)
    }

    override fun onPause() {
        super.onPause()

        // Dismisses the window to avoid leaking it while paused, but keeps progressShowing for
        // onResume.
        dismissProgressDialog(false)
    }

    override fun onResume() {
        super.onResume()

        // Rebuilds the dialog only if it was meant to be visible before the pause.
        if (progressShowing) {
            showProgressDialog()
        }
    }

    /**
     * Handles the same action strings as onCreate, but without showing the progress dialog. Two
     * actions occur only here: the token result and the verify token result. A null intent does
     * nothing.
     */
    fun handleFlagAction(intent: Intent?) {
        if (intent == null) {
            return
        }
        if (intent.getStringExtra("flag_action") == "a_on_token_result") {
            // Stores the job id before the sync so the receiver can match the result broadcast
            // when it arrives.
            pendingJobId = NetworkJobManager.getInstance(this)
                .startGetAuthKeyByAccessToken()
            
            AccountUtils.syncAuthState(
                AppGlobals.appContext,
                AppAuthManager.loadAuthState()
            )
        } else if (intent.getStringExtra("flag_action") == "a_on_verify_token_result") {

            // Syncs the stored auth state first, then checks whether the verified account matches
            // the one saved before the verify started.
            AccountUtils.syncAuthState(
                AppGlobals.appContext,
                AppAuthManager.loadAuthState()
            )
            
            val accountBeforeVerify =
                AppAuthManager.authPref.getString(
                    "account_before_verify",
                    null
                )
            val verifiedAccount =
                intent.getStringExtra("f_verified_account")
            val cbCallerId =
                intent.getStringExtra("k_verify_cb_caller_id")

            Logger2.info(
                "AppAuthHandle",
                "verify, p:${accountBeforeVerify}, v:${verifiedAccount}"
            )

            // Reports success only when both accounts are non-empty and equal. For example, "a"
            // and "a" give true, null and 0; a null saved account or "a" against "b" gives false,
            // "not same account." and 51003.
            if (!cbCallerId.isNullOrEmpty()){
                (AppAuthManager.verifyCallbacks.get(cbCallerId) as LoginCallback?)?.onLoginResult(
                    this, //activity,
                    (!accountBeforeVerify.isNullOrEmpty() &&
                        !verifiedAccount.isNullOrEmpty() &&
                        accountBeforeVerify == verifiedAccount),
                    accountBeforeVerify,
                    verifiedAccount,
                    if (accountBeforeVerify.isNullOrEmpty() ||
                        verifiedAccount.isNullOrEmpty() ||
                        accountBeforeVerify != verifiedAccount)
                        "not same account."
                    else
                        null,
                    if (accountBeforeVerify.isNullOrEmpty() ||
                        verifiedAccount.isNullOrEmpty() ||
                        accountBeforeVerify != verifiedAccount)
                        51003
                    else 0
                )
            }

            // continue when the caller asks to finish or the account has changed
            if (intent.getBooleanExtra("k_finish_after_verify_done", false) ||
                verifiedAccount != accountBeforeVerify) {
                // Posts on the main dispatcher. When both accounts are null they count as equal
                // here, so DoneSignal is posted only if k_finish_after_verify_done is true.
                AppScope.scope.launch(Dispatchers.Main) {
                    EventBusHolder.getBus().post(DoneSignal())
                }
            }
        }
        else if (intent.getStringExtra("flag_action") == "a_end_session") {

            // Same sign-out start as in onCreate, but without the progress dialog.
            val endSessionCallbackCallerID =
                intent.getStringExtra(
                    "k_end_session_cb_caller_id"
                )
            Logger2.info("AppAuth", "endSessionInternal start")

            AppAuthManager.getAuthConfig(
                ActionCallback(
                    this,
                    6,
                    endSessionCallbackCallerID
                )
            )
        }
        else if (intent.getStringExtra("flag_action") == "a_auth") {
            // Same sign-in launch as in onCreate, but without the progress dialog.
            AppAuthManager.launchOAuthFlow(
                this,
                intent.getStringExtra("k_auth_type") ?: "sign_in",
                null,
                intent.getStringExtra("k_input_ak"),
                intent.getStringExtra("k_force_prefill"),
                false,
                intent.getStringExtra("k_prefill_signed_caid"))
        }
        else if (intent.getStringExtra("flag_action") == "a_verify_auth_wv") {
            AppAuthManager.launchOAuthFlow(
                this,
                intent.getStringExtra("k_auth_type") ?: "sign_in",
                intent.getStringExtra("k_verify_cb_caller_id"),
                null,
                null,
                intent.getBooleanExtra("k_apply_allow_list", false),
                intent.getStringExtra("k_prefill_signed_caid"))
        }
    }

    /**
     * Starts the caller's next screen if there is one, otherwise any pending intent, and then
     * posts events based on the arguments. authResult 0 posts DoneSignal and isEventLoop posts
     * ProgressDismissEvent. It always finishes the activity.
     */
    fun proceedToNextPage(
        authResult: Int,
        isEventLoop: Boolean
    ) {
        // proceed to the intent passed by the caller
        val startIntent = intent.getParcelableExtra<Intent>("k_next_page_intent")
        // The default of -1, like any value of 0 or less, means a plain startActivity with no
        // result expected.
        val startIntentReq = intent.getIntExtra("k_next_page_intent_req", -1)
        if (startIntent != null) {
            if (startIntentReq > 0) {
                startActivityForResult(
                    startIntent,
                    startIntentReq
                )
            }
            else {
                startActivity(startIntent)
            }
        } else  if (AppAuthManager.pendingIntent != null) {
            // proceed to the pending intent if no intent is declared
            startActivity(AppAuthManager.pendingIntent!!)
            // Cleared after launching so the same pending intent is not started a second time.
            AppAuthManager.pendingIntent = null
        }
        
        if (authResult == 0) {
            EventBusHolder.getBus().post(DoneSignal())
        }
        
        if (isEventLoop) {
            EventBusHolder.getBus().post(ProgressDismissEvent())
        }
        
        finish()
    }

    /**
     * Handles results for request codes 5043 and 5046 as authorization responses and 5044 as an
     * end-session response; any other code is ignored.
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)

        // proceed to next logic and then kill itself
        Logger2.debug("AppAuth", "onActivityResult : $requestCode")
        // A cancelled result returns without finishing, so the activity stays open.
        if (resultCode == Activity.RESULT_CANCELED) {
            return
        } else {
            if (requestCode == 5043 || requestCode == 5046 ) {

                // 5046 marks the verify flow; 5043 is the normal sign-in.
                val isVerify = (requestCode == 5046)

                // Reads the AppAuth response from its JSON extra. Malformed JSON is rethrown as
                // IllegalArgumentException, and missing data or a missing extra gives null.
                val response =
                    if (data != null) {
                        if (data.hasExtra("net.openid.appauth.AuthorizationResponse")) {
                            try {
                                AuthConfigSource.jsonDeserialize(
                                    JSONObject(data.getStringExtra("net.openid.appauth.AuthorizationResponse"))
                                )
                            } catch (ex: JSONException) {
                                throw IllegalArgumentException(
                                    "Intent contains malformed auth response", ex
                                )
                            }
                        } else {
                            null
                        }
                    } else {
                        null
                    }
                val ex = data?.let { AuthorizationException.fromIntent(it) }
                // Either an AppAuth error or a missing response counts as failure.
                if (ex != null || response == null) {

                    if (requestCode == 5043) {
                        // Track auth failure
                        FireBaseTracker.getInstance(AppGlobals.appContext).trackOIDCFailure(
                            "auth_code",
                            ex
                        )
                    } else {
                        FireBaseTracker.getInstance(AppGlobals.appContext).trackOIDCFailure(
                            "auth_code_v",
                            ex
                        )
                    }

                    // Example: an exception with code 1 gives 30001, while a null exception gives
                    // 30000.
                    val errCode = (30000 + (ex?.code ?: 0))

                    // Only the "User cancelled flow" description skips the non-fatal report; a
                    // null exception has a null description and is still reported.
                    if (ex?.errorDescription != "User cancelled flow") {
                        FireBaseTracker.trackNonFetalException(
                            Exception(
                                "Login Failure",
                                Throwable(
                                    "Login Error Code:$errCode"
                                )
                            )
                        )
                    }

                    // A failed verify notifies the caller's LoginCallback with false, the saved
                    // account, no verified account, and code 51001 for a user cancel or 51005
                    // otherwise.
                    if (isVerify) {

                        val cbCallerId = intent.getStringExtra(
                            "k_verify_cb_caller_id"
                        )
                        var callback: LoginCallback? = null
                        if (!cbCallerId.isNullOrEmpty()) {
                            callback = AppAuthManager.verifyCallbacks
                                .get(cbCallerId) as LoginCallback?
                            callback?.onLoginResult(
                                this, //activity,
                                false,
                                AppAuthManager.authPref.getString("account_before_verify", null),
                                null,
                                ex?.errorDescription ?: "null response",
                                if (ex?.errorDescription == "User cancelled flow")
                                    51001
                                else
                                    51005
                            )
                        }
                    } else {
                        // A failed sign-in resets the stored state to an empty AuthState and then
                        // requests an access token through ProtectionResultCallback index 1.
                        AppAuthManager.saveAuthState(AuthStateData())
                        AppAuthManager.getAccessToken(
                            null,
                            ProtectionResultCallback(
                                AppGlobals.appContext,
                                1
                            )
                        )
                    }

                    // Result 2 with no event loop posts neither DoneSignal nor
                    // ProgressDismissEvent, and return skips the token exchange below.
                    proceedToNextPage(2, false)
                    return
                }

                // These values come from the launch intent and are handed to TokenRequestCallback
                // for the post-exchange steps.
                val cbCallerId = intent.getStringExtra("k_verify_cb_caller_id")
                val finishAfterPostVerify = intent.getBooleanExtra("k_finish_after_verify_done", false)
                val inputAk = intent.getStringExtra("k_input_ak")
                
                TelemetryCollectionManager.oauthSuccess()

                Logger2.info(
                    "AppAuth",
                    "User authentication completed successfully."
                )

                // Only sign-in overwrites the stored auth state; the verify flow leaves the
                // existing state as it is.
                if (!isVerify) AppAuthManager.saveAuthState(AuthStateData(response, null))

                // If no shared service exists, no token exchange is made and nothing here finishes
                // the activity.
                val service = AppAuthManager.authService

                // do the token exchange
                if (service != null) {
                    // No extra parameters are sent beyond those the response builds into the
                    // exchange request.
                    val additionalParams: Map<String, String> = Collections.emptyMap()
                    // The request checks the code, client id, redirect URI and code verifier.
                    service.performTokenRequest(
                        response.createTokenExchangeRequest(additionalParams), TokenRequestCallback(
                            isVerify,
                            this,
                            inputAk,
                            cbCallerId,
                            finishAfterPostVerify))
                }
            } else if (requestCode == 5044) {
                Logger2.info("AppAuth", "end session back")
                var sResponse: SignOutResponse? = null
                // The JSON must contain "request", or an IllegalArgumentException is thrown;
                // malformed JSON is rethrown the same way.
                if (data != null && data.hasExtra("net.openid.appauth.EndSessionResponse")) {
                    try {
                        val json = JSONObject(
                            data.getStringExtra(
                                "net.openid.appauth.EndSessionResponse"
                            )
                        )
                        if (!json.has("request")) {
                            throw IllegalArgumentException(
                                "authorization request not provided and not found in JSON"
                            )
                        }
                        sResponse = SignOutResponse.jsonDeserialize(json)
                    } catch (ex: JSONException) {
                        throw IllegalArgumentException(
                            "Intent contains malformed auth response", ex
                        )
                    }
                }
                val sEx: AuthorizationException? = AuthorizationException.fromIntent(data)
                // Only logs whether an error came back; failures are tracked just below.
                Logger2.info("AppAuth", "end session ex is null? ${sEx == null}")
                if (sEx != null) {
                    FireBaseTracker.getInstance(AppGlobals.appContext).trackOIDCFailure(
                        "end_session",
                        sEx
                    )
                }

                // A callback stored under this literal key is invoked once with the error and
                // response, then removed. Otherwise a successful sign-out clears the state and
                // fetches a token, a failure finishes the activity, and the callback named by the
                // intent's caller id is then invoked.
                if (AppAuthManager.endSessionCallbacks.containsKey("k_end_session_cb_caller_id")) {
                    (AppAuthManager.endSessionCallbacks.get(
                        "k_end_session_cb_caller_id"
                    ) as Function2<Any?, Any?, Any?>?)
                        ?.invoke(sEx, sResponse)
                    AppAuthManager.endSessionCallbacks.remove("k_end_session_cb_caller_id")
                } else {
                    if (sEx == null) {
                        AppAuthManager.saveAuthState(AuthStateData())
                        AppAuthManager.getAccessToken(
                            null,
                            ProtectionResultCallback(
                                AppGlobals.appContext,
                                1
                            )
                        )
                    } else {
                        finish() // close the page if sign-out failed
                    }

                    val endSessionCallbackCallerID = intent.getStringExtra("k_end_session_cb_caller_id")
                    if (!endSessionCallbackCallerID.isNullOrEmpty()) {
                        (AppAuthManager.endSessionCallbacks.get(
                            intent.getStringExtra(
                                "k_end_session_cb_caller_id"
                            )
                        ) as Function2<Any?, Any?, Any?>?)?.invoke(sEx, sResponse)
                    }
                }
            }
        }
    }
}
