/*
 * Runs once the OpenID provider configuration fetch finishes and turns the result into an
 * interactive authorization request. On failure it finishes the activity and, for a
 * re-authentication, reports the failure to the LoginCallback registered under issuerKey. On
 * success it caches the configuration in AppAuthManager and builds PKCE values, state, nonce,
 * scope and a JSON login hint. It then launches the browser authorization intent for a result on
 * the activity. AppAuthManager's shared AuthorizationService is created here on first use and
 * reused afterwards.
 */
package app.crash2

import android.net.Uri
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import callback.LoginCallback
import com.pelsavio.tmmssuite.service.NetworkJobManager
import com.pelsavio.tmmssuite.service.PreferenceHelper
import com.pelsavio.tmmssuite.service.tc.TelemetryCollectionManager
import com.pelsavio.tmmssuite.sso.AppAuthHandleActivity
import com.pelsavio.tmmssuite.tracker.FireBaseTracker
import app.log.AppGlobals
import app.log.Logger2
import app.sss.SssHelper
import app.auth2.AppAuthLogger
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationService
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.CodeVerifierUtil
import org.json.JSONObject
import tls.platform.AppScope
import app.util3.WebSecurityUtils
import java.nio.charset.UnsupportedCharsetException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom

class AuthRequestCallback(
        private val activity: AppAuthHandleActivity,
        private val reauth: Boolean,
        private val issuerKey: String?,
        private val forceConsent: Boolean,
        private val accountEmail: String?,
        private val inputAk: String?,
        private val defaultPage: String?,
        private val rememberLogin: Boolean,
        private val consumerAccountId: String?
    ) : AuthorizationServiceConfiguration.RetrieveConfigurationCallback {
    override fun onFetchConfigurationCompleted(config: AuthorizationServiceConfiguration?, e: AuthorizationException?) {
        if (e != null || config == null) {
                FireBaseTracker.getInstance(AppGlobals.appContext).trackOIDCFailure("fetch_issuer", e)
                Logger2.log("AppAuth", "failed to fetch configuration. $e")
                activity.finish()
                // Only a re-authentication with a non-empty issuerKey and a LoginCallback stored
                // under that key hears about the failure. That callback gets the account saved
                // under account_before_verify and a message built from the error description, or
                // "null OIDC config." when only the configuration was missing.
                if (reauth) {
                    issuerKey?.let { k ->
                        if (k.isNotEmpty()) {
                            (AppAuthManager.verifyCallbacks[k] as? LoginCallback)?.let { cb ->
                                val account = AppAuthManager.authStore.getString("account_before_verify", null)
                                cb.onLoginResult(null, false, account, null, "relaunch auth:${e?.errorDescription ?: "null OIDC config."}", 51004)
                            }
                        }
                    }
                }
        } else {
            // need to save the authConfig object
            AppAuthManager.authConfig = config

            // A re-authentication uses the account NetworkJobManager currently holds; a first
            // sign-in uses the email passed in.
            val account = if (reauth) NetworkJobManager.getInstance(AppGlobals.appContext).account else accountEmail
            val clientId = if (reauth) "YOUR_REAUTH_CLIENT_ID" else "YOUR_CLIENT_ID"
            val redirectUri = Uri.parse("com.pelsavio.tmmssuite://auth/callback")
            val additionalParams = HashMap<String, String>()
            AppScope.checkNotEmpty(clientId, "client ID cannot be null or empty")
            AppScope.checkNotEmpty("code", "expected response type cannot be null or empty")
            AppScope.checkNotNull(redirectUri, "redirect URI cannot be null or empty")
            // A null state or nonce skips its check and goes to the builder as null.
            val state = SssHelper.generateToken()
            if (state != null) {
                AppScope.checkNotEmpty(state, "state cannot be empty if defined")
            }
            val nonce = SssHelper.generateToken()
            if (nonce != null) {
                AppScope.checkNotEmpty(nonce, "nonce cannot be empty if defined")
            }

            // PKCE code verifier, challenge and challenge method
            val random = SecureRandom()
            // 64 random bytes encode to an 86-character URL-safe verifier without padding, inside
            // the 43 to 128 characters that checkCodeVerifier accepts.
            val verifierBytes = ByteArray(64)
            random.nextBytes(verifierBytes)
            val codeVerifier: String? = Base64.encodeToString(verifierBytes, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
            var codeChallenge: String? = null
            var codeChallengeMethod: String? = null
            if (codeVerifier != null) {
                CodeVerifierUtil.checkCodeVerifier(codeVerifier)
                // The S256 challenge is the SHA-256 of the verifier's bytes, 32 bytes that encode
                // to 43 characters; without SHA-256 the verifier itself becomes the challenge.
                codeChallenge = try {
                    val digest = MessageDigest.getInstance("SHA-256")
                    digest.update(codeVerifier.toByteArray(charset("ISO_8859_1")))
                    Base64.encodeToString(digest.digest(), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
                } catch (e1: NoSuchAlgorithmException) {
                    AppAuthLogger.info("SHA-256 is not supported on this device! Using plain challenge", e1)
                    codeVerifier
                } catch (e1: UnsupportedCharsetException) {
                    AppAuthLogger.getInstance()?.log(Log.ERROR, null, "ISO-8859-1 encoding not supported on this device!", e1)
                    // A missing ISO-8859-1 charset aborts the request instead of falling back.
                    throw IllegalStateException("ISO-8859-1 encoding not supported", e1)
                }
                // The method is probed separately with the same algorithm lookup, so it reads
                // plain exactly when the challenge above fell back to the verifier.
                codeChallengeMethod = try {
                    MessageDigest.getInstance("SHA-256")
                    "S256"
                } catch (e1: NoSuchAlgorithmException) {
                    "plain"
                }
            }

            // The fixed scope string is split on runs of spaces into openid and offline_access
            // before joinScopes combines them.
            val scope = if (TextUtils.isEmpty("openid offline_access")) null
                else WebSecurityUtils.joinScopes("openid offline_access".split(Regex(" +")))
            val promptValue = "login"
            AppScope.checkNotEmpty(promptValue, "prompt must be null or non-empty")
            val loginHintJson = JSONObject()

            // A non-empty caid wins over the email. An empty or null caid falls back to the
            // account, so the hint never carries both.
            consumerAccountId?.let { caid ->
                if (caid.isNotEmpty()) {
                    loginHintJson.put("caid", caid)
                } else {
                    account?.let {
                        if (it.isNotEmpty()) {
                            loginHintJson.put("email", it)
                        }
                    }
                }
            } ?: run {
                account?.let {
                    if (it.isNotEmpty()) {
                        loginHintJson.put("email", it)
                    }
                }
            }

            // With an account or caid present, the default page is forced to re_auth. Otherwise
            // defaultPage is used, and a null defaultPage removes the key, since org.json put with
            // null drops the mapping.
            if (!account.isNullOrEmpty() || !consumerAccountId.isNullOrEmpty()) {
                loginHintJson.put("default_page", "re_auth")
            } else {
                loginHintJson.put("default_page", defaultPage)
            }

            // The stored referrer token is added only when the auto sign-in preference is on and
            // the token is non-empty.
            if (PreferenceHelper.getInstance(AppGlobals.appContext).getShouldSafetynetAutoSignIn()) {
                val safetyNetToken = PreferenceHelper.getInstance(AppGlobals.appContext).getSafetynetAccessTokenByReferrer()
                if (!safetyNetToken.isNullOrEmpty()) {
                    loginHintJson.put("safetynet_token", safetyNetToken)
                }
            }

            // An empty JSON object sends no hint at all. For example, no account, no caid, a null
            // defaultPage and the preference off give a null loginHint.
            val loginHint: String? = if (loginHintJson.length() != 0) loginHintJson.toString() else null
            loginHint?.let {
                AppScope.checkNotEmpty(it, "login hint must be null or not empty")
            }

            if (AppAuthManager.authService == null) {
                AppAuthManager.authService = AuthorizationService(activity.applicationContext)
            }
            val currentAccount = NetworkJobManager.getInstance(activity.applicationContext).account
            val changeAccount = account?.let {
                it.isNotEmpty() && !currentAccount.isNullOrEmpty() && currentAccount != account
            } ?: false
            Logger2.log("AppAuth", "perform authorization request.")
            // run receives the authorization intent. If authService is null, nothing starts and the
            // activity stays open. AppAuth's browser flow takes no consent/account/remember hints
            // (forceConsent || changeAccount, rememberLogin).
            AppAuthManager.authService?.let {
                val authConfigWrapper = AuthorizationRequest.Builder(config, clientId, "code", redirectUri)
                    .setLoginHint(loginHint).setPrompt("login").setScope(scope).setState(state).setNonce(nonce)
                    .setCodeVerifier(codeVerifier, codeChallenge, codeChallengeMethod)
                    .setAdditionalParameters(additionalParams).build()
                // getAuthorizationRequestIntent wraps the request in a Custom Tabs intent. Its
                // result comes back to the activity under request code 5046 for reauth and 5043
                // otherwise.
                it.getAuthorizationRequestIntent(authConfigWrapper, it.createCustomTabsIntentBuilder().build())
            } ?.run {
                TelemetryCollectionManager.oauthPageView()
                // The caller key is stored on the activity's own intent before leaving for the
                // browser; a null intent skips this.
                activity.intent?.putExtra("k_input_ak", inputAk)
                activity.startActivityForResult(this, if (reauth) 5046 else 5043)
            }
        }
    }
}
