/*
 * Acts as the launch screen. It reads an optional deep-link extra and then needs a device-derived
 * guid, finishing early without one. Next it either hides the splash and schedules navigation
 * after 500 ms, or starts the mask animation on MaskAnimationLayer with a MultiPurposeHelper
 * listener. gotoNextPage either opens WelcomeActivity for the EULA, or updates the rate-status
 * pref, may start MPA, broadcasts login success, and opens a purchase flow or TrackedLauncher. It
 * finishes the page in every case.
 */
package com.pelsavio.tmmssuite.consumer.login.ui

import com.pelsavio.tmmspersonal.R

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.Window
import android.widget.ImageView
import app.billing2.MultiPurposeHelper
import app.browserhistory.MpaNetworkUtils
import com.pelsavio.tmmssuite.consumer.sss.SssDeepLinkData
import com.pelsavio.tmmssuite.tracker.ABTest
import com.pelsavio.tmmssuite.tracker.BaseActivity
import com.pelsavio.tmmssuite.tracker.TrackedLauncher
import com.pelsavio.uicomponent.MaskAnimationLayer
import app.tutorial.ViewFinder
import app.license.PaymentStatusManager
import app.log.DigestUtil
import app.log.Logger2
import app.prefs.PrefsHolder
import app.sss.SssHelper
import app.util.AppUtils
import java.nio.charset.Charset

@SuppressLint("InflateParams")
open class LandingPage : BaseActivity() {

    /**
     * This stays null unless the launching intent carried the extra and the cast succeeded.
     * gotoNextPage forwards it to TrackedLauncher.
     */
    @JvmField
    var deepLinkData: SssDeepLinkData? = null
    lateinit var maskLayer: MaskAnimationLayer
    /**
     * This is overwritten in onCreate from the "need_show_eula" extra, which also defaults to true
     * when absent.
     */
    @JvmField
    var showEula = true
    @JvmField
    var pendingNavigation = false

