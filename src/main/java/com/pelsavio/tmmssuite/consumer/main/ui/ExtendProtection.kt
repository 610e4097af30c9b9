/*
 * Builds and runs a purchase screen for extending protection. onCreate inflates the layout and
 * binds its views into a RowAnimator holder. It fills an auto-scrolling carousel with summary
 * messages, prepares six hidden plan rows, and subscribes numbered callbacks to billing events on
 * the event bus under one Job. It then checks connectivity: offline shows a dialog; online it
 * either falls back to updateSubscriptionUi or opens a BillingManager connection, which
 * loadProductInfo and formatPlanPrice then use to turn product items and cached SkuDetails into
 * price text. onDestroy clears the subscriptions, callbacks, billing connection and receiver set
 * up in onCreate.
 */
package com.pelsavio.tmmssuite.consumer.main.ui

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import com.android.billingclient.api.SkuDetails
import com.pelsavio.tmmssuite.consumer.license.ui.RenewTiSubscription
import com.pelsavio.tmmssuite.ikb.SupportDetailLink
import com.pelsavio.tmmssuite.service.NetworkJobManager
import com.pelsavio.tmmssuite.service.ProductInfoItem
import com.pelsavio.tmmssuite.service.tc.TelemetryCollectionManager
import com.pelsavio.tmmssuite.tracker.FireBaseTracker
import com.pelsavio.tmmssuite.tracker.PurchaseTracker
import com.pelsavio.tmmssuite.tracker.TrackedActivity
import app.log.Logger2
import app.settings.PreferenceHelper2
import app.dialog.DialogClickListener
import app.coroutine.EventBusHolder
import app.receiver.MultiActionReceiver
import app.guide.listener.DebouncedClickListener
import app.guard.SecurityHelper
import app.manager.holder.RowAnimator
import app.manager.holder.PlanViewHolder
import app.billing.IntroPricePopChecker
import app.billing.CredentialQueryEvent
import app.billing.PurchaseError
import app.billing.PurchaseSuccess
import app.billing.LoadingDone
import com.pelsavio.tmmssuite.consumer.license.billing.BillingCache
import app.billing.BillingManager
import app.billing.FirstAction as SkuDetailsCallback
import app.dialog2.DialogBuilder
import app.crash2.DoneSignal
import app.license.LicenseUtils
import app.text2.EnumMappers
import app.util.AppUtils
import app.task4.AppConstants
import app.tutorial.ViewFinder
import app.sylaria.MitaRixChecker
import app.hub2.FeatureNames
import bridge.Bridge
import app.prefs.PrefsHolder
import support.SupportUrlResolver
import summary.ScanSummaryStore
import progress.ProgressCancelListener
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job
import java.util.ArrayList

/**
 * Fields set in onCreate are read later by the numbered callback and listener objects, which all
 * receive this activity.
 */
open class ExtendProtection : TrackedActivity() {
    /**
     * Assigned first in onCreate; login state, license type and in-app purchase value all come
     * from it, so any access before onCreate throws because it is lateinit.
     */
    lateinit var networkJobManager: NetworkJobManager
    /**
     * Assigned by findViewById only after the carousel is built, and hidden again by
     * updateSubscriptionUi.
     */
    lateinit var subscriptionContainer: LinearLayout
    lateinit var notificationContainer: LinearLayout
    /**
     * Holds the views bound in onCreate; several of its slots are loosely typed, so the code casts
     * them back to TextView, RelativeLayout, ScrollView or ViewPagerIndicator at each use.
     */
    lateinit var viewHolder: RowAnimator
    /**
     * Created in onCreate before the early redirect check, so it exists on every path.
     */
    lateinit var progressDialog: ProgressDialog
    /**
     * Rebuilt from the launch intent in onCreate, with optional classic_ and cloud_ prefixes, and
     * passed to the Firebase tracker.
     */
    var fromPage: String? = "none"
    /**
     * Read from preferences before this visit may overwrite it, so it holds the value stored by an
     * earlier visit.
     */
    var lastEffectivePurchaseFrom: String? = "none"
    var fromReportWtpApp: String? = "none"
    var isFromCloudMsg: Boolean = false
    /**
     * Six plan slots, filled in onCreate in a fixed order; the slot index also numbers the
     * purchase key given to each row's click listener.
     */
    val planViews = arrayOfNulls<PlanViewHolder>(6)
    var selectedPlanIndex: Int = -1
    /**
     * Scope for every event bus subscription made in onCreate; EventBusHolder.clear(job) in
     * onDestroy ends them together.
     */
    val job: CompletableJob = Job()
    /**
     * Removed from BillingCache in onDestroy.
     */
    val requestCallback: ProtectionResultCallback = ProtectionResultCallback(this, 0)
    /**
     * Registered only on the connected path of onCreate, which is why onDestroy wraps its
     * unregistration in a try.
     */
    val productInfoReceiver: MultiActionReceiver = MultiActionReceiver(this, 26)
    @JvmField
    var isResumed = false
    var startTime: Long = -1
    var retryCount = 0

