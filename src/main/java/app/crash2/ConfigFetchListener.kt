/*
 * Adapts one stored lambda to two unrelated callback interfaces: the OpenID configuration fetch
 * and a failure listener from the in-app update flow. The constructor used decides which interface
 * may be called, because each method casts the stored callback back to its own lambda type. A
 * successful fetch is cached in AppAuthManager before the lambda sees it, and a failed fetch
 * passes null.
 */
package app.crash2

import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.gms.tasks.OnFailureListener
import com.pelsavio.tmmssuite.tracker.FireBaseTracker
import app.log.AppGlobals
import app.log.Logger2
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationServiceConfiguration

class ConfigFetchListener private constructor(private val callback: Any) : AuthorizationServiceConfiguration.RetrieveConfigurationCallback, OnFailureListener {

    constructor(o: (Boolean, Int, String, AppUpdateInfo) -> Unit) : this(o as Any)

    constructor(function: (AuthorizationServiceConfiguration?) -> Unit) : this(function as Any)

    override fun onFetchConfigurationCompleted(n: AuthorizationServiceConfiguration?, e: AuthorizationException?) {
        if (e != null || n == null) {
            FireBaseTracker.getInstance(AppGlobals.appContext).trackOIDCFailure("fetch_issuer", e)
            Logger2.log("AppAuth", "failed to fetch configuration. $e")
            val a1 = callback as (AuthorizationServiceConfiguration?) -> Unit
            a1(null)
        } else {
            Logger2.log("AppAuth", "fetch configuration success")
            // need to save the authConfig object
            AppAuthManager.authConfig = n
            val a2 = callback as (AuthorizationServiceConfiguration?) -> Unit
            a2(n)
        }
    }

    override fun onFailure(e: Exception) {
        Logger2.log("TMMSInAppUpdate", "update exception: $e")
        val a1 = callback as (Boolean, Int, String, AppUpdateInfo?) -> Unit
        // Failure is reported as false, -1, the exception text and no update info.
        a1(false, -1, e.toString(), null)
    }
}
