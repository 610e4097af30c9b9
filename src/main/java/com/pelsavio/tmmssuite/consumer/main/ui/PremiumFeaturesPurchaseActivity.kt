/*
 * Shows a premium-feature purchase screen and drives its billing. onCreate inflates the layout,
 * checks that every required child view exists, and keeps the ones it uses in a
 * PremiumFeaturePurchaseBinding. It then subscribes event callbacks under one Job, wires click
 * actions, records where the page was opened from, and starts a BillingManager connection.
 * loadTrialSkus queries SKU details, updatePrices writes monthlySku or yearlySku into the price
 * views and tracks lowestPrice, and optOutTrial launches the billing flow. onDestroy reverses the
 * setup: it drops the subscriptions through job, clears the billing callbacks registered under
 * this activity's toString key, and ends the connection.
 */
package com.pelsavio.tmmssuite.consumer.main.ui

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import app.billing.BillingManager
import app.billing.BillingResultDispatcher
import app.billing.CredentialQueryEvent
import app.billing.IntroPricePopChecker
import app.billing.LoadingDone
import app.billing.PurchaseError
import binding.PremiumFeaturePurchaseBinding
import com.android.billingclient.api.SkuDetails
import com.pelsavio.tmmspersonal.R
import com.pelsavio.tmmssuite.service.NetworkJobManager
import com.pelsavio.tmmssuite.service.tc.TelemetryCollectionManager
import com.pelsavio.tmmssuite.tracker.ABTest
import com.pelsavio.tmmssuite.tracker.FireBaseTracker
import com.pelsavio.tmmssuite.tracker.TrackedActivity
import common.CommonUtils
import app.coroutine.EventBusHolder
import app.dialog2.DialogBuilder
import featurelist.FeatureList
import flags.DialogFlags
import app.receiver.DialogDismissListener
import app.hub2.FeatureNames
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job
import app.guide.listener.DebouncedClickListener
import app.login.listeners.DismissKeyListener
import app.log.Logger2
import app.prefs.PrefsHolder
import dialog.listeners.DialogListener
import app.crash2.DoneSignal
import app.util.AppUtils
import app.tutorial.ViewFinder
import java.lang.ref.WeakReference

class PremiumFeaturesPurchaseActivity : TrackedActivity() {
    /**
     * Assigned in onCreate only after every required view is found; because it is lateinit, any
     * read before that throws.
     */
    lateinit var binding: PremiumFeaturePurchaseBinding
    /**
     * Read by updatePrices; while null, the matching price text is set to an empty string.
     */
    var monthlySku: SkuDetails? = null
    var yearlySku: SkuDetails? = null
    /**
     * Zero means no price has been recorded yet; updatePrices replaces it whenever it is zero or
     * larger than the new candidate.
     */
    var lowestPrice: Long = 0
    /**
     * Rebuilt in onCreate from the launching intent, with "classic_" and "cloud_" prefixes added
     * for those sources.
     */
    var fromPage: String = "none"
    /**
     * Holds the preference value as it was before this launch, because it is read before onCreate
     * may overwrite the preference.
     */
    var lastEffectivePurchaseFrom: String? = "none"
    /**
     * Taken from the from_report_wtp_app extra, or "none", and sent with fromPage to
     * trackOOTPurchaseShow.
     */
    var reportWtpApp: String = "none"
    lateinit var jobManager: NetworkJobManager
    var featureList: FeatureList? = null
    lateinit var trialCredentialHelper: TrialCredentialHelper
    /**
     * Parent of every EventBusHolder subscription made in onCreate, so the single unregister call
     * in onDestroy removes all of them together.
     */
    val job: CompletableJob = Job()
    @JvmField
    var pendingAuth: Boolean = false

    companion object {
        @JvmField
        val TAG: String = Logger2.getTag(PremiumFeaturesPurchaseActivity::class.java)
    }

