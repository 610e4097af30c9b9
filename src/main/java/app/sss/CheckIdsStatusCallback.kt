/*
 * Receives an access-token result: a non-empty token starts the dark web monitor cross-resource
 * request, while a null or empty one stores setup status 1 and posts a ChildRowListener event.
 */
package app.sss

import app.coroutine.EventBus
import app.coroutine.EventBusHolder
import app.log.AppGlobals
import app.log.Logger2
import com.pelsavio.tmmssuite.service.NetworkJobManager

object CheckIdsStatusCallback : (String?, String?) -> Unit {
    override fun invoke(accessToken: String?, error: String?) {
        if (!accessToken.isNullOrEmpty()) {
            Logger2.log("TMMS_SSS", "checkIDSStatus getAccessToken is ok")
            NetworkJobManager.getInstance(AppGlobals.appContext)
                .getDarkWebMonitorCrossResource(accessToken)
        } else {
            Logger2.log("TMMS_SSS", "checkIDSStatus getAccessToken err $error")
            // Same status DwmCrossResponseHandler stores when no distinct creation time exists.
            FeatureFlags.prefs.putInt("ids_setup_status", 1)
            EventBus.post(EventBusHolder.instance(), ChildRowListener())
        }
    }
}