    final override fun onCreate(savedInstanceState: Bundle?) {
        // Android requires window features to be requested before any content is set, so this line
        // runs first.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        Logger2.info(TAG, "onCreate")

        AppUtils.setupActivity(this)

        // Any Throwable from reading or casting the parcelable is printed and ignored, which
        // leaves deepLinkData null.
        try {
            if (intent.hasExtra("key_sss_deep_link")) {
                deepLinkData = intent.getParcelableExtra<Parcelable>("key_sss_deep_link") as SssDeepLinkData?
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        // The guid is the MD5 digest of the device id
        val deviceId = ViewFinder.getDeviceId(applicationContext)
        val mpaGuid = if (deviceId != null) DigestUtil.digestBytes("MD5", deviceId.toByteArray(Charset.defaultCharset())) else null
        // Finishing before setContentView means maskLayer is never assigned, so onDestroy has to
        // check isInitialized.
        if (mpaGuid == null) {
            Logger2.error(TAG, "can not get guid")
            finish()
            return
        }
        setContentView(R.layout.splash_layout)
        showEula = intent.getBooleanExtra("need_show_eula", true)
        Logger2.info(TAG, "isShowEULA: $showEula")

        maskLayer = findViewById<MaskAnimationLayer>(R.id.animation_frame)
        val splashImage = findViewById<ImageView>(R.id.imageview_logo)
        // Either showing the EULA or running on a low-RAM device skips the animation and hides
        // both the logo and the mask.
        if (showEula || (getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).isLowRamDevice()) {
            splashImage.setVisibility(View.GONE)
            maskLayer.visibility = View.GONE

            // Navigation runs 500 ms later through the image view's handler and reads showEula at
            // that moment.
            splashImage.postDelayed({ gotoNextPage(this, showEula) }, 500)
        } else {
            // Start the splash mask animation unless it is already running
            val layer = maskLayer
            val listener = MultiPurposeHelper(this, splashImage, false)
            // The check and setup happen under the layer's lock. A second start while isAnimating
            // is true returns from onCreate without resetting frameIndex.
            synchronized(layer) {
                if (layer.isAnimating) {
                    return
                }
                layer.animationListener = listener
                layer.isAnimating = true
                layer.frameIndex = 0
                // The mask bitmap and its size are decoded once and cached on the layer, and later
                // starts reuse them.
                if (layer.maskBitmap == null) {
                    val bitmap = BitmapFactory.decodeResource(layer.resources, layer.maskResId)
                    layer.maskBitmap = bitmap
                    layer.maskWidth = bitmap.width
                    layer.maskHeight = bitmap.height
                }
                // The first animated redraw is scheduled 500 ms after the start.
                layer.postInvalidateDelayed(500L)
            }
        }
    }

    final override fun onDestroy() {
        // The layer is released only if onCreate got past the guid check.
        if (::maskLayer.isInitialized) {
            maskLayer.release()
        }
        Logger2.info(TAG, "onDestroy")
        super.onDestroy()
    }

    final override fun onResume() {
        Logger2.info(TAG, "onResume")
        super.onResume()
    }

    final override fun onStop() {
        Logger2.info(TAG, "onStop")
        super.onStop()
    }

    companion object {
        @JvmField
        val TAG: String = Logger2.makeTag(LandingPage::class.java)

        @JvmStatic
        fun gotoNextPage(page: LandingPage, isShowEULA: Boolean) {
            if (isShowEULA) {
                val intent = Intent(page, WelcomeActivity::class.java)
                page.startActivity(intent)
                page.overridePendingTransition(R.anim.eula_activity_enter, R.anim.eula_activity_leave)
                Logger2.info(TAG, "gotoNextPage: show eula")
                page.finish()
            } else {
                // Any nonzero status, for example 1, is set to 2, while 0 is left unchanged.
                if (PrefsHolder.prefs.getInt("rate_show_status", 0) != 0) {
                    Logger2.info(TAG, "gotoNextPage: rate")
                    PrefsHolder.prefs.putInt("rate_show_status", 2)
                }
                // MPA starts only when it is allowed and the EULA has already been accepted.
                if (PrefsHolder.isMpaAllowed() && PrefsHolder.isEulaAccepted()) {
                    MpaNetworkUtils.startMpa(page.applicationContext)
                    Logger2.info(TAG, "mpa start, eula has been accepted")
                }
                Logger2.info(TAG, "goToMainUI")
                // The broadcast is sent before the destination is chosen, and
                // ActivatePremiumActivity's receiver listens for this action.
                Logger2.sendBroadcast(page, Intent("com.tmmssuite.consumer.login.success"))
                // The purchase path needs forced OOT mode and a promotion step of exactly 1. The
                // purchase intent opens only when no status popup was shown.
                if (ABTest.isForcedOOTMode() && ABTest.isForcedOOTMode() && PrefsHolder.prefs.getInt("oot_promotion_step", 0) == 1) {
                    if (!PaymentStatusManager.showStatusPopupIfNeeded(page)) {
                        page.startActivity(SssHelper.createPurchaseIntent(page, "landing_page", true))
                    }
                } else {
                    Logger2.info(TAG, "goToMainUI : TrackedLauncher")
                    val intent = Intent(
                        page,
                        TrackedLauncher::class.java
                    )
                    // TrackedLauncher receives Trigger 1, plus the deep link when one was parsed
                    // in onCreate.
                    intent.putExtra("Trigger", 1)
                    if (page.deepLinkData != null) {
                        intent.putExtra("key_sss_deep_link", page.deepLinkData)
                    }
                    page.startActivity(intent)
                    // Passing 0, 0 switches to the launcher with no transition animation.
                    page.overridePendingTransition(0, 0)
                }
                // Both non-EULA paths finish the landing page.
                page.finish()
            }
        }
    }


}