    /**
     * Order matters here. Without a network, the method returns after the dialog check. The layout
     * listener, slogan, remaining click actions, intent parsing, show tracking and billing
     * connection are then skipped. The binding, event subscriptions, first two click actions and
     * trialCredentialHelper are already set at that point.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //标题
        supportActionBar?.apply {
            g()
        }

        jobManager = NetworkJobManager.getInstance(this)

        // The view is inflated without a parent and becomes the content view only after every
        // required lookup succeeds.
        val rootView = layoutInflater.inflate(2131558472, null, false)
        // Before each lookup, its ID is stored in missingId, so a failed lookup leaves missingId
        // naming the absent view for the exception message.
        var missingId = 2131362099
        // A required lookup that returns null leaves the bind block with null, and the elvis
        // operator below turns that into a NullPointerException. Lookups that are not stored in a
        // local only check that the view exists.
        val viewBinding = run bind@{
            ViewFinder.findChildViewById(2131362099, rootView) as ScrollView? ?: return@bind null
            missingId = 2131362182
            val closeBtn = ViewFinder.findChildViewById(2131362182, rootView) as ImageButton? ?: return@bind null
            missingId = 2131362270
            val headerImage = ViewFinder.findChildViewById(2131362270, rootView) as ImageView? ?: return@bind null
            missingId = 2131362385
            ViewFinder.findChildViewById(2131362385, rootView) as ImageView? ?: return@bind null
            missingId = 2131362386
            ViewFinder.findChildViewById(2131362386, rootView) as TextView? ?: return@bind null
            missingId = 2131362387
            ViewFinder.findChildViewById(2131362387, rootView) as ImageView? ?: return@bind null
            missingId = 2131362388
            ViewFinder.findChildViewById(2131362388, rootView) as TextView? ?: return@bind null
            missingId = 2131362389
            ViewFinder.findChildViewById(2131362389, rootView) as ImageView? ?: return@bind null
            missingId = 2131362390
            ViewFinder.findChildViewById(2131362390, rootView) as TextView? ?: return@bind null
            missingId = 2131362962
            ViewFinder.findChildViewById(2131362962, rootView) as LinearLayout? ?: return@bind null
            missingId = 2131362965
            ViewFinder.findChildViewById(2131362965, rootView) as LinearLayout? ?: return@bind null
            missingId = 2131362979
            ViewFinder.findChildViewById(2131362979, rootView) as LinearLayout? ?: return@bind null
            missingId = 2131363036
            ViewFinder.findChildViewById(2131363036, rootView) as LinearLayout? ?: return@bind null
            missingId = 2131363037
            ViewFinder.findChildViewById(2131363037, rootView) as LinearLayout? ?: return@bind null
            missingId = 2131363261
            ViewFinder.findChildViewById(2131363261, rootView) as ImageView? ?: return@bind null
            missingId = 2131363262
            ViewFinder.findChildViewById(2131363262, rootView) as TextView? ?: return@bind null
            missingId = 2131363263
            ViewFinder.findChildViewById(2131363263, rootView) as RelativeLayout? ?: return@bind null
            missingId = 2131363363
            val btnTrial = ViewFinder.findChildViewById(2131363363, rootView) as AppCompatTextView? ?: return@bind null
            missingId = 2131363420
            val txtTips2 = ViewFinder.findChildViewById(2131363420, rootView) as AppCompatTextView? ?: return@bind null
            missingId = 2131363489
            val rltAgreement = ViewFinder.findChildViewById(2131363489, rootView) as RelativeLayout? ?: return@bind null
            missingId = 2131363510
            ViewFinder.findChildViewById(2131363510, rootView) as RelativeLayout? ?: return@bind null
            missingId = 2131363553
            ViewFinder.findChildViewById(2131363553, rootView) as LinearLayout? ?: return@bind null
            missingId = 2131363566
            val rltPrice = ViewFinder.findChildViewById(2131363566, rootView) as RelativeLayout? ?: return@bind null
            missingId = 2131363604
            val scrollView = ViewFinder.findChildViewById(2131363604, rootView) as ScrollView? ?: return@bind null
            missingId = 2131363892
            val optOutTrialIntro = ViewFinder.findChildViewById(2131363892, rootView) as TextView? ?: return@bind null
            missingId = 2131364098
            val txtPriceYearlyFormat = ViewFinder.findChildViewById(2131364098, rootView) as TextView? ?: return@bind null
            missingId = 2131364123
            ViewFinder.findChildViewById(2131364123, rootView) as TextView? ?: return@bind null
            // 可选的view，不做检查
            ViewFinder.findChildViewById(2131364124, rootView) as TextView?
            missingId = 2131364126
            val ctlTrialVer = ViewFinder.findChildViewById(2131364126, rootView) as TextView? ?: return@bind null
            missingId = 2131364127
            val txtPhone = ViewFinder.findChildViewById(2131364127, rootView) as TextView? ?: return@bind null
            missingId = 2131364243
            ViewFinder.findChildViewById(2131364243, rootView) as TextView? ?: return@bind null
            missingId = 2131364244
            val txtPriceMonthly = ViewFinder.findChildViewById(2131364244, rootView) as TextView? ?: return@bind null
            missingId = 2131364245
            ViewFinder.findChildViewById(2131364245, rootView) as TextView? ?: return@bind null
            missingId = 2131364260
            val txtPriceYearlySubTips = ViewFinder.findChildViewById(2131364260, rootView) as TextView? ?: return@bind null
            missingId = 2131364336
            ViewFinder.findChildViewById(2131364336, rootView) as TextView? ?: return@bind null
            missingId = 2131364337
            val txtPriceYearly = ViewFinder.findChildViewById(2131364337, rootView) as TextView? ?: return@bind null
            missingId = 2131364338
            ViewFinder.findChildViewById(2131364338, rootView) as TextView? ?: return@bind null
            missingId = 2131364360
            val badgeImage = ViewFinder.findChildViewById(2131364360, rootView) as ImageView? ?: return@bind null

            // Only the views the activity uses later are copied into the binding; the other
            // lookups serve only to make the screen fail at once if the layout lacks them.
            PremiumFeaturePurchaseBinding().apply {
                this.closeBtn = closeBtn
                this.headerImage = headerImage
                this.btnTrial = btnTrial
                this.txtTips2 = txtTips2
                this.rltAgreement = rltAgreement
                this.rltPrice = rltPrice
                this.scrollView = scrollView
                this.optOutTrialIntro = optOutTrialIntro
                this.txtPriceYearlyFormat = txtPriceYearlyFormat
                this.ctlTrialVer = ctlTrialVer
                this.txtPhone = txtPhone
                this.txtPriceMonthly = txtPriceMonthly
                this.txtPriceYearlySubTips = txtPriceYearlySubTips
                this.txtPriceYearly = txtPriceYearly
                this.badgeImage = badgeImage
            }
        } ?: throw NullPointerException(
            "Missing required view with ID: " + rootView.resources.getResourceName(missingId)
        )
        // The cast assumes the layout root is a RelativeLayout; any other root type throws
        // ClassCastException here.
        val root = rootView as RelativeLayout
        binding = viewBinding
        setContentView(root)

        TelemetryCollectionManager.purchasePageView()

        // All subscriptions share job. CredentialQueryEvent is registered with two separate
        // callback instances, one tagged 3 and one tagged 4.
        EventBusHolder.getDefault().subscribe(job, DoneSignal::class.java, PremiumFeaturesCallback(this, 2))
        EventBusHolder.getDefault().subscribe(job, CredentialQueryEvent::class.java, PremiumFeaturesCallback(this, 3))
        EventBusHolder.getDefault().subscribe(job, CredentialQueryEvent::class.java, PremiumFeaturesCallback(this, 4))
        EventBusHolder.getDefault().subscribe(job, LoadingDone::class.java, PremiumFeaturesCallback(this, 5))
        EventBusHolder.getDefault().subscribe(job, PurchaseError::class.java, PremiumFeaturesCallback(this, 6))

        // These two click actions are set before the network check, so both views respond even
        // when onCreate returns early.
        binding.optOutTrialIntro.setOnClickListener(DebouncedClickListener(PremiumFeaturesClickAction(this, 0)))

        binding.btnTrial.setOnClickListener(DebouncedClickListener(PremiumFeaturesClickAction(this, 3)))

        // Created before the early return because onDestroy always uses it; if it were created
        // later, onDestroy would throw on the uninitialized lateinit after an offline launch.
        trialCredentialHelper = TrialCredentialHelper(this)

        // With no network, the dialog is shown only while DialogFlags.networkDialogShown is false;
        // in both cases onCreate stops here.
        if (!AppUtils.isNetworkAvailable(this)) {
            // 提示框只弹出一次
            if (DialogFlags.networkDialogShown) {
                return
            }
            val builder = DialogBuilder(this)
            builder.setTitle(2131888622)
            builder.setMessage(2131888620)
            builder.cancelable = true
            builder.setPositiveButton(2131887572, DialogListener(11))
            builder.dismissListener = DialogDismissListener(1)
            builder.keyListener = DismissKeyListener(1)
            builder.create().show()
            // Set after show, so later offline launches skip the dialog and return at once.
            DialogFlags.networkDialogShown = true
            return
        }

        binding.scrollView.viewTreeObserver.addOnGlobalLayoutListener(
            MainActivityLayoutListener(
                this,
                1
            )
        )

        // 展示slogan
        if (!TextUtils.isEmpty(
                ABTest.getSloganForPremiumExtension())
        ) {
            binding.txtTips2.text = ABTest.getSloganForPremiumExtension()
            binding.txtTips2.visibility = View.VISIBLE
        } else {
            binding.txtTips2.visibility = View.GONE
        }

        // LinkMovementMethod makes link spans in these texts respond to taps; the same views also
        // get click actions below.
        binding.ctlTrialVer.movementMethod = LinkMovementMethod.getInstance()
        binding.txtPhone.movementMethod = LinkMovementMethod.getInstance()

        binding.closeBtn.setOnClickListener(DebouncedClickListener(PremiumFeaturesClickAction(this, 5)))

        binding.ctlTrialVer.setOnClickListener(DebouncedClickListener(PremiumFeaturesClickAction(this, 6)))

        binding.txtPhone.setOnClickListener(DebouncedClickListener(PremiumFeaturesClickAction(this, 7)))

        // Prefixes stack in a fixed order. With both flags set and from "scan", fromPage becomes
        // "cloud_classic_scan"; with no from extra, the base value is "none" before prefixing.
        val extras = intent
        if (extras != null) {
            val originalFromPage = extras.getStringExtra("from")
            reportWtpApp = extras.getStringExtra("from_report_wtp_app") ?: "none"
            val isFromCloudPushMessage = extras.getBooleanExtra("is_from_cloud_msg", false)
            val isFromClassicOffer = extras.getBooleanExtra("is_from_classic", false)

            fromPage = originalFromPage ?: "none"
            if (isFromClassicOffer) {
                fromPage = "classic_$fromPage"
            }

            if (isFromCloudPushMessage) {
                fromPage = "cloud_$fromPage"
            }

            Logger2.info(TAG, "from page: $fromPage")

            // Get last effective purchase from
            lastEffectivePurchaseFrom = PrefsHolder.prefs.getString("last_effective_purchase_from", "none")

            // checked against the original "from" value
            if (FeatureNames.featureNames.contains(originalFromPage)) {
                // Stores the prefixed fromPage, for example "classic_scan", even though
                // eligibility was checked on the raw extra.
                PrefsHolder.prefs.putString("last_effective_purchase_from", fromPage)
            }
        }

        val fireBaseTracker = FireBaseTracker.getInstance(this)
        fireBaseTracker.trackOOTPurchaseShow(fromPage, reportWtpApp)

        // The progress dialog appears before connecting. Both callbacks are registered under
        // this.toString(), the same key that onDestroy clears.
        CommonUtils.showProgressDialogWithContext(this)
        BillingManager.startConnection(this.toString(),
            ProtectionUiCallback(this, 2),
            PremiumFeaturesCallback(this, 0))


        //show intro price pop window
        IntroPricePopChecker.showIntroPricePopupIfEligible(this)
    }

    /**
     * Event subscriptions are dropped first, before the rest of teardown. The cleanup that follows
     * depends on trialCredentialHelper, which onCreate assigns before any early return.
     */
    override fun onDestroy() {
        EventBusHolder.unregister(job)
        super.onDestroy()
        trialCredentialHelper.dismissProgressDialog()
        BillingManager.clearCallbacks(this.toString())
        BillingManager.endConnection()
        AppUtils.unregisterReceiver(trialCredentialHelper.activity, trialCredentialHelper.receiver)
    }

