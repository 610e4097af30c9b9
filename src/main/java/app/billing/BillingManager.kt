/*
 * Wraps the Play Billing client as a process-wide singleton. Each query or purchase request goes
 * through runWhenConnected, which runs the given action at once when the current client is ready
 * and otherwise builds and connects a new client first. Callbacks are kept in concurrent maps
 * keyed by caller id, so they outlive the asynchronous connection and can be dropped with
 * clearCallbacks. Purchase updates arrive in onPurchasesUpdated, which reports analytics and
 * notifies the registered purchase callbacks. For each new purchased item it requests a license
 * through setLicense and records intro-price, trial and notification state.
 */
package app.billing

import android.content.Intent

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.appsflyer.AppsFlyerLib
import com.pelsavio.tmmssuite.service.BillingSetLicenseFailedEvent
import com.pelsavio.tmmssuite.service.BillingSetLicenseSuccessEvent
import com.pelsavio.tmmssuite.service.NetworkJobManager
import com.pelsavio.tmmssuite.tracker.ABTest
import com.pelsavio.tmmssuite.tracker.AppsFlyerTracker
import com.pelsavio.tmmssuite.tracker.FacebookTracker
import com.pelsavio.tmmssuite.tracker.FireBaseTracker
import com.pelsavio.tmmssuite.tracker.TrackerUtils

import actions.BillingAction
import app.coroutine.EventBusHolder
import app.log.AppGlobals
import app.log.Logger2
import history.PurchaseHistoryAction
import job.NotificationJob
import app.notification2.NotificationModel as NotificationConfig
import app.prefs.PrefsHolder
import scheduler.NotificationScheduler
import app.lock4.SupportLogManager
import util.PurchaseUtils

import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap

import org.threeten.bp.Period
import org.threeten.bp.format.DateTimeParseException

object BillingManager {

    // 基础配置与状态
    var enabled: Boolean = false
    /**
     * Every billing log line below is written both to Logger2 and to this log manager.
     */
    val logger = SupportLogManager(AppGlobals.appContext)
    /**
     * Replaced by each startConnection call and null until the first one, so runWhenConnected
     * treats null the same as a client that is not ready.
     */
    var billingClient: BillingClient? = null
    /**
     * Created on first use, so AppGlobals.appContext must be set by then.
     */
    val tracker: FireBaseTracker by lazy { FireBaseTracker.getInstance(AppGlobals.appContext) }

    var lastConnectTime: Long = 0L
    /**
     * Holds token_state for the last purchase that onPurchasesUpdated started processing; only the
     * most recent one is kept, so only an immediate repeat is skipped.
     */
    var lastPurchaseKey: String? = null

    // 缓存存储
    val skuDetailsCache = ConcurrentHashMap<String, SkuDetails>()
    val pendingQueries = ConcurrentHashMap<String, Int>()

    // 回调管理 (Caller Id -> Callback)
    val successCallbacks = ConcurrentHashMap<String, (() -> Any?)?>()
    val errorCallbacks = ConcurrentHashMap<String, ((Int) -> Any?)?>()
    val skuListCallbacks = ConcurrentHashMap<String, SkuDetailsResponseListener?>()
    val purchaseCallbacks = ConcurrentHashMap<String, ((Any?) -> Any?)?>()
    val purchaseHistoryCallbacks = ConcurrentHashMap<String, ((Any?) -> Any?)?>()


    // 初始化块
    init {
        // 注册 EventBus 监听
        EventBusHolder.getInstance().subscribe(
            eventType = BillingSetLicenseSuccessEvent::class.java,
            onEvent = BillingEventHandler.setLicenseSuccessHandler
        )

        // Both subscriptions are made once, when the object is first accessed.
        EventBusHolder.getInstance().subscribe(
            eventType = BillingSetLicenseFailedEvent::class.java,
            onEvent = BillingEventHandler.setLicenseFailureHandler
        )
    }

    /**
     * Afterwards the stored client is still non-null but no longer ready, so the next
     * runWhenConnected call builds and connects a fresh client.
     */
    fun endConnection() {
        // The client unbinds from the billing service and cannot be reused afterwards.
        billingClient?.endConnection()
    }

