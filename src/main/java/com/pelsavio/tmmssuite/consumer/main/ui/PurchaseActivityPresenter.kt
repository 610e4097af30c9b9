/*
 * Drives a purchase page by picking a display mode (trial, intro price or classical) from A/B
 * settings, asking BillingManager for SKU details, and turning them into PurchaseActivitySkuItem
 * rows for the activity. handleDisplayMode is the entry point. It sets displayMode, then runs
 * handleIntent, whose tracking depends on that mode, and then starts the fetch for the chosen
 * mode. The classical and intro paths go through fetchClassicalData, which uses the cached product
 * list or requests it, and then checkSkus, which builds the SKU query. The billing callback in
 * checkSkus rebuilds the rows in product-list order and hands them to showProductList. The init
 * block registers event-bus callbacks and may send some signed-in users straight to the renew
 * page.
 */
package com.pelsavio.tmmssuite.consumer.main.ui

import android.content.Intent
import com.pelsavio.tmmssuite.consumer.license.billing.BillingCache
import app.billing.BillingManager
import app.billing.CredentialQueryEvent
import app.crash2.DoneSignal
import app.billing.PurchaseError
import app.billing.PurchaseSuccess
import debug.DebugLog
import app.coroutine.EventBusHolder
import app.billing.LoadingDone
import app.guard.SecurityHelper
import app.hub2.FeatureNames
import app.log.AppGlobals
import app.log.Logger2
import app.prefs.PrefsHolder
import app.util.AppUtils
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.pelsavio.tmmspersonal.R
import com.pelsavio.tmmssuite.consumer.license.ui.RenewTiSubscription
import com.pelsavio.tmmssuite.service.NetworkJobManager
import com.pelsavio.tmmssuite.service.ProductInfoItem
import com.pelsavio.tmmssuite.tracker.ABTest
import com.pelsavio.tmmssuite.tracker.FireBaseTracker
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job

/**
 * The presenter uses activity to start screens and read strings, and sends results to view; both
 * are typed PurchaseActivity.
 */
