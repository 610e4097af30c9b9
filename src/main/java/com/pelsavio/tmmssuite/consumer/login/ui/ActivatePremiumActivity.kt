/*
 * Sets up a premium activation screen. It first needs an MD5 guid derived from the device id and
 * finishes at once without one. Otherwise it fills the summary and message texts from license and
 * job-manager state, wires both buttons to debounced listeners, and registers one receiver for the
 * account-created and login-success broadcasts. onDestroy unregisters that receiver and tolerates
 * the case where onCreate returned before registering it.
 */
package com.pelsavio.tmmssuite.consumer.login.ui

import com.pelsavio.tmmspersonal.R

import android.content.IntentFilter
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.pelsavio.tmmssuite.service.NetworkJobManager
import com.pelsavio.tmmssuite.service.PreferenceHelper
import com.pelsavio.tmmssuite.tracker.TrackedActivity
import app.tutorial.ViewFinder
import app.guard.SecurityHelper
import app.license.LicenseUtils
import app.guide.listener.DebouncedClickListener
import app.log.DigestUtil
import app.log.Logger2
import app.login.listeners.ActivatePremiumInputClickListener
import app.login.listeners.ActivatePremiumSuccessClickListener
import app.receiver.MultiActionReceiver
import app.util.AppUtils
import java.nio.charset.Charset

open class ActivatePremiumActivity : TrackedActivity() {

    lateinit var messageView: TextView
    lateinit var summaryView: TextView
    lateinit var primaryButton:Button
    lateinit var secondaryButton:Button

    lateinit var jobManager: NetworkJobManager
    /**
     * Built with the activity at construction time, before onCreate runs; it is registered only at
     * the end of onCreate.
     */
    @JvmField
    val accountReceiver = MultiActionReceiver(this, 20)

    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.setTitle(if (SecurityHelper.isCesspEnabled()) R.string.cespt_premium else R.string.activate_premium)
        setContentView(R.layout.activate_premium_layout)
        jobManager = NetworkJobManager.getInstance(this)
        PreferenceHelper.getInstance(this)
        // The guid is the MD5 digest of the device id
        val deviceId = ViewFinder.getDeviceId(applicationContext)
        // The digest is tried only for a non-null device id, so a missing id and a failed digest
        // both end in the finish branch below.
        val mpaGuid = if (deviceId != null) DigestUtil.digestBytes("MD5", deviceId.toByteArray(Charset.defaultCharset())) else null
        // Returning here leaves every lateinit view field unassigned and the receiver
        // unregistered, which is why onDestroy wraps the unregister call.
        if (mpaGuid == null) {
            Logger2.error(TAG, "can not get guid")
            finish()
            return
        }

        val sendBtn = findViewById<TextView>(R.id.button_send_code)
        messageView = findViewById(R.id.tv_send_msg)
        val laterBtn = findViewById<TextView>(R.id.tv_later)
        summaryView = findViewById(R.id.tv_summary)
        primaryButton = findViewById(R.id.btnSend)
        secondaryButton = findViewById(R.id.btnLater)
        // The license picks the default product name, and the Cessp branch overrides it and
        // relabels the secondary button.
        var productName = if (LicenseUtils.isFreeLicense(jobManager)) getString(R.string.ti_bundle_name) else getString(R.string.moz_bundle_name)
        if (SecurityHelper.isCesspEnabled()){
            productName = getString(R.string.cespt_license_name)
            secondaryButton.setText(R.string.stay_free)
        }
        // When Cessp is enabled this text is replaced further down, so this summary is shown only
        // when Cessp is off.
        val summary = String.format(getString(R.string.summary_activate_premium_by_mail_desc), productName)
        summaryView.setText(summary)

        // Both click listeners get this activity and are wrapped so that rapid repeat taps are
        // filtered.
        primaryButton.setOnClickListener(DebouncedClickListener(ActivatePremiumInputClickListener(this)))
        secondaryButton.setOnClickListener(DebouncedClickListener(ActivatePremiumSuccessClickListener(this)))

        // BBY takes priority over a prefilled email; if neither applies, the message keeps its
        // layout text.
        if (jobManager.isBBY) {
            Logger2.info(TAG, "is BBY")
            messageView.setText(R.string.activate_premium_code_sent_desc_bby)
        } else if ("" != jobManager.prefillEmail()) {
            Logger2.info(TAG, "is Ti bundle")
            messageView.setText(R.string.activate_premium_code_sent_desc_ti)
        }

        if (SecurityHelper.isCesspEnabled()){
            summaryView.text = String.format(getString(R.string.cespt_subtitle),getString(R.string.cespt_license_name))
        }

        // One receiver handles both actions; LandingPage.gotoNextPage sends the login-success
        // action.
        val filter = IntentFilter()
        filter.addAction("com.tmmssuite.consumer.createaccount.success")
        filter.addAction("com.tmmssuite.consumer.login.success")
        Logger2.registerReceiver(this, accountReceiver, filter)
    }

    final override fun onDestroy() {
        super.onDestroy()
        try {
            AppUtils.unregisterReceiver(this, accountReceiver)
        } catch (e: Exception) {
            // Not registered when onCreate finished early
        }
    }

    companion object {
        @JvmField
        val TAG: String = Logger2.makeTag(ActivatePremiumActivity::class.java)
    }
}