    /**
     * Tracks every return to the foreground, unlike trackOOTPurchaseShow, which runs once per
     * onCreate and only when a network is available.
     */
    override fun onResume() {
        super.onResume()
        var fireBaseTracker = FireBaseTracker.getInstance(this)
        fireBaseTracker.trackOOTPageOpen()
    }

    /**
     * Removes the "localdefault_" prefix from each configured SKU, so "localdefault_abc" becomes
     * "abc". Empty values and "none" in any letter case are skipped, so the query can carry zero,
     * one or two IDs. Results are handed to a BillingResultDispatcher, under this activity's
     * toString key.
     */
    fun loadTrialSkus() {
        val skus = ArrayList<String>()
        val oneMonth = ABTest.getTrialSkuItem().replace("localdefault_", "")
        val oneYear = ABTest.getTrialSkuItemMonthly().replace("localdefault_", "")
        if (!TextUtils.isEmpty(oneMonth) && !"none".equals(oneMonth, ignoreCase = true)) {
            skus.add(oneMonth)
        }
        if (!TextUtils.isEmpty(oneYear) && !"none".equals(oneYear, ignoreCase = true)) {
            skus.add(oneYear)
        }
        val dispatcher = BillingResultDispatcher(this, 2)
        val manager = BillingManager
        manager.querySkuDetails(this.toString(), skus, dispatcher)
    }

