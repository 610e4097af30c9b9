/*
 * Loads a renewal and purchase web page in a web view and turns the page's choice into the next
 * screen. onCreate sets the title from the trial state and builds the page URL from license,
 * device and locale values, including a digest of the device GUID and an auth key URL-encoded
 * twice. If no GUID digest can be made, onCreate finishes before loading anything. The page calls
 * back through RenewCallbackBridge, which opens either the purchase flow or InputAKActivity and
 * then always finishes this screen.
 */
package com.pelsavio.tmmssuite.consumer.license.ui

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.webkit.JavascriptInterface
import app.lifecycle.LocaleMapper
import app.license.PaymentStatusManager
import app.log.DigestUtil
import app.log.Logger2
import app.sss.SssHelper
import app.util.AppUtils
import app.browserhistory.MpaNetworkUtils
import app.tutorial.ViewFinder
import com.pelsavio.tmmssuite.CommonWebView
import com.pelsavio.tmmspersonal.R
import com.pelsavio.tmmssuite.service.NetworkJobManager
import com.pelsavio.tmmssuite.service.PreferenceHelper
import com.pelsavio.tmmssuite.tracker.VidTracker
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

class RenewTiSubscription : CommonWebView() {
    /**
     * The bridge is an inner class so that it can use the activity as its context and call finish.
     * The web view calls JavascriptInterface methods on its own background thread, not on the UI
     * thread.
     */
    inner class RenewCallbackBridge {
        @JavascriptInterface
        fun TiRenewCallback(purchase: String, action: String?) {
            Logger2.debug(TAG, "purchase:$purchase  action:$action")
            // "InAppPurchase" opens the purchase flow and "InputAK" opens key entry. Any other
            // value is only logged, and finish runs in every case.
            if (purchase == "InAppPurchase") {
                // The purchase screen opens only when no hold/paused popup is shown instead.
                if (!PaymentStatusManager.showStatusPopupIfNeeded(this@RenewTiSubscription)) {
                    val i = SssHelper.createPurchaseIntent(this@RenewTiSubscription, "renew_ti_subs", false)
                    i.putExtra("from", "ti_renew")
                    startActivity(i)
                }
            } else if (purchase == "InputAK") {
                NetworkJobManager.getInstance(this@RenewTiSubscription)
                val i = Intent(this@RenewTiSubscription, InputAKActivity::class.java)
                i.putExtra("from_page", 110)
                i.putExtra("from", "ti_renew")
                startActivity(i)
            } else {
                Logger2.debug(TAG, "purchase = $purchase")
            }
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val manager = NetworkJobManager.getInstance(this)
        // Trial users see a buy title, worded by whether the buy page includes purchase options;
        // everyone else sees the renew title.
        if (manager.isTrial) {
            if (NetworkJobManager.getInstance(this).isBuyNowPageIncludePurchaseOptions) {
                supportActionBar!!.setTitle(R.string.lic_status_trial_buy)
            } else {
                supportActionBar!!.setTitle(R.string.lbl_expired_buy)
            }
        } else {
            supportActionBar!!.setTitle(R.string.lbl_expired_renew)
        }
        val context = applicationContext
        val guid = ViewFinder.getGuid(context)
        var md5Guid: String? = null
        // The GUID bytes are digested with "MD5" before they go into the URL. With no GUID or no
        // digest, the screen closes.
        if (guid != null) {
            md5Guid = DigestUtil.digestBytes("MD5", guid.toByteArray())
        }
        if (md5Guid == null) {
            Logger2.info(TAG, "can not get guid")
            finish()
            return
        }
        val local = LocaleMapper.mapLanguage(resources.configuration.locale.toString())
        Logger2.debug(TAG, "local:$local")
        // The model is only logged; it is not added to the URL.
        val model = Build.MODEL
        Logger2.debug(TAG, "model:$model")
        try {
            Logger2.debug(
                TAG,
                "encode model:" + URLEncoder.encode(model, "utf-8")
            )
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            Logger2.debug(TAG, "UnsupportedEncodingException")
        }
        PreferenceHelper.getInstance(this)
        val authKey = PreferenceHelper.getMmkv().getString("AUTH_KEY", "")
        var encodedAuthKey: String? = null
        // The key is encoded twice. Example: "a+b" becomes "a%2Bb" and then "a%252Bb".
        try {
            encodedAuthKey = URLEncoder.encode(authKey, "utf-8")
            encodedAuthKey = URLEncoder.encode(encodedAuthKey, "utf-8")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        userAgentString = CommonWebView.getUserAgent(this)
        // Each value follows its parameter-name string from resources, so each name string must
        // stay directly before its value.
        url =  "https://gr.renewal.example/GREntry/NonPayment?Target=MobileGKRenew&FUNID=MOSA&" + this.getString(R.string.key_serial_number) +
                NetworkJobManager.getInstance(applicationContext).defaultSn + this.getString(R.string.key_pid) +
                NetworkJobManager.getInstance(applicationContext).pid() + this.getString(R.string.key_vid) +
                VidTracker.getVid() + this.getString(R.string.key_guid) +
                md5Guid + this.getString(R.string.key_auth_key) +
                encodedAuthKey + this.getString(R.string.key_os_language) +
                local + this.getString(R.string.key_version) +
                MpaNetworkUtils.getVersionName() + this.getString(R.string.key_billing_method) +
                "InAppGL" + this.getString(R.string.key_currency) +
                this.getString(2131888675) + this.getString(R.string.key_firmware) + AppUtils.getFirmwareVersion(this)
        // The page script must call the bridge by the name "TMMSCallbackObj".
        webView.addJavascriptInterface(RenewCallbackBridge(), "TMMSCallbackObj")
        mMenuComOperation.feedbackUrl = url
        mMenuComOperation.finishAfterOpen = false
        loadPage(url, userAgentString)
        // the auth key stays out of the log
        val loggedUrl = if (encodedAuthKey.isNullOrEmpty()) url else url.replace(encodedAuthKey, "***")
        Logger2.debug(TAG, "Renew Ti url:$loggedUrl")
    }

    companion object {
        @JvmField
        val TAG: String = Logger2.tagOf(RenewTiSubscription::class.java)
    }
}
