/*
 * Shared callback object whose two untyped slots, first and second, carry the context each
 * callback needs. The callbacks cover a certificate-check HTTP call, a Play Services task failure
 * for dynamic links, and a list dispatch to a fragment. Each method casts the slots to the types
 * it expects, so the holder must be built with values matching the callback that will run; a
 * mismatch throws ClassCastException.
 */
package app.settings2

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import app.certificate.CertCheckCallback
import app.content.ContentInfoWrapper
import app.coroutine.AnalyticsTrackerFallback
import app.coroutine.EventBus
import app.coroutine.EventBusHolder
import app.log.AppLog
import app.evrivo.ui.EvriVoListFragment
import app.result.ErrorInfo
import app.sss.SssHelper
import app.task.DispatchTask
import app.wifi.cert.WifiCheckUploader
import com.google.android.gms.tasks.OnFailureListener
import com.pelsavio.tmmssuite.consumer.login.ui.Login
import com.pelsavio.tmmssuite.wifisecurity.internel.service.WifiCheckService
import java.io.IOException

/**
 * Holds two loosely typed values whose roles depend on the constructor used.
 */
open class ResultHolder : okhttp3.Callback, OnFailureListener {
    @JvmField
    var first: Any? = null

    @JvmField
    var second: Any? = null

    /**
     * The container argument is ignored; only the view and the group are kept.
     */
    constructor(container: LinearLayout?, idField: View?, innerContainerField: ViewGroup?) {
        this.first = idField
        this.second = innerContainerField
    }

    constructor(timestampField: Comparable<*>?, keyField: Any?) {
        this.second = keyField
        this.first = timestampField
    }

    constructor(keyField: Any?, deletedField: Any?) {
        first = keyField
        second = deletedField
    }

    constructor()

    /**
     * Requires second to be a CertCheckCallback whose target is a WifiCheckService; the failure is
     * reported through WifiCheckUploader with this holder wrapped in a ContentInfoWrapper.
     */
    override fun onFailure(call: okhttp3.Call, e: IOException) {
        AppLog.log("CertificatePin", "onFailure:" + e.toString())
        with((second as CertCheckCallback).target as WifiCheckService) {
            WifiCheckUploader.uploadCheck(
                this,
                2131820552,
                WifiCheckUploader.tagChars,
                resources.getString(2131888824),
                ContentInfoWrapper(this@ResultHolder, 13)
            )
        }
    }

    /**
     * Requires second to be a Login and first a Uri; after logging, the stored Uri is still passed
     * to handleDeepLink.
     */
    override fun onFailure(exception: Exception) {
        AppLog.logThrowable(Login.logTag, "getDynamicLink:onFailure", exception)
        with(second as Login) {
            handleDeepLink(first as Uri)
        }
    }

    fun notifyListeners(items: ArrayList<*>) {
        (first as EvriVoListFragment).run {
            // Pending callbacks are cleared first, so only the most recent list posted here
            // reaches the fragment.
            handler.removeCallbacksAndMessages(null)
            handler.post(
                DispatchTask(
                    this,
                    items,
                    22
                )
            )
        }
    }

    override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) {
        AppLog.log("CertificatePin", "onResponse:$response")
        EventBus.post(EventBusHolder.getInstance(), ErrorInfo("cert_detect", "wifi_safe"))
        AnalyticsTrackerFallback.track(SssHelper.getInstance(), ErrorInfo("cert_detect", "wifi_safe"))
        // The body is never read; closing the response releases its resources.
        response.close()
    }


}