    /**
     * finish() only marks the activity to close, so startActivity still runs from it afterwards.
     */
    fun openMainEntry() {
        finish()
        val intent = Intent(this, TmmsSuiteComMainEntry::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
        intent.putExtra("from_page", 104)
        startActivity(intent)
    }

    /**
     * Each call updates one plan. With true, it fills the yearly price and a per-month equivalent
     * and may lower lowestPrice; with false, it fills the monthly price. A null SKU blanks the
     * price text, leaves the per-month text empty and leaves lowestPrice unchanged.
     */
    fun updatePrices(isYearly: Boolean) {

        if (isYearly) {
            binding.txtPriceYearly.text = if (yearlySku != null) yearlySku!!.price else ""
            var priceForMonthlyS = ""
            if (yearlySku != null) {
                // Divides the price in micros by a million, then by twelve months. For example, 59,990,000 gives
                // about 4.999.
                val priceForMonthly = yearlySku!!.priceAmountMicros / 1E6 / 12.0
                val currencyCode = yearlySku!!.priceCurrencyCode
                // The symbol is derived from the formatted store price and its currency code;
                // priceForMonthlyS is that symbol followed by the formatted per-month amount.
                val currencySymbol = Logger2.getCurrencySymbol(yearlySku!!.price, currencyCode)
                val formattedPriceMonthly = AppUtils.formatPrice(priceForMonthly)
                priceForMonthlyS = currencySymbol + formattedPriceMonthly
            }

            var formatStr = ""
            if(!TextUtils.isEmpty(priceForMonthlyS)){
                formatStr  = AppUtils.formatPrice(yearlySku!!.priceAmountMicros / 1E6 / 12.0)
                // shouldUseShortFormat chooses between the short and full per-month templates;
                // both receive priceForMonthlyS as their only argument.
                if(Logger2.shouldUseShortFormat(
                        1,
                        yearlySku!!.priceAmountMicros,
                        formatStr
                    )){
                    formatStr = java.lang.String.format(getString(R.string.price_per_month_short), priceForMonthlyS)
                }else{
                    formatStr = java.lang.String.format(getString(R.string.price_per_month), priceForMonthlyS)
                }
            }

            binding.txtPriceYearlyFormat.text = formatStr

            if (yearlySku != null) {
                // This is integer division on micros, so 59,990,000 / 12,000,000 gives 4 and the
                // fraction is dropped.
                val currentYearlyPrice = yearlySku!!.priceAmountMicros / 12000000
                // Keeps the smallest value across calls. The yearly branch contributes micros /
                // 12,000,000, the monthly branch its micros unchanged.
                if (lowestPrice == 0L || lowestPrice > currentYearlyPrice) {
                    lowestPrice = currentYearlyPrice
                }
            }
        } else {
            binding.txtPriceMonthly.text = if (monthlySku != null) monthlySku!!.price else ""
            if (monthlySku != null) {
                if (lowestPrice == 0L || lowestPrice > monthlySku!!.priceAmountMicros) {
                    lowestPrice = monthlySku!!.priceAmountMicros
                }
            }
        }
    }

    /**
     * Tracks the choice, then starts the billing flow with IDs trimmed of every leading or
     * trailing character at or below a space, so " abc\n" becomes "abc". BillingManager receives
     * only a weak reference to the activity.
     */
    fun optOutTrial(productId: String, productType: String, isOptOutTrial: Boolean) {
        Logger2.debug(TAG,"GC productID = $productId  productType= $productType")
        val fireBaseTracker = FireBaseTracker.getInstance(this)
        fireBaseTracker.trackOptOutTrial(productId, isOptOutTrial)
        val manager = BillingManager
        manager.launchBillingFlow(
            WeakReference(this),
            productId.trim { it <= ' ' },
            productType.trim { it <= ' ' })
    }
}
