/*
 * MainActivity runs the app's main screen: a status header that reflects scan and pattern-update
 * state, a grid of feature cards in a RecyclerView, and one tip item in the action bar. onCreate
 * subscribes to flow-bus events, builds the card list from FeatureCardInfo.selectFeatureIdList
 * filtered by isFeatureCardShown, and wires the header views before calling refreshScanState.
 * updateWorkMode picks one of four modes and toggles the header views to match. Each card comes
 * from createFeatureCardInfo, and updateFeatureCardInfo adds, replaces or removes a single card
 * while keeping the list ordered by id. onCreateOptionsMenu calls updateHubBadge, which calls
 * updateTipMenuItems to add at most one of the NSS, SSS or chatbot items. onDestroy unsubscribes
 * everything and copies scanProgress into the shared savedProgress for the next instance.
 */
package com.pelsavio.tmmssuite.consumer.main.ui

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager
import android.text.TextUtils
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.auth.AuthStateEvent
import adapter.HeaderFooterAdapter
import aichat.AiChatbotConfig
import alert.PreInstalledAppsHost
import app.alert.ScanAlertHelper
import app.teltebex.ui.LoadingAnimationListener
import app.lock2.AppLockSettings as AppBlockConfig
import app.billing.BillingManager
import app.prefs.PrefsHolder as OptimizerPrefs
import booster.BoostState
import app.pkg2.ScanStatusChangeEvent
import events.LicenseRefreshEvent
import app.context.ContextHolder
import app.hub2.AiChatbotStore as ChatbotPreferences
import app.guide.listener.DebouncedClickListener
import com.airbnb.lottie.LottieAnimationView
import com.pelsavio.android.base.accessibility.TmA11yService
import com.pelsavio.mpa.MpaHistory
import com.pelsavio.socialprivacyscanner.view.FacebookLoginFragment
import com.pelsavio.socialprivacyscanner.view.TwitterLoginFragment
import com.pelsavio.tmmssuite.AiChatbotActivity
import com.pelsavio.tmmssuite.consumer.TmmsBaseApplication
import com.pelsavio.tmmssuite.consumer.hub.ui.HubMainEntry
import com.pelsavio.tmmssuite.consumer.main.ui.guide.FirstTipActivity
import com.pelsavio.tmmssuite.consumer.main.ui.onboarding.EnabledFeaturesTipActivity
import com.pelsavio.tmmssuite.consumer.scanner.ui.CircleProgress as CircleProgress2
import com.pelsavio.tmmssuite.consumer.sss.SssWebViewActivity
import com.pelsavio.tmmssuite.service.NetworkJobManager
import com.pelsavio.tmmssuite.service.PreferenceHelper
import com.pelsavio.tmmssuite.service.fcm.CloudMessageManager
import com.pelsavio.tmmssuite.service.localsurvey.SurveyManager
import com.pelsavio.tmmssuite.service.tc.TelemetryCollectionManager
import com.pelsavio.tmmssuite.tracker.ABTest
import com.pelsavio.tmmssuite.tracker.FireBaseTracker
import com.pelsavio.tmmssuite.tracker.TrackedMenuActivity
import common.CommonUtils
import com.pelsavio.tmmssuite.consumer.main.ui.MainEntryCallback
import app.feature.FeatureGate as FeatureAvailability
import app.coroutine.EventBus as FlowBus
import app.coroutine.EventBusHolder as FlowBusProvider
import guard.FirstTipFlags
import guard.PayGuardIssueStore
import helper.ViewHelper
import hub.config.HubPackages
import hub.config.HubFeatureFlags as HubPrefs
import app.connectivity.ConnectivityUtils
import layout.StatusBarInfo
import app.license.LicenseUtils
import licensestate.LicenseStateChangedEvent
import licensestate.LicenseStateHolder
import app.onboarding.WelcomeIntroPrefs as MainUiPrefs
import mode.LicenseMode
import app.browserhistory.MpaNetworkUtils as WifiNameHelper
import app.prefs.PrefsHolder as NotificationScanPrefs
import nss.NssConfig
import battery.mode.BatteryModeManager
import app.scan6.ScanState2 as PatternUpdater
import app.guide.TooltipDismissEvent
import app.guide.CloseBackPressedEvent
import com.pelsavio.vpn.utils.PermissionUtils
import app.wifi.check.TipPopup
import prefs.MainPrefs
import app.task.ScanPostTask
import runnables.IntTask
import saga.ChangeLicenseSagaEvent
import scan.ScanHistory
import app.scan7.ScanManager
import app.devicescan.ScanControlThread
import app.callbacks.ScanAgent
import app.callbacks.TaskRunnable
import app.packages.PushRegistrar
import app.pkg2.ScanProgressEvent
import app.push.CheckCancelledEvent
import com.pelsavio.tmmssuite.feature.FeatureSettings
import sss.SssConfig
import app.sss.SssResultEvent
import sss.SssStateEvent
import app.push.CheckFinishedEvent
import status.StatusCenter
import strings.StringBuilders
import summary.ScanSummaryStore as SummaryStore
import summaryloader.SummaryLoader
import strings.StringUtils2 as StringOutline
import app.logging.DefaultLogger as TrustedWifiList
import app.util.FraudScamReminderMgr as NotificationHelper
import app.util.AppUtils as UiUtil
import com.pelsavio.tmmssuite.core.app.AppContext
import util.DeviceUtils
import util.TmUtils
import app.events.NotificationUpdateEvent
import vpn.VpnStatus
import wifiinfo.WifiInfoHelper
import app.wifi.WifiProtectionChecker as WifiProtectionState
import wifiscan.WifiScanState

import java.text.NumberFormat
import java.util.Arrays
import java.util.Collections
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/** The card click action is MainClickListener, which dispatches on the same action codes. */
typealias FeatureCardClickAction = MainClickListener

/** The event subscriptions' handler: MainActivityEventHandler casts each code's event type. */
typealias MainEventHandler = MainActivityEventHandler

/** The main screen's helpers, each choosing its step by a code: runnables, menu-item clicks, scroll/touch/dismiss callbacks, layout listener. */
typealias MainActivityRunnable = MainActivityTask
typealias MenuItemClickAction = MainMenuItemClickListener
typealias MainActivityCallback = MainActivityScrollListener
typealias MainGlobalLayoutListener = MainActivityLayoutListener
/**
 * Built in onCreate with spanCount columns; its scrollEnabled flag is set true there and set true
 * again on every onResume.
 */
typealias FeatureCardLayoutManager = ScrollControlGridLayoutManager
typealias FeatureCardAdapter = FeatureCardContainer

/**
 * Header views are lateinit and bound in onCreate from the inflated header layout, so no method
 * that touches them may run before onCreate has assigned them. Views that may be absent, and
 * objects created later, are nullable and often dereferenced with !!.
 */
open class MainActivity : TrackedMenuActivity() {

    companion object {
        /**
         * Shared by every instance because it lives in the companion. onDestroy writes the current
         * scanProgress here, and the next onCreate reads it back only if the new instance has no
         * progress and the saved value is below 100.
         */
        @JvmField
        var savedProgress = 0

        /**
         * Read once, when the class is initialised, from WifiInfoHelper.status.
         */
        @JvmField
        val wifiStatus: StatusCenter = WifiInfoHelper.status
    }

