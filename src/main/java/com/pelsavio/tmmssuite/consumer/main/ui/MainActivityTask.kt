/*
 * Runs one of several deferred main-screen jobs on a MainActivity, chosen by mode, when posted as
 * a Runnable. The jobs cover showing the SSS, NSS and chatbot tips, starting the scan and status
 * animations, refreshing feature cards, dismissing the chatbot tip, applying batched refresh
 * flags, syncing work mode and hiding a warning view. Every job reads and writes the activity's
 * fields and views directly, so it has to run on the main thread once those views exist. The tip
 * jobs share activity.nssPopup and bottomEntryView, so showing one tip replaces whatever TipState
 * another left there.
 */
package com.pelsavio.tmmssuite.consumer.main.ui

import com.pelsavio.tmmspersonal.R

import android.app.ProgressDialog
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.PopupWindow
import app.teltebex.ui.LoadingAnimationListener
import app.coroutine.EventBusHolder as TmBusProvider
import app.callblock2.CallBlockTools as ChatbotPopup
import app.guide.listener.DebouncedClickListener
import com.google.gson.Gson
import com.tencent.mmkv.MMKV
import com.pelsavio.tmmssuite.service.tc.TelemetryCollectionManager
import com.pelsavio.trendvpn.core.SwitchRunnable
import app.log.AppGlobals
import app.log.Logger2
import app.callblock3.showConfirmDialog
import app.nss.NssStatus
import app.evrivo.ui.TipPopup as NssTipPopup
import app.onboarding.OnFeatureClickListener
import popup.TipCallback
import popup.TipPopupWindow
import app.prefs.PrefsHolder
import runnables.IntTask
import sss.PendingSssMessage as PendingMsgs
import sss.SssTipEvent as SssLoginEvent
import com.pelsavio.tmmssuite.consumer.main.ui.MainActivityEventHandler as MainEventCallback
import sss.SssStatus
import app.background.StartupTask as ShowPopupTask
import app.wifi.check.TipPopup as TipState
import app.util.AppUtils

