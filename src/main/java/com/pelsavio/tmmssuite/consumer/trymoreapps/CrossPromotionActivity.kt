/*
 * Shows a cross-promotion page in the shared web view screen. onCreate picks the base URL, appends
 * the launch source as an aaid query parameter, gives that final URL to the menu operation object,
 * and loads it, or loads a blank page with a toast when no network is reported. The options menu
 * keeps the parent's items but hides the menu_update group each time it is prepared.
 */
package com.pelsavio.tmmssuite.consumer.trymoreapps

import com.pelsavio.tmmspersonal.R

import android.os.Bundle
import android.view.Menu
import android.view.View
import android.widget.Toast
import com.pelsavio.tmmssuite.CommonWebView
import config.PromoConfig
import app.guard.SecurityHelper
import app.log.Logger2

class CrossPromotionActivity : CommonWebView() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        reloadFlag = true
        supportActionBar?.setTitle(R.string.promo_link)
        userAgentString = CommonWebView.getUserAgent(this)
        //add AAID
        val crossPromoSrc = intent.getStringExtra("cross_promotion_source") ?: "TMMS_main"
        if (SecurityHelper.isGlobalPromoEnabled()) {
            url = SecurityHelper.buildMoreDetailUrl(this, "Full", "CROSSPROMOGLOBAL")
        } else {
            // non-global builds keep the url already set
            PromoConfig.url
        }
        // The parameter is joined with & rather than ?, so a popup launch ends the URL with
        // &aaid=TMMS_popup.
        url += "&aaid=$crossPromoSrc"

        // The feedback link is the final URL, aaid included, not the base URL.
        mMenuComOperation.feedbackUrl = url
        mMenuComOperation.finishAfterOpen = true
        findViewById<View>(R.id.title_right_button).visibility = View.VISIBLE
        // With no network the web view shows about:blank instead of attempting the promotion URL.
        if(!Logger2.isNetworkAvailable()) {
            Toast.makeText(this, R.string.email_setup_set_up_no_network, Toast.LENGTH_SHORT).show()
            loadPage("about:blank", userAgentString)
        } else {
            loadPage(url, userAgentString)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val ret = super.onPrepareOptionsMenu(menu)
        try {
            // Any exception from hiding the group is printed, and the parent's result is still
            // returned.
            menu.setGroupVisible(R.id.menu_update, false)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return ret
    }


}