    /**
     * Exceptions thrown by onSuccess on the ready path are printed and swallowed, and onError is
     * not called for them. Only an IllegalStateException raised while starting the connection
     * reaches onError, with code -999.
     */
    fun runWhenConnected(callerId: String? = null, onSuccess: () -> Any?, onError: ((Int) -> Any?)? = null) {
        val client = billingClient
        if (client?.isReady == true) {
            try {
                onSuccess.invoke()
            } catch (t: Throwable) {
                t.printStackTrace()
            }
        } else {
            try {
                startConnection(callerId, onSuccess, onError)
            } catch (e: IllegalStateException) {
                e.printStackTrace()
                onError?.invoke(-999)
            }
        }
    }

    /**
     * 查询商品详情（SKU Details）
     */
    fun querySkuDetails(
        callerId: String?,
        skuList: List<String>,
        skuDetailsResponseListener: SkuDetailsResponseListener
    ) {
        Logger2.logd("TMMSBillingManager", "start fetch play store SKUs.")
        // An empty request is answered at once with response code 0 and no details, without
        // touching the connection.
        if (skuList.isEmpty()) {
            val result = BillingResult.newBuilder().setResponseCode(0).build()
            skuDetailsResponseListener.onSkuDetailsResponse(result, emptyList<SkuDetails>())
            return
        }
        // Null or empty caller ids are not stored, so the listener is then held only by the
        // BillingAction.
        if (!callerId.isNullOrEmpty()) {
            skuListCallbacks[callerId] = skuDetailsResponseListener
        }
        runWhenConnected(
            callerId,
            BillingAction(skuList, callerId, skuDetailsResponseListener, 1),
            BillingCallbackLambda(callerId ?: "", 0)
        )
    }

    /** Keeps callback under callerId until clearCallbacks; it gets each successful purchase update. */
    fun registerCallback(callerId: String, callback: (Any?) -> Any?) {
        purchaseCallbacks[callerId] = callback
    }

    fun clearCallbacks(callerId: String) {
        successCallbacks.remove(callerId)
        errorCallbacks.remove(callerId)
        skuListCallbacks.remove(callerId)
        purchaseCallbacks.remove(callerId)
        purchaseHistoryCallbacks.remove(callerId)
    }

    fun launchBillingFlow(
        activity: WeakReference<*>?,
        sku: String,
        wseType: String
    ) {
        // Tracked before the connection is checked, so a start-buy event is sent even when the
        // launch fails later.
        tracker.trackStartBuy(sku)

        // Maps the type code to the library's sku type strings; any other code yields "unknown",
        // which is passed to setType unchanged.
        val skuType =
            when (wseType) {
                "0" -> "inapp"
                "1" -> "subs"
                else -> "unknown"
            }

        val skuListToProcess = arrayListOf(sku)
        val params = SkuDetailsParams.newBuilder()
            .setSkusList(ArrayList<String>().apply { addAll(skuListToProcess) })
            .setType(skuType)
            .build()

        // No caller id is passed, so these callbacks are never put in the maps and cannot be
        // cleared by id.
        runWhenConnected(
            onSuccess = BillingAction(params, activity, skuType, 2),
            onError = BillingEventHandler.purchaseLaunchFailedHandler
        )
    }

    fun queryPurchases(type: String?) {
        // The saved processing order ids are handed to ActionCallback together with the type.
        val rawTokenList = BillingStorage.loadProcessingOrders()
        queryPurchasesAsync(
            null,
            ActionCallback(type, rawTokenList, 0),
        )
    }

    fun queryPurchasesAsync(
        callerId: String?,
        onSuccess: ((Any?) -> Any?)?,
    ) {
        // Only an action is given, with no error callback, so a failed connection start is not
        // reported to the caller.
        runWhenConnected(callerId,
            PurchaseQueryAction(callerId, onSuccess, 1)
        )
    }

    fun queryPurchaseHistory(callerId: String, onSuccess: ((Any?) -> Any?)?) {
        // Stored before connecting, keyed by caller id; a later call with the same id replaces it.
        purchaseHistoryCallbacks[callerId] = onSuccess
        runWhenConnected(callerId,
            PurchaseHistoryAction(callerId, 3),
            BillingCallbackLambda(callerId ?: "", 2),
        )
    }