class MainActivityTask(
    val activity: MainActivity,
    val mode: Int
) : Runnable {

    override fun run() {
        // Modes 0 to 9 map to named jobs, and any other value, including a negative one, falls
        // into the warning-hiding branch.
        when (mode) {
            0 -> showSssLicensePopupIfNeeded()
            1 -> showNssTipIfNeeded()
            2 -> showFirstTipIfNeeded()
            3 -> showHubTipIfNeeded()
            4 -> startScanAnimationIfReady()
            5 -> startStatusAnimationIfReady()
            6 -> refreshAllCards()
            7 -> dismissHubTips()
            8 -> processPendingRefresh()
            9 -> {
                // Mode 9 recomputes work mode and redraws the cards only while the activity is
                // running. In work mode 3 the current scanProgress is also pushed to the UI thread
                // through IntTask mode 6.
                if (activity.isRunning) {
                    activity.updateWorkMode(false)
                    activity.featureCardAdapter?.notifyDataSetChanged()

                    if (activity.workMode == 3) {
                        val progress = activity.scanProgress
                        activity.runOnUiThread(IntTask(progress, 6, activity))
                        synchronized(activity) {}
                    }
                }
            }
            else -> {
                // The fallback clears isWarningShown before hiding the view with that id, so the
                // flag and the visibility stay in step.
                activity.isWarningShown = false
                AppUtils.setVisibility(View.GONE, activity.findViewById<View>(2131363588))
                synchronized(activity) {}
            }
        }
    }

    private fun showSssLicensePopupIfNeeded() {
        Logger2.info("TMMS_SSS", "show sss license found pop in main page.")
        // Shows the confirm dialog without checking any state first, and the new dialog replaces
        // whatever popupDialog held.
        activity.popupDialog = showConfirmDialog(
            activity, false, null
        )
    }

    private fun showNssTipIfNeeded() {
        // The NSS entry tip appears at most once. The method returns early outside NSS, when the
        // current TipState has already shown it, or when the MMKV flag is_main_tip_shown is set.
        if (!NssStatus.isNss()) return
        val current = activity.nssPopup
        if (current != null && current.isNssTipShown) return
        if (NssStatus.NSS_DATA_MMKV.getBoolean("is_main_tip_shown", false)) return

        val tipState = TipState()
        activity.nssPopup = tipState
        tipState.dismissListener = com.google.android.exoplayer2.extractor.ogg.a_2(24)
        val anchor = activity.nssActionView
        // The description string is formatted with the entry title as its argument, so the title
        // appears inside the tip text.
        val tip = activity.resources.getString(
            R.string.home_nss_entry_description,
            activity.resources.getString(R.string.home_nss_entry_title)
        )
        val sysStatusBarHeight = activity.sysStatusBarHeight
        val handler = Handler(Looper.getMainLooper())

        // Show the NSS entry tip only once per tip state
        if (!tipState.isNssTipShown) {
            tipState.isNssTipShown = true
            val callback = tipState.dismissListener as TipCallback
            val popup = NssTipPopup(anchor!!, tip, sysStatusBarHeight, handler, tipState, callback, true)
            tipState.nssTipPopup = popup
            (popup.popupWindow as TipPopupWindow).anchorMode = 1
            // Showing is done by a task posted to the main looper, so it happens on a later pass
            // rather than inside this call.
            handler.post(ShowPopupTask(3, popup, true))
        }
    }

    private fun showFirstTipIfNeeded() {
        // There are three paths. A pending focus request shows the SSS tip at once. An unshown
        // first tip shows either the tip or a loading dialog, depending on setup status. Otherwise
        // the pending messages are read from MMKV.
        if (!SssStatus.isSss()) return

        if (activity.isPendingFocus) {
            // isPendingFocus is cleared before showing, so one request produces one tip.
            activity.isPendingFocus = false

            activity.nssPopup = TipState()
            activity.nssPopup!!.dismissListener = MainActivityScrollListener(activity, 3)

            activity.loadingDialog?.dismiss()
            activity.nssPopup!!.show(
                activity.sssTipView,
                true,
                null,
                activity.sysStatusBarHeight,
                Handler(Looper.getMainLooper())
            )

            activity.isSssLoginPending = true
            activity.bottomEntryView.visibility = View.VISIBLE
            return
        }

        val prefs: MMKV = SssStatus.prefs
        if (!prefs.getBoolean("is_first_tip_shown", false)) {
            val current = activity.nssPopup
            if (current == null || !current.isSssTipShown) {
                Logger2.info("TMMS_SSS", "show first tip SssStatus.getIdsSetupStatus() : " + SssStatus.getIdsSetupStatus())

                // Only status 2 shows the tip with needSetIps true. Any other non-zero status
                // shows it with false and also subscribes MainEventCallback mode 6 to
                // SssLoginEvent on the default bus, tied to activity.eventJob.
                if (SssStatus.getIdsSetupStatus() != 0) {
                    activity.nssPopup = TipState()

                    val needSetIps = SssStatus.getIdsSetupStatus() == 2
                    activity.nssPopup!!.dismissListener = MainActivityScrollListener(activity, 4)

                    activity.loadingDialog?.dismiss()
                    activity.nssPopup!!.show(
                        activity.sssTipView,
                        needSetIps,
                        BlueOnClickListener(activity, 1),
                        activity.sysStatusBarHeight,
                        Handler(Looper.getMainLooper())
                    )

                    if (!needSetIps) {
                        val eventBus = TmBusProvider.getDefault()
                        eventBus.subscribe(
                            activity.eventJob, SssLoginEvent::class.java, MainEventCallback(activity, 6)
                        )
                    }

                    activity.isSssLoginPending = true
                    activity.bottomEntryView.visibility = View.VISIBLE
                    return
                }

                // Status 0 shows one indeterminate ProgressDialog and keeps it in loadingDialog. A
                // repeated call does not stack a second dialog, and the tip paths dismiss it.
                if (activity.loadingDialog == null) {
                    Logger2.info("TMMS_SSS", "show sssLoadingDialog")
                    activity.loadingDialog = ProgressDialog(activity).apply {
                        isIndeterminate = true
                        setMessage(activity.getString(R.string.wait))
                        show()
                    }
                }

                return
            }
        }

        val pendingMsgs = prefs.decodeString("pending_msgs")
        // An absent or empty pending_msgs string yields an empty array instead of being passed to
        // Gson.
        val msgArr: Array<PendingMsgs> = if (pendingMsgs != null && pendingMsgs.length != 0) {
            Gson().fromJson(pendingMsgs, Array<PendingMsgs>::class.java)
        } else {
            arrayOf<PendingMsgs>()
        }
        if (msgArr.isNotEmpty()) {
            val last = msgArr[msgArr.size - 1]
        }
    }

    private fun showHubTipIfNeeded() {
        // isHubLoaded stops the chatbot tip from being built twice, and dismissHubTips clears it
        // again.
        if (activity.isHubLoaded) return
        activity.isHubLoaded = true

        TelemetryCollectionManager.aiChatbotPopupView()
        (activity.chatbotTipView!!.findViewById<View>(R.id.iv_chat_im) as ImageView)
            .setImageResource(R.drawable.ic_chat_home)
        activity.nssPopup = TipState()
        activity.bottomEntryView.setOnClickListener(OnFeatureClickListener(3))
        activity.nssPopup!!.dismissListener = MainActivityScrollListener(activity, 1)

        activity.loadingDialog?.dismiss()
        val tipState = activity.nssPopup!!
        val anchor = activity.chatbotTipView
        val sysStatusBarHeight = activity.sysStatusBarHeight
        val handler = Handler(Looper.getMainLooper())

        // Build and show the chatbot tip only once per tip state
        if (!tipState.showing) {
            tipState.showing = true
            val callback = tipState.dismissListener as TipCallback
            val popup = ChatbotPopup()
            popup.database = anchor
            popup.numberDao = tipState
            popup.callDao = callback
            val context = AppGlobals.appContext!!
            val inflater = LayoutInflater.from(context)
            val contentView = inflater.inflate(2131558506, null)
            popup.recordDao = contentView
            val arrow: View = contentView.findViewById(R.id.img_arrow_up)
            popup.statsDao = arrow as ImageView
            contentView.measure(0, 0)
            val window: PopupWindow = if (contentView.measuredWidth > AppUtils.getScreenWidth(context)) {
                val width = AppUtils.getScreenWidth(context)
                TipPopupWindow(anchor, contentView, sysStatusBarHeight, width)
            } else {
                val measuredWidth = contentView.measuredWidth
                TipPopupWindow(anchor, contentView, sysStatusBarHeight, measuredWidth)
            }
            popup.blockDao = window
            window.setBackgroundDrawable(ColorDrawable(0))
            // The action button is optional in the layout. When present, its clicks pass through
            // DebouncedClickListener to ClickAction mode 19.
            val actionButton: View? = contentView.findViewById<Button>(2131362022)
            if (actionButton != null) {
                val action = ClickAction(popup, 19)
                actionButton.setOnClickListener(DebouncedClickListener(action))
            }
            tipState.popupHolder = popup
            (popup.blockDao as TipPopupWindow).anchorMode = 1
            handler.post(SwitchRunnable(popup, 16))
        }

        activity.bottomEntryView.visibility = View.VISIBLE
    }

    private fun startScanAnimationIfReady() {
        // Both animation starters do nothing once the activity is no longer running.
        if (!activity.isRunning) return

        Logger2.debug("MainActivity", "startAnimation: curve and scan")
        activity.scanIcon.startAnimation(
            AnimationUtils.loadAnimation(activity,
                R.anim.rotate_15_left).apply {
                setAnimationListener(
                    LoadingAnimationListener(
                        activity,
                        3
                    )
                )
            }
        )

        activity.mainScanButton.startAnimation(activity.slideInAnim)
        // AnimationRunnable mode 0 is delayed by the slide-in duration, so it runs when the button
        // animation ends.
        activity.mainHandler.postDelayed(
            AnimationRunnable(activity, 0),
            activity.slideInAnim.duration
        )
    }

    private fun startStatusAnimationIfReady() {
        if (!activity.isRunning) return

        Logger2.debug("MainActivity", "startAnimation: device status")
        // threatCount -1 is checked first and shows no panel even if first_scan_alart is set.
        // Otherwise a nonzero count with the flag set picks countPanel and anything else picks
        // readyPanel; for example, a count of 2 with the flag gives countPanel, and 0 gives
        // readyPanel.
        val lastPanel = when {
            activity.threatCount == -1 -> null
            PrefsHolder.preferences.getBoolean("first_scan_alart", false) && activity.threatCount != 0 -> activity.countPanel
            else -> activity.readyPanel
        }

        lastPanel?.apply {
            visibility = View.VISIBLE
            startAnimation(activity.fadeInAnim)
        }

        activity.progressPanel.visibility = View.VISIBLE
        // progressPanel is shown right away, while AnimationRunnable mode 1 waits for fadeInAnim's
        // duration.
        activity.mainHandler.postDelayed(
            AnimationRunnable(activity, 1),
            activity.fadeInAnim.duration
        )
    }

    private fun refreshAllCards() {
        Logger2.debug("MainActivity", "refresh all feature cards")
        // Refreshes only the ids in selectFeatureIdList, then redraws the whole adapter before
        // calling onScanResultsUpdated.
        activity.refreshFeatureCards(FeatureCardInfo.selectFeatureIdList)
        activity.featureCardAdapter?.notifyDataSetChanged()
        activity.onScanResultsUpdated()

        synchronized(activity) {}
    }

    private fun dismissHubTips() {
        // Reverses showHubTipIfNeeded, doing nothing unless the hub tip was marked loaded. A
        // failing window dismissal is printed and ignored, so showing is still reset afterwards,
        // and menu item 4 is removed even when there is no TipState.
        if (!activity.isHubLoaded) return
        activity.isHubLoaded = false
        (activity.chatbotTipView!!.findViewById<View>(R.id.iv_chat_im) as ImageView)
            .setImageResource(R.drawable.ic_chat_home)

        if (activity.nssPopup != null) {
            activity.bottomEntryView.visibility = View.GONE
            val tipState = activity.nssPopup!!
            val popup = tipState.popupHolder as ChatbotPopup?
            if (popup != null) {
                try {
                    (popup.blockDao as TipPopupWindow).dismiss()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            tipState.showing = false
        }

        activity.optionsMenu?.removeItem(4)
    }

    /**
     * refreshFlags is a bit mask. 255 refreshes everything through onScanResultsUpdated.
     * Otherwise bit 2 refreshes card 7, bit 1 refreshes the scanner cards and bit 4 refreshes the
     * scan state. For example, 0x5 refreshes scanner cards and scan state.
     */
    private fun processPendingRefresh() {
        // Returning here leaves refreshFlags and refreshPosted untouched, so the pending mask
        // survives until a later run while the activity is running.
        if (!activity.isRunning) return

        Logger2.debug("MainActivity", "refreshView type: " + Integer.toHexString(activity.refreshFlags))

        when (activity.refreshFlags) {
            255 -> activity.onScanResultsUpdated()
            else -> {
                if ((activity.refreshFlags and 2) > 0 &&
                    activity.isRunning) {
                    Logger2.debug("MainActivity", "refreshSystemTunerCard()")
                    val list = ArrayList<Int>()
                    list.add(7)
                    activity.refreshFeatureCards(list)
                    activity.notifyFeatureCardChanged(7)
                }
                if ((activity.refreshFlags and 1) > 0) {
                    activity.refreshScannerCards()
                }
                if ((activity.refreshFlags and 4) > 0) {
                    activity.refreshScanState()
                }
            }
        }

        // Both fields are cleared after handling, so later requests start from an empty mask and
        // can be posted again.
        activity.refreshFlags = 0
        activity.refreshPosted = false
    }
}
