/*
 * Shows a trial-subscription promotion page and routes the user on to the main entry screen or the
 * welcome intro. onCreate checks that every needed view is in the layout, builds the binding,
 * subscribes handlers for several event types on the shared event bus under one job, and starts
 * fetchPlans, which opens a BillingManager connection keyed by the activity's toString(). The
 * click method branches on the tapped view id: a popup, the start-trial button, which either
 * fetches plans again or shows the plan menu built from plans, and a skip path. onDestroy undoes
 * this setup in turn, clearing billing callbacks under the same key and releasing the job.
 */
package com.pelsavio.tmmssuite.consumer.main.ui.oot

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import com.android.billingclient.api.SkuDetails
import com.pelsavio.tmmssuite.consumer.main.ui.MainUiEvent
import com.pelsavio.tmmssuite.consumer.main.ui.TmmsSuiteComMainEntry
import com.pelsavio.tmmssuite.consumer.main.ui.TrialCredentialHelper
import com.pelsavio.tmmssuite.consumer.main.ui.onboarding.WelcomeIntroActivity
import com.pelsavio.tmmssuite.service.NetworkJobManager
import com.pelsavio.tmmssuite.service.tc.TelemetryCollectionManager
import com.pelsavio.tmmssuite.tracker.ABTest
import com.pelsavio.tmmssuite.tracker.BaseActivity
import com.pelsavio.tmmssuite.tracker.FireBaseTracker
import common.CommonUtils
import app.crash2.TrialErrorEvent as CheckedChangeListener
import app.crash2.TrialResultEvent as CustomPagerAdapter
import app.crash2.SsoProviderHelper
import app.billing.BillingManager
import app.billing.BillingResultDispatcher
import app.billing.CredentialQueryEvent
import app.billing.LoadingDone
import app.billing.PurchaseError
import app.compat2.AppCallbackAdapter
import databinding.OotBinding
import app.scan.DispatchFunction
import app.coroutine.EventBusHolder
import app.onboarding.WelcomeIntroPrefs
import app.guide.listener.DebouncedClickListener
import app.log.Logger2
import app.prefs.PrefsHolder
import dialog.listeners.OotActionRouter
import dialog.listeners.OotClickHandler
import dialog.listeners.OotMenuClickListener
import promo.OotPlanItem
import tls.platform.AppScope
import app.text2.EnumMappers
import app.util.AppUtils
import app.tutorial.ViewFinder
import java.lang.ref.WeakReference
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class OOTPromotionActivity() : BaseActivity() {
    /**
     * Created in onCreate only after every view check passes; onDestroy uses it to unregister its
     * receiver and dismiss its progress dialog, and skips both while it is still null.
     */
    var purchaseHelper: TrialCredentialHelper? = null
    /**
     * Taken from NetworkJobManager.getInstance in onCreate.
     */
    var networkJobManager: NetworkJobManager? = null
    var yearlySku: SkuDetails? = null
    var monthlySku: SkuDetails? = null
    /**
     * Set to true only when the start-trial button is tapped while plans is empty, just before
     * fetchPlans runs again.
     */
    var trialStarted = false
    /**
     * Cleared in onResume.
     */
    var paused = false
    lateinit var binding: OotBinding
    var popupWindow: PopupWindow? = null
    /**
     * The start-trial click reads this list: empty means no plans are loaded, so the tap starts
     * fetchPlans instead of the menu. showPlanMenu casts each element to OotPlanItem.
     */
    val plans = ArrayList<Any?>(2)
    var lowestPrice = ""
    /**
     * Bound to the main looper; onDestroy removes all its callbacks and messages with a null
     * token, so nothing posted here runs after the activity is destroyed.
     */
    val handler = Handler(Looper.getMainLooper())
    /**
     * Stays "none" unless the launching intent has the from_report_wtp_app extra; sent with the
     * page-show tracking event.
     */
    var fromReport = "none"
    /**
     * Every event-bus subscription made in onCreate is tied to this job, and onDestroy ends them
     * all together through EventBusHolder.release.
     */
    val job: CompletableJob = Job()

    /**
     * Inflates the layout, looks up its views in a fixed order and stops at the first one that is
     * absent. Only when all are found does it bind them, set the content view, subscribe to
     * events, track the page view and start fetchPlans, then return. Any gap falls through to the
     * throw at the end.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppUtils.prepareActivity(this)
        // Inflated with no parent and attachToRoot false, so root is the layout's own top view,
        // which is later cast to RelativeLayout.
        val root = layoutInflater.inflate(2131558467, null, false)
        // Every view of the layout has to be present, otherwise the missing id is reported
        var missingId = 2131362011
        // missingId is moved to the next id just before each lookup, so a null result leaves that
        // id for the throw below. For example, if the first lookup succeeds and the second returns
        // null, missingId holds 2131362062 when the exception is built.
        if (ViewFinder.findChild(2131362011, root) as Button? != null) {
            missingId = 2131362062
            val startTrialButton = ViewFinder.findChild(2131362062, root) as Button?
            if (startTrialButton != null) {
                missingId = 2131362270
                if (ViewFinder.findChild(2131362270, root) as ImageView? != null) {
                    missingId = 2131362752
                    val progressBar = ViewFinder.findChild(2131362752, root) as ProgressBar?
                    if (progressBar != null) {
                        missingId = 2131362780
                        if (ViewFinder.findChild(2131362780, root) as ImageView? != null) {
                            missingId = 2131362803
                            if (ViewFinder.findChild(2131362803, root) as ImageView? != null) {
                                missingId = 2131362808
                                if (ViewFinder.findChild(2131362808, root) as ImageView? != null) {
                                    missingId = 2131363000
                                    if (ViewFinder.findChild(2131363000, root) as LinearLayout? != null) {
                                        missingId = 2131363028
                                        if (ViewFinder.findChild(2131363028, root) as LinearLayout? != null) {
                                            missingId = 2131363030
                                            if (ViewFinder.findChild(2131363030, root) as LinearLayout? != null) {
                                                missingId = 2131363261
                                                if (ViewFinder.findChild(2131363261, root) as ImageView? != null) {
                                                    missingId = 2131363262
                                                    if (ViewFinder.findChild(2131363262, root) as TextView? != null) {
                                                        missingId = 2131363553
                                                        if (ViewFinder.findChild(2131363553, root) as LinearLayout? != null) {
                                                            missingId = 2131363604
                                                            if (ViewFinder.findChild(2131363604, root) as ScrollView? != null) {
                                                                missingId = 2131364113
                                                                if (ViewFinder.findChild(2131364113, root) as TextView? != null) {
                                                                    missingId = 2131364124
                                                                    val titleView = ViewFinder.findChild(2131364124, root) as TextView?
                                                                    if (titleView != null) {
                                                                        missingId = 2131364126
                                                                        val subtitleView = ViewFinder.findChild(2131364126, root) as TextView?
                                                                        if (subtitleView != null) {
                                                                            missingId = 2131364127
                                                                            val detailView = ViewFinder.findChild(2131364127, root) as TextView?
                                                                            if (detailView != null) {
                                                                                missingId = 2131364129
                                                                                if (ViewFinder.findChild(2131364129, root) as TextView? != null) {
                                                                                    missingId = 2131364260
                                                                                    val footerView = ViewFinder.findChild(2131364260, root) as TextView?
                                                                                    if (footerView != null) {
                                                                                        val layout = root as RelativeLayout
                                                                                        // Only seven of the checked views go into the
                                                                                        // binding; the rest are checked for presence only.
                                                                                        binding = OotBinding(layout, startTrialButton, progressBar, titleView, subtitleView, detailView, footerView)
                                                                                        setContentView(layout)
                                                                                        TelemetryCollectionManager.purchasePageView()
                                                                                        AppUtils.applyStatusBar(this, false, AppUtils.statusBarStyle, true)
                                                                                        // If there is no intent or no extra, fromReport
                                                                                        // keeps "none".
                                                                                        if (getIntent() != null) {
                                                                                            val stringExtra = intent.getStringExtra("from_report_wtp_app")
                                                                                            fromReport = stringExtra ?: "none"
                                                                                        }
                                                                                        networkJobManager = NetworkJobManager.getInstance(this)
                                                                                        // Must exist before any event or billing callback
                                                                                        // can need it, and before onDestroy can unregister
                                                                                        // its receiver.
                                                                                        purchaseHelper = TrialCredentialHelper(this)
                                                                                        // Each event type goes to an OotActionRouter with
                                                                                        // its own integer code. All the subscriptions share
                                                                                        // job, so one release in onDestroy ends every one of
                                                                                        // them.
                                                                                        EventBusHolder.get().subscribe(job, eventType = CredentialQueryEvent::class.java, onEvent = OotActionRouter(this, 1))
                                                                                        EventBusHolder.get().subscribe(job, eventType = LoadingDone::class.java, onEvent = OotActionRouter(this, 2))
                                                                                        EventBusHolder.get().subscribe(job, eventType = CustomPagerAdapter::class.java, onEvent = OotActionRouter(this, 3))
                                                                                        EventBusHolder.get().subscribe(job, eventType = CheckedChangeListener::class.java, onEvent = OotActionRouter(this, 4))
                                                                                        EventBusHolder.get().subscribe(job, eventType = PurchaseError::class.java, onEvent = OotActionRouter(this, 5))
                                                                                        // Looked up from the activity after setContentView;
                                                                                        // this id is one of those checked above, so the
                                                                                        // lookup cannot return null here.
                                                                                        val notNowView = findViewById<TextView>(2131364113)
                                                                                        // 8 underlines the text
                                                                                        notNowView.paint.flags = notNowView.paint.flags or 8
                                                                                        // Anti-aliasing is turned on for the same paint that
                                                                                        // now draws the underline.
                                                                                        notNowView.paint.isAntiAlias = true
                                                                                        // Stores 1 under oot_promotion_step each time the
                                                                                        // page is created.
                                                                                        PrefsHolder.prefs.putInt("oot_promotion_step", 1)
                                                                                        // The MainUiEvent subscription uses router code 0
                                                                                        // and shares the same job as the five above.
                                                                                        EventBusHolder.get().subscribe(job, eventType = MainUiEvent::class.java, onEvent = OotActionRouter(this, 0))
                                                                                        (binding.primaryLink as TextView).setOnClickListener(
                                                                                            DebouncedClickListener(OotClickHandler(this, 2)))
                                                                                        (binding.secondaryLink as TextView).setOnClickListener(
                                                                                            DebouncedClickListener(OotClickHandler(this, 3)))
                                                                                        // Tracks the page show with the source taken from
                                                                                        // the intent, or "none".
                                                                                        FireBaseTracker.getInstance(this).trackOOTPurchaseShow("oot", fromReport)
                                                                                        // Plans are fetched right away, so the start-trial
                                                                                        // button normally finds a filled list.
                                                                                        fetchPlans()
                                                                                        return
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null; getResourceName turns missingId into its
        // resource name for the message.
        throw NullPointerException("Missing required view with ID: ".plus(root.getResources().getResourceName(missingId)))
    }

    /**
     * A null view has a null id and matches no branch, so the call does nothing. The same holds
     * for any id other than the three listed.
     */
    fun click(view: View?) {
        when (view?.id) {
            // Builds a small popup whose two options go to OotClickHandler codes 0 and 1. The
            // popup is kept in the popupWindow field so onDestroy can dismiss it.
            2131362011 -> run {
                FireBaseTracker.getInstance(this).trackOOTAlreadyPurchase()
                val inflate = LayoutInflater.from(this).inflate(2131558937, null)
                // The fourth argument makes the popup focusable; together with outside-touchable,
                // a tap outside it closes it.
                popupWindow = PopupWindow(inflate, -2, -2, true)
                popupWindow?.isOutsideTouchable = true
                inflate.findViewById<TextView>(2131363650).
                    setOnClickListener(DebouncedClickListener(OotClickHandler(this, 0)))
                inflate.findViewById<TextView>(2131362308).
                    setOnClickListener(DebouncedClickListener(OotClickHandler(this, 1)))
                // Measuring before showing fills measuredWidth and measuredHeight, which the
                // offsets below need. The x offset is (anchor width − popup width) / 2: a 300px
                // anchor and a 200px popup give 50. showAsDropDown measures y from the anchor's
                // bottom, so −popupHeight − anchorHeight puts the popup's bottom at the anchor's
                // top, and 28dp moves it back down. With 120px, 48px and 28dp as 56px, the offset
                // is −112.
                popupWindow?.contentView?.measure(0, 0)
                // Centered above the anchor view
                popupWindow?.showAsDropDown(
                    view, (view!!.measuredWidth - popupWindow!!.contentView.measuredWidth) / 2, -popupWindow!!.contentView.measuredHeight - view.height +
                            Logger2.dpToPx(this, 28F).toInt())
            }
            2131362062 -> run {
                FireBaseTracker.getInstance(this).trackOOTStartTrial()
                // An empty list means billing has not delivered plans. The tap then marks
                // trialStarted, fetches again and runs a connection check instead of showing an
                // empty menu.
                if (plans.isEmpty()) {
                    trialStarted = true
                    fetchPlans()
                    CommonUtils.checkConnection(this)
                } else {
                    // The menu is anchored on the tapped start-trial button.
                    showPlanMenu(view, plans)
                }
            }
            // The existing comment describes the mode checks. In every case the skip is tracked
            // first.
            2131364113 -> run {
                FireBaseTracker.getInstance(this).trackOOTNotNow()
                val welcomeIntroMode = ABTest.welcomeIntroMode()
                // A null mode falls through to startFakeSignIn. The FULL and LITE modes, which have
                // a welcome intro, open it only when it is not already resumed and the main UI has
                // not yet been shown; otherwise the tap does nothing more.
                when (welcomeIntroMode) {
                    app.onboarding.EditionType.FULL, app.onboarding.EditionType.LITE -> {
                        val isResumed = WelcomeIntroActivity.isResumed
                        if (!isResumed && !WelcomeIntroPrefs.mainUiShownCache) {
                            val intent = Intent(this, WelcomeIntroActivity::class.java)
                            intent.putExtra("k_source", "oot_not_now")
                            intent.putExtra("k_from_oot", true)
                            intent.putExtra("k_from_oot_skip", true)
                            // The three extras tell the intro that it was opened from this page's
                            // skip path. Request code 236 brings its result back to
                            // onActivityResult, which then opens the main entry and finishes.
                            startActivityForResult(intent, 236)
                        }
                    }
                    else -> {
                        startFakeSignIn()
                    }
                }
            }
        }
    }

    /**
     * Opens the main entry screen. If SsoProviderHelper has no token it requests one, and the
     * intent gets no from_page extra; with a token already present it carries from_page 117. The
     * activity is finished after the start.
     */
    fun startFakeSignIn() {
        Logger2.info("in WelcomeActivity, start fake sign")
        val mainIntent = Intent(this, TmmsSuiteComMainEntry::class.java)
        if (SsoProviderHelper.getToken(this).isEmpty()) {
            SsoProviderHelper.requestToken(this)
        } else {
            mainIntent.putExtra("from_page", 117)
        }
        startActivity(mainIntent)
        // Main.immediate runs the block right away when the caller is already on the main thread,
        // so finish follows startActivity without waiting for another message. It runs in
        // AppScope, not under this activity's job.
        AppScope.get().launch(Dispatchers.Main.immediate) {
            finish()
        }
    }

    /**
     * Builds the plan menu popup from the given list. It uses the same stop-at-first-missing-view
     * check as onCreate and throws with the missing id if any view is absent. Each plan fills the
     * yearly or monthly row, both rows get click listeners, and the popup is shown centred above
     * the anchor.
     */
    fun showPlanMenu(view: View?, list: ArrayList<*>) {
        val menuView = OotMenuView(this)
        // menuView is passed as parent only so the inflated view gets matching layout params; it
        // is attached explicitly by addView on the next line.
        val inflate = LayoutInflater.from(this).inflate(2131558938, menuView, false)
        menuView.addView(inflate)
        var missingId = 2131362965
        if (ViewFinder.findChild(2131362965, inflate) as LinearLayout? != null) {
            missingId = 2131362979
            if (ViewFinder.findChild(2131362979, inflate) as LinearLayout? != null) {
                missingId = 2131363020
                if (ViewFinder.findChild(2131363020, inflate) as LinearLayout? != null) {
                    missingId = 2131363036
                    if (ViewFinder.findChild(2131363036, inflate) as LinearLayout? != null) {
                        missingId = 2131363037
                        val yearlyContainer = ViewFinder.findChild(2131363037, inflate) as LinearLayout?
                        if (yearlyContainer != null) {
                            missingId = 2131363488
                            val monthlyOption = ViewFinder.findChild(2131363488, inflate) as RelativeLayout?
                            if (monthlyOption != null) {
                                missingId = 2131363565
                                val yearlyOption = ViewFinder.findChild(2131363565, inflate) as RelativeLayout?
                                if (yearlyOption != null) {
                                    missingId = 2131364098
                                    val yearlySubtitle = ViewFinder.findChild(2131364098, inflate) as TextView?
                                    if (yearlySubtitle != null) {
                                        missingId = 2131364243
                                        if (ViewFinder.findChild(2131364243, inflate) as TextView? != null) {
                                            missingId = 2131364244
                                            val monthlyPrice = ViewFinder.findChild(2131364244, inflate) as TextView?
                                            if (monthlyPrice != null) {
                                                missingId = 2131364245
                                                if (ViewFinder.findChild(2131364245, inflate) as TextView? != null) {
                                                    missingId = 2131364336
                                                    if (ViewFinder.findChild(2131364336, inflate) as TextView? != null) {
                                                        missingId = 2131364337
                                                        val yearlyPrice = ViewFinder.findChild(2131364337, inflate) as TextView?
                                                        if (yearlyPrice != null) {
                                                            missingId = 2131364338
                                                            if (ViewFinder.findChild(2131364338, inflate) as TextView? != null) {
                                                                // A sku containing "year" fills the yearly row,
                                                                // price and subtitle; otherwise one containing
                                                                // "month" fills the monthly price. Matching is
                                                                // case-sensitive, so "p_yearly" goes to the yearly
                                                                // row, "p_Monthly" matches neither and is skipped,
                                                                // and a sku with both words goes to the yearly row
                                                                // only. Rows are made visible only when a matching
                                                                // plan exists.
                                                                for (ootPlanItem in list) {
                                                                    // A list element that is not an OotPlanItem makes
                                                                    // this cast throw.
                                                                    val plan = ootPlanItem as OotPlanItem
                                                                    val price = plan.price
                                                                    if (plan.sku.contains("year", false)) {
                                                                        yearlyOption.visibility = 0
                                                                        yearlyPrice.text = price
                                                                        yearlySubtitle.text = plan.subtitle
                                                                    } else {
                                                                        val isMonthly = plan.sku.contains("month", false)
                                                                        if (isMonthly) {
                                                                            monthlyOption.visibility = 0
                                                                            monthlyPrice.text = price
                                                                        }
                                                                    }
                                                                }
                                                                // The monthly listener is set on monthlyOption
                                                                // itself, while the yearly one on the next line is
                                                                // set on yearlyContainer. Both get
                                                                // DebouncedClickListener wrappers with
                                                                // OotMenuClickListener codes 0 and 1.
                                                                monthlyOption.setOnClickListener(DebouncedClickListener(OotMenuClickListener(menuView, 0)))
                                                                yearlyContainer.setOnClickListener(DebouncedClickListener(OotMenuClickListener(menuView, 1)))
                                                                menuView.setCallback(AppCallbackAdapter(this, 22))
                                                                // A local popup, separate from the popupWindow field
                                                                // used by the already-purchased popup.
                                                                val popupWindow = PopupWindow(menuView, -2, -2, true)
                                                                popupWindow.isOutsideTouchable = true
                                                                popupWindow.contentView.measure(0, 0)
                                                                // showAsDropDown throws BadTokenException when the
                                                                // window token is not valid, for example while the
                                                                // activity is finishing. The trace is printed and
                                                                // the menu simply does not appear.
                                                                try {
                                                                    popupWindow.showAsDropDown(
                                                                        view, (view!!.measuredWidth - popupWindow.contentView.measuredWidth) / 2, -popupWindow.contentView.measuredHeight - view.height +
                                                                            Logger2.dpToPx(this, 28F).toInt())
                                                                } catch (badTokenException: WindowManager.BadTokenException) {
                                                                    badTokenException.printStackTrace()
                                                                }
                                                                return
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when one of the menu layout's views is missing; the message names that
        // view's resource.
        throw NullPointerException("Missing required view with ID: ".plus(inflate.getResources().getResourceName(missingId)))
    }

    /**
     * Logs and tracks the untrimmed product id, then starts the purchase with trimmed ids. The
     * activity goes to BillingManager inside a WeakReference, so that reference alone does not
     * keep the activity alive.
     */
    fun optOutTrial(productId: String, productType: String, isTrial: Boolean) {
        Logger2.debug("OOTPromotionActivity", "GC productID = ".plus(productId).plus("  productType= ").plus(productType))
        FireBaseTracker.getInstance(this).trackOptOutTrial(productId, isTrial)
        BillingManager.launchBillingFlow(WeakReference(this), productId.trim(), productType.trim())
    }

    /**
     * Shows the progress bar and opens the billing connection. The connection is given two
     * handlers: a lambda running DispatchFunction code 5, and OotActionRouter code 7.
     */
    fun fetchPlans() {
        (binding.progressBar as ProgressBar).visibility = 0
        // The toString() key is the same one onDestroy passes to BillingManager.clearCallbacks; both
        // must stay equal.
        BillingManager.startConnection(toString(), { DispatchFunction(this, 5).invoke() }, OotActionRouter(this, 7))
    }

    /**
     * Request 236 is the welcome intro started from the skip path. Request 302 opens the main
     * entry with from_page 104 and finishes at once. Any other code only runs the superclass
     * handler.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (requestCode != 236) {
            if (requestCode == 302) {
                val mainIntent = Intent(this, TmmsSuiteComMainEntry::class.java)
                mainIntent.addFlags(4194304)
                mainIntent.putExtra("from_page", 104)
                startActivity(mainIntent)
                finish()
            }
        } else {
            // A null result intent or a missing extra both give an empty permission list, so later
            // code never deals with null.
            val arrayList = if (intent != null) intent.getStringArrayListExtra("granted_permissions") else null
            val grantedPermissions = arrayList ?: ArrayList()
            val needEnableNotiScan = if (intent != null) intent.getBooleanExtra("key_need_enable_noti_scan", false) else false
            Logger2.info("in WelcomeActivity, start fake sign")
            val mainIntent = Intent(this, TmmsSuiteComMainEntry::class.java)
            // Unlike startFakeSignIn, this path does not request a token when none is stored; it
            // only leaves out from_page 117.
            if (SsoProviderHelper.getToken(this).isNotEmpty()) {
                mainIntent.putExtra("from_page", 117)
            }
            // The permission list and the scan flag are added only when non-empty or true, so the
            // main entry sees no extra at all in the default case.
            if (grantedPermissions.isNotEmpty()) {
                mainIntent.putExtra("key_granted_p", grantedPermissions)
            }
            if (needEnableNotiScan) {
                mainIntent.putExtra("key_need_enable_noti_scan", true)
            }
            startActivity(mainIntent)
            AppScope.get().launch(Dispatchers.Main.immediate) {
                finish()
            }
        }
    }

    /**
     * Teardown runs in this order: dismiss the popup, unregister the helper's receiver, dismiss
     * its progress dialog, clear billing callbacks, empty the handler, and end the bus
     * subscriptions.
     */
    override fun onDestroy() {
        super.onDestroy()
        val window = popupWindow
        if (window != null) {
            window.dismiss()
        }
        val trialCredentialHelper = purchaseHelper
        if (trialCredentialHelper != null) {
            // The receiver is unregistered through the helper's own activity and receiver fields,
            // the ones it holds from its construction in onCreate.
            AppUtils.unregisterLocalReceiver(trialCredentialHelper.activity, trialCredentialHelper.receiver)
        }
        val trialCredentialHelper_ = purchaseHelper
        trialCredentialHelper_?.dismissProgressDialog()
        // Uses the same toString() key as fetchPlans and queryTrialSkus, so only this instance's
        // billing callbacks are dropped.
        BillingManager.clearCallbacks(toString())
        handler.removeCallbacksAndMessages(null)
        // Ends every subscription made in onCreate, so no event reaches a router holding this
        // destroyed activity.
        EventBusHolder.release(job)
    }

    override fun onResume() {
        super.onResume()
        paused = false
    }

    companion object {
        const val NONE = 0

        /**
         * Reads the yearly and monthly trial sku ids from ABTest and removes every "localdefault_"
         * in them, so "localdefault_abc" becomes "abc". It then queries their details under the
         * activity's toString() key, the one onDestroy clears. The result is delivered to
         * BillingResultDispatcher with code 1.
         */
        @JvmStatic fun queryTrialSkus(mainPaymentActivity: OOTPromotionActivity) {
            val skus = arrayListOf(
                ABTest.getTrialSkuItem().replace("localdefault_", ""),
                ABTest.getTrialSkuItemMonthly().replace("localdefault_", ""))
            BillingManager.querySkuDetails(mainPaymentActivity.toString(), skus, BillingResultDispatcher(mainPaymentActivity, 1))
        }

        /**
         * Converts micros to a whole amount and, for a per-month price, divides by 12. For
         * example, 59,990,000 micros gives 59.99, or about 4.999 per month, before
         * AppUtils.formatAmount formats it. The currency symbol comes from the price string and
         * the currency code, and the two parts are joined by EnumMappers.concat2.
         */
        @JvmStatic fun formatPrice(skuDetails: SkuDetails, perMonth: Boolean): String {
            val amount = skuDetails.priceAmountMicros.toDouble() / 1000000
            val shownAmount = if (perMonth) amount / 12 else amount
            val currencyCode = skuDetails.priceCurrencyCode
            return EnumMappers.concat2(Logger2.currencySymbol(skuDetails.price, currencyCode), AppUtils.formatAmount(shownAmount))
        }

        /**
         * Returns the store's formatted price, or an empty string when no sku details are given.
         */
        @JvmStatic fun getPriceString(skuDetails: SkuDetails?): String {
            return skuDetails?.price ?: ""
        }
    }
}