    fun setLicense(purchase: Purchase) {
        // 保存本地缓存记录
        val licenseTokenList = BillingStorage.loadProcessingOrders()
        val orderId = purchase.orderId
        if (orderId != null) licenseTokenList.add(orderId)
        BillingStorage.saveProcessingOrders(licenseTokenList)
        var title = ""
        if (purchase.skus.isNotEmpty()) {
            title = purchase.skus[0]
        }
        // Example: a first sku of "premium_1y" gives destPath "A-premium_1y", and a purchase with
        // no skus gives "A-".
        val destPath = "A-$title"
        val originalJson = purchase.originalJson

        val log = "calling WSE 'setLicense' with ${purchase.orderId}"
        Logger2.logd("TMMSBillingManager", log)
        logger.appendLog(log)
        // The license adapter is built on the application context, which is used here directly.
        val context = AppGlobals.appContext
        // 未登录时通知购买未完成
        if (!NetworkJobManager.getInstance(context).isLogin) {
            // Returns before startSetLicense, so the purchase is only announced as uncompleted,
            // through both the event bus and a broadcast.
            EventBusHolder.getInstance().post(IapUncompletedEvent())
            val intent = Intent("com.pelsavio.tmmssuite.IAPUnCompleted")
            context.sendBroadcast(intent)
            return
        }
        NetworkJobManager.getInstance(context).startSetLicense(
            true,
            destPath,
            purchase.orderId,
            1,
            title,
            "1",
            originalJson
        )
    }

    fun startConnection(
        callerId: String?,
        onSuccess: () -> Any?,
        onError: ((Int) -> Any?)?,
    ) {
        // Callbacks are saved only when a caller id is given, and onError only when it is
        // non-null.
        if (!callerId.isNullOrEmpty()) {
            successCallbacks[callerId] = onSuccess
            if (onError != null) errorCallbacks[callerId] = onError
        }
        // The non-null assertion throws if the application context has not been set.
        val context = AppGlobals.appContext!!
        // A new client is built on every call, with onPurchasesUpdated as its purchase listener;
        // the library's builder rejects a build without enablePendingPurchases.
        val client = BillingClient.newBuilder(context)
            .setListener { result, purchases -> onPurchasesUpdated(result, purchases) }
            .enablePendingPurchases()
            .build()
        // Stored before the connection completes, so isReady stays false until the listener
        // reports OK, and runWhenConnected calls made meanwhile start another connection.
        billingClient = client

        // The library answers through this listener: OK once bound, or an error code when the
        // client is connecting or closed, or the Play Store billing service cannot be bound.
        client.startConnection(BillingStateListener(callerId, onError, onSuccess))
    }

    fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
        // Only the first purchase's order id is logged; it is null when the list is null or empty.
        val orderId =
            if (!purchases.isNullOrEmpty()) {
                purchases[0].orderId
            } else {
                null
            }
        val message =
            "on purchase updated with code:${result.responseCode}, msg:${result.debugMessage}, order:${orderId}"
        Logger2.logd("TMMSBillingManager", message)
        logger.appendLog(message)
        val purchaseList = purchases ?: arrayListOf()

        // Code 0 is OK and 1 is user-cancelled. The purchased event carries the first sku, or an
        // empty string when the first purchase has no skus, or null when no purchases came.
        when (result.responseCode) {
            0 -> tracker.trackPaymentPurchased(
                if (purchaseList.isNotEmpty()) {
                    if (purchaseList[0].skus.isNotEmpty()) purchaseList[0].skus[0] else ""
                } else {
                    null
                }
            )
            1 -> tracker.trackPaymentUserCancel()
            else -> tracker.trackPaymentFailed(result.responseCode)
        }

