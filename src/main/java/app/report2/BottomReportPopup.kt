/*
 * Shows a bottom popup over a RecyclerView with a message for an expired or trial license, and
 * dismisses it on request. The constructor reads both license states once, so enabled, hasFeature
 * and isTrial stay fixed for the object's life, and it registers a scroll listener on the list.
 * setPopupShown decides whether to show, using hasScrolled and touchable to remember the first
 * show. showPopup builds the PopupWindow once and reuses it afterwards.
 */
package app.report2

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.teltebex.ui.ScrollListener
import app.guide.listener.DebouncedClickListener
import app.license.LicenseUtils
import app.log.AppGlobals
import app.log.Logger2
import app.receiver.ClickDispatcher
import app.util.AppUtils
import com.pelsavio.tmmssuite.service.NetworkJobManager

class BottomReportPopup(
    val activity: Activity,
    val recycler: RecyclerView,
    val fromPage: String
) {
    var popupWindow: PopupWindow? = null
    val enabled: Boolean
    /**
     * Set from the license-expired check; when both this and isTrial are true, the expired text
     * wins in showPopup.
     */
    val hasFeature: Boolean = LicenseUtils.isLicenseExpired(AppGlobals.appContext!!)
    val isTrial: Boolean = NetworkJobManager.getInstance(AppGlobals.appContext!!).isTrial()
    var hasScrolled: Boolean = false
    var touchable: Boolean = true

    init {
        // Offered only when the license is expired or in trial.
        this.enabled = this.hasFeature || this.isTrial
        val listener = ScrollListener(this, 1)
        recycler.addOnScrollListener(listener)
    }

    fun setPopupShown(show: Boolean) {
        if (show) {
            if (this.enabled) {
                // After the first show, a later show reopens the popup only if the list could not
                // scroll then. Example: a short list returns false for canScrollVertically(-1) and
                // (1), touchable becomes false, and later shows repeat; a scrollable list keeps
                // touchable true, so later calls do nothing.
                if (this.hasScrolled && !this.touchable) {
                    showPopup()
                }
                if (!this.hasScrolled) {
                    this.hasScrolled = true
                    val isScrollable = recycler.canScrollVertically(-1) || recycler.canScrollVertically(1)
                    if (!isScrollable) {
                        this.touchable = false
                    }
                    showPopup()
                }
            }
        } else {
            this.popupWindow?.dismiss()
        }
    }

    fun showPopup() {
        if (!this.enabled) return
        if (this.popupWindow == null) {
            try {
                val view = LayoutInflater.from(AppGlobals.appContext!!).inflate(2131558821, null)
                try {
                    if (this.hasFeature) {
                        view.findViewById<TextView>(2131364159).text = this.activity.resources.getString(2131888151)
                    } else if (this.isTrial) {
                        view.findViewById<TextView>(2131364159).text = this.activity.resources.getString(2131888152)
                    }

                    view.findViewById<View>(2131362008).setOnClickListener(DebouncedClickListener(ClickDispatcher(this, 7)))

                    // Full screen width, -2 (WRAP_CONTENT) height, not focusable; outside touches
                    // are enabled only for the unscrollable case.
                    this.popupWindow = PopupWindow(view, AppUtils.screenWidth(activity), -2, false)
                    popupWindow?.contentView = view
                    if (!this.touchable) {
                        popupWindow?.isTouchable = true
                        popupWindow?.isOutsideTouchable = true
                    }
                    popupWindow?.animationStyle = 2131952468
                    popupWindow?.setBackgroundDrawable(ColorDrawable(0))
                } catch (e: Exception) {
                    e.printStackTrace()
                    Logger2.log("ReportBottomPopup", "show bottom popup failed")
                    // A failure before the window is assigned leaves popupWindow null, so the next
                    // call tries to build it again.
                    return
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger2.log("ReportBottomPopup", "show bottom popup failed")
                return
            }
        }
        try {
            popupWindow?.showAtLocation(this.recycler, Gravity.BOTTOM, 0, 0)
        } catch (e: Exception) {
            e.printStackTrace()
            Logger2.log("ReportBottomPopup", "show bottom popup failed")
        }
    }
}