class PurchaseActivityPresenter(
    val activity: PurchaseActivity,
    val forceOotMode: Boolean,
    val view: PurchaseActivity
) {
    /**
     * Set to true by trialFetcher when the trial SKU resolves, or when the account has purchase
     * history.
     */
    var initialized = false

    val job: CompletableJob = Job()
    @Suppress("MemberVisibilityCanBePrivate")
    val pendingSkus = arrayListOf<PurchaseActivitySkuItem>()
    /**
     * Holds the raw "from" extra, which handleIntent then prefixes with classic_ and/or cloud_; it
     * is null when the intent lacks that extra.
     */
    var fromSource: String? = FROM_NONE
    /**
     * Holds the value saved by an earlier qualifying visit; it is read before this visit can
     * overwrite the preference.
     */
    var lastFromSource: String = FROM_NONE
    var reportWtpFrom: String = NETWORK_JOB_FROM_REPORT_WTP_APP_NONE
    /**
     * Stays PAGE_MODE_NONE until handleDisplayMode runs. The SKU rebuild callback reads it when
     * the response arrives, so a later change still affects the rows built then.
     */
    var displayMode = PAGE_MODE_NONE
    /** The trial sign-in helper of this page, made on first use; the activity releases it in onDestroy. */
    val trialManager: TrialCredentialHelper by lazy { SsoFactoryFunction(this, 1).invoke() as TrialCredentialHelper }
    var trialStarted = false

    init {
        // Registers five event types, each handled by PurchaseCallback with a different kind
        // number, all under job.
        EventBusHolder.get().subscribe(job, CredentialQueryEvent::class.java, PurchaseCallback(this, 1))
        EventBusHolder.get().subscribe(job, PurchaseSuccess::class.java, PurchaseCallback(this, 2))
        EventBusHolder.get().subscribe(job, PurchaseError::class.java, PurchaseCallback(this, 3))
        EventBusHolder.get().subscribe(job, DoneSignal::class.java, PurchaseCallback(this, 4))
        EventBusHolder.get().subscribe(job, LoadingDone::class.java, PurchaseCallback(this, 0))

        val networkJobManager: NetworkJobManager =
            NetworkJobManager.getInstance(AppGlobals.appContext)
        // Accounts signed in with a real or fake account whose in-app purchase value is "0" are
        // sent to RenewTiSubscription, and this activity finishes. The subscriptions above are
        // already registered by then.
        if ((networkJobManager.isLogin || networkJobManager.isLoginWithFakeAccount)
            && networkJobManager.inAppPurchaseValue == "0"
        ) {
            Logger2.info(
                TAG, "go Ti page, " +
                    "login:" + networkJobManager.isLogin + ", " +
                    "fLogin:" + networkJobManager.isLoginWithFakeAccount + ", " +
                    "iapVal:" + networkJobManager.inAppPurchaseValue
            )

            Logger2.debug(
                TAG, "Goto Renew Titanium Subscription page if sign in with Ti account"
            )
            val intent = Intent(activity, RenewTiSubscription::class.java)
            activity.startActivity(intent)
            activity.finish()
        }
    }

    companion object {
        private const val TAG = "PurchaseActivityPresenter"

        private const val PAGE_MODE_NONE = 1
        private const val PAGE_MODE_CLASSICAL = 2 // classical mode!!!
        private const val PAGE_MODE_TRIAL = 3
        private const val PAGE_MODE_INTRO_PRICE = 4

        /**
         * Passed to view.onPurchaseError when checkSkus has no SKU to query.
         */
        private const val RC_EMPTY_SKU_RESPONSE = 7600501
        /**
         * In intro mode, a product with this ID is kept like a free product. In the non-Cessp
         * branch of checkSkus it is also the fallback for a null ProductID.
         */
        private const val PRODUCT_ID_VBGK = "vbgk"

        private const val FROM_NONE = "none"
        private const val NETWORK_JOB_FROM_REPORT_WTP_APP_NONE = "none"
        private const val PARAM_FROM = "from"
        private const val NETWORK_JOB_FROM_REPORT_WTP_APP_KEY = "from_report_wtp_app"
        private const val FROM_KEY_IS_CLOUD_MSG = "is_from_cloud_msg"
        private const val FROM_CLASSICAL = "is_from_classic"
        private const val PREF_LAST_EFFECTIVE_PURCHASE_FROM = "last_effective_purchase_from"

        /**
         * Uses a substring match, so "premium_1yr_renew" and "plan_1_year" both count; null gives
         * false.
         */
        fun isOneYearSku(sku: String?): Boolean {
            return sku != null
                    && (sku.contains("1yr")
                    || sku.contains("1_year")
                    || sku.contains("1year"))
        }

        /**
         * formatIntroPrice checks this after isOneYearSku, so an ID holding both tokens is priced
         * as one year.
         */
        fun isTwoYearSku(sku: String?): Boolean {
            return sku != null
                    && (sku.contains("2yr")
                    || sku.contains("2_year")
                    || sku.contains("2year"))
        }

        fun isRenewSku(sku: String?): Boolean {
            return sku != null && sku.contains("renew")
        }
    }

    /**
     * Runs once, on the first read of value. It asks for the trial SKU's details; if none come
     * back, it checks purchase history. An account with no purchases is switched to classical mode
     * through handleDisplayMode(null); otherwise initialized is set.
     */
    private val trialFetcher: Lazy<Unit> = lazy {
        BillingManager.querySkuDetails(
            this.toString(),
            listOf(ABTest.getTrialSkuItem())
        ) { _, skuDetailsList -> val orderMap: Map<String, SkuDetails>? = skuDetailsList?.associateBy { it.sku }
            if (orderMap.isNullOrEmpty()) {
                BillingManager.queryPurchaseHistory(this.toString()) { result: Any? -> @Suppress("UNCHECKED_CAST") val purchases = result as List<Purchase>?
                    if (purchases.isNullOrEmpty()) {
                        view.scheduleRefresh()

                        Logger2.info(
                            TAG,
                            "Jump to classical mode because for no-purchase account, trial is NOT qualified."
                        )

                        handleDisplayMode(null)
                    } else initialized = true
                }
            } else initialized = true
        }
    }

    // The billing cache calls this with (success, code) when a product request ends. It is
    // HubActionLambda kind 3, which runs PurchaseCacheRefresh: that shows the network error, or reads
    // the list from the cache and checks it with the current displayMode.
    @Suppress("UNCHECKED_CAST")
    val classicalFetcher: Lazy<(Boolean, Int) -> Unit> = lazy { SsoFactoryFunction(this, 0).invoke() as (Boolean, Int) -> Unit }

    /**
     * An empty intro price falls back to originalPrice. Otherwise asterisks mark the period:
     * "$4.99" with P1Y gives "$4.99*", with P1M gives "$4.99**", and with P6M stays "$4.99".
     */
    fun getIntroPriceLabel(sku: SkuDetails): String {
        val introPrice = sku.introductoryPrice
        if (introPrice.isEmpty()) {
            return sku.originalPrice
        }

        val subscriptionPeriod: String = sku.subscriptionPeriod
        return when (subscriptionPeriod) {
            "P1Y" -> sku.introductoryPrice + "*"
            "P1M" -> sku.introductoryPrice + "**"
            else -> sku.introductoryPrice
        }
    }

    /**
     * Builds the per-month price sentence for the recommended row. The month count comes from the
     * SKU ID: 12 for one-year tokens, 24 for two-year, 36 for three-year, and 12 for any other ID
     * containing "year". Any other ID gives -1, which returns an empty string.
     */
    fun formatIntroPrice(sku: SkuDetails): String {
        val pMonth: Int = if (isOneYearSku(sku.sku)) {
            12
        } else if (isTwoYearSku(sku.sku)) {
            24
        } else {
            val skuId = sku.sku
            if (skuId != null && (
                        skuId.contains("3yr")
                                || skuId.contains("3_year")
                                || skuId.contains("3year"))
            ) {
                36
            } else {
                if (sku.sku.contains("year")) 12 else -1
            }
        }
        if (pMonth == -1) {
            return ""
        }

        // Without an intro price the full price is spread over the months. For example, 23,990,000
        // micros over 24 months gives about 0.9996 per month.
        val introPriceAmountMicros: Long = if (sku.introductoryPrice.length == 0) {
            sku.priceAmountMicros
        } else {
            sku.introductoryPriceAmountMicros
        }

        val perPrice = introPriceAmountMicros / 1000000f / pMonth

        val formatPerPrice = AppUtils.formatPrice(perPrice.toDouble())

        // The currency text and the formatted per-month amount are joined before they go into the
        // resource format string.
        val localePrice = Logger2.formatCurrency(
            sku.price,
            sku.priceCurrencyCode
        )

        val finalPrice = localePrice + formatPerPrice

        // pMonth / 12 is the whole number of years (1, 2 or 3). The check picks which of the two
        // string resources wraps finalPrice.
        val finalPriceTemp = if (Logger2.isIntroDurationValid(
                pMonth / 12,
                sku.priceAmountMicros,
                formatPerPrice
            )
        ) {
            String.format(
                AppGlobals.appContext?.getString(R.string.billing_intro_price_per_year) ?: "",
                finalPrice
            )
        } else {
            String.format(
                AppGlobals.appContext?.getString(R.string.billing_intro_price_per_year_monthly) ?: "",
                finalPrice
            )
        }

        // Strips one leading "(" and one trailing ")" and capitalizes the first character, so
        // "(only 0.99/mo)" becomes "Only 0.99/mo". On any exception, the text as trimmed so far is
        // returned.
        var finalPriceResult = finalPriceTemp
        return try {
            if (finalPriceResult.startsWith("(")) {
                finalPriceResult = finalPriceResult.substring(1)
            }
            if (finalPriceResult.endsWith(")")) {
                finalPriceResult =
                    finalPriceResult.substring(0, finalPriceResult.length - 1)
            }

            if (finalPriceResult.isNotEmpty()) {
                finalPriceResult =
                    finalPriceResult.substring(0, 1).uppercase() + finalPriceResult.substring(1)
            }

            finalPriceResult
        } catch (e: Exception) {
            e.printStackTrace()
            finalPriceResult
        }
    }

    /**
     * Subscription SKUs get the resource text appended to their price; other types get an empty
     * string. checkNotNull throws IllegalStateException if appContext is null.
     */
    fun getSubscriptionTypeLabel(sku: SkuDetails): String {
        val context = checkNotNull(AppGlobals.appContext)
        val builder = StringBuilder()
        if (sku.type == BillingClient.SkuType.SUBS) {
            builder.append(context.getString(R.string.billing_subscription_type))
        }
        return builder.toString()
    }

    /**
     * A/B mode 1 plus trial eligibility (or forceOotMode) gives the trial mode. Mode 2 plus intro
     * support (or forceOotMode) gives the intro-price mode. Anything else gives classical.
     */
    fun handleDisplayMode(intent: Intent?) {
        val tmpDisplayMode = ABTest.getPurchaseSkusDisplayMode()
        Logger2.info(
            TAG,
            "purchase display mode: " + tmpDisplayMode + ", isOOTMode:" + ABTest.isOptTrialMode(
                AppGlobals.appContext
            )
        )
        if (tmpDisplayMode == 1
            && (ABTest.isOptTrialMode(AppGlobals.appContext) || forceOotMode)
        ) {
            displayMode = PAGE_MODE_TRIAL
        } else if (tmpDisplayMode == 2
            && (ABTest.isIntroPriceSupported(AppGlobals.appContext) || forceOotMode)
        ) {
            displayMode = PAGE_MODE_INTRO_PRICE
        } else {
            displayMode = PAGE_MODE_CLASSICAL
        }

        Logger2.info(TAG, "final display mode: " + DebugLog.modeName(displayMode))

        // Runs after displayMode is set because the show tracking in handleIntent branches on it.
        handleIntent(intent)

        when (displayMode) {
            PAGE_MODE_TRIAL -> {
                view.scheduleRefresh()

                Logger2.info(TAG, "fetch data - OOT")

                val context = AppGlobals.appContext
                val queries = arrayListOf<String>()
                // replace removes "localdefault_" wherever it occurs. Empty or "none" IDs (in any
                // case) are skipped, so queries can end up empty.
                val trialItem =
                    ABTest.getTrialSkuItem().replace("localdefault_", "")
                val trialItemMonthly =
                    ABTest.getTrialSkuItemMonthly().replace("localdefault_", "")
                if (trialItem.isNotEmpty() && !"none".equals(trialItem, ignoreCase = true)) {
                    queries.add(trialItem)
                }
                if (trialItemMonthly.isNotEmpty() && !"none".equals(trialItemMonthly, ignoreCase = true)) {
                    queries.add(trialItemMonthly)
                }

                BillingManager.querySkuDetails(
                    this.toString(),
                    queries
                ) { _, skuDetailsList -> val orderMap: Map<String, SkuDetails>? = skuDetailsList?.associateBy { it.sku }
                    // associateBy keeps the response order and, for a repeated SKU, the last
                    // entry. Nothing is added when context is null or no details came back.
                    if (context == null || orderMap.isNullOrEmpty()) return@querySkuDetails

                    for ((_, skuDetails) in orderMap) {
                        // Trial rows are marked OOT, recommended and auto-renew, and carry no
                        // intro price.
                        view.addSku(
                            PurchaseActivitySkuItem(
                                true,
                                true,
                                skuDetails.sku,
                                skuDetails.type,
                                skuDetails.description,
                                true,
                                skuDetails.title,
                                skuDetails.originalPrice + getSubscriptionTypeLabel(skuDetails),
                                skuDetails.originalPrice,
                                null,
                                null,
                                0,
                                0,
                                null,
                                skuDetails.subscriptionPeriod,
                                null
                            )
                        )
                    }
                }

                FireBaseTracker.getInstance(AppGlobals.appContext)
                    .trackNewPurchasePageDisplayMode("OOT")
            }
            PAGE_MODE_CLASSICAL -> {
                fetchClassicalData()
            }
            PAGE_MODE_INTRO_PRICE -> {
                // Any past purchase disqualifies the intro price. displayMode falls back to
                // classical before the fetch, so the rebuild in checkSkus uses plain prices.
                BillingManager.queryPurchaseHistory(this.toString()) { result: Any? -> @Suppress("UNCHECKED_CAST") val purchases = result as List<Purchase>?
                    if (!purchases.isNullOrEmpty()) {
                        Logger2.info(TAG, "Intro-Price, not first-time, go classical!")
                        displayMode = PAGE_MODE_CLASSICAL
                    }

                    fetchClassicalData()
                }
            }
        }
    }

    /**
     * On a cache hit the rows are checked at once. On a miss, progress is shown and a request
     * starts; its result comes back through classicalFetcher, which is passed to
     * getProductInfoList here.
     */
    fun fetchClassicalData() {
        Logger2.info(TAG, "fetch data - Classical")

        val productListMapper = BillingCache.getProductInfoList(classicalFetcher.value)
        if (productListMapper != null && productListMapper.isNotEmpty()) {
            Logger2.info(TAG, "fetch data - Classical - Cache hit")

            view.scheduleRefresh()

            checkSkus(productListMapper, PAGE_MODE_CLASSICAL)
        } else {
            Logger2.info(TAG, "fetch data - Classical - Cache null, request!")

            view.showProgress(true)
            BillingCache.requestProductInfoList()
        }

        FireBaseTracker.getInstance(AppGlobals.appContext)
            .trackNewPurchasePageDisplayMode("Classical")
    }

    @Suppress("SameParameterValue")
    fun checkSkus(productInfo: Array<ProductInfoItem>?, from: Int) {
        Logger2.info(
            TAG,
            "sku checking from play store, size:" + (productInfo?.size
                ?: 0) + " ,starting..."
        )

        if (productInfo == null || productInfo.isEmpty()) {
            Logger2.info(TAG, "sku checking failed, sku-list to check is empty")
            view.onPurchaseError(RC_EMPTY_SKU_RESPONSE)
            return
        }

        val queries = arrayListOf<String>()
        val productInfoItems = arrayListOf<ProductInfoItem>()

        // SecurityHelper.isNonCesspMode() picks between two ways of building queries. In the
        // first, intro SKUs are added as new items. In the second, monthly and yearly items are
        // rewritten in place.
        if (SecurityHelper.isNonCesspMode()) {
            var item: ProductInfoItem

            if (from == PAGE_MODE_INTRO_PRICE) {
                val oneYearSkus = arrayListOf<String>()
                for (i in productInfo) {
                    // Only free-type products (IAPProductType "0") and vbgk products are kept. A
                    // null ID becomes "vbgk" and so passes.
                    val freeProductType = i.IAPProductType == "0"
                    val skuTemp = i.ProductID ?: PRODUCT_ID_VBGK
                    if (freeProductType || skuTemp.contains(PRODUCT_ID_VBGK)) {
                        oneYearSkus.add(skuTemp)
                    }
                }

                queries.addAll(oneYearSkus)

                // Inserting at index 0 twice puts monthly first, yearly second, then the kept IDs.
                // productInfoItems gets two new items in the same order, so the rows show in that
                // order.
                queries.add(0, ABTest.getPurchaseIntroYearlySku())
                queries.add(0, ABTest.getPurchaseIntroMonthlySku())

                productInfoItems.addAll(productInfo)

                item = ProductInfoItem()
                item.ProductID = ABTest.getPurchaseIntroYearlySku()
                item.ProductName = activity.getString(R.string.billing_item_name_yearly)
                productInfoItems.add(0, item)

                item = ProductInfoItem()
                item.ProductID = ABTest.getPurchaseIntroMonthlySku()
                item.ProductName = activity.getString(R.string.billing_item_name_monthly)
                productInfoItems.add(0, item)
            } else {
                for (i in productInfo) {
                    // Items with a null or empty ID are left out of the query but still added
                    // below. The rebuild skips any item whose ID has no matching details.
                    if (null == i.ProductID || i.ProductID.isEmpty()) continue
                    queries.add(i.ProductID)
                }

                productInfoItems.addAll(productInfo)
            }
        } else {
            for (i in productInfo) {
                if (null == i.ProductID || i.ProductID.isEmpty()) continue
                if (from == PAGE_MODE_INTRO_PRICE) {
                    val freeProductType = i.IAPProductType == "0"
                    var skuTemp = i.ProductID
                    // Free and vbgk items keep their own SKU; monthly and yearly ones switch to the intro SKUs.
                    if (!freeProductType && !skuTemp.contains(PRODUCT_ID_VBGK)) {
                        if (skuTemp.contains("monthly")
                            || skuTemp.contains("ar1month")
                        ) {
                            // This writes into the caller's ProductInfoItem, so the passed array
                            // sees the intro SKU and the cleared price fields afterwards. For
                            // example, an item "premium_monthly" now carries the intro monthly
                            // SKU.
                            skuTemp = ABTest.getPurchaseIntroMonthlySku()
                            i.ProductName = ""
                            i.Price = ""
                            i.PriceDetail = ""
                            i.SubscriptionPlanID = ""
                            i.PremiumService = false
                            i.ProductID = skuTemp
                            i.ProductName = activity.getString(R.string.billing_item_name_monthly)
                        } else if (skuTemp.contains("yearly")
                            || skuTemp.contains("ar1year")
                        ) {
                            skuTemp = ABTest.getPurchaseIntroYearlySku()
                            i.ProductName = ""
                            i.Price = ""
                            i.PriceDetail = ""
                            i.SubscriptionPlanID = ""
                            i.PremiumService = false
                            i.ProductID = skuTemp
                            i.ProductName = activity.getString(R.string.billing_item_name_yearly)
                        }
                    }

                    if (skuTemp != null && skuTemp.isNotEmpty()) queries.add(skuTemp)
                } else {
                    queries.add(i.ProductID)
                }
            }

            productInfoItems.addAll(productInfo)
        }

        // An empty query list reports the error instead of calling billing.
        if (queries.isEmpty()) view.onPurchaseError(RC_EMPTY_SKU_RESPONSE)
        else {
            BillingManager.querySkuDetails(
                this.toString(),
                queries.toList()
            ) { _, skuDetailsList -> val orderMap: Map<String, SkuDetails>? = skuDetailsList?.associateBy { it.sku }
                Logger2.info(TAG, "Rebuilding SKUs...")

                val ret = arrayListOf<PurchaseActivitySkuItem>()
                // Rows follow productInfoItems order, not the response order. Items with no
                // details are skipped, and a null map yields an empty list.
                for (info in productInfoItems) {
                    val sku = info.ProductID ?: ""
                    val details: SkuDetails = orderMap?.get(sku) ?: continue
                    // displayMode is read when the response arrives, not when the query was sent.
                    val introMode = displayMode == PAGE_MODE_INTRO_PRICE
                    // Only a one-year SKU in intro mode is recommended and gets formatIntroPrice.
                    // Other intro rows get getIntroPriceLabel, and non-intro rows get an empty
                    // string.
                    val recommended = introMode && isOneYearSku(sku)
                    val introPrice = if (!introMode) {
                        ""
                    } else if (recommended) {
                        formatIntroPrice(details)
                    } else {
                        getIntroPriceLabel(details)
                    }

                    ret.add(
                        PurchaseActivitySkuItem(
                            false,
                            recommended,
                            sku,
                            details.type,
                            details.description,
                            isRenewSku(sku),
                            details.title,
                            details.originalPrice + getSubscriptionTypeLabel(details),
                            details.originalPrice,
                            null,
                            introPrice,
                            details.introductoryPriceAmountMicros,
                            0,
                            null,
                            details.subscriptionPeriod,
                            null
                        )
                    )
                }
                // Called even when ret is empty.
                view.showProductList(ret)
            }
        }
    }

    /**
     * Reads the source extras, builds the tagged fromSource, and reports the page show for
     * classical or trial mode. A null intent keeps the earlier field values.
     */
    fun handleIntent(intent: Intent?) {
        Logger2.info(TAG, "start handle intent")

        intent?.let {
            fromSource = it.getStringExtra(PARAM_FROM)
            reportWtpFrom =
                intent.getStringExtra(NETWORK_JOB_FROM_REPORT_WTP_APP_KEY)
                    ?: NETWORK_JOB_FROM_REPORT_WTP_APP_NONE

            val from = fromSource ?: FROM_NONE
            val isCloudMsg = it.getBooleanExtra(FROM_KEY_IS_CLOUD_MSG, false)
            val isFromClassic = it.getBooleanExtra(FROM_CLASSICAL, false)

            // The prefixes stack classic first, then cloud: from "scan" with both flags gives
            // "cloud_classic_scan".
            if (isFromClassic) fromSource = "classic_$fromSource"
            if (isCloudMsg) fromSource = "cloud_$fromSource"

            // Read before the write below, so it holds the value from an earlier visit.
            lastFromSource =
                PrefsHolder.prefs.getString(PREF_LAST_EFFECTIVE_PURCHASE_FROM, FROM_NONE)

            // The untagged from value is checked against FeatureNames, but the tagged fromSource
            // is what gets saved.
            if (FeatureNames.featureNames.contains(from)) {
                PrefsHolder.prefs.putString(PREF_LAST_EFFECTIVE_PURCHASE_FROM, fromSource)
            }
        }

        val from = fromSource
        val lastFrom = lastFromSource
        val reportWtp = reportWtpFrom
        Logger2.info(
            TAG,
            "from page:" + from + ", lastFrom:" + lastFrom + ", reportWtp:" + reportWtp
        )

        // No show event is sent in intro-price or none mode.
        if (displayMode == PAGE_MODE_CLASSICAL) {
            FireBaseTracker.getInstance(AppGlobals.appContext)
                .trackClassicalPurchaseShow(fromSource, reportWtpFrom)
        }

        // When forceOotMode is set, "oot" is reported as the source.
        if (displayMode == PAGE_MODE_TRIAL) {
            FireBaseTracker.getInstance(AppGlobals.appContext).trackOOTPurchaseShow(
                if (forceOotMode) "oot" else fromSource,
                reportWtpFrom
            )
        }

        Logger2.info(TAG, "intent handle done, OK to continue.")
    }
}