        // Everything below runs only for an OK result with at least one purchase; cancelled or
        // failed updates end after tracking.
        if (result.responseCode == 0 && purchaseList.isNotEmpty()) {
            EventBusHolder.getInstance().post(PurchaseUpdatedEvent())
            // Every registered purchase callback receives the whole list, before any purchase is
            // deduplicated or checked against the account.
            for (callback in purchaseCallbacks.values) {
                callback?.invoke(purchaseList)
            }
            for (purchase in purchaseList) {
                val purchaseFingerprint = "${purchase.purchaseToken}_${purchase.purchaseState}"
                // Example: token "t" delivered as pending and then as purchased gives "t_2" and
                // then "t_1", so both are processed, while a second "t_1" right after is skipped.
                // The key is updated before the account check, so a rejected purchase also blocks
                // its own immediate repeat.
                if (purchaseFingerprint != lastPurchaseKey) {
                    val log2 = "start process single purchase(${purchase.orderId}), state:${purchase.purchaseState}."
                    Logger2.logd("TMMSBillingManager", log2)
                    logger.appendLog(log2)
                    lastPurchaseKey = "${purchase.purchaseToken}_${purchase.purchaseState}"
                    val verifyCxtHelper = purchase.accountIdentifiers
                    // A purchase without account identifiers gives null here, which passes the
                    // check below only if the current account id is also null.
                    val receivedId = verifyCxtHelper?.obfuscatedAccountId
                    val tmIdentifier = PurchaseUtils.getAccountId()
                    // 账号标识为空字符串或与当前账号不一致时跳过
                    if ((receivedId == null || receivedId.isNotEmpty()) && receivedId == tmIdentifier) {
                        // States 0, 1 and 2 are the library's unspecified, purchased and pending
                        // states; any other value is ignored.
                        when (purchase.purchaseState) {
                            0 -> {
                                val infoUnsp = purchase.orderId + " state is UNSPECIFIED_STATE."
                                Logger2.logd("TMMSBillingManager", infoUnsp)
                                logger.appendLog(infoUnsp)
                            }

                            1 -> {
                                // Cached details supply the price and currency; without them the
                                // price falls back to 1.0 and the currency to "UKN".
                                val skuDetails = skuDetailsCache[PurchaseUtils.getSku(purchase)]
                                // The license is requested before any tracking, so a failing
                                // tracker call cannot prevent it.
                                setLicense(purchase)
                                // Example: priceAmountMicros of 4990000 gives 4.99.
                                val price =
                                    if (skuDetails != null) skuDetails.priceAmountMicros / 1000000f else 1.0f
                                val title =
                                    if (purchase.skus.isNotEmpty()) purchase.skus[0] else ""
                                val regionCode = skuDetails?.priceCurrencyCode ?: "UKN"
                                val appContext = AppGlobals.appContext
                                // Holding the AppsFlyerTracker class lock serializes this event
                                // with any other code that locks the same class. Exceptions inside
                                // are printed, so the steps after it still run.
                                synchronized(AppsFlyerTracker::class.java) {
                                    try {
                                        val eventValues = HashMap<String, Any>()
                                        eventValues["af_content_type"] = "JP IAP"
                                        eventValues["af_content_id"] = title
                                        eventValues["af_revenue"] = price
                                        eventValues["af_currency"] = regionCode
                                        Logger2.info("AppsFlyerTracker trackPurchase sku: $title, $price $regionCode")
                                        AppsFlyerLib.getInstance().logEvent(
                                            appContext.applicationContext,
                                            "af_purchase",
                                            eventValues
                                        )
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                                TrackerUtils.trackFacebookPurchase(AppGlobals.appContext, title, price, regionCode)
                                FacebookTracker.trackInAppPurchase(AppGlobals.appContext)
                                FireBaseTracker.getInstance(AppGlobals.appContext).trackPurchase(
                                    title,
                                    price,
                                    regionCode
                                )
                                FireBaseTracker.getInstance(AppGlobals.appContext).trackEndBuy(title)

                                // 是否是introprice的订阅，如果是则更新storage
                                val itr = purchase.skus.iterator()

                                // Each sku containing "_introprice_" sets the flag. It is also
                                // appended, followed by a comma, to the introPriceUsedSkus string
                                // unless that string already contains it as a substring. Example:
                                // an empty string plus sku "x_introprice_1" gives
                                // "x_introprice_1,".
                                while (itr.hasNext()) {
                                    val skuItem = itr.next()
                                    if (skuItem.contains("_introprice_")) {
                                        BillingStorage.kvStore.encode("isIntroPriceBought", true)
                                        // A null store skips reading and writing the used list,
                                        // while the flag above is still written.
                                        val mmkv = IntroPricePopChecker.store
                                        val usedSkuList: String = mmkv?.decodeString("introPriceUsedSkus", "") ?: ""
                                        if (!usedSkuList.contains(skuItem)) {
                                            val newUsedSkuList: String =
                                                mmkv?.decodeString("introPriceUsedSkus", "") ?: ""
                                            val mutableNewUsedSkuList =
                                                newUsedSkuList.toMutableList()
                                            mutableNewUsedSkuList.addAll(skuItem.toMutableList())
                                            mutableNewUsedSkuList.add(',')
                                            mmkv?.encode(
                                                "introPriceUsedSkus",
                                                mutableNewUsedSkuList.joinToString("")
                                            )

                                        }
                                    }

                                }


                                val sku = purchase.skus

                                // 记录Optouttrial购买信息
                                val optouttrialSkuList = if (sku.isNotEmpty()) sku[0] else ""
                                // Only the first sku decides; any other purchase resets the buy
                                // time, sku and trial days to 0, "" and 0.
                                if (optouttrialSkuList.contains("optouttrial")) {
                                    val milliseconds = System.currentTimeMillis()
                                    PrefsHolder.editor.putLong("last_buy_time", milliseconds)
                                    PrefsHolder.editor.putString("last_buy_sku", optouttrialSkuList)
                                    if (skuDetails != null) {
                                        try {
                                            // freeTrialPeriod is an ISO-8601 period such as "P7D",
                                            // which gives 7; a value that fails to parse, or
                                            // missing details, stores 14.
                                            val recognizeTrialDays=skuDetails.freeTrialPeriod
                                            val period=Period.parse(recognizeTrialDays)
                                            val days=period.days
                                            PrefsHolder.editor.putInt("last_buysku_trialdays",days)
                                        }catch (e: DateTimeParseException){
                                            PrefsHolder.editor.putInt("last_buysku_trialdays",14)
                                        }

                                    }else{
                                        PrefsHolder.editor.putInt("last_buysku_trialdays",14)
                                    }
                                }else{
                                    PrefsHolder.editor.putLong("last_buy_time",0)
                                    PrefsHolder.editor.putString("last_buy_sku","")
                                    PrefsHolder.editor.putInt("last_buysku_trialdays",0)
                                }

                                // 自动续订时按配置的小时数安排通知
                                val autoRenewing = purchase.isAutoRenewing
                                // Example: triggerHours of 24 gives an offset of 86400 seconds.
                                if (autoRenewing){
                                    val notifyMeConfig = NotificationConfig.fromJson(ABTest.getNewPurchasedNotificationConfig())
                                    val triggerOffsetSeconds = notifyMeConfig.triggerHours * 3600

                                    NotificationScheduler(AppGlobals.appContext).schedule(
                                        NotificationJob(2),
                                        triggerOffsetSeconds)
                                }

                            }

                            // Pending purchases are tracked and announced, but no license is
                            // requested. Because the fingerprint has already moved on, the later
                            // purchased delivery of the same token is still processed.
                            2 -> {
                                tracker.trackPurchaseState(
                                    PurchaseUtils.getSku(purchase),
                                    purchase.purchaseState
                                )
                                val infoPending = "${purchase.orderId} state is PENDING."
                                Logger2.logd("TMMSBillingManager", infoPending)
                                logger.appendLog(infoPending)
                                EventBusHolder.getInstance().post(PurchasePendingEvent())
                            }
                        }
                    } else {
                        val infoAccId =
                            "account identifier verification failed, receive(${receivedId}), current(${tmIdentifier}). Skip process purchase."
                        Logger2.logd("TMMSBillingManager", infoAccId)
                        logger.appendLog(infoAccId)
                    }
                } else {
                    val skipReason =
                        "skip process purchase, same token & status, ${purchase.orderId}"
                    Logger2.logd("TMMSBillingManager", skipReason)
                    logger.appendLog(skipReason)
                }
            }
        }
    }
}
