/*
 * Shows a full-width overlay at the bottom of the screen while an app is checked, then replaces
 * the spinner with a colour-coded verdict. showPopup inflates the layout and adds it through the
 * lazily obtained WindowManager. It then starts the rotating animation and a background
 * PreInstallScanTask. The task calls showScanResult on the main thread, which passes the result to
 * a ScanAnimationListener, and that listener calls updateResultViews. popupView and mainHandler
 * are shared state: dismissPopup removes the recorded view and clears every pending delayed
 * dismissal.
 */
package app.preinstall

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.text2.EnumMappers
import app.lifecycle.LocaleMapper
import app.log.AppGlobals
import app.log.Logger2
import app.scan7.ScanSettings
import app.security.ThreatLabel
import app.util.AppUtils
import com.pelsavio.tmmspersonal.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import security.scan.VirusScanResult
import tls.platform.AppScope

object PreInstallPopup {
    /**
     * Resolved on first use, so AppGlobals must already hold an application context before any
     * popup is added or removed.
     */
    private val windowManager by lazy { WindowManagerProvider.instance.invoke() }
    /**
     * The overlay currently attached. showPopup sets it before addView, and dismissPopup clears it
     * only after removal succeeds.
     */
    @JvmField
    var popupView: View? = null

    /**
     * Main-thread handler for the auto-dismiss timer. Every removeCallbacksAndMessages(null) call
     * drops all pending timers, so a newer timer always replaces an older one.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Closes the popup when the system asks dialogs to close because of the recent-apps or home
     * key, or when the screen turns off. A null intent and any other close reason leave it open.
     */
    fun onSystemBroadcast(intent: Intent?) {
        if (android.content.Intent.ACTION_CLOSE_SYSTEM_DIALOGS == intent?.action) {
            val reason = intent.getStringExtra("reason")
            if ("recentapps" == reason || "homekey" == reason) {
                dismissPopup()
            }
        } else if (Intent.ACTION_SCREEN_OFF == intent?.action) {
            dismissPopup()
        }
    }

    /**
     * Picks the first matching verdict in this order: a PUA label; a virus name or risk level 3 or
     * more; a risk level at or above the level mapped from the protection setting; status code 0
     * (error panel); status code 404 (close); otherwise safe. Each message is split on a newline
     * into a title and a description, so a message without a newline throws
     * IndexOutOfBoundsException, which ScanAnimationListener catches. For example, no virus name
     * with vulnerabilityLevel 3 takes the red branch.
     */
    fun updateResultViews(
        result: VirusScanResult, appName: String, popupView: View, avOwner: RelativeLayout,
        avHeader: RelativeLayout,
        showError: RelativeLayout,
        avStatus: ImageView,
        avTitle: TextView, avDesc: TextView
    ) {
        val protectionLevelOption = ScanSettings.getProtectionLevel()
        val marsRiskLevel = result.marsResult.vulnerabilityLevel
        val context = AppGlobals.appContext!!
        if (ThreatLabel.isPua(result.virusName ?: "")) {
            avOwner.setBackgroundResource(R.drawable.popup_header_violet_bg)
            avStatus.setImageResource(R.drawable.popup_warning_icon)
            val str = context.getString(R.string.pre_install_unsafe, appName)
            val strArray = str.split("\n")
            avTitle.text = strArray[0]
            avDesc.text = strArray[1].trim()
        } else if (!result.virusName.isNullOrEmpty() || marsRiskLevel >= 3) {
            avOwner.setBackgroundResource(R.drawable.popup_header_red_bg)
            avStatus.setImageResource(R.drawable.popup_warning2_icon)
            val str = context.getString(R.string.pre_install_dangerous, appName)
            val strArray = str.split("\n")
            avTitle.text = strArray[0]
            avDesc.text = strArray[1].trim()
        } else if (marsRiskLevel >= EnumMappers.toSmallLevel(protectionLevelOption)) {
            avOwner.setBackgroundResource(R.drawable.popup_header_violet_bg)
            avStatus.setImageResource(R.drawable.popup_warning_icon)
            var str = context.getString(R.string.pre_install_privacy_risk, appName)
            var strArray = str.split("\n")
            // The configuration locale is normalised through LocaleMapper. When the check below
            // matches, the message is reloaded without the app name.
            val cloudQueryVer = AppGlobals.appContext!!.getResources().getConfiguration().locale.toString()
            val cloudQueryVer2 = LocaleMapper.formatLocale(cloudQueryVer, "")
            if (cloudQueryVer2.contains("")) {
                str = context.getString(R.string.pre_install_privacy_risk)
                strArray = str.split("\n")
            }
            avTitle.text = strArray[0]
            avDesc.text = strArray[1].trim()
        } else if (result.marsResult.statusCode == 0) {
            showError.visibility = View.VISIBLE
            avOwner.visibility = View.GONE
            avHeader.visibility = View.GONE
            val avStatusText = popupView.findViewById<TextView>(R.id.showErrorAvStatusText)
            val avStatusTitle = popupView.findViewById<TextView>(R.id.showErrorAvText)
            val str = context.getString(R.string.pre_install_unknown_error)
            val strArray = str.split("\n")
            avStatusText.text = strArray[0]
            avStatusTitle.text = strArray[1].trim()
        } else if (result.marsResult.statusCode == 404) {
            dismissPopup()
        } else {
            avOwner.setBackgroundResource(R.drawable.popup_header_green_bg)
            avStatus.setImageResource(R.drawable.avstatus_icon)
            val str = context.getString(R.string.pre_install_safe, appName)
            val strArray = str.split("\n")
            avTitle.text = strArray[0]
            avDesc.text = strArray[1].trim()

            // Clearing first leaves this three-second auto-dismiss as the only pending timer.
            mainHandler.removeCallbacksAndMessages(null)
            mainHandler.postDelayed({
                dismissPopup()
            }, 3000)
        }

        // Runs on the IO dispatcher after every branch that returns normally, including the 404
        // close.
        AppScope.scope().launch(Dispatchers.IO) {
            persistResult(result, appName)
        }
    }