    /**
     * The order matters: views are bound and viewHolder assigned before anything reads it, the
     * redirect check can finish the activity early, and the billing connection is opened before
     * the intent extras are parsed.
     */
    public final override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        networkJobManager = NetworkJobManager.getInstance(this)
        Logger2.debug(
            TAG,
            "in app value:" + networkJobManager.getInAppPurchaseValue()
        )
        // Inflated with no parent; the root is later cast to FrameLayout and set as the content
        // view, so a different root type throws ClassCastException.
        val root = layoutInflater.inflate(2131558542, null, false)
        // Binding fails with the resource name of the first missing view
        fun missingView(id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))
        val scrollView = ViewFinder.findChildViewById(2131362099, root) as ScrollView? ?: missingView(2131362099)
        // Result discarded: this lookup only proves the view exists; the same view is fetched
        // again as notificationContainer further down.
        ViewFinder.findChildViewById(2131362100, root) as LinearLayout? ?: missingView(2131362100)
        val viewPagerIndicator =
            ViewFinder.findChildViewById(2131362171, root) as ViewPagerIndicator? ?: missingView(2131362171)
        val textView = ViewFinder.findChildViewById(2131362521, root) as TextView? ?: missingView(2131362521)
        val imageView = ViewFinder.findChildViewById(2131362724, root) as ImageView? ?: missingView(2131362724)
        // Presence check only; this view becomes subscriptionContainer later.
        ViewFinder.findChildViewById(2131362812, root) as LinearLayout? ?: missingView(2131362812)
        val relativeLayout =
            ViewFinder.findChildViewById(2131363457, root) as RelativeLayout? ?: missingView(2131363457)
        val relativeLayout2 =
            ViewFinder.findChildViewById(2131363469, root) as RelativeLayout? ?: missingView(2131363469)
        // The six plan row views start hidden; createPlanViewHolder hides them again when it wraps
        // each one.
        val view = ViewFinder.findChildViewById(2131363480, root) as View? ?: missingView(2131363480)
        Bridge.hide(view)
        val view2 = ViewFinder.findChildViewById(2131363481, root) as View? ?: missingView(2131363481)
        Bridge.hide(view2)
        val view3 = ViewFinder.findChildViewById(2131363482, root) as View? ?: missingView(2131363482)
        Bridge.hide(view3)
        val view4 = ViewFinder.findChildViewById(2131363483, root) as View? ?: missingView(2131363483)
        Bridge.hide(view4)
        val view5 = ViewFinder.findChildViewById(2131363508, root) as View? ?: missingView(2131363508)
        Bridge.hide(view5)
        val view6 = ViewFinder.findChildViewById(2131363509, root) as View? ?: missingView(2131363509)
        Bridge.hide(view6)
        val relativeLayout3 =
            ViewFinder.findChildViewById(2131363550, root) as RelativeLayout? ?: missingView(2131363550)
        val textView2 = ViewFinder.findChildViewById(2131363950, root) as TextView? ?: missingView(2131363950)
        ViewFinder.findChildViewById(2131364009, root) as TextView? ?: missingView(2131364009)
        val textView4 = ViewFinder.findChildViewById(2131364081, root) as TextView? ?: missingView(2131364081)
        val textView5 = ViewFinder.findChildViewById(2131364099, root) as TextView? ?: missingView(2131364099)
        val textView6 = ViewFinder.findChildViewById(2131364126, root) as TextView? ?: missingView(2131364126)
        val textView7 = ViewFinder.findChildViewById(2131364127, root) as TextView? ?: missingView(2131364127)
        ViewFinder.findChildViewById(2131364162, root) as TextView? ?: missingView(2131364162)
        ViewFinder.findChildViewById(2131364239, root) as TextView? ?: missingView(2131364239)
        val textView10 = ViewFinder.findChildViewById(2131364260, root) as TextView? ?: missingView(2131364260)
        val frameLayout = root as FrameLayout
        val rowAnimator = RowAnimator()
        rowAnimator.panelOne = scrollView
        rowAnimator.animTarget = viewPagerIndicator
        rowAnimator.titleText = textView
        rowAnimator.backgroundTwo = imageView
        rowAnimator.hostContext = relativeLayout
        rowAnimator.rowView = relativeLayout2
        rowAnimator.rowBase = relativeLayout3
        rowAnimator.subtitleText = textView2
        rowAnimator.panelTwo = textView4
        rowAnimator.innerPanel = textView5
        rowAnimator.animated = textView6
        rowAnimator.backgroundOne = textView7
        rowAnimator.pendingAnimation = textView10
        // Assigned here, before the carousel, listener and dialog code that reads viewHolder.
        viewHolder = rowAnimator
        setContentView(frameLayout)
        // Recorded before the redirect check, so a visit that is sent to the renewal screen still
        // counts as a page view.
        TelemetryCollectionManager.purchasePageView()
        progressDialog = ProgressDialog(this)
        progressDialog.setMessage(getString(2131888725))
        progressDialog.isIndeterminate = true
        // A signed-in user on a free license gets one title; everyone else, signed out included,
        // gets the other.
        if (networkJobManager.isLogin() &&
            LicenseUtils.isFreeLicense(networkJobManager)
        ) {
            supportActionBar!!.setTitle(2131888074)
        } else {
            supportActionBar!!.setTitle(2131886529)
        }
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // Signed in with a real or fake account and an in-app purchase value of "0" sends the user
        // to RenewTiSubscription; returning here skips every subscription, listener, receiver and
        // billing call below.
        if ((networkJobManager.isLogin() || networkJobManager.isLoginWithFakeAccount()) &&
            "0" == networkJobManager.getInAppPurchaseValue()
        ) {
            Logger2.debug(
                TAG,
                "Goto Renew Titanium Subscription page if sign in with Ti account"
            )
            val intent = Intent()
            intent.setClass(this, RenewTiSubscription::class.java)
            startActivity(intent)
            finish()
            return
        }
        // Carousel messages: a fixed first entry, then optional threat, safe surf and memory
        // lines. Those four can total at most four, and the later additions are guarded by size <
        // 4, so the list holds between one and four entries.
        val strArr = ArrayList<String?>(4)
        strArr.add(getString(2131886516))
        // Each getThreatSummary call reloads from ScanSummaryStore; the second call supplies the
        // text that is added.
        if (getThreatSummary() != null) strArr.add(getThreatSummary())
        if (getSafeSurfSummary() != null) strArr.add(getSafeSurfSummary())
        // An empty or missing preference yields no memory message; otherwise the stored text is
        // formatted into a resource string.
        val memoryReleased: String? = PreferenceHelper2.prefs.getString("optimizer_gained_memory", "")
        val formattedMemory: String? = if (!TextUtils.isEmpty(memoryReleased)) String.format(
            resources.getString(2131886515),
            memoryReleased
        ) else null
        if (formattedMemory != null) {
            val memoryReleasedAgain: String? = PreferenceHelper2.prefs.getString("optimizer_gained_memory", "")
            strArr.add(
                if (!TextUtils.isEmpty(memoryReleasedAgain))
                    String.format(resources.getString(2131886515), memoryReleasedAgain)
                else
                    null
            )
        }
        // The GK user line is offered only to signed-in (real or fake) GK users and only while
        // fewer than four messages exist.
        if (strArr.size < 4 &&
            (networkJobManager.isLogin() || networkJobManager.isLoginWithFakeAccount()) &&
            networkJobManager.isGKUser() &&
            resources.getString(2131886523) != null
        ) strArr.add(resources.getString(2131886523))
        if (strArr.size < 4 && getUsageSummary() != null) strArr.add(getUsageSummary())
        val viewPagerIndicatorQ: ViewPagerIndicator = viewHolder.animTarget as ViewPagerIndicator
        val viewPager = viewPagerIndicatorQ.viewPager
        // At least one entry always exists because of the fixed first message, so the
        // page-building branch below always runs.
        viewPager.indicatorCount = strArr.size
        // Pages are wrapped with a copy of the last item in front and of the first item at the end
        if (viewPager.indicatorCount >= 1) {
            var i = 0
            // Builds indicatorCount + 2 pages. With three messages m1, m2, m3 the pages are m3,
            // m1, m2, m3, m1, which lets the pager loop past either end.
            while (i <= viewPager.indicatorCount + 1) {
                val inflatedView = LayoutInflater.from(viewPager.context).inflate(2131558550, null)
                val indicatorTextView = inflatedView.findViewById<TextView>(2131363376)
                if (i == 0) {
                    indicatorTextView.text = Html.fromHtml(strArr[viewPager.indicatorCount - 1])
                } else if (i == viewPager.indicatorCount + 1) {
                    indicatorTextView.text = Html.fromHtml(strArr[0])
                } else {
                    indicatorTextView.text = Html.fromHtml(strArr[i - 1])
                }
                viewPager.items.add(inflatedView)
                i++
            }
            viewPager.pagerAdapter.notifyDataSetChanged()
        }
        val indicator = viewPagerIndicatorQ.indicator
        indicator.setMarginLeft(viewPagerIndicatorQ.leftMargin)
        viewPagerIndicatorQ.viewPager.setIndicator(indicator)
        // Index 1 is the first real message, not the wrapped copy of the last one.
        viewPagerIndicatorQ.viewPager.currentItem = 1
        val viewPager1 = (viewHolder.animTarget as ViewPagerIndicator).viewPager
        val handler: Handler = viewPager1.autoScrollHandler
        val runnable = viewPager1.autoScrollTask
        // Removing any pending task before posting keeps a single auto-scroll loop; the first
        // scroll fires after 4000 ms.
        handler.removeCallbacks(runnable)
        handler.postDelayed(runnable, 4000L)

        notificationContainer = findViewById(2131362100)
        subscriptionContainer = findViewById(2131362812)
        // Slots 0 and 1 wrap the rows looked up last during binding, and slots 2 to 5 the four
        // rows before them, so slot order differs from binding order.
        planViews[0] = createPlanViewHolder(2131363508)
        planViews[1] = createPlanViewHolder(2131363509)
        planViews[2] = createPlanViewHolder(2131363480)
        planViews[3] = createPlanViewHolder(2131363481)
        planViews[4] = createPlanViewHolder(2131363482)
        planViews[5] = createPlanViewHolder(2131363483)
        (viewHolder.animated as TextView).movementMethod = LinkMovementMethod.getInstance()
        (viewHolder.backgroundOne as TextView).movementMethod = LinkMovementMethod.getInstance()
        // Each event type gets its own callback, told apart by its number; all five are tied to
        // job.
        EventBusHolder.get().subscribe(job, DoneSignal::class.java, ExtendProtectionCallback(this, 5))
        EventBusHolder.get().subscribe(
            job,
            CredentialQueryEvent::class.java,
            ExtendProtectionCallback(this, 0)
        )
        EventBusHolder.get().subscribe(
            job,
            PurchaseSuccess::class.java,
            ExtendProtectionCallback(this, 1)
        )
        EventBusHolder.get().subscribe(
            job,
            LoadingDone::class.java,
            ExtendProtectionCallback(this, 2)
        )
        EventBusHolder.get().subscribe(
            job,
            PurchaseError::class.java,
            ExtendProtectionCallback(this, 3)
        )
        (viewHolder.animated as TextView).setOnClickListener(
            DebouncedClickListener(
                ExtendProtectionClickListener(
                    this, 0
                )
            )
        )
        (viewHolder.backgroundOne as TextView).setOnClickListener(
            DebouncedClickListener(
                ExtendProtectionClickListener(this, 1)
            )
        )
        (viewHolder.innerPanel as TextView).setOnClickListener(
            DebouncedClickListener(
                ExtendProtectionClickListener(this, 2)
            )
        )
        (viewHolder.panelTwo as TextView).setOnClickListener(
            DebouncedClickListener(
                ExtendProtectionClickListener(this, 3)
            )
        )
        (viewHolder.rowBase as RelativeLayout).setOnClickListener(
            DebouncedClickListener(
                ExtendProtectionClickListener(this, 4)
            )
        )
        (viewHolder.rowView as RelativeLayout).setOnClickListener(
            DebouncedClickListener(
                ExtendProtectionClickListener(this, 5)
            )
        )
        // The key joins a premium prefix, the 1-based slot number and an underscore. Every slot
        // was just created with isPremium false, so index 2 yields "NonPremium_3_". The key is
        // fixed here and does not follow later changes to the flag.
        for (i in planViews.indices) {
            val key = (if (planViews[i]!!.isPremium as Boolean) "Premium_" else "NonPremium_") + (i + 1) + "_"
            (planViews[i]!!.view as View).setOnClickListener(
                DebouncedClickListener(
                    PurchaseClickListener(
                        this, key, planViews[i]!!
                    )
                )
            )
        }
        (viewHolder.hostContext as RelativeLayout).setOnClickListener(
            DebouncedClickListener(
                ExtendProtectionClickListener(
                    this, 6
                )
            )
        )
        (viewHolder.panelOne as ScrollView).getViewTreeObserver()
            .addOnScrollChangedListener(ExtendProtectionScrollListener(this))
        // A missing ConnectivityManager or a null active network counts as offline, the same as a
        // disconnected network.
        val connectivityManager =
            applicationContext.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager?
        val networkInfo: NetworkInfo? = connectivityManager?.activeNetworkInfo
        val availableNetwork = if (connectivityManager != null && networkInfo != null) {
            val connected = networkInfo.isConnected()
            Logger2.warn(TAG, "Network status is " + connected)
            connected
        } else {
            false
        }
        // Offline shows dialog 10031 and skips both the receiver registration and the billing
        // connection.
        if (!availableNetwork) {
            showDialog(10031)
        } else {
            // The receiver listens for success and error of the product info request, success of
            // the credential query and error of the access token request.
            val intentFilter = IntentFilter()
            intentFilter.addAction("com.pelsavio.tmmssuite.GetProductInfoListRequest.succ")
            intentFilter.addAction("com.pelsavio.tmmssuite.GetProductInfoListRequest.erro")
            intentFilter.addAction("com.pelsavio.tmmssuite.QueryCredentialFromExtentProtection.succ")
            intentFilter.addAction("com.pelsavio.tmmssuite.GenerateAccessTokenRequest.erro")
            val flags = AppUtils.flags
            Logger2.registerReceiver(this, productInfoReceiver, intentFilter)
            // Without the locale feature the screen goes straight to the fallback layout at
            // purchase step 3. With it, purchase step 2 shows a cancelable progress dialog while
            // BillingManager connects.
            if (!SecurityHelper.isLocaleFeatureEnabled()) {
                val value = AppConstants.value
                PurchaseTracker.purchaseStep = 3
                updateSubscriptionUi()
            } else {
                PurchaseTracker.purchaseStep = 2
                showProgressDialog(true)
                // The activity's toString acts as the owner key; loadProductInfo and the
                // clearCallbacks call in onDestroy use the same key.
                BillingManager.startConnection(
                    toString(),
                    ProtectionUiCallback(this, 0),
                    ExtendProtectionCallback(this, 4)
                )
            }
        }
        // Runs on every path that reaches here, including the offline one.
        run {
            val startIntent = getIntent()
            if (startIntent != null) {
                fromPage = startIntent.getStringExtra("from")
                fromReportWtpApp =
                    startIntent.getStringExtra("from_report_wtp_app")
                fromReportWtpApp = fromReportWtpApp ?: "none"
                // Keeps the raw extra, before the null default and prefixes, for the feature name
                // lookup below.
                val fromPageTemp = fromPage
                isFromCloudMsg = startIntent.getBooleanExtra(
                    "is_from_cloud_msg",
                    false
                )
                val isFromClassic = startIntent.getBooleanExtra(
                    "is_from_classic",
                    false
                )
                fromPage = fromPage ?: "none"
                // Classic is prefixed before cloud, so with both flags and from = "home" the
                // result is "cloud_classic_home"; a missing extra becomes "none" before prefixing.
                if (isFromClassic) {
                    fromPage = "classic_" + fromPage
                }
                if (isFromCloudMsg) {
                    fromPage = "cloud_" + fromPage
                }
                Logger2.info(TAG, "from page: " + fromPage)
                lastEffectivePurchaseFrom = PrefsHolder.prefs
                    .getString(
                        "last_effective_purchase_from",
                        "none"
                    )
                // Membership is tested on the raw extra, but the stored value is the prefixed
                // fromPage; a null extra is tested as null.
                if (FeatureNames.featureNames.contains(fromPageTemp)) {
                    val tempFrom = fromPage
                    PrefsHolder.prefs.putString(
                        "last_effective_purchase_from",
                        tempFrom
                    )
                }
            }
        }
        FireBaseTracker.getInstance(this)
            .trackClassicalPurchaseShow(fromPage, fromReportWtpApp)
        // Runs last, after tracking, whether or not billing was started.
        IntroPricePopChecker.showIntroPricePopupIfEligible(this)
    }

    /**
     * A null or empty array dismisses the progress dialog and shows the fallback layout. Otherwise
     * the product IDs are collected in array order, duplicates kept, and SKU details are queried
     * with a callback that holds the original items.
     */
    fun loadProductInfo(items: Array<ProductInfoItem>?) {
        if (items == null || items.size == 0) {
            Logger2.debug(TAG, "get product info is null, then changeUI2TMVersion")
            dismissProgressDialog()
            updateSubscriptionUi()
        } else {
            val arrayList = ArrayList<String>()
            for (productInfoItem in items) {
                Logger2.debug(TAG, "item info " + productInfoItem.toString())
                arrayList.add(productInfoItem.ProductID)
            }
            BillingManager.querySkuDetails(
                this.toString(),
                arrayList,
                SkuDetailsCallback(this, items, 1)
            )
        }
    }

    /**
     * The last scan count wins over the count summary; each picks a singular format for exactly
     * one and a plural format otherwise. With no last scan and a count of 3, the plural count
     * format gets 3. It returns null when both records are missing or neither count is positive.
     */
    fun getThreatSummary(): String? {
        val firstScannedThreats = ScanSummaryStore.load("threat_last_scan_summary")
        val activeThreats = ScanSummaryStore.load("threat_count_summary")
        if (firstScannedThreats != null || activeThreats != null) {
            val firstScannedCount = firstScannedThreats?.count ?: 0
            val activeCount = activeThreats?.count ?: 0
            return if (firstScannedCount > 0) {
                if (firstScannedCount == 1) {
                    String.format(
                        resources.getString(2131886519),
                        firstScannedCount
                    )
                } else {
                    String.format(
                        resources.getString(2131886518),
                        firstScannedCount
                    )
                }
            } else if (activeCount > 0) {
                if (activeCount == 1) {
                    String.format(
                        resources.getString(2131886520),
                        activeCount
                    )
                } else {
                    String.format(
                        resources.getString(2131886517),
                        activeCount
                    )
                }
            } else {
                null
            }
        }
        return null
    }

    /**
     * Counts above 9999 display as "9999+", so 12000 shows that text, while the singular or plural
     * choice still uses the raw count. The unsafe count takes priority over the scanned count;
     * null comes back when both records are missing or both counts are zero or below.
     */
    fun getSafeSurfSummary(): String? {
        val unsafeWebsites = ScanSummaryStore.load("safe_surf_concern_summary")
        val scannedWebsites = ScanSummaryStore.load("safe_surf_count_summary")
        if (unsafeWebsites != null || scannedWebsites != null) {
            val unsafeCount = unsafeWebsites?.count ?: 0
            val scannedCount = scannedWebsites?.count ?: 0
            val formattedUnsafeCount = if (unsafeCount <= 9999) unsafeCount.toString() else "9999+"
            val formattedScannedCount = if (scannedCount <= 9999) scannedCount.toString() else "9999+"
            return if (unsafeCount > 0) {
                if (unsafeCount == 1) {
                    String.format(
                        resources.getString(2131886513),
                        formattedUnsafeCount
                    )
                } else {
                    String.format(
                        resources.getString(2131886512),
                        formattedUnsafeCount
                    )
                }
            } else {
                if (scannedCount > 0) {
                    if (scannedCount == 1) {
                        String.format(
                            resources.getString(2131886514),
                            formattedScannedCount
                        )
                    } else {
                        String.format(
                            resources.getString(2131886511),
                            formattedScannedCount
                        )
                    }
                } else {
                    null
                }
            }
        }
        return null
    }

    /**
     * Returns null unless MitaRixChecker reports at least one issue; exactly one uses the singular
     * format.
     */
    fun getUsageSummary(): String? {
        val totalIssues = MitaRixChecker.countIssues()
        return if (totalIssues > 0) {
            if (totalIssues == 1) {
                String.format(
                    resources.getString(2131886522),
                    totalIssues
                )
            } else {
                String.format(
                    resources.getString(2131886521),
                    totalIssues
                )
            }
        } else {
            null
        }
    }

    /**
     * Returns null when no SkuDetails are cached for the product ID or the currency code is null.
     */
    fun formatPlanPrice(item: ProductInfoItem): String? {
        val sku = item.ProductID
        val skuDetails = BillingManager.skuDetailsCache[sku] as SkuDetails?
        if (skuDetails != null) {
            // Micros to units: 47880000 micros becomes 47.88.
            var priceNum = skuDetails.priceAmountMicros.toDouble() / 1000000.0
            var yearNum = 1
            // One-time products are priced per licence period in days, shown per month
            if (item.IAPProductType == "0") {
                // toInt throws NumberFormatException unless LicensePeriod is an integer string. A
                // 730-day period gives yearNum 2, so 47.88 is divided by 24, about 1.995.
                val planPeriod = item.LicensePeriod.toInt()
                yearNum = planPeriod / 365
                priceNum /= (yearNum * 12).toDouble()
            } else if (item.SubscriptionPlanID == "4") {
                // Subscription plan "4" is divided by 12 while yearNum stays 1: 11.99 becomes
                // about 0.999. Any other plan keeps its full price.
                priceNum /= 12.0
            }
            val currency = skuDetails.priceCurrencyCode
            val s = Logger2.formatCurrency(skuDetails.price, currency)
            if (currency != null) {
                val priceStr = AppUtils.formatAmount(priceNum)
                val priceStrWithCurrency = EnumMappers.concat2(s, priceStr)
                // Logger2.shouldShowPerMonth picks which of the two format strings wraps the
                // currency text and amount.
                return if (Logger2.shouldShowPerMonth(
                        yearNum,
                        skuDetails.priceAmountMicros, priceStr
                    )
                )
                    String.format(
                        getString(2131886126),
                        priceStrWithCurrency
                    )
                else
                    String.format(
                        getString(2131887248),
                        priceStrWithCurrency
                    )
            }
        }
        return null
    }

    /**
     * An already showing dialog is dismissed first so the new cancel settings apply to a fresh
     * show. A cancelable dialog gets cancel listener number 2; a non-cancelable one has its
     * listener cleared. Any exception is printed, not rethrown.
     */
    fun showProgressDialog(cancelable: Boolean) {
        try {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss()
            }
            progressDialog.setCancelable(cancelable)
            if (cancelable) {
                progressDialog.setOnCancelListener(ProgressCancelListener(this, 2))
            } else {
                progressDialog.setOnCancelListener(null)
            }
            progressDialog.show()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Exceptions are printed so callers can dismiss without checking whether the dialog is
     * showing.
     */
    fun dismissProgressDialog() {
        try {
            progressDialog.dismiss()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    public final override fun onResume() {
        super.onResume()
        // Checked on every resume, so signing in elsewhere hides this row on return; nothing here
        // shows it again after signing out.
        if (networkJobManager.isLogin()) {
            (viewHolder.rowBase as RelativeLayout).visibility = View.GONE
        }
    }

    public final override fun onStop() {
        super.onStop()
        (viewHolder.animTarget as ViewPagerIndicator).viewPager.let {
            it.autoScrollHandler.removeCallbacks(
                it.autoScrollTask
            )
        }
    }

    /**
     * Undoes onCreate's registrations: event subscriptions, billing callbacks under this
     * activity's key, the BillingCache callback, the billing connection and the receiver.
     */
    public final override fun onDestroy() {
        super.onDestroy()
        EventBusHolder.clear(job)
        BillingManager.clearCallbacks(toString())
        BillingCache.removeCallback(requestCallback as (Boolean, Int) -> Unit)
        BillingManager.endConnection()
        try {
            AppUtils.unregisterReceiver(this, productInfoReceiver)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Handles every menu item, not just Up, and always reports it consumed. Arriving from premium
     * features opens the premium screen without finishing; otherwise the activity finishes and
     * starts the main entry.
     */
    final override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (getIntent().getBooleanExtra("intent_extra_from_premium_features", false)) {
            AppUtils.openPremium(this)
        } else {
            finish()
            val intent = Intent(this, TmmsSuiteComMainEntry::class.java)
            startActivity(intent)
        }
        return true
    }

    /**
     * Dialog 10030 explains that the license server was unreachable and links to a support page
     * resolved for "Service" and "SV1". Dialog 10031 is the offline message shown from onCreate.
     * Any other id yields null.
     */
    public final override fun onCreateDialog(dialogId: Int): Dialog? {
        when (dialogId) {
            10030 -> {
                Logger2.info(
                    "MainUIHelper",
                    "showLicenseServerUnreachedDialog from first ExtendProtection"
                )
                val contentView = layoutInflater.inflate(2131558646, null)
                val errorText = contentView.findViewById<TextView>(2131363999)
                val learnText = contentView.findViewById<SupportDetailLink>(2131362545)
                val urlLink = SupportUrlResolver.resolve(
                    this,
                    "Service",
                    "SV1"
                )
                errorText.setText(2131888305)
                learnText.setSupportURL(urlLink)
                val dialogBuilder = DialogBuilder(this)
                dialogBuilder.setTitle(2131888622)
                dialogBuilder.customView = contentView
                dialogBuilder.canceledOnTouchOutside = true
                dialogBuilder.setNegativeButton(
                    2131887572,
                    ExtendProtectionDialogListener(this, 0)
                )
                dialogBuilder.keyListener = ExtendProtectionKeyListener(this, 0)
                return dialogBuilder.create()
            }

            10031 -> {
                val dialogBuilder = DialogBuilder(this)
                dialogBuilder.setTitle(2131888622)
                dialogBuilder.setMessage(2131888620)
                dialogBuilder.canceledOnTouchOutside = true
                dialogBuilder.setNegativeButton(2131887572, DialogClickListener(this, 11))
                dialogBuilder.keyListener = ExtendProtectionKeyListener(this, 1)
                return dialogBuilder.create()
            }

            else -> return null
        }
    }

    /**
     * Fallback layout for when product info is unavailable or billing is not used: it hides the
     * title and both containers, shows hostContext, and sets the subtitle by the same signed-in
     * free license test as the title.
     */
    fun updateSubscriptionUi() {
        viewHolder.titleText!!.visibility = View.GONE
        (viewHolder.hostContext as RelativeLayout).visibility = View.VISIBLE
        subscriptionContainer.visibility = View.GONE
        notificationContainer.visibility = View.GONE
        if (networkJobManager.isLogin() &&
            LicenseUtils.isFreeLicense(networkJobManager)
        ) {
            viewHolder.subtitleText!!.setText(2131888075)
        } else {
            viewHolder.subtitleText!!.setText(2131886530)
        }
    }

    /**
     * Uses the activity's findViewById, so it works only after setContentView. Each row starts
     * non-premium and hidden, with its sub-views found inside that row.
     */
    fun createPlanViewHolder(viewId: Int): PlanViewHolder {
        return PlanViewHolder().apply {
            this.isPremium = false
            val planView = findViewById<View>(viewId)
            this.view = planView
            this.planExtra = planView.findViewById<View>(2131362981)
            this.nameText = (this.view as View).findViewById<TextView>(2131364243)
            this.priceText = (this.view as View).findViewById<TextView>(2131364245)
            this.periodText = (this.view as View).findViewById<TextView>(2131364244)
            this.badgeText = (this.view as View).findViewById<TextView>(2131364098)
            (this.view as View).visibility = View.GONE
        }
    }

    /**
     * Finishes before starting the main entry with a from_page of 104 and the needShowSetup flag.
     */
    fun startMainEntry(needShowSetup: Boolean) {
        finish()
        val intent = Intent(
            this,
            TmmsSuiteComMainEntry::class.java
        )
        intent.addFlags(4194304)
        intent.putExtra("from_page", 104)
        intent.putExtra("need_show_setup", needShowSetup)
        startActivity(intent)
    }

    companion object {
        @JvmField
        val TAG: String = Logger2.tagOf(ExtendProtection::class.java)

        /**
         * Plain substring tests: null gives false, and "pro_2yr_renew" counts as a two-year and a
         * renewal plan but not a one-year plan.
         */
        @JvmStatic
        fun isOneYearPlan(sku: String?): Boolean {
            return sku != null && (
                sku.contains("1yr") ||
                    sku.contains("1_year") ||
                    sku.contains("1year")
                )
        }

        @JvmStatic
        fun isTwoYearPlan(sku: String?): Boolean {
            return sku != null && (
                sku.contains("2yr") ||
                    sku.contains("2_year") ||
                    sku.contains("2year")
                )
        }

        @JvmStatic
        fun isRenewPlan(sku: String?): Boolean {
            return sku != null && sku.contains("renew")
        }
    }
}