    lateinit var progressPercentText: TextView
    @JvmField
    var cardRecyclerView: RecyclerView? = null
    lateinit var reportIconAnim: LottieAnimationView
    lateinit var rippleView1: ImageView
    /**
     * The outer scroll container. onCreate sets its scroll listener (callback code 0) and onResume
     * sets scrollingEnabled back to true.
     */
    @JvmField
    var scrollView: OptimizedNestScrollView? = null
    lateinit var rippleView2: ImageView
    lateinit var rippleView3: ImageView
    lateinit var statusIconLarge: ImageView
    lateinit var scanCountPluralText: String
    lateinit var scanCountSingularText: String
    lateinit var fadeInAnim: Animation
    lateinit var slideInAnim: Animation
    lateinit var headerShowAnim: Animation
    lateinit var headerHideAnim: Animation
    lateinit var statusBarBackground: ImageView
    @JvmField
    var firstViewHelper: ViewHelper? = null
    @JvmField
    var secondViewHelper: ViewHelper? = null
    @JvmField
    var cardLayoutManager: FeatureCardLayoutManager? = null
    /**
     * Built inline at the end of onCreate's view setup and holds a reference to this activity.
     * onDestroy clears that reference and the context, then sets this field to null, so later use
     * of it with !! would throw.
     */
    @JvmField
    var statusViewHelper: MainUiHost? = null
    /**
     * onOptionsItemSelected dismisses this popup for menu item 2. updateTipMenuItems dismisses it
     * and sets it to null when no tip feature is enabled.
     */
    @JvmField
    var nssPopup: TipPopup? = null
    /**
     * Inflated in onCreate. The hub badge text view is found inside it.
     */
    @JvmField
    var hubActionView: View? = null
    /**
     * onStart keeps calling UiUtil.handleFillWindow until that call returns true, and then stops.
     */
    @JvmField
    var fillWindowHandled = false
    @JvmField
    var isPendingFocus = false
    @JvmField
    var isSssLoginPending = false
    @JvmField
    var isWarningShown = false
    /**
     * Badge inside hubActionView. updateHubBadge shows it with the number of missing companion
     * apps, or sets it to gone.
     */
    @JvmField
    var hubBadgeText: TextView? = null
    lateinit var scanIcon: ImageView
    /**
     * Null until onCreateOptionsMenu runs. While it is null, updateTipMenuItems returns false and
     * updateHubBadge does nothing.
     */
    @JvmField
    var optionsMenu: Menu? = null
    lateinit var mainScanButton: Button
    /**
     * Inflated once in onCreate and used as the action view of menu item 2. updateTipMenuItems
     * dereferences it with !!.
     */
    @JvmField
    var nssActionView: View? = null
    lateinit var scanShieldImage: ImageView
    /**
     * Inflated either in onCreate (when SssConfig.needInflateTip is set) or lazily by
     * updateTipMenuItems. Which of two layouts is used depends on whether the SSS type is
     * "JP-SSSP".
     */
    @JvmField
    var sssTipView: View? = null
    /**
     * Inflated lazily by updateTipMenuItems the first time the chatbot item is needed. After that
     * the same view is reused as the action view of item 4.
     */
    @JvmField
    var chatbotTipView: View? = null
    lateinit var bottomEntryView: View
    lateinit var countPanel: View
    lateinit var reportTitleText: TextView
    lateinit var reportTipIcon: ImageView
    lateinit var readyPanel: View
    /**
     * Set from outside this code. onPatternUpdateFinished uses its entry, cast to
     * TmmsSuiteComMainEntry, to query purchases.
     */
    @JvmField
    var mainEntryCallback: MainEntryCallback? = null
    lateinit var scanningPanel: View
    lateinit var completedPanel: View
    /**
     * refreshMenuAndBadges hides this banner for license states 4, 5 and 6, shows it for state 8,
     * and leaves it unchanged for any other state.
     */
    lateinit var licenseBanner: LinearLayout
    lateinit var progressPanel: View
    lateinit var countText: TextView
    lateinit var countLabel: TextView
    /**
     * This frame's view tree gets globalLayoutListener in onCreate, and onDestroy removes it
     * again.
     */
    @JvmField
    var contentFrame: FrameLayout? = null
    @JvmField
    var globalLayoutListener: MainGlobalLayoutListener? = null
    lateinit var statusTitle: TextView
    @JvmField
    var loadingDialog: ProgressDialog? = null
    lateinit var statusIcon: ImageView
    lateinit var scanningIndicator: View
    lateinit var stopButton: Button
    /**
     * The header layout. It is inflated on its own and added as the adapter header, so header
     * views must be looked up through it and not through the activity's content view.
     */
    lateinit var mainLayout: RelativeLayout
    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())
    @JvmField
    var shouldAnimate = true
    @JvmField
    var threatCount = -1
    @JvmField
    var progressRing: CircleProgress2? = null
    @JvmField
    var scanProgress = 0
    @JvmField
    var firstLoad = true
    @JvmField
    var firstLabelUpdate = true
    @JvmField
    var rippleStarted = false
    @JvmField
    var playEntryAnim = true
    @JvmField
    var workMode = 1
    @JvmField
    var hasWarning = false
    @JvmField
    var refreshPosted = false
    @JvmField
    var refreshFlags = 0
    @JvmField
    var firstResumeDone = false
    @JvmField
    var hasNssItem = false
    @JvmField
    var hasSssTipItem = false
    @JvmField
    var hasChatbotItem = false
    @JvmField
    var badgeCount = 0
    @JvmField
    val eventJob: CompletableJob = Job()
    @JvmField
    var isForeground = false
    @JvmField
    var popupDialog: AlertDialog? = null
    @JvmField
    var isDialogPending = false
    @JvmField
    var isGuideShown = false
    @JvmField
    var tipShownOnMenu = false
    @JvmField
    var firstTipWaiting = false
    @JvmField
    var isHubLoaded = false
    @JvmField
    var featureCardAdapter: FeatureCardAdapter? = null
    @JvmField
    var wrappedAdapter: HeaderFooterAdapter? = null
    @JvmField
    var featureCardList: ArrayList<FeatureCardInfo?>? = null
    @JvmField
    var spanCount = 1
    @JvmField
    var featureContext: ContextHolder? = null
    @JvmField
    var jobManager: NetworkJobManager? = null
    @JvmField
    var appManCardState = 0

    init {
        AtomicBoolean(false)
    }

    /**
     * Callers pass at most one true, so the three flags together name the one tip item in the
     * menu, or none.
     */
    fun setMenuFlags(hasNssItem: Boolean, hasSssTipItem: Boolean, hasChatbotItem: Boolean) {
        this.hasNssItem = hasNssItem
        this.hasSssTipItem = hasSssTipItem
        this.hasChatbotItem = hasChatbotItem
    }

    /**
     * Puts the right action-bar tip in place and returns true while a tip item is being handled.
     * Priority is NSS first, then SSS, then the AI chatbot. It returns false only when there is no
     * menu yet, or when none of the three features is enabled, in which case items 2, 3 and 4 are
     * removed. Item ids 2, 3 and 4 match the branches of onOptionsItemSelected.
     */
    fun updateTipMenuItems(): Boolean {
        if (this.optionsMenu != null) {
            // This check runs before any branch is chosen, so task code 7 is posted on an existing
            // chatbot tip view (after 100 ms) even when NSS or SSS then takes the slot.
            if (!AiChatbotConfig.isAiChatbotEnabled()) {
                TmUtils.logDebug("MainActivity", "[AiChatbot] hideAiChatbotPopUp")
                val tipView = this.chatbotTipView
                if (tipView != null) {
                    tipView.postDelayed(MainActivityRunnable(this, 7), 100L)
                }
            }
            if (NssConfig.isNssEnabled()) {
                // The flag stops repeated calls from adding item 2 twice. onCreateOptionsMenu
                // clears the flags whenever the menu is rebuilt, so a fresh menu gets the item
                // again.
                if (!this.hasNssItem) {
                    setMenuFlags(true, false, false)
                    // Show-as-action value 2 keeps the item always visible on the bar. Because the
                    // item uses a custom action view, taps reach the view's own listener (here
                    // MenuItemClickAction code 0, debounced) rather than onOptionsItemSelected.
                    val itemAddTip = this.optionsMenu!!.add(0, 2, 0, "")
                    itemAddTip.setShowAsAction(2)
                    itemAddTip.setActionView(this.nssActionView)
                    this.nssActionView!!.postDelayed(MainActivityRunnable(this, 1), 300L)
                    itemAddTip.actionView!!.setOnClickListener(DebouncedClickListener(MenuItemClickAction(this, itemAddTip, 0)))
                    return true
                }
            } else {
                if (SssConfig.isSssEnabled()) {
                    // While the first-tip activity is showing, only tipShownOnMenu is recorded and
                    // no SSS item is added.
                    if (FirstTipActivity.isShowing) {
                        this.tipShownOnMenu = true
                        return true
                    }
                    if (this.sssTipView == null) {
                        if ("JP-SSSP" == SssConfig.getSssType()) {
                            this.sssTipView = layoutInflater.inflate(2131558944, null, false)
                        } else {
                            this.sssTipView = layoutInflater.inflate(2131558943, null, false)
                        }
                    }
                    // The item is added only once, but task code 2 is posted on the SSS tip view
                    // on every call that reaches this branch.
                    if (!this.hasSssTipItem) {
                        setMenuFlags(false, true, false)
                        val itemAddSssTip = this.optionsMenu!!.add(0, 3, 0, "")
                        itemAddSssTip.setShowAsAction(2)
                        itemAddSssTip.setActionView(this.sssTipView)
                        if (itemAddSssTip.actionView != null) {
                            itemAddSssTip.actionView!!
                                    .setOnClickListener(DebouncedClickListener(MenuItemClickAction(this, itemAddSssTip, 1)))
                        }
                    }
                    this.sssTipView!!.postDelayed(MainActivityRunnable(this, 2), 100L)
                    return true
                }
                // None of the tip features is enabled: the tip items and the NSS popup are
                // removed, the flags are cleared, and false lets updateHubBadge go on.
                if (!AiChatbotConfig.isAiChatbotEnabled()) {
                    try {
                        this.optionsMenu!!.removeItem(2)
                        this.optionsMenu!!.removeItem(3)
                        this.optionsMenu!!.removeItem(4)
                        val popup = this.nssPopup
                        if (popup != null) {
                            popup.dismiss()
                            this.nssPopup = null
                        }
                    } catch (th2: Throwable) {
                        th2.printStackTrace()
                    }
                    setMenuFlags(false, false, false)
                    return false
                }
                TmUtils.logDebug("LOG", "isInFirstTip=" + FirstTipActivity.isRunning + "isTip=" + FirstTipActivity.isShowing)
                if (this.chatbotTipView == null) {
                    this.chatbotTipView = layoutInflater.inflate(2131558924, null, false)
                }
                // Item 4 gets MenuItemClickAction code 2 on its action view, in the same way items
                // 2 and 3 get codes 0 and 1.
                if (!this.hasChatbotItem) {
                    setMenuFlags(false, false, true)
                    val itemAddChatbot = this.optionsMenu!!.add(0, 4, 0, "")
                    itemAddChatbot.setShowAsAction(2)
                    itemAddChatbot.setActionView(this.chatbotTipView)
                    if (itemAddChatbot.actionView != null) {
                        itemAddChatbot.actionView!!
                                .setOnClickListener(DebouncedClickListener(MenuItemClickAction(this, itemAddChatbot, 2)))
                    }
                }
                // The chatbot tip waits for the first-tip flow: while that flow is enabled and
                // is_first_tip_closed is false, the method returns before it schedules task code
                // 3.
                if (FirstTipFlags.isEnabled() && !MainPrefs.store.getBoolean("is_first_tip_closed", false)) {
                    this.firstTipWaiting = true
                    return true
                }
                // Task code 3 is scheduled only while the chatbot store's is_first_tip_shown flag
                // is false.
                if (AiChatbotConfig.isAiChatbotEnabled() && !ChatbotPreferences.chatbotStore.getBoolean("is_first_tip_shown", false)) {
                    this.chatbotTipView!!.postDelayed(MainActivityRunnable(this, 3), 100L)
                }
            }
            return true
        }
        return false
    }

    /**
     * Runs its body only when updateTipMenuItems returned false and a menu exists. It counts which
     * companion apps flagged in HubPrefs are not installed, shows that count on the hub badge,
     * then removes menu item 1 and clears the tip flags. Example: both flags set and neither app
     * installed gives 2, and the badge shows "2" unless the hub was already seen this session.
     */
    fun updateHubBadge() {
        if (!updateTipMenuItems() && this.optionsMenu != null) {
            var missingCount: Int
            if (HubPrefs.store.getBoolean("is_including_pwm", false)) {
                val context = AppContext.context!!
                val pwmPackage = HubPackages.pwmPackage
                // getPackageInfo throws NameNotFoundException for a package that is not installed,
                // and that counts as missing just like a null result.
                missingCount = try {
                    if (context.packageManager.getPackageInfo(pwmPackage, 0) != null) 0 else 1
                } catch (e: PackageManager.NameNotFoundException) {
                    1
                }
            } else {
                missingCount = 0
            }
            if (HubPrefs.store.getBoolean("is_including_pwp", false)) {
                val context = AppContext.context!!
                try {
                    if (context.packageManager.getPackageInfo("com.pelsavio.wifiprotection.us", 0) == null) {
                        missingCount++
                    }
                } catch (e: PackageManager.NameNotFoundException) {
                    missingCount++
                }
            }
            val badge = this.hubBadgeText
            if (badge != null) {
                // hub_seen_in_this_session is reset to false in every onCreate, so the badge can
                // show again in each new session.
                if (missingCount != 0 && !HubPrefs.store.getBoolean("hub_seen_in_this_session", false)) {
                    badge.setText("" + missingCount)
                    badge.setVisibility(0)
                } else {
                    badge.setVisibility(8)
                }
            }
            try {
                this.optionsMenu!!.removeItem(1)
            } catch (e: Exception) {
                // the hub item may not be in the menu
            }
            setMenuFlags(false, false, false)
        }
    }

    @Synchronized
    fun resetScanState() {
    }

    /**
     * Brings one card in featureCardList up to date and does not notify any adapter; callers do
     * that themselves. If the card should be shown, a fresh FeatureCardInfo replaces the existing
     * one or is inserted in id order; otherwise an existing entry is removed. An unknown id leaves
     * the list as it is.
     */
    @Synchronized
    fun updateFeatureCardInfo(featureId: Int) {
        val cards = this.featureCardList
        if (cards == null) {
            TmUtils.logDebug("MainActivity", "updateFeatureCardInfoList() : mFeatureCardInfoList is null.")
            return
        }
        var insertIndex = 0
        var foundIndex = 0
        while (true) {
            if (foundIndex >= cards.size) {
                foundIndex = -1
                break
            }
            // Finds the list position of the card with this id, or -1 if it is absent. The !!
            // relies on the list never holding null entries.
            if (cards[foundIndex]!!.id == featureId) {
                break
            }
            foundIndex++
        }
        if (isFeatureCardShown(featureId)) {
            val cardInfo = createFeatureCardInfo(featureId)
            if (cardInfo == null) {
                TmUtils.logDebug("MainActivity", "updateFeatureCardInfoList() : invalid fid($featureId)")
                return
            }
            // Insertion keeps ascending id order only if the list was already ordered. Example:
            // ids [0, 2, 7] and new id 4 stop at index 2 and give [0, 2, 4, 7]. Id 20 runs past
            // the end and is appended.
            if (foundIndex != -1) {
                this.featureCardList!![foundIndex] = cardInfo
            } else {
                val list = this.featureCardList
                if (list != null) {
                    val size = list.size
                    // keep the cards ordered by feature id
                    while (true) {
                        if (insertIndex >= list.size) {
                            insertIndex = size
                            break
                        }
                        if (featureId < list[insertIndex]!!.id) {
                            break
                        }
                        insertIndex++
                    }
                }
                list!!.add(insertIndex, cardInfo)
            }
        } else if (foundIndex != -1) {
            this.featureCardList!!.removeAt(foundIndex)
        }
    }

    /**
     * Shows the banner with the given text, or hides it. It returns the result of
     * UiUtil.updateVisibility, which updateWorkMode ORs into its flag for whether any view
     * changed. Visibility 0, 4 and 8 are VISIBLE, INVISIBLE and GONE.
     */
    fun showBannerMessage(text: String?, show: Boolean, showSecondButton: Boolean): Boolean {
        val banner = this.mainLayout.findViewById<View>(2131363588)
        if (show) {
            banner.findViewById<View>(2131362573).setVisibility(8)
            // The second button is shown only when showSecondButton is true; the other three
            // children are always hidden when the banner is shown.
            banner.findViewById<View>(2131362601).setVisibility(if (showSecondButton) 0 else 8)
            banner.findViewById<View>(2131363842).setVisibility(8)
            banner.findViewById<View>(2131364015).setVisibility(8)
            banner.findViewById<TextView>(2131363978).setText(text)
            val changed = UiUtil.updateVisibility(0, banner)
            // The banner is raised above its siblings (elevation 10) and the parent is laid out
            // and redrawn again so the change shows at once. The cast requires the banner's parent
            // to be a View.
            banner.bringToFront()
            androidx.core.view.ViewCompat.setElevation(banner, 10.0f)
            (banner.parent as View).requestLayout()
            (banner.parent as View).invalidate()
            // Each time the banner is shown, task code 10 is posted to run 5 s later.
            this.mainHandler.postDelayed(MainActivityRunnable(this, 10), 5000L)
            return changed
        }
        return UiUtil.updateVisibility(8, banner)
    }

    /**
     * Recomputes the work mode and, in idle mode, updates the idle header. When first_scan_alart
     * is false it shows the ready-to-scan look directly. Otherwise a background thread runs the
     * pre-installed-apps task and reports through callback code 5.
     */
    fun refreshScanState() {
        val previousMode = this.workMode
        updateWorkMode(false)
        if (previousMode != this.workMode) {
            synchronized(this) {}
        }
        if (this.workMode == 1) {
            if (!MainPrefs.store.getBoolean("first_scan_alart", false)) {
                TmUtils.logInfo("MainActivity", "change to ready to scan")
                // Resetting rippleStarted lets startRippleAnim schedule the ripples again on the
                // next resume.
                this.rippleStarted = false
                this.mainScanButton.setBackgroundResource(2131231839)
                UiUtil.updateVisibility(4, this.scanIcon)
                this.countPanel.setVisibility(8)
                UiUtil.updateVisibility(8, this.statusIcon)
                this.readyPanel.setVisibility(0)
                this.statusTitle.setText(2131888425)
                this.statusTitle.setTextColor(resources.getColor(2131099707))
            } else {
                val callback = MainActivityCallback(this, 5)
                val tasks = arrayOf<androidx.work.B_2>(PreInstalledAppsHost(MpaHistory(this, callback, false)))
                // The task runs on a new plain thread, so its callback must switch to the main
                // thread itself before it touches any views.
                Thread(TaskRunnable(tasks, 6)).start()
            }
            if (!this.playEntryAnim) {
                resetScanState()
            }
        }
    }

    /**
     * Shows the count panel with threatCount. Example: 120 shows "99+" at 12 sp and 5 shows "5" at
     * 19 sp. Only a count of exactly 1 uses the singular label; 0 and anything above 1 use the
     * plural one.
     */
    fun updateCountDisplay() {
        this.countPanel.setVisibility(0)
        if (this.threatCount > 99) {
            this.countText.setText("99+")
            this.countText.setTextSize(12.0f)
        } else {
            this.countText.setText("" + this.threatCount)
            this.countText.setTextSize(19.0f)
        }
        if (this.firstLabelUpdate) {
            // The first update uses the label strings padded to the same length in onCreate. Every
            // later update uses the plain resource strings.
            this.countLabel.setText(if (this.threatCount == 1) this.scanCountSingularText else this.scanCountPluralText)
            this.firstLabelUpdate = false
            return
        }
        this.countLabel.setText(if (this.threatCount == 1) 2131888429 else 2131888430)
    }

    /**
     * A progress of 100 or below refreshes the mode and the ring. A value above 100 is the signal
     * that the pattern update has finished: scanProgress becomes -1 and onPatternUpdateFinished
     * refreshes the screen. progressRing must already be bound by onCreate.
     */
    fun setScanProgress(progress: Int, disableStop: Boolean) {
        if (progress <= 100) {
            updateWorkMode(disableStop)
            this.progressRing!!.setMainProgress(progress)
        } else {
            TmUtils.logInfo("MainActivity", "Pattern update finished.")
            this.scanProgress = -1
            onPatternUpdateFinished()
        }
        synchronized(this) {}
    }

    /**
     * Picks the work mode from global scan state and sets every header view for that mode. Each
     * branch joins the updateVisibility results with Kotlin's infix or, which always evaluates
     * both sides, so every view is updated even after an earlier one has reported a change. The
     * joined flag decides whether cards are refreshed.
     */
    fun updateWorkMode(disableStop: Boolean) {
        val updating = PatternUpdater.running.get()
        val enabledColor = 2131099707
        val changed: Boolean
        // Mode 2 (pattern update running): scanProgress is set to -1, the scan button is hidden,
        // the progress views are shown, and the stop button is enabled unless disableStop is set.
        if (updating) {
            this.workMode = 2
            this.scanProgress = -1
            this.hasWarning = false
            val viewsChanged = UiUtil.updateVisibility(4, this.mainScanButton) or UiUtil.updateVisibility(8, this.readyPanel) or
                    UiUtil.updateVisibility(8, this.countPanel) or UiUtil.updateVisibility(8, this.scanningPanel) or
                    UiUtil.updateVisibility(4, this.scanIcon) or UiUtil.updateVisibility(0, this.completedPanel)
            this.completedPanel.setVisibility(0)
            val allChanged = viewsChanged or UiUtil.updateVisibility(0, this.scanningIndicator) or
                    UiUtil.updateVisibility(0, this.progressPanel)
            val enabled = !disableStop
            this.stopButton.setClickable(enabled)
            this.stopButton.setEnabled(enabled)
            this.stopButton.setTextColor(resources.getColor(if (disableStop) 2131100067 else enabledColor))
            changed = showBannerMessage(null, false, false) or allChanged
        } else if (ScanManager.isScanning() && this.scanProgress <= 100 || ScanControlThread.isRunning()) {
            this.workMode = 3
            val viewsChanged = UiUtil.updateVisibility(4, this.mainScanButton) or UiUtil.updateVisibility(8, this.readyPanel) or
                    UiUtil.updateVisibility(8, this.countPanel) or UiUtil.updateVisibility(8, this.completedPanel) or
                    UiUtil.updateVisibility(4, this.scanIcon) or UiUtil.updateVisibility(0, this.scanningIndicator) or
                    UiUtil.updateVisibility(0, this.scanningPanel) or UiUtil.updateVisibility(0, this.progressPanel)
            this.stopButton.setClickable(true)
            this.stopButton.setTextColor(resources.getColor(2131099707))
            changed = viewsChanged or showBannerMessage(null, false, false)
            val progress = this.scanProgress
            // A progress outside 1..100 is rebuilt from the agent as agent * 0.8 + 20, which maps
            // agent 0..100 onto 20..100. Example: agent 50 gives 40 + 20 = 60. The new value is
            // then handed to IntTask code 6 on the UI thread.
            if (progress <= 0 || progress > 100) {
                this.scanProgress = (ScanAgent.agent.progress * 0.8f).toInt() + 20
                val newProgress = this.scanProgress
                runOnUiThread(IntTask(newProgress, 6, this))
            }
            // When the header layout changed in mode 3, every selected card is rebuilt and the
            // whole adapter is redrawn.
            if (changed) {
                TmUtils.logDebug("MainActivity", "refresh all feature cards")
                refreshFeatureCards(FeatureCardInfo.selectFeatureIdList)
                this.featureCardAdapter?.notifyDataSetChanged()
            }
        } else if (ScanManager.isScanning()) {
            // Mode 4: ScanManager reports a scan while neither of the conditions for mode 3 holds.
            // The scan button stays visible but is disabled and restyled, and only the scan card
            // is refreshed.
            this.workMode = 4
            this.hasWarning = false
            val viewsChanged = UiUtil.updateVisibility(0, this.mainScanButton) or UiUtil.updateVisibility(8, this.readyPanel) or
                    UiUtil.updateVisibility(8, this.countPanel) or UiUtil.updateVisibility(4, this.scanIcon) or
                    UiUtil.updateVisibility(4, this.scanningIndicator) or UiUtil.updateVisibility(8, this.scanningPanel) or
                    UiUtil.updateVisibility(8, this.completedPanel)
            this.readyPanel.setClickable(false)
            this.countPanel.setClickable(false)
            this.mainScanButton.setEnabled(false)
            this.mainScanButton.setClickable(false)
            this.mainScanButton.setTextColor(resources.getColor(2131099872))
            this.mainScanButton.setBackgroundResource(2131231097)
            changed = viewsChanged or showBannerMessage(null, false, false)
            if (changed) {
                refreshScannerCards()
            }
        } else {
            // Idle mode 1: the scan button stays invisible until the entry animation has played,
            // and threatCount chooses between the ready panel (0) and the count panel (above 0).
            this.workMode = 1
            val viewsChanged = UiUtil.updateVisibility(if (this.playEntryAnim) 4 else 0, this.mainScanButton) or
                    UiUtil.updateVisibility(if (this.threatCount == 0) 0 else 8, this.readyPanel) or
                    UiUtil.updateVisibility(if (this.threatCount > 0) 0 else 8, this.countPanel) or
                    UiUtil.updateVisibility(0, this.scanIcon) or UiUtil.updateVisibility(4, this.scanningIndicator) or
                    UiUtil.updateVisibility(8, this.scanningPanel) or UiUtil.updateVisibility(8, this.completedPanel)
            this.readyPanel.setClickable(true)
            this.countPanel.setClickable(true)
            this.mainScanButton.setEnabled(true)
            this.mainScanButton.setClickable(true)
            this.mainScanButton.setTextColor(resources.getColor(2131099707))
            // An idle screen with hasWarning set shows the banner with its second button; in every
            // other case this branch hides the banner.
            changed = viewsChanged or (if (this.hasWarning) showBannerMessage(getString(2131887128, getString(2131888227)), true, true)
                    else showBannerMessage(null, false, false))
        }
        if (changed) {
            synchronized(this) {}
            TmUtils.logInfo("MainActivity",
                    "updateWorkMode, workmode: " + this.workMode + ", return: " + changed)
            return
        }
        TmUtils.logInfo("MainActivity",
                "updateWorkMode, workmode: " + this.workMode + ", return: " + changed)
    }

    /**
     * Maps a card id to its builder. The ids accepted here are the same ones isFeatureCardShown
     * can accept; any other id is logged and gives null.
     */
    fun createFeatureCardInfo(featureId: Int): FeatureCardInfo? {
        if (featureId == 0) {
            return createScanCard()
        }
        if (featureId == 2) {
            return createWifiCheckCard()
        }
        if (featureId == 4) {
            return createLdpCard()
        }
        if (featureId == 20) {
            return createMpaCard()
        }
        if (featureId == 6) {
            return createTwsaCard()
        }
        if (featureId == 7) {
            return createOptimizerCard()
        }
        if (featureId == 8) {
            return createAppManCard()
        }
        return when (featureId) {
            10 -> createSafeSurfCard()
            11 -> createWebsiteFilterCard()
            12 -> createEvriVoCard()
            13 -> createFeatureCard13()
            else -> {
                TmUtils.logDebug("MainActivity", "createFeatureCardInfo() : invalid fid($featureId)")
                null
            }
        }
    }

    /**
     * Builds the scan card. The first matching case wins: unlicensed (action 11, badge -11), the
     * permission notice (badge -10), a scan in progress (badge -20), a last scan that found
     * threats (badge = count), and otherwise a summary text with badge 0. Example: a last-scan
     * summary of 3 gives the plural text with "3" and its time frame, and badge 3.
     */
    private fun createScanCard(): FeatureCardInfo {
        val lastScanSummary = SummaryStore.get("threat_last_scan_summary")
        val fixSummary = SummaryStore.get("threat_fix_summary")
        val countSummary = SummaryStore.get("threat_count_summary")
        var text = getString(2131887355)
        var action = FeatureCardClickAction(this, 1)
        val badge: Int
        if (!FeatureAvailability.isLicensed(1, this)) {
            text = if (LicenseMode.isExpired()) resources.getString(2131887954) else resources.getString(2131887973)
            action = FeatureCardClickAction(this, 11)
            badge = -11
        } else if (MainPrefs.needsPermissionNotice() && !PermissionUtils.hasOverlayPermission(this) && DeviceUtils.isRestrictedDevice()) {
            text = resources.getString(2131887800)
            badge = -10
        } else if (ScanManager.isScanning()) {
            text = resources.getString(2131888251)
            badge = -20
        } else {
            if (lastScanSummary != null && lastScanSummary.count > 0) {
                text = formatCountTextWithArgs(2131887351, 2131887350, 2131887349, lastScanSummary.count, lastScanSummary.getTimeFrame(this))
                badge = lastScanSummary.count
            } else {
                // A device that has never been scanned gets the first-scan text even if fix or
                // count summaries exist. A count summary of 0 keeps the default text chosen at the
                // start.
                if (!ScanHistory.hasScanned()) {
                    text = resources.getString(2131886850)
                } else if (fixSummary != null && fixSummary.count > 0) {
                    text = formatCountTextWithArgs(2131887348, 2131887347, 2131887346, fixSummary.count, fixSummary.getTimeFrame(this))
                } else if (countSummary != null) {
                    val count = countSummary.count
                    if (count > 0) {
                        text = formatCountTextWithArgs(2131887354, 2131887353, 2131887352, count, countSummary.getTimeFrame(this))
                    }
                }
                badge = 0
            }
        }
        return FeatureCardInfo(0, text, badge, false, action, false, false)
    }

    /**
     * Builds the Wi-Fi check card. The check counts as on only when the setting is enabled and, on
     * API 26 and above, fine location permission is also granted. Being on Wi-Fi means the active
     * network is connected and its type name is "WIFI".
     */
    private fun createWifiCheckCard(): FeatureCardInfo {
        var action = FeatureCardClickAction(this, 3)
        val activeNetworkInfo = (applicationContext.getSystemService("connectivity") as ConnectivityManager).activeNetworkInfo
        val onWifi = activeNetworkInfo != null && activeNetworkInfo.isConnected && activeNetworkInfo.typeName == "WIFI"
        val sdkInt = Build.VERSION.SDK_INT
        val wifiCheckOn = sdkInt >= 26 && PermissionUtils.isPermissionGranted(this, "android.permission.ACCESS_FINE_LOCATION") &&
                FeatureSettings.isWifiCheckOn() || sdkInt < 26 && FeatureSettings.isWifiCheckOn()
        val text: String
        val badge: Int
        val locked: Boolean
        // Unlicensed: trial mode gives action 26 with badge 0, otherwise action 31 with badge -11;
        // both cases mark the card locked.
        if (!FeatureAvailability.isLicensed(2, this)) {
            if (LicenseMode.isExpired()) {
                text = resources.getString(2131887954)
            } else {
                text = resources.getString(if (ABTest.isOptTrialMode(this)) 2131886208 else 2131888769)
            }
            if (ABTest.isOptTrialMode(this)) {
                action = FeatureCardClickAction(this, 26)
                badge = 0
            } else {
                action = FeatureCardClickAction(this, 31)
                badge = -11
            }
            locked = true
        } else {
            if (MainPrefs.needsPermissionNotice() && !PermissionUtils.hasOverlayPermission(this) && DeviceUtils.isRestrictedDevice()) {
                text = resources.getString(2131887800)
                badge = -10
            } else {
                // Licensed text, first match wins: a Wi-Fi scan running; protection usable on a
                // trusted or untrusted network; protection restricted; not on Wi-Fi; check on but
                // off the usual path (the provider check decides); and finally the default text.
                if (wifiCheckOn && onWifi && WifiScanState.isScanning.get()) {
                    text = resources.getString(2131888770)
                } else if (wifiCheckOn && onWifi && (WifiProtectionState.isProtectionActive() || !StatusCenter.isRestricted())) {
                    val ssid = WifiNameHelper.getConnectedWifiName(this, true)
                    val networkKey = WifiInfoHelper.getNetworkKey(this)
                    // The network key is looked up in the trusted list. A trusted network shows
                    // the SSID, except when status is limited and protection is inactive. An
                    // untrusted network uses a different format string with the SSID.
                    text = if (TrustedWifiList.trustedBssids.contains(networkKey)) {
                        if (StatusCenter.isLimited() && !WifiProtectionState.isProtectionActive()) resources.getString(2131888773)
                        else String.format(resources.getString(2131888772), ssid)
                    } else {
                        String.format(resources.getString(2131888771), ssid)
                    }
                } else if (wifiCheckOn && onWifi && !WifiProtectionState.isProtectionActive() && StatusCenter.isRestricted()) {
                    text = resources.getString(2131888773)
                } else if (!onWifi) {
                    text = resources.getString(2131888808)
                } else if (wifiCheckOn) {
                    if ((WifiProtectionState.isProtectionActive() || !StatusCenter.isRestricted()) && UiUtil.isProviderAvailable(this,
                                    "content://com.pelsavio.wifiprotection.provider.Protection/protection")) {
                        text = String.format(resources.getString(2131888810), WifiNameHelper.getConnectedWifiName(this, true))
                    } else {
                        text = resources.getString(2131887334)
                    }
                } else {
                    text = resources.getString(2131887334)
                }
                badge = 0
            }
            locked = false
        }
        return FeatureCardInfo(2, text, badge, false, action, locked, false)
    }

    /**
     * Builds the LDP card. It reads the last remote-locate time from jobManager and the camera
     * time from LicenseMode.cameraStore, using 0 when the store is null. trialMode is true only on
     * the locked branch in opt-trial mode.
     */
    private fun createLdpCard(): FeatureCardInfo {
        val lastRemoteLocateTime = this.jobManager!!.getLastRemoteLocateTime()
        val cameraStore = LicenseMode.cameraStore
        val cameraTime: Long = if (cameraStore == null) 0L else cameraStore.getLong("CAMERA", 0L)
        var action = FeatureCardClickAction(this, 5)
        val licensed = FeatureAvailability.isLicensed(3, this)
        val text: String
        val badge: Int
        val trialMode: Boolean
        // Being unlicensed is not enough on its own: the locked texts are used only when the
        // license status's business type and the build type also meet this condition. Otherwise
        // the card falls through to the regular texts.
        if (!licensed && (!this.jobManager!!.getLicenseStatus().bizType.equals("") || !UiUtil.isConsumerBuild(this))) {
            if (LicenseMode.isExpired()) {
                text = resources.getString(2131887954)
            } else {
                text = resources.getString(if (!ABTest.isOptTrialMode(this)) 2131887967 else 2131887325)
            }
            trialMode = ABTest.isOptTrialMode(this)
            badge = if (!trialMode) -11 else 0
            action = FeatureCardClickAction(this, 11)
        } else {
            if (MainPrefs.needsPermissionNotice() && !PermissionUtils.hasOverlayPermission(this) && DeviceUtils.isRestrictedDevice()) {
                text = resources.getString(2131887800)
                badge = -10
            } else {
                // Not logged in comes first, then pending GCM and C2DM registration, then the
                // locate and camera states.
                if (!this.jobManager!!.isLogin()) {
                    text = resources.getString(2131887325)
                } else if (this.jobManager!!.isNeedToRegisterGCM() && this.jobManager!!.isNeedToRegisterC2DM()) {
                    text = resources.getString(2131887323)
                } else if (LicenseMode.isLocateEnabled() && MainPrefs.store.getBoolean("location_enabled", false) || MainPrefs.isCameraOn()) {
                    if (LicenseMode.isLocateEnabled() && MainPrefs.store.getBoolean("location_enabled", false) || !MainPrefs.isCameraOn()) {
                        if (LicenseMode.isLocateEnabled() && MainPrefs.store.getBoolean("location_enabled", false) && !MainPrefs.isCameraOn()) {
                            text = resources.getString(2131887327)
                        } else if (cameraTime > 0L) {
                            text = String.format(resources.getString(2131887326), DateFormat.getDateFormat(this).format(cameraTime))
                        } else if (lastRemoteLocateTime > 0L) {
                            text = String.format(resources.getString(2131887322),
                                    DateFormat.getDateFormat(this).format(lastRemoteLocateTime))
                        } else {
                            text = resources.getString(2131887324)
                        }
                    } else {
                        text = resources.getString(2131887321)
                    }
                } else {
                    text = resources.getString(2131887320)
                }
                badge = 0
            }
            trialMode = false
        }
        // With an expired license, a second line is added after an HTML break.
        val cardText = if (LicenseMode.isExpired())
            StringOutline.builderOf(text, "<br />").append(resources.getString(2131887776)).toString() else text
        return FeatureCardInfo(4, cardText, badge, false, action, false, trialMode)
    }

    /**
     * Always the same text, action 27 and badge 0; the card is never locked.
     */
    private fun createMpaCard(): FeatureCardInfo {
        val text = getString(2131886204)
        val action = FeatureCardClickAction(this, 27)
        return FeatureCardInfo(20, text, 0, false, action, false, false)
    }

    /**
     * Builds the social privacy card. When either account is logged in, a positive Facebook-side
     * fix summary wins. After that, each logged-in side shows its own last-scan count, and with
     * both logged in and both counts positive the two counts are shown together.
     */
    private fun createTwsaCard(): FeatureCardInfo {
        val fbSummary = SummaryStore.get("fpsa_last_scan_summary")
        val twSummary = SummaryStore.get("twsa_last_scan_summary")
        val fixSummary = SummaryStore.get("fpsa_fix_summary")
        var action = FeatureCardClickAction(this, 7)
        val text: String
        val badge: Int
        if (!FeatureAvailability.isLicensed(4, this)) {
            text = if (LicenseMode.isExpired()) resources.getString(2131887954)
                    else ABTest.getExpiredString(this)
            action = FeatureCardClickAction(this, 11)
            badge = -11
        } else {
            if (!FacebookLoginFragment.isFbUserLoginIn() && !TwitterLoginFragment.isTwUserLoginIn()) {
                text = resources.getString(2131888608)
            } else if (fixSummary != null && fixSummary.count > 0) {
                // The fix summary uses the same resource for zero and plural, so only a count of
                // exactly 1 gets different wording.
                text = formatCountTextWithArgs(2131888609, 2131888610, 2131888609, fixSummary.count, fixSummary.getTimeFrame(this))
            } else if (!FacebookLoginFragment.isFbUserLoginIn()) {
                if (twSummary != null && twSummary.count > 0) {
                    text = formatCountText(2131888613, 2131888614, 2131888613, twSummary.count)
                } else {
                    text = resources.getString(2131888607)
                }
            } else if (!TwitterLoginFragment.isTwUserLoginIn()) {
                if (fbSummary != null && fbSummary.count > 0) {
                    text = formatCountText(2131886951, 2131886952, 2131886951, fbSummary.count)
                } else {
                    text = resources.getString(2131888607)
                }
            } else {
                if (fbSummary != null && fbSummary.count > 0 && twSummary != null && twSummary.count > 0) {
                    text = String.format(resources.getString(2131886492),
                            fbSummary.count.toString(),
                            twSummary.count.toString())
                } else if (twSummary != null && twSummary.count > 0) {
                    text = formatCountText(2131888613, 2131888614, 2131888613, twSummary.count)
                } else if (fbSummary != null && fbSummary.count > 0) {
                    text = formatCountText(2131886951, 2131886952, 2131886951, fbSummary.count)
                } else {
                    text = resources.getString(2131888607)
                }
            }
            badge = 0
        }
        return FeatureCardInfo(6, text, badge, false, action, false, false)
    }

    /**
     * Builds the optimizer card. featureContext must be set by onCreate before this runs. The
     * boosting flag is passed straight into the card.
     */
    private fun createOptimizerCard(): FeatureCardInfo {
        BatteryModeManager.getInstance(this.featureContext!!.context as Context)
        val boosting = BoostState.isBoosting()
        var action = FeatureCardClickAction(this, 14)
        var badge: Int
        if (!FeatureAvailability.isLicensed(5, this)) {
            action = FeatureCardClickAction(this, 11)
            badge = -11
        } else {
            // The -10 badge needs all three: just-a-phone mode is unavailable (Android 10 and later), a gained-memory value was
            // stored, and the tip was not closed.
            badge = if (!ConnectivityUtils.isLegacyAndroid()
                    && !TextUtils.isEmpty(OptimizerPrefs.store.getString("optimizer_gained_memory", ""))
                    && !OptimizerPrefs.store.getBoolean("jaf_unavailable_tip_closed", false)) -10 else 0
        }
        val text: String
        // On low-end devices the text is replaced and the badge forced to 0 whatever the license.
        // An expired license there switches the action to 11 even though the badge stays 0.
        if (UiUtil.isLowEndDevice()) {
            text = getString(2131886286)
            if (LicenseUtils.isLicenseExpired(this)) {
                action = FeatureCardClickAction(this, 11)
            }
            badge = 0
        } else {
            text = getString(2131886350)
        }
        return FeatureCardInfo(7, text, badge, boosting, action, false, false)
    }

    /**
     * Builds the app manager card from counts and sizes stored in MainPrefs, where -1 means
     * nothing was stored. It also sets appManCardState, which is 1 only when the APK limits are
     * exceeded.
     */
    private fun createAppManCard(): FeatureCardInfo {
        val licensed = FeatureAvailability.isLicensed(8, this)
        val text: String
        val action: FeatureCardClickAction
        val trialMode: Boolean
        val badge: Int
        if (!licensed) {
            text = if (LicenseMode.isExpired()) resources.getString(2131887954)
                    else resources.getString(if (!ABTest.isOptTrialMode(this)) 2131887969 else 2131886336)
            trialMode = ABTest.isOptTrialMode(this)
            badge = if (!trialMode) -11 else 0
            action = FeatureCardClickAction(this, 11)
        } else {
            this.appManCardState = 0
            val downloadedAppCount = MainPrefs.store.getInt("app_man_down_app_num", -1)
            val store = MainPrefs.store
            val apkCount = store.getInt("app_man_apk_num", -1)
            // Only when neither count was ever stored is the default text shown.
            if (downloadedAppCount < 0 && apkCount < 0) {
                text = resources.getString(2131886336)
            } else {
                val apkSize = store.getLong("app_man_apk_size", -1L)
                // at most 10 APKs and 100 MB
                if (apkCount <= 10 && apkSize <= 104857600L) {
                    val downloadedSize = store.getLong("app_man_down_app_size", -1L)
                    text = if (downloadedSize > 0L)
                        resources.getString(2131886363, downloadedAppCount, TmUtils.formatFileSize(downloadedSize))
                    else resources.getString(2131886356) + " " + downloadedAppCount
                } else {
                    this.appManCardState = 1
                    text = resources.getString(2131886278, TmUtils.formatFileSize(apkSize))
                }
            }
            action = FeatureCardClickAction(this, 17)
            badge = 0
            trialMode = false
        }
        return FeatureCardInfo(8, text, badge, false, action, false, trialMode)
    }

    /**
     * Builds the Safe Surf card. Unlicensed: trial gives action 25 with badge 0, otherwise action
     * 30 with badge -11, both locked. Licensed, it checks in order whether the feature is turned
     * off and whether accessibility (plus usage permission on restricted devices) is granted,
     * before showing counts.
     */
    private fun createSafeSurfCard(): FeatureCardInfo {
        val concernSummary = SummaryStore.get("safe_surf_concern_summary")
        val countSummary = SummaryStore.get("safe_surf_count_summary")
        var action = FeatureCardClickAction(this, 22)
        val text: String
        val badge: Int
        val locked: Boolean
        if (!FeatureAvailability.isLicensed(9, this)) {
            if (LicenseMode.isExpired()) {
                text = resources.getString(2131887954)
            } else {
                text = resources.getString(if (ABTest.isOptTrialMode(this)) 2131886207 else 2131886228)
            }
            if (ABTest.isOptTrialMode(this)) {
                action = FeatureCardClickAction(this, 25)
                badge = 0
            } else {
                action = FeatureCardClickAction(this, 30)
                badge = -11
            }
            locked = true
        } else if (!FeatureSettings.isSafeSurfEnabled()) {
            text = resources.getString(2131887317)
            badge = 0
            locked = false
        } else if (TmA11yService.isAccessibilityServiceEnabled(this) && (!DeviceUtils.isRestrictedDevice() || TmUtils.isUsagePermissionGranted(this))) {
            // Without a positive concern summary: while SummaryStore is still loading, the cached
            // concern count is used; then a positive count summary; then, still while loading, the
            // cached count-summary value; otherwise a zero text with a time frame built from the
            // number 1.
            if (concernSummary == null || concernSummary.count <= 0) {
                if (SummaryStore.loading
                        && PreferenceHelper.getInstance(applicationContext).getConcernsSummaryCountCache() > 0) {
                    text = formatCountTextWithArgs(2131887333, 2131887332, 2131887331,
                            PreferenceHelper.getInstance(applicationContext).getConcernsSummaryCountCache(),
                            PreferenceHelper.getInstance(applicationContext).getConcernsSummaryTimeFrameCache())
                } else if (countSummary != null && countSummary.count > 0) {
                    text = formatCountTextWithArgs(2131887337, 2131887336, 2131887335, countSummary.count, countSummary.getTimeFrame(this))
                } else if (SummaryStore.loading
                        && PreferenceHelper.getInstance(applicationContext).getCountSummaryCountCache() > 0) {
                    text = formatCountTextWithArgs(2131887333, 2131887332, 2131887331,
                            PreferenceHelper.getInstance(applicationContext).getCountSummaryCountCache(),
                            PreferenceHelper.getInstance(applicationContext).getCountSummaryTimeFrameCache())
                } else {
                    text = formatCountTextWithArgs(2131887337, 2131887336, 2131887319, 0,
                            String.format(resources.getString(2131887415), 1))
                }
            } else {
                text = formatCountTextWithArgs(2131887333, 2131887332, 2131887331, concernSummary.count, concernSummary.getTimeFrame(this))
            }
            badge = 0
            locked = false
        } else {
            text = if (DeviceUtils.isRestrictedDevice()) resources.getString(2131886092) else resources.getString(2131887315)
            badge = 0
            locked = false
        }
        return FeatureCardInfo(10, text, badge, false, action, locked, false)
    }

    /**
     * Builds the website filter card. Unlike the other cards it is locked by
     * LicenseUtils.isLicenseExpired and not by FeatureAvailability. After the license check, the
     * website_filter_upgraded flag takes precedence with badge -10.
     */
    private fun createWebsiteFilterCard(): FeatureCardInfo {
        var action = FeatureCardClickAction(this, 23)
        val text: String
        val trialMode: Boolean
        val badge: Int
        if (LicenseUtils.isLicenseExpired(this)) {
            text = if (LicenseMode.isExpired()) resources.getString(2131887954)
                    else resources.getString(if (ABTest.isOptTrialMode(this)) 2131886205 else 2131887972)
            trialMode = ABTest.isOptTrialMode(this)
            badge = if (!trialMode) -11 else 0
            action = FeatureCardClickAction(this, 11)
        } else {
            if (MainPrefs.store.getBoolean("website_filter_upgraded", false)) {
                text = getString(2131888651)
                badge = -10
            } else {
                if (!this.jobManager!!.isLogin()) {
                    text = resources.getString(2131886091)
                } else if (PermissionUtils.hasUsageAccess(this)
                        && (Build.VERSION.SDK_INT >= 26 || PermissionUtils.hasOverlayPermission(this))
                        && TmA11yService.isAccessibilityServiceEnabled(TmmsBaseApplication.instance)) {
                    val appBlockOn = AppBlockConfig.isAppLockEnabled()
                    var levelRes = 2131887731
                    if (appBlockOn && FeatureSettings.isContentFilterOn()) {
                        // A null key set counts as 0 apps. Only more than one app uses the plural
                        // format, so 0 and 1 both use the singular one.
                        val size = AppBlockConfig.lockedAppsPrefs.allKeys()?.size ?: 0
                        val appsText = if (size > 1) String.format(resources.getString(2131886086), size)
                                else String.format(resources.getString(2131886087), size)
                        val level = FeatureSettings.getFilterLevel()
                        val builder = StringBuilders.builderOf(appsText)
                        val res = resources
                        // The filter level picks one of four strings: level 0 keeps the initial
                        // value, levels 1 and 2 have their own strings, and any other level shares
                        // the last one.
                        if (level != 0) {
                            if (level != 1) {
                                if (level != 2) {
                                    levelRes = 2131887737
                                } else {
                                    levelRes = 2131887735
                                }
                            } else {
                                levelRes = 2131887733
                            }
                        }
                        text = builder.append(res.getString(levelRes)).toString()
                    } else if (AppBlockConfig.isAppLockEnabled()) {
                        val size = AppBlockConfig.lockedAppsPrefs.allKeys()?.size ?: 0
                        text = if (size > 1) String.format(resources.getString(2131886088), size)
                                else String.format(resources.getString(2131886089), size)
                    } else if (FeatureSettings.isContentFilterOn()) {
                        val level = FeatureSettings.getFilterLevel()
                        val builder = StringBuilders.builderOf(resources.getString(2131886090))
                        val res = resources
                        if (level != 0) {
                            if (level != 1) {
                                if (level != 2) {
                                    levelRes = 2131887737
                                } else {
                                    levelRes = 2131887735
                                }
                            } else {
                                levelRes = 2131887733
                            }
                        }
                        text = builder.append(res.getString(levelRes)).toString()
                    } else {
                        text = resources.getString(2131886091)
                    }
                } else {
                    text = resources.getString(2131886092)
                }
                badge = 0
            }
            trialMode = false
        }
        return FeatureCardInfo(11, text, badge, false, action, false, trialMode)
    }

    /**
     * Builds the card for feature id 12. The displayed issue total adds the store's issue count,
     * Wi-Fi issues when the network state is 1, 2 or 4, and one more when the VPN is not
     * connected. Example: 2 stored issues, state 2 with 1 Wi-Fi issue, and no VPN give 4.
     */
    private fun createEvriVoCard(): FeatureCardInfo {
        val issueSummary = SummaryStore.get("pay_guard_issue_summary")
        val networkState = WifiScanState.getWifiStatus(AppContext.context)
        val vpnConnected = VpnStatus.isConnected()
        var issueCount = PayGuardIssueStore.getInstance().getIssueCount()
        if (networkState == 1 || networkState == 2 || networkState == 4) {
            issueCount += WifiScanState.getIssueCount(AppContext.context)
        }
        val totalIssues = if (!vpnConnected) issueCount + 1 else issueCount
        var action = FeatureCardClickAction(this, 24)
        val text: String
        val trialMode: Boolean
        val badge: Int
        if (!FeatureAvailability.isLicensed(10, this)) {
            text = if (LicenseMode.isExpired()) resources.getString(2131887954)
                    else resources.getString(if (ABTest.isOptTrialMode(this)) 2131886206 else 2131887651)
            trialMode = ABTest.isOptTrialMode(this)
            badge = if (!trialMode) -11 else 0
            action = FeatureCardClickAction(this, 11)
        } else if (PermissionUtils.hasUsageAccess(this) && PermissionUtils.hasOverlayPermission(this)
                && TmA11yService.isAccessibilityServiceEnabled(TmmsBaseApplication.instance)
                && (Build.VERSION.SDK_INT < 26
                        || PermissionUtils.isPermissionGranted(this, "android.permission.ACCESS_FINE_LOCATION"))) {
            // A positive total is shown only when a summary exists and the store's app, network
            // and setting lists are not all empty. Otherwise the zero text is shown, even when the
            // VPN or Wi-Fi part alone raised the total.
            if (issueSummary != null && totalIssues > 0 && PayGuardIssueStore.getInstance().getAppIssues().size
                    + PayGuardIssueStore.getInstance().getNetworkIssues().size + PayGuardIssueStore.getInstance().getSettingIssues().size > 0) {
                text = formatCountTextWithArgs(2131887330, 2131887329, 2131887328, totalIssues, issueSummary.getTimeFrame(this))
            } else {
                text = formatCountTextWithArgs(2131887330, 2131887329, 2131887328, 0,
                        String.format(resources.getString(2131887415), 1))
            }
            badge = 0
            trialMode = false
        } else {
            text = resources.getString(2131887356)
            badge = 0
            trialMode = false
        }
        return FeatureCardInfo(12, text, badge, false, action, false, trialMode)
    }

    /**
     * Builds the card for feature id 13. A valid license keeps the default text, badge 0 and
     * action 28. An expired one locks the card, with action 32 in trial mode and otherwise action
     * 29 with badge -11.
     */
    private fun createFeatureCard13(): FeatureCardInfo {
        val res = resources
        val trialTextRes = 2131887050
        var text = res.getString(2131887050)
        var action = FeatureCardClickAction(this, 28)
        val badge: Int
        val locked: Boolean
        if (LicenseUtils.isLicenseExpired(this)) {
            if (LicenseMode.isExpired()) {
                text = resources.getString(2131887954)
            } else {
                text = resources.getString(if (!ABTest.isOptTrialMode(this)) 2131887067 else trialTextRes)
            }
            if (ABTest.isOptTrialMode(this)) {
                action = FeatureCardClickAction(this, 32)
                badge = 0
            } else {
                action = FeatureCardClickAction(this, 29)
                badge = -11
            }
            locked = true
        } else {
            badge = 0
            locked = false
        }
        return FeatureCardInfo(13, text, badge, false, action, locked, false)
    }

    /**
     * Chooses the zero, singular or plural resource by count and formats it with the count written
     * in the default locale's number format. Example: 1234 in a US locale is inserted as "1,234".
     */
    fun formatCountText(
            zeroRes: Int,
            singleRes: Int,
            pluralRes: Int,
            count: Int
    ): String {
        val formattedCount = NumberFormat.getNumberInstance().format(count.toLong())
        if (count != 0) {
            if (count != 1) {
                return String.format(resources.getString(pluralRes), formattedCount)
            }
            return String.format(resources.getString(singleRes), formattedCount)
        }
        return String.format(resources.getString(zeroRes), formattedCount)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        val sdkInt = Build.VERSION.SDK_INT
        // The status bar resource is set before super.onCreate, and the colour depends on whether
        // the API level is at least 23.
        setStatusBarResource(true, if (sdkInt >= 23) 2131100071 else 2131100068)
        super.onCreate(savedInstanceState)
        TmUtils.logInfo("MainActivity", "onCreate")
        HubPrefs.store.putBoolean("hub_seen_in_this_session", false)
        this.hubActionView = layoutInflater.inflate(2131558934, null, false)
        this.hubBadgeText = this.hubActionView!!.findViewById(2131364053)
        this.nssActionView = layoutInflater.inflate(2131558936, null, false)
        // needInflateTip is a one-time flag: the first instance that sees it inflates the SSS tip
        // view and clears it, and later instances let updateTipMenuItems inflate the view when
        // needed.
        if (SssConfig.needInflateTip && SssConfig.isSssEnabled()) {
            if ("JP-SSSP" == SssConfig.getSssType()) {
                this.sssTipView = layoutInflater.inflate(2131558944, null, false)
            } else {
                this.sssTipView = layoutInflater.inflate(2131558943, null, false)
            }
            SssConfig.needInflateTip = false
        }
        setContentView(2131558681)
        // On API 23 and above the window's system UI flags are set, and the status bar colour 0
        // makes it fully transparent, so the content draws beneath it.
        if (sdkInt >= 23) {
            window.decorView.systemUiVisibility = 9472
            val activityWindow = window
            val attributes = activityWindow.attributes
            // clear FLAG_TRANSLUCENT_STATUS
            attributes.flags = attributes.flags and 0xfbffffff.toInt()
            activityWindow.attributes = attributes
            window.statusBarColor = 0
        }
        // Each event type gets a MainEventHandler with its own code, and every subscription uses
        // eventJob so that onDestroy can cancel them together.
        val bus = FlowBusProvider.getBus()
        val job = this.eventJob
        bus.subscribe(job, LicenseRefreshEvent::class.java, MainEventHandler(this, 4))
        FlowBusProvider.getBus().subscribe(job, PushRegistrar::class.java, MainEventHandler(this, 9))
        FlowBusProvider.getBus().subscribe(job, CheckFinishedEvent::class.java, MainEventHandler(this, 10))
        FlowBusProvider.getBus().subscribe(job, CheckCancelledEvent::class.java, MainEventHandler(this, 11))
        FlowBusProvider.getBus().subscribe(job, CloseBackPressedEvent::class.java, MainEventHandler(this, 12))
        FlowBusProvider.getBus().subscribe(job, TooltipDismissEvent::class.java, MainEventHandler(this, 13))
        FlowBusProvider.getBus().subscribe(job, AuthStateEvent::class.java, MainEventHandler(this, 0))
        FlowBusProvider.getBus().subscribe(job, SssResultEvent::class.java, MainEventHandler(this, 1))
        // The status bar height is stored globally in StatusBarInfo for other screens to read.
        StatusBarInfo.height = getSysStatusBarHeight()
        FlowBusProvider.getBus().subscribe(job, ScanProgressEvent::class.java, MainEventHandler(this, 2))
        FlowBusProvider.getBus().subscribe(job, ScanStatusChangeEvent::class.java, MainEventHandler(this, 3))
        FlowBusProvider.getBus().subscribe(job, NotificationUpdateEvent::class.java, MainEventHandler(this, 5))
        FlowBusProvider.getBus().subscribe(job, SssStateEvent::class.java, MainEventHandler(this, 7))
        this.statusBarBackground = findViewById(2131361973)
        // The background strip behind the status bar grows by the status bar height so it covers
        // the transparent bar. It starts invisible.
        val layoutParams = this.statusBarBackground.layoutParams
        val height = layoutParams.height
        layoutParams.height = getSysStatusBarHeight() + height
        this.statusBarBackground.layoutParams = layoutParams
        this.statusBarBackground.setVisibility(4)
        this.statusBarBackground.setBackgroundColor(resources.getColor(2131100069))
        this.headerShowAnim = AnimationUtils.loadAnimation(this, 2130771980)
        this.headerHideAnim = AnimationUtils.loadAnimation(this, 2130771981)
        this.headerShowAnim.duration = 300L
        this.headerHideAnim.duration = 300L
        // Animation is turned off on orientation change, while a pattern update runs, when the
        // launch intent's KEY_START_ANIM is false, or when the scan agent already reports
        // progress.
        this.playEntryAnim = this.playEntryAnim and !isScreenOrientationChanged()
        this.shouldAnimate = this.playEntryAnim
        this.jobManager = NetworkJobManager.getInstance(this)
        // savedProgress from an earlier instance is reused only when this instance has no progress
        // yet and it is below 100.
        if (this.scanProgress <= 0) {
            val last = savedProgress
            if (last < 100) {
                this.scanProgress = last
            }
        }
        if (PatternUpdater.running.get()) {
            this.playEntryAnim = false
            this.shouldAnimate = false
        }
        val startIntent = intent
        val startAnim = startIntent.getBooleanExtra("KEY_START_ANIM", true)
        this.playEntryAnim = this.playEntryAnim and startAnim
        this.shouldAnimate = startAnim and this.shouldAnimate
        if (ScanAgent.agent.progress > 0) {
            this.shouldAnimate = false
            this.playEntryAnim = false
            if (this.scanProgress <= 0) {
                // This uses the same 20 + 80% mapping as updateWorkMode. Agent progress 25 gives
                // 25 * 0.8 + 20 = 40. A value carried over from savedProgress is kept instead.
                this.scanProgress = (ScanAgent.agent.progress * 0.8f).toInt() + 20
            }
        }
        // Notification scanning is switched on from the launch intent only with notification
        // access and, on API 23 and above, overlay permission.
        if (startIntent.getBooleanExtra("key_need_enable_noti_scan", false) && PermissionUtils.hasNotificationAccess(this)
                && (sdkInt < 23 || PermissionUtils.hasOverlayPermission(this))) {
            NotificationScanPrefs.store.putBoolean("notification_status_on", true)
            NotificationHelper.checkReminders()
        }
        initActionBar()
        TmUtils.logDebug("MainActivity", "initFeatureCards")
        this.featureContext = ContextHolder(this)
        TmUtils.logDebug("MainActivity", "setFeatureCardInfoList()")
        // jobManager and featureContext are assigned above because several card builders use them
        // with !!.
        val list = ArrayList<FeatureCardInfo?>()
        for (featureId in FeatureCardInfo.selectFeatureIdList as List<Int>) {
            if (isFeatureCardShown(featureId)) {
                list.add(createFeatureCardInfo(featureId))
            }
        }
        this.featureCardList = list
        this.progressPanel = findViewById(2131362467)
        val cards = this.featureCardList
        val animate = this.shouldAnimate
        this.featureCardAdapter = FeatureCardAdapter(this, cards, animate)
        this.spanCount = resources.getInteger(2131427339)
        this.featureCardAdapter!!.spanCount = this.spanCount
        this.scrollView = findViewById(2131363608)
        this.cardRecyclerView = findViewById(2131363403)
        val layoutManager = FeatureCardLayoutManager(this.spanCount)
        layoutManager.scrollEnabled = true
        this.cardLayoutManager = layoutManager
        this.cardRecyclerView!!.layoutManager = layoutManager
        // The grid sits inside scrollView, so its own nested scrolling is turned off.
        this.cardRecyclerView!!.isNestedScrollingEnabled = false
        this.wrappedAdapter = HeaderFooterAdapter(this.featureCardAdapter)
        this.mainLayout = LayoutInflater.from(this).inflate(2131558687, null) as RelativeLayout
        val reportEntry = this.mainLayout.findViewById<LinearLayout>(2131362984)
        reportEntry.setOnClickListener(DebouncedClickListener(MainClickListener(this, 5)))
        val reportFrame = this.mainLayout.findViewById<FrameLayout>(2131362444)
        reportFrame.setOnClickListener(DebouncedClickListener(MainClickListener(this, 6)))
        this.reportTitleText = this.mainLayout.findViewById(2131364057)
        this.reportIconAnim = this.mainLayout.findViewById(2131361903)
        this.reportIconAnim.setAnimation("in_app_report_icon.json")
        this.reportIconAnim.loop(false)
        this.reportTipIcon = this.mainLayout.findViewById(2131362777)
        // All header view lookups below go through mainLayout, because it becomes the adapter
        // header rather than part of the activity content.
        this.wrappedAdapter!!.addHeader(this.mainLayout)
        val footer = MainUIDemoFooter(this)
        footer.touchCallback = MainActivityCallback(this, 2)
        this.wrappedAdapter!!.addFooter(footer)
        this.cardRecyclerView!!.adapter = this.wrappedAdapter
        TmUtils.logDebug("MainActivity", "initStatusView")
        // Scroll callback code 0 and footer touch code 2 both go through
        // MainActivityScrollListener.
        this.scrollView!!.setOnScrollChangeListener(MainActivityCallback(this, 0))
        this.scanIcon = this.mainLayout.findViewById(2131363711)
        this.mainScanButton = this.mainLayout.findViewById(2131362074)
        this.scanShieldImage = this.mainLayout.findViewById(2131362592)
        this.readyPanel = this.mainLayout.findViewById(2131363128)
        this.countPanel = this.mainLayout.findViewById(2131363126)
        this.countText = this.mainLayout.findViewById(2131364184)
        this.countLabel = this.mainLayout.findViewById(2131364253)
        this.rippleView1 = this.mainLayout.findViewById(2131362644)
        this.rippleView2 = this.mainLayout.findViewById(2131362645)
        this.rippleView3 = this.mainLayout.findViewById(2131362646)
        this.statusIconLarge = this.mainLayout.findViewById(2131362657)
        this.scanningPanel = this.mainLayout.findViewById(2131363130)
        this.completedPanel = this.mainLayout.findViewById(2131363131)
        this.progressPercentText = this.mainLayout.findViewById(2131364137)
        this.contentFrame = this.mainLayout.findViewById(2131363719)
        // Russian locales get a smaller scan-button text size.
        if ("ru".equals(Locale.getDefault().language, ignoreCase = true)) {
            this.mainScanButton.setTextSize(2, 13.0f)
        }
        this.statusTitle = this.mainLayout.findViewById(2131364255)
        this.statusIcon = this.mainLayout.findViewById(2131362656)
        this.globalLayoutListener = MainGlobalLayoutListener(this, 0)
        this.contentFrame!!.viewTreeObserver.addOnGlobalLayoutListener(this.globalLayoutListener)
        // The count label can be at most the screen width minus 62 dp wide.
        this.countLabel.maxWidth = UiUtil.getScreenWidth(this) - UiUtil.dpToPx(this, 62.0f)
        UiUtil.updateVisibility(if (this.playEntryAnim) 4 else 0, this.mainScanButton)
        this.mainScanButton.setOnClickListener(DebouncedClickListener(MainClickListener(this, 0)))
        this.countPanel.setOnClickListener(DebouncedClickListener(MainClickListener(this, 1)))
        // Unlike the other header listeners, this one is not wrapped in DebouncedClickListener.
        this.readyPanel.setOnClickListener(MainClickListener(this, 2))
        this.scanningPanel.setOnClickListener(DebouncedClickListener(MainClickListener(this, 3)))
        this.scanCountPluralText = getString(2131888430) + " "
        this.scanCountSingularText = getString(2131888429) + " "
        // Example: a 9-character plural label and a 7-character singular label add two spaces to
        // the singular one, so the first count update swaps labels of equal length.
        val pluralLength = this.scanCountPluralText.length
        val singularLength = this.scanCountSingularText.length
        // pad the shorter label so both have the same length
        for (index in 0 until pluralLength - singularLength) {
            this.scanCountSingularText = StringOutline.concat(StringBuilder(), this.scanCountSingularText, " ")
        }
        for (index in 0 until singularLength - pluralLength) {
            this.scanCountPluralText = StringOutline.concat(StringBuilder(), this.scanCountPluralText, " ")
        }
        this.slideInAnim = AnimationUtils.loadAnimation(this, 2130772020)
        this.fadeInAnim = AnimationUtils.loadAnimation(this, 2130772030)
        this.mainLayout.findViewById<View>(2131362782).startAnimation(AnimationUtils.loadAnimation(this, 2130772025))
        this.scanningIndicator = this.mainLayout.findViewById(2131363593)
        this.progressRing = this.mainLayout.findViewById(2131363594)
        this.progressRing!!.setMainProgress(this.scanProgress)
        this.progressPercentText.setText("${this.scanProgress}%")
        this.stopButton = this.mainLayout.findViewById(2131364259)
        this.stopButton.setOnClickListener(DebouncedClickListener(MainClickListener(this, 4)))
        this.bottomEntryView = findViewById(2131363271)
        this.bottomEntryView.setOnClickListener(MainClickListener(this, 7))
        // The status helper is built inline: its fields are set to null, then filled from this
        // activity. These views come from the activity content, not from mainLayout.
        val helper = MainUiHost()
        helper.resources = null
        helper.context = null
        helper.licenseText = null
        helper.expiredIcon = null
        helper.footerText = null
        helper.renewButton = null
        helper.jobManager = null
        helper.popupShowing = false
        helper.activity = this
        helper.resources = resources
        helper.context = helper.activity.applicationContext
        helper.jobManager = NetworkJobManager.getInstance(helper.context)
        helper.footerView = helper.activity.findViewById(2131363096)
        helper.popupView = helper.activity.findViewById(2131362379)
        helper.footerText = helper.activity.findViewById(2131364017)
        helper.renewButton = helper.activity.findViewById(2131362007)
        helper.licenseText = helper.activity.findViewById(2131364014)
        helper.expiredIcon = helper.activity.findViewById(2131362765)
        helper.footerText.setText(helper.underlinedText(2131886147))
        helper.footerText.setTextSize(14.0f)
        helper.footerText.setOnClickListener(DebouncedClickListener(MainUiButtonClickListener(helper)))
        helper.renewButton.setOnClickListener(DebouncedClickListener(MainSecondClickListener(helper)))
        helper.renewButton.setVisibility(8)
        helper.expiredIcon.setOnClickListener(DebouncedClickListener(MainThirdClickListener(helper)))
        app.log.Logger2.info(MainUiHost.logTag, "initViews")
        // Restores the popup flag saved under the same key in onSaveInstanceState.
        if (savedInstanceState != null) {
            helper.popupShowing = savedInstanceState.getBoolean("KEY_POPUP_SHOWING_BEFORE_ROTATE", false)
        }
        this.statusViewHelper = helper
        this.licenseBanner = findViewById(2131361887)
        // This must come after every header view is bound: updateWorkMode reads lateinit views,
        // which throw UninitializedPropertyAccessException if they are unassigned.
        refreshScanState()
        // Started here with argument 5000, from onResume with 50, and from onPatternUpdateFinished
        // with 0.
        SummaryRefreshTask(this, 5000).execute(null, null, null)
        // The survey check runs only on a fresh start, not on recreation.
        if (savedInstanceState == null) {
            val manager = SurveyManager
            if (manager.isPmacMatchLaunchApp()) {
                manager.tryAddPmacSurvey()
            }
        }
        ABTest.init(this)
        UiUtil.initDisplayMetrics()
        val defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppContext.context)
        val editor = defaultSharedPreferences.edit()
        editor.putString("tomo_token", "")
        editor.apply()
        CloudMessageManager.handleBackgroundMsg(this)
        val readyBus = FlowBusProvider.getBus()
        FlowBus.post(readyBus, MainUiEvent())
        // Registers the two @Subscribe methods; onDestroy unregisters them.
        EventBus.getDefault().register(this)
        MainUiPrefs.prefs.putBoolean("is_main_ui_shown", true)
        val stringArrayListExtra = intent.getStringArrayListExtra("key_granted_p")
        val instance = NetworkJobManager.getInstance(applicationContext)
        val trial = instance.isTrial()
        val trialLicenseExpired = instance.isTrialLicenseExpired()
        val optOutTrial = ABTest.isOptOutTrial()
        val licenseExpired = LicenseUtils.isLicenseExpired(applicationContext)
        // The enabled-features tip opens when the launch intent lists granted permissions and the
        // user is in an opt-out trial, an unexpired trial, or a valid paid license.
        if ((optOutTrial || trial && !trialLicenseExpired || !trial && !licenseExpired) && stringArrayListExtra != null
                && !stringArrayListExtra.isEmpty()) {
            val tipIntent = Intent(this, EnabledFeaturesTipActivity::class.java)
            tipIntent.putExtra("key_granted_p", stringArrayListExtra)
            startActivity(tipIntent)
        }
        CommonUtils.onMainActivityCreated(this)
    }

    /**
     * The menu is rebuilt, so the tip flags are cleared before updateHubBadge adds items to it
     * again.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        this.optionsMenu = menu
        setMenuFlags(false, false, false)
        updateHubBadge()
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Undoes what onCreate set up. All steps after unsubscribing share one try block, so an
     * exception in any of them skips the rest, including the savedProgress write.
     */
    public override fun onDestroy() {
        super.onDestroy()
        TmUtils.logInfo("MainActivity", "onDestroy")
        FlowBusProvider.unsubscribe(this.eventJob)
        EventBus.getDefault().unregister(this)
        try {
            val frame = this.contentFrame
            if (frame != null && this.globalLayoutListener != null) {
                frame.viewTreeObserver.removeOnGlobalLayoutListener(this.globalLayoutListener)
            }
            val dialog = this.loadingDialog
            if (dialog != null) {
                dialog.dismiss()
            }
            val helper = this.statusViewHelper
            helper!!.activity = null
            helper.context = null
            this.statusViewHelper = null
            this.mainHandler.removeCallbacksAndMessages(null)
            // Carries scan progress over to the next instance through the companion field.
            savedProgress = this.scanProgress
            // This activity's registration, keyed by toString(), is removed.
            BillingManager.clearCallbacks(toString())
            val popup = this.popupDialog
            if (popup != null) {
                popup.dismiss()
                this.popupDialog = null
                return
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: LicenseStateChangedEvent) {
        // License changes rebuild the menu and the banner and badges.
        refreshMenuAndBadges()
    }

    public override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent is not called, so getIntent in onResume still returns the intent that first
        // started the activity.
        CloudMessageManager.handleBackgroundMsg(this)
    }

    /**
     * Item 1 opens the hub with the inclusion flags from HubPrefs, item 2 the NSS page, item 3 the
     * SSS web view, and item 4 the chatbot. Every id still goes on to super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        if (itemId == 1) {
            TelemetryCollectionManager.hubEntryClick()
            val intent = Intent(this, HubMainEntry::class.java)
            val store = HubPrefs.store
            intent.putExtra("show_pwp", store.getBoolean("is_including_pwp", false))
            intent.putExtra("show_pwm", store.getBoolean("is_including_pwm", false))
            intent.putExtra("show_pad", store.getBoolean("has_available_seats_for_pad", false))
            intent.putExtra("show_premium_service", store.getBoolean("is_including_premium_service", false))
            intent.putExtra("notification_type", 0)
            startActivity(intent)
        } else if (itemId == 2) {
            // Marks the NSS tip as shown and dismisses the popup, but leaves nssPopup set.
            NssConfig.prefs.putBoolean("is_main_tip_shown", true)
            startActivity(Intent("android.intent.action.VIEW", Uri.parse("https://account.example/dashboard?source=VBM")))
            FireBaseTracker.getInstance(AppContext.context).trackNssMainEntryClick()
            val popup = this.nssPopup
            if (popup != null) {
                popup.dismiss()
            }
            TelemetryCollectionManager.nssMainEntry()
        } else if (itemId == 3) {
            val intent2 = Intent(this, SssWebViewActivity::class.java)
            intent2.putExtra("key_source", 1)
            intent2.addFlags(268435456)
            intent2.addFlags(67108864)
            intent2.addFlags(268435456)
            startActivity(intent2)
            TelemetryCollectionManager.sssBoyClick()
            TelemetryCollectionManager.sssIconClick()
        } else if (itemId == 4) {
            startActivity(Intent(this, AiChatbotActivity::class.java))
            TelemetryCollectionManager.aiChatbotIconClick()
        }
        return super.onOptionsItemSelected(item)
    }

    final override fun onPause() {
        super.onPause()
        this.isForeground = false
    }

    /**
     * Runs on every return to the screen. It re-enables scrolling, refreshes the helper and the
     * mode, starts the ripples, and then either plays the entry animation or refreshes summaries
     * straight away.
     */
    public override fun onResume() {
        super.onResume()
        TmUtils.logInfo("MainActivity", "onResume")
        this.isForeground = true
        ScanAlertHelper.instance.start()
        val layoutManager = this.cardLayoutManager
        if (layoutManager != null) {
            layoutManager.scrollEnabled = true
        }
        val view = this.scrollView
        if (view != null) {
            view.scrollingEnabled = true
        }
        this.statusViewHelper!!.refreshViews()
        if (!SummaryLoader.isLoaded) {
            // Summaries load once per process state: only while SummaryLoader reports not loaded,
            // with handler code 8.
            SummaryLoader.load(-1L, MainEventHandler(this, 8))
        }
        refreshScanState()
        startRippleAnim()
        if (!this.firstResumeDone) {
            this.firstResumeDone = true
            this.reportIconAnim.addAnimatorListener(MainActivityAnimatorListener(this, 0))
            this.reportIconAnim.playAnimation()
        } else {
            this.reportIconAnim.setProgress(1.0f)
            // The report tip icon is shown while report_tip_time_left is above 0.
            this.reportTipIcon.setVisibility(if (MainPrefs.store.getInt("report_tip_time_left", 0) > 0) 0 else 8)
        }
        // The entry animation runs as steps 4 and 5, posted at 100 ms and 400 ms, with loading
        // listeners 1 and 2 on the slide and fade animations. The ready and count panels are
        // hidden until then.
        if (this.playEntryAnim) {
            TmUtils.logDebug("MainActivity", "startAnimation")
            this.readyPanel.setVisibility(8)
            this.countPanel.setVisibility(8)
            this.slideInAnim.setAnimationListener(LoadingAnimationListener(this, 1))
            val handler = this.mainHandler
            handler.postDelayed(MainActivityRunnable(this, 4), 100L)
            this.fadeInAnim.setAnimationListener(LoadingAnimationListener(this, 2))
            handler.postDelayed(MainActivityRunnable(this, 5), 400L)
        } else {
            SummaryRefreshTask(this, 50).execute(null, null, null)
        }
        if (!ConnectivityUtils.isLegacyAndroid()) {
            // Requests refresh bit 2; requestViewRefresh merges it with any pending bits.
            requestViewRefresh(2, "onResume")
        }
        BillingManager.queryPurchases(null)
        if (intent != null) {
            intent.getBooleanExtra("is_launched_by_InAppUpdate", false)
            intent.getBooleanExtra("is_InAppUpdate_immediate", false)
        }
        refreshMenuAndBadges()
        val preferenceHelper = PreferenceHelper.getInstance(applicationContext)
        // The "SSS license found" step runs once: the flag is cleared before task code 0 is posted
        // 333 ms later.
        if (this.cardRecyclerView != null && preferenceHelper.shouldShowSssLicenseFound()
                && !TextUtils.isEmpty(preferenceHelper.getCAIDByReferrer())) {
            preferenceHelper.setShowSssLicenseFound(false)
            this.cardRecyclerView!!.postDelayed(MainActivityRunnable(this, 0), 333L)
        }
    }

    public override fun onSaveInstanceState(outState: Bundle) {
        TmUtils.logInfo("MainActivity", "onSaveInstanceState")
        super.onSaveInstanceState(outState)
        outState.putBoolean("KEY_POPUP_SHOWING_BEFORE_ROTATE", this.statusViewHelper!!.popupShowing)
    }

    public override fun onStart() {
        TmUtils.logInfo("MainActivity", "onStart")
        // handleFillWindow is called before super.onStart and retried on later starts until it
        // returns true.
        if (!fillWindowHandled) {
            fillWindowHandled = UiUtil.handleFillWindow(this, true)
        }
        super.onStart()
        // The chatbot icon view is reported only when NSS and SSS are both off, the same
        // precedence updateTipMenuItems uses.
        if (!NssConfig.isNssEnabled() && !SssConfig.isSssEnabled()) {
            if (AiChatbotConfig.isAiChatbotEnabled()) {
                TelemetryCollectionManager.aiChatbotIconMainPageView()
            }
        }
    }

    /**
     * Like formatCountText, but the formatted count becomes the first format argument and the
     * extra arguments follow it. Example: count 3 with one time-frame string formats the plural
     * resource with ("3", time frame). Count 0 uses the zero resource and 1 the singular.
     */
    fun formatCountTextWithArgs(zeroRes: Int, singleRes: Int, pluralRes: Int, count: Int, vararg args: Any?): String {
        val formatArgs = arrayOfNulls<Any>(args.size + 1)
        formatArgs[0] = NumberFormat.getNumberInstance().format(count.toLong())
        System.arraycopy(args, 0, formatArgs, 1, args.size)
        if (count != 0) {
            if (count != 1) {
                return String.format(resources.getString(pluralRes), *formatArgs)
            }
            return String.format(resources.getString(singleRes), *formatArgs)
        }
        return String.format(resources.getString(zeroRes), *formatArgs)
    }

    /**
     * Open so subclasses can change the bar. It requires a support action bar and gives it a fully
     * transparent white background.
     */
    open fun initActionBar() {
        TmUtils.logInfo("MainActivity", "initActionBar")
        val actionBar = supportActionBar
        actionBar!!.setDisplayHomeAsUpEnabled(false)
        actionBar.setBackgroundDrawable(ColorDrawable(Color.parseColor("#00ffffff")))
    }

    /**
     * Card ids and feature-availability ids differ. Cards 0, 2 and 8 use the same ids, while 4→3,
     * 6→4, 7→5, 10→9, 12→10 and 13→11. Cards 20 and 11 are always shown, and card 4 is also hidden
     * by the AB test.
     */
    fun isFeatureCardShown(featureId: Int): Boolean {
        if (featureId == 0) {
            return FeatureAvailability.isFeatureAvailable(1, this) && !FeatureAvailability.isFeatureHidden(1, this)
        }
        if (featureId == 2) {
            return FeatureAvailability.isFeatureAvailable(2, this) && !FeatureAvailability.isFeatureHidden(2, this)
        }
        if (featureId == 4) {
            if (ABTest.shouldHideLDPFeature()) {
                return false
            }
            return FeatureAvailability.isFeatureAvailable(3, this) && !FeatureAvailability.isFeatureHidden(3, this)
        }
        if (featureId == 20) {
            return true
        }
        if (featureId == 6) {
            return FeatureAvailability.isFeatureAvailable(4, this) && !FeatureAvailability.isFeatureHidden(4, this)
        }
        if (featureId == 7) {
            return FeatureAvailability.isFeatureAvailable(5, this) && !FeatureAvailability.isFeatureHidden(5, this)
        }
        if (featureId == 8) {
            return FeatureAvailability.isFeatureAvailable(8, this) && !FeatureAvailability.isFeatureHidden(8, this)
        }
        return when (featureId) {
            10 -> FeatureAvailability.isFeatureAvailable(9, this) && !FeatureAvailability.isFeatureHidden(9, this)
            11 -> true
            12 -> FeatureAvailability.isFeatureAvailable(10, this) && !FeatureAvailability.isFeatureHidden(10, this)
            13 -> FeatureAvailability.isFeatureAvailable(11, this) && !FeatureAvailability.isFeatureHidden(11, this)
            else -> {
                TmUtils.logDebug("MainActivity", "isShowFeatureCard() : invalid fid($featureId)")
                false
            }
        }
    }

    /**
     * Finds the card's position in featureCardList and notifies featureCardAdapter at that index.
     * It does nothing if the list is null or the card is absent.
     */
    fun notifyFeatureCardChanged(featureId: Int) {
        val cards = this.featureCardList
        if (cards == null) {
            TmUtils.logDebug("MainActivity", "updateFeatureCardInfoList() : mFeatureCardInfoList is null.")
            return
        }
        var index = 0
        while (true) {
            if (index >= cards.size) {
                index = -1
                break
            }
            if (cards[index]!!.id == featureId) {
                break
            }
            index++
        }
        val adapter = this.featureCardAdapter
        if (adapter != null && index != -1) {
            adapter.notifyItemChanged(index)
        }
    }

    /**
     * Rebuilds each listed card in turn without notifying the adapter. The unchecked cast means a
     * non-Int element throws ClassCastException when it is used.
     */
    fun refreshFeatureCards(featureIds: List<*>) {
        TmUtils.logDebug("MainActivity", "refreshFeatureCards: " + Arrays.toString(featureIds.toTypedArray()))
        for (featureId in featureIds as List<Int>) {
            updateFeatureCardInfo(featureId)
        }
    }

    /**
     * Rebuilds and redraws only the scan card (id 0), and only while isRunning() holds.
     */
    fun refreshScannerCards() {
        if (!isRunning()) {
            return
        }
        TmUtils.logDebug("MainActivity", "refreshScannerCards()")
        val list = ArrayList<Int>()
        list.add(0)
        refreshFeatureCards(list)
        notifyFeatureCardChanged(0)
    }

    /**
     * supportInvalidateOptionsMenu rebuilds the menu through onCreateOptionsMenu. The banner is
     * hidden for license states 4 to 6, shown for 8, and left as it is for all other states.
     */
    fun refreshMenuAndBadges() {
        supportInvalidateOptionsMenu()
        val state = LicenseStateHolder.state
        if (state != 4 && state != 5 && state != 6) {
            if (state == 8) {
                this.licenseBanner.setVisibility(0)
            }
        } else {
            this.licenseBanner.setVisibility(8)
        }
        updateHubBadge()
    }

    /**
     * After a pattern update: the mode and helper are refreshed, summaries are loaded if needed,
     * and a summary refresh runs. When a main-entry callback exists and the user is not logged in,
     * purchases are also queried.
     */
    fun onPatternUpdateFinished() {
        refreshScanState()
        this.statusViewHelper!!.refreshViews()
        if (!SummaryLoader.isLoaded) {
            SummaryLoader.load(-1L, MainEventHandler(this, 8))
        }
        SummaryRefreshTask(this, 0).execute(null, null, null)
        val callback = this.mainEntryCallback
        if (callback != null) {
            val entry = callback.entry as TmmsSuiteComMainEntry
            if (!NetworkJobManager.getInstance(AppContext.context).isLogin()) {
                BillingManager.queryPurchasesAsync(entry.toString(), MainEntryCallback(entry, 1))
            }
        }
    }

    /**
     * Coalesces refresh requests: bits are ORed into refreshFlags, and only the first call posts
     * task code 8 after 2 s. Example: calls with 2 and then 4 before the task is handled leave
     * refreshFlags at 6 with a single pending task. This method never clears refreshPosted.
     */
    @Synchronized
    fun requestViewRefresh(flags: Int, reason: String) {
        TmUtils.logVerbose("MainActivity", "refreshView reason: $reason")
        this.refreshFlags = flags or this.refreshFlags
        if (this.refreshPosted) {
            return
        }
        this.refreshPosted = true
        this.mainHandler.postDelayed(MainActivityRunnable(this, 8), 2000L)
    }

    @Synchronized
    fun requestFullRefresh(reason: String) {
        // 255 sets all eight low flag bits.
        requestViewRefresh(255, reason)
    }

    /**
     * Schedules the three ripples once, only while the count panel is visible. They start 10 s
     * later, 100 ms apart, and only the first ScanPostTask gets true.
     */
    fun startRippleAnim() {
        if (!this.rippleStarted && this.countPanel.visibility == 0) {
            this.rippleStarted = true
            TmUtils.logDebug("MainActivity", "startRippleAnim")
            val handler = this.mainHandler
            handler.postDelayed(ScanPostTask(this, this.rippleView1, true), 10000L)
            handler.postDelayed(ScanPostTask(this, this.rippleView2, false), 10100L)
            handler.postDelayed(ScanPostTask(this, this.rippleView3, false), 10200L)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ChangeLicenseSagaEvent) {
        TmUtils.logDebug("MainActivity", "onMessageEvent ChangeLicenseSagaEvent")
        TmUtils.logDebug("FeatureCardInfo", "selectFeatureIdList = ALL_FEATURE_ID_ARRAY_GLOBAL")
        // A license change resets the card selection to the global id list and recreates the
        // activity, so onCreate builds every card again.
        FeatureCardInfo.selectFeatureIdList = Collections.unmodifiableList(Arrays.asList(*FeatureCardInfo.ALL_FEATURE_ID_ARRAY_GLOBAL))
        recreate()
    }

    final override fun onWindowFocusChanged(hasFocus: Boolean) {
    }
}