    /**
     * Called on the main thread when PreInstallScanTask finishes. A null result or a null
     * marsResult closes the popup. Otherwise the animation's listener is replaced, so the verdict
     * is drawn by ScanAnimationListener rather than here.
     */
    fun showScanResult(
        result: VirusScanResult?,
        popupView: View,
        scanningBody: View,
        animation: Animation,
        appName: String,
        developer: String?
    ) {
        if (result != null && result.marsResult != null) {
            animation.setAnimationListener(
                ScanAnimationListener(
                    animation,
                    scanningBody,
                    popupView,
                    result,
                    appName,
                    developer ?: ""
                )
            )
        } else {
            dismissPopup()
        }
    }

    /**
     * Does nothing when no popup is recorded. Removal errors are printed and swallowed; popupView
     * then stays set, so a later call tries the removal again.
     */
    @JvmStatic
    fun dismissPopup() {
        val popup = popupView ?: return
        try {
            mainHandler.removeCallbacksAndMessages(null)
            windowManager.removeViewImmediate(popup)
            popupView = null
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Returns without showing anything when the developer is null, empty, starts with "...", or
     * has digits followed by a percent sign at its start or end. For example, "Rated 95%" is
     * rejected. PreInstallScanTask.scan repeats the same filter.
     */
    @SuppressLint("InflateParams")
    fun showPopup(appName: String, developer: String?) {
        if (developer == null || developer.isNullOrEmpty() || developer.startsWith("", false) ||
            developer.startsWith("...", false) ||
            Regex("[0-9]+%${"$"}").containsMatchIn(developer) ||
            Regex("^[0-9]+%").containsMatchIn(developer)

        ) {

            return
        }

        val preInstallPopupView = LayoutInflater.from(AppGlobals.appContext)
            .inflate(R.layout.googleplay_popupwindow, null)
        // FLAG_NOT_FOCUSABLE keeps key input with the app underneath. FLAG_NOT_TOUCH_MODAL lets
        // touches outside the popup pass through to the windows behind it.
        val layoutParams = WindowManager.LayoutParams().apply {
            height = WindowManager.LayoutParams.WRAP_CONTENT
            width = WindowManager.LayoutParams.MATCH_PARENT
            format = PixelFormat.TRANSLUCENT
            gravity = Gravity.BOTTOM
            flags =
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
            // TYPE_TOAST is used only at API 24 or lower, and only when AppUtils.useNewOverlayType
            // is false.
            type = if (AppUtils.useNewOverlayType()) {
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                WindowManager.LayoutParams.TYPE_PHONE
            } else {
                WindowManager.LayoutParams.TYPE_TOAST
            }
        }

        // Removes any earlier popup first, so the recorded view is the newest one.
        dismissPopup()
        popupView = preInstallPopupView
        try {
            windowManager.addView(preInstallPopupView, layoutParams)
            startScanAnimation(preInstallPopupView, appName, developer)
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    /**
     * The same Animation object is passed to the task. When results arrive, showScanResult can
     * then attach the listener that ends the animation and draws the verdict.
     */
    private fun startScanAnimation(popupView: View, appName: String, developer: String?) {
        val progressBar = popupView.findViewById<View>(R.id.img_scanning_icon)
        val scanningBody = popupView.findViewById<View>(R.id.ll_scanning_body)
        scanningBody.visibility = View.VISIBLE

        val animation =
            AnimationUtils.loadAnimation(AppGlobals.appContext, R.anim.preinstall_rotate)
        animation.repeatMode = Animation.INFINITE

        animation.setAnimationListener(AppLog())
        // PreInstallScanTask uses this start time to keep the spinner visible for at least 1.4
        // seconds.
        val startTime = System.currentTimeMillis()
        Logger2.logInfo("Pre-Installation Scan", "do play scan: $appName, $developer")

        AppScope.scope().launch(Dispatchers.IO) {
            PreInstallScanTask(
                appName, developer, startTime, popupView,
                scanningBody, animation
            ).scan()
        }
        progressBar.startAnimation(animation)
    }
}
