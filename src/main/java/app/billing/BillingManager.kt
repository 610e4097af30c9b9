package app.billing

import android.content.ComponentName
import android.content.Context
import android.content.Intent

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.appsflyer.AppsFlyerLib
import com.google.android.gms.internal.play_billing.zzb
import com.pelsavio.tmmssuite.service.BillingSetLicenseFailedEvent
import com.pelsavio.tmmssuite.service.BillingSetLicenseSuccessEvent
import com.pelsavio.tmmssuite.service.NetworkJobManager
import com.pelsavio.tmmssuite.tracker.ABTest
import com.pelsavio.tmmssuite.tracker.AppsFlyerTracker
import com.pelsavio.tmmssuite.tracker.FacebookTracker
import com.pelsavio.tmmssuite.tracker.FireBaseTracker
import com.pelsavio.tmmssuite.tracker.TrackerUtils

import actions.BillingAction
import app.usage.db.PermissionDescriptionBinding
import app.coroutine.EventBusHolder
import app.log.AppGlobals
import core.CommonUtils
import history.PurchaseHistoryAction
import job.NotificationJob
import license.LicenseHelper
import app.license.LicenseProvider
import notification.NotificationConfig
import prefs.SPHelper
import scheduler.NotificationScheduler
import app.lock4.SupportLogManager
import util.PurchaseUtils

import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap

import org.threeten.bp.format.DateTimeParseException

/**
 * Singleton. The init block runs on first access, so both license event subscriptions are
 * registered once per process.
 */
object BillingManager {

    // 基础配置与状态
    var enabled: Boolean = false
    val logger = SupportLogManager(AppGlobals.appContext)
    var billingClient: f1.b_2? = null
    val tracker: FireBaseTracker by lazy { FireBaseTracker.getInstance(AppGlobals.appContext) }

    var lastConnectTime: Long = 0L
    var lastPurchaseKey: String? = null

    // 缓存存储
    val skuDetailsCache = ConcurrentHashMap<String, SkuDetails>()
    val pendingQueries = ConcurrentHashMap<String, Boolean>()

    // 回调管理 (Caller Id -> Callback)
    val successCallbacks = ConcurrentHashMap<String, (() -> Unit)?>()
    val errorCallbacks = ConcurrentHashMap<String, ((Int) -> Unit)?>()
    val skuListCallbacks = ConcurrentHashMap<String, f1.h_2?>()
    val purchaseCallbacks = ConcurrentHashMap<String, ((Any?) -> Unit)?>()
    val purchaseHistoryCallbacks = ConcurrentHashMap<String, ((Any?) -> Unit)?>()


    // 初始化块
    init {
        // 注册 EventBus 监听
        EventBusHolder.getInstance().subscribe(
            eventType = BillingSetLicenseSuccessEvent::class.java,
            onEvent = BillingCallbacks.onSetLicenseSuccess
        )

        EventBusHolder.getInstance().subscribe(
            eventType = BillingSetLicenseFailedEvent::class.java,
            onEvent = BillingCallbacks.onSetLicenseFailed
        )
    }

    fun endConnection() {
        billingClient?.let {
            it.k(f1.m_2.b(12))
            try {
                it.d?.let { registration ->
                    val registrationContext = registration.b as Context
                    (registration.e as f1.p_2).b(registrationContext)
                    (registration.f as f1.p_2).b(registrationContext)
                }
                it.h?.let { connection ->
                    synchronized(connection.a) {
                        connection.c = null
                        connection.b = true
                    }
                }
                // Unbinding needs both references. Clearing h afterwards means a second
                // endConnection does not unbind again.
                if (it.h != null && it.g != null) {
                    zzb.zzj("BillingClient", "Unbinding from service.")
                    it.e.unbindService(it.h)
                    it.h = null
                }
                it.g = null
                it.v?.let { executor ->
                    executor.shutdownNow()
                    it.v = null
                }
            } catch (exc: Exception) {
                zzb.zzl("BillingClient", "There was an exception while ending connection!", exc)
            } finally {
                // Runs even when a teardown step throws, so the client always ends with the value
                // that startConnection refuses to reuse.
                it.a = 3
            }
        }
    }

    /**
     * The callback runs at once when already connected. Otherwise it is deferred to the connection
     * attempt. Exceptions thrown by onSuccess are swallowed here.
     */
    fun runWhenConnected(callerId: String? = null, onSuccess: () -> Unit, onError: ((Int) -> Unit)? = null) {
        val client = billingClient
        if (client?.c() == true) {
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
        skuDetailsResponseListener: f1.h_2
    ) {
        CommonUtils.log("TMMSBillingManager", "start fetch play store SKUs.")
        // An empty request answers code 0 with an empty list right away. It never connects and
        // registers no callback.
        if (skuList.isEmpty()) {
            val resultBuilder = f1.d_2.a()
            resultBuilder.a = 0
            skuDetailsResponseListener.a(resultBuilder.a(), emptyList<Any>())
            return
        }
        // Callbacks are kept per caller only for a non-empty id. clearCallbacks must be called
        // with that id to drop them from all five maps.
        if (!callerId.isNullOrEmpty()) {
            skuListCallbacks[callerId] = skuDetailsResponseListener
        }
        runWhenConnected(
            callerId,
            BillingAction(skuList, callerId, skuDetailsResponseListener, 1),
            BillingErrorCallback(callerId, 0)
        )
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
        tracker.trackStartBuy(sku)

        // "0" maps to one-time products and "1" to subscriptions. Any other value still reaches
        // the billing flow as "unknown".
        val skuType =
            when (wseType) {
                "0" -> "inapp"
                "1" -> "subs"
                else -> "unknown"
            }

        val skuListToProcess = arrayListOf(sku)
        val params = X3.m_2().apply {
            b = ArrayList<String>().apply { addAll(skuListToProcess) }
            a = skuType
        }

        runWhenConnected(
            onSuccess = BillingAction(params, activity, skuType, 2),
            onError = BillingCallbacks.onLaunchFailed
        )
    }

    fun queryPurchases(type: String?) {
        // Tokens already saved by setLicense are passed along with the query.
        val rawTokenList = LicenseStorage.getLicenseTokens()
        queryPurchasesAsync(
            null,
            PurchaseQueryCallback(type, rawTokenList, 0),
        )
    }

    fun queryPurchasesAsync(
        callerId: String?,
        onSuccess: ((Any?) -> Unit)?,
    ) {
        runWhenConnected(callerId,
            PurchaseQueryAction(callerId, onSuccess, 1)
        )
    }

    fun queryPurchaseHistory(callerId: String, onSuccess: ((Any?) -> Unit)?) {
        purchaseHistoryCallbacks[callerId] = onSuccess
        runWhenConnected(callerId,
            PurchaseHistoryAction(callerId, 3),
            BillingErrorCallback(callerId, 2),
        )
    }

    fun setLicense(purchase: Purchase) {
        // 保存本地缓存记录
        val licenseTokenList = LicenseStorage.getLicenseTokens()
        val orderId = purchase.orderId
        if (orderId != null) licenseTokenList.add(orderId)
        LicenseStorage.saveLicenseTokens(licenseTokenList)
        var title = ""
        if (purchase.skus.isNotEmpty()) {
            title = purchase.skus[0]
        }
        // With no SKUs this is just "A-".
        val destPath = "A-$title"
        val originalJson = purchase.originalJson

        val log = "calling WSE 'setLicense' with ${purchase.orderId}"
        CommonUtils.log("TMMSBillingManager", log)
        logger.log(log)
        val licenseHelper = LicenseProvider.get(AppGlobals.appContext) as LicenseHelper
        val context = licenseHelper.context
        // 未登录时通知购买未完成
        if (!NetworkJobManager.getInstance(context).isLogin) {
            EventBusHolder.getInstance().post(IapUncompletedEvent())
            val intent = Intent("com.pelsavio.tmmssuite.IAPUnCompleted")
            CommonUtils.sendBroadcast(context, intent)
            // Without a login, listeners are only told the purchase is uncompleted, and no license
            // request is sent.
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
        onSuccess: () -> Unit,
        onError: ((Int) -> Unit)?,
    ) {
        // 1 is kept when a service resolves but has no serviceInfo. 39 means the bind was refused,
        // 40 means the service is not in the Play Store package, and 41 means nothing resolved the
        // intent.
        var errorReason = 1
        if (!callerId.isNullOrEmpty()) {
            successCallbacks[callerId] = onSuccess
            if (onError != null) errorCallbacks[callerId] = onError
        }
        val context = AppGlobals.appContext!!
        // Each call builds a new client and replaces billingClient. The previous instance is not
        // ended here.
        val client = f1.b_2({ result, purchases -> onPurchasesUpdated(result, purchases) }, context)
        billingClient = client

        val stateListener = PermissionDescriptionBinding(callerId, onError, onSuccess)

        client.let {
            if (it.c()) {
                zzb.zzj("BillingClient", "Service connection is valid. No need to re-initialize.")
                it.k(f1.m_2.b(6))
                stateListener.e(f1.o_2.k)
                return
            }
            if (it.a == 1) {
                zzb.zzk("BillingClient", "Client is already in the process of connecting to billing service.")
                val failReason = f1.o_2.d
                it.j(f1.m_2.a(37, 6, failReason))
                stateListener.e(failReason)
                return
            }
            if (it.a == 3) {
                zzb.zzk("BillingClient", "Client was already closed and can't be reused. Please create another instance.")
                val failReason = f1.o_2.l
                it.j(f1.m_2.a(38, 6, failReason))
                stateListener.e(failReason)
                return
            }
            // Set before binding so that a repeated request on this client is rejected. Every
            // failure path below resets it to 0.
            it.a = 1
            zzb.zzj("BillingClient", "Starting in-app billing setup.")
            it.h = f1.l_2(it, stateListener)
            val serviceIntent = Intent("com.android.vending.billing.InAppBillingService.BIND").apply {
                `package` = "com.android.vending"
            }
            val resolveInfos = it.e.packageManager.queryIntentServices(serviceIntent, 0)
            if (!resolveInfos.isNullOrEmpty()) {
                val serviceInfo = resolveInfos[0].serviceInfo
                if (serviceInfo != null) {
                    val packageName = serviceInfo.packageName
                    val className = serviceInfo.name
                    if ("com.android.vending" == packageName && className != null) {
                        val componentName = ComponentName(packageName, className)
                        val componentIntent = Intent(serviceIntent).apply {
                            component = componentName
                            putExtra("playBillingLibraryVersion", it.b)
                        }
                        // Flag 1 is Context.BIND_AUTO_CREATE. On success this returns without
                        // calling the listener.
                        if (!it.e.bindService(componentIntent, it.h, 1)) {
                            zzb.zzk("BillingClient", "Connection to Billing service is blocked.")
                            errorReason = 39
                        } else {
                            zzb.zzj("BillingClient", "Service was bonded successfully.")
                            return
                        }
                    } else {
                        zzb.zzk("BillingClient", "The device doesn't have valid Play Store.")
                        errorReason = 40
                    }
                }
            } else {
                errorReason = 41
            }
            // Reached only when binding did not succeed.
            it.a = 0
            zzb.zzj("BillingClient", "Billing service unavailable on device.")
            val failReason = f1.o_2.c
            it.j(f1.m_2.a(errorReason, 6, failReason))
            stateListener.e(failReason)
        }
    }

    fun onPurchasesUpdated(result: f1.d_2, purchases: List<Purchase>?) {
        val orderId =
            if (!purchases.isNullOrEmpty()) {
                purchases[0].orderId
            } else {
                null
            }
        val message =
            "on purchase updated with code:${result.a}, msg:${result.b}, order:${orderId}"
        CommonUtils.log("TMMSBillingManager", message)
        logger.log(message)
        val purchaseList = purchases ?: arrayListOf()

        // Code 0 is reported as purchased and 1 as a user cancel. Every other code is reported as
        // a failure with its value.
        when (result.a) {
            0 -> tracker.trackPaymentPurchased(
                if (purchaseList.isNotEmpty()) {
                    // The SKU is "" when the first purchase lists none, and null when there are no
                    // purchases.
                    if (purchaseList[0].skus.isNotEmpty()) purchaseList[0].skus[0] else ""
                } else {
                    null
                }
            )
            1 -> tracker.trackPaymentUserCancel()
            else -> tracker.trackPaymentFailed(result.a)
        }

        // Individual purchases are only processed on success with a non-empty list.
        if (result.a == 0 && purchaseList.isNotEmpty()) {
            EventBusHolder.getInstance().post(PurchaseUpdatedEvent())
            for (purchase in purchaseList) {
                // Only the most recent token and state pair is remembered, so a purchase is
                // skipped only when it repeats the one just handled. The same token with a new
                // state, such as pending then purchased, is processed again.
                val purchaseFingerprint = "${purchase.purchaseToken}_${purchase.purchaseState}"
                if (purchaseFingerprint != lastPurchaseKey) {
                    val log2 = "start process single purchase(${purchase.orderId}), state:${purchase.purchaseState}."
                    CommonUtils.log("TMMSBillingManager", log2)
                    logger.log(log2)
                    // The key is stored before the account check, so a purchase rejected for a
                    // mismatched account is not rechecked when the same update is delivered again.
                    lastPurchaseKey = "${purchase.purchaseToken}_${purchase.purchaseState}"
                    val verifyCxtHelper = purchase.accountIdentifiers
                    val receivedId = verifyCxtHelper?.obfuscatedAccountId
                    val tmIdentifier = PurchaseUtils.getAccountId()
                    // 账号标识为空字符串或与当前账号不一致时跳过
                    if ((receivedId == null || receivedId.isNotEmpty()) && receivedId == tmIdentifier) {
                        when (purchase.purchaseState) {
                            0 -> {
                                val infoUnsp = purchase.orderId + " state is UNSPECIFIED_STATE."
                                CommonUtils.log("TMMSBillingManager", infoUnsp)
                                logger.log(infoUnsp)
                            }

                            1 -> {
                                // The cache is read before setLicense. Without an entry, the
                                // price, currency and trial days fall back below.
                                val skuDetails = skuDetailsCache[PurchaseUtils.getSku(purchase)]
                                setLicense(purchase)
                                val price =
                                    if (skuDetails != null) skuDetails.priceAmountMicros / 1000000f else 1.0f
                                val title =
                                    if (purchase.skus.isNotEmpty()) purchase.skus[0] else ""
                                val regionCode = skuDetails?.priceCurrencyCode ?: "UKN"
                                val appContext = AppGlobals.appContext
                                // Holds the AppsFlyerTracker class monitor, so this event never
                                // runs alongside other code locked on the same class. Failures are
                                // only printed.
                                synchronized(AppsFlyerTracker::class.java) {
                                    try {
                                        val eventValues = HashMap<String, Any>()
                                        eventValues["af_content_type"] = "JP IAP"
                                        eventValues["af_content_id"] = title
                                        eventValues["af_revenue"] = price
                                        eventValues["af_currency"] = regionCode
                                        CommonUtils.logInfo("AppsFlyerTracker trackPurchase sku: $title, $price $regionCode")
                                        AppsFlyerLib.getInstance().logEvent(
                                            appContext.applicationContext,
                                            "af_purchase",
                                            eventValues
                                        )
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                                // Every tracker receives the same title, price and currency.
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

                                while (itr.hasNext()) {
                                    val skuItem = itr.next()
                                    // Any SKU containing "_introprice_" marks the intro price as
                                    // bought, even if it is already in the used list.
                                    if (skuItem.contains("_introprice_")) {
                                        LicenseStorage.putBoolean("isIntroPriceBought", true)
                                        val mmkv = IntroPricePopChecker.mmkv
                                        // The used list is a run of comma-terminated SKUs.
                                        // Appending "x_introprice_y" to an empty list gives
                                        // "x_introprice_y,". The check is a plain substring match
                                        // over the whole string.
                                        val usedSkuList: String = mmkv?.k("introPriceUsedSkus", "") ?: ""
                                        if (!usedSkuList.contains(skuItem)) {
                                            val newUsedSkuList: String =
                                                mmkv?.k("introPriceUsedSkus", "") ?: ""
                                            val mutableNewUsedSkuList =
                                                newUsedSkuList.toMutableList()
                                            mutableNewUsedSkuList.addAll(skuItem.toMutableList())
                                            mutableNewUsedSkuList.add(',')
                                            mmkv?.r(
                                                "introPriceUsedSkus",
                                                mutableNewUsedSkuList.joinToString("")
                                            )

                                        }
                                    }

                                }


                                val sku = purchase.skus

                                // 记录Optouttrial购买信息
                                val optouttrialSkuList = if (sku.isNotEmpty()) sku[0] else ""
                                if (optouttrialSkuList.contains("optouttrial")) {
                                    val milliseconds = System.currentTimeMillis()
                                    SPHelper.editor.putLong("last_buy_time", milliseconds)
                                    SPHelper.editor.putString("last_buy_sku", optouttrialSkuList)
                                    if (skuDetails != null) {
                                        try {
                                            val recognizeTrialDays=skuDetails.freeTrialPeriod
                                            // If the trial period string fails to parse, or no
                                            // details are cached, 14 days is stored. A purchase
                                            // whose first SKU lacks "optouttrial" resets all three
                                            // values to 0 or "".
                                            val period=Aa.a_2.z(recognizeTrialDays)
                                            val days=period.d
                                            SPHelper.editor.putInt("last_buysku_trialdays",days)
                                        }catch (e: DateTimeParseException){
                                            SPHelper.editor.putInt("last_buysku_trialdays",14)
                                        }

                                    }else{
                                        SPHelper.editor.putInt("last_buysku_trialdays",14)
                                    }
                                }else{
                                    SPHelper.editor.putLong("last_buy_time",0)
                                    SPHelper.editor.putString("last_buy_sku","")
                                    SPHelper.editor.putInt("last_buysku_trialdays",0)
                                }

                                // 自动续订时按配置的小时数安排通知
                                val autoRenewing = purchase.isAutoRenewing
                                // A notification is scheduled only for auto-renewing purchases.
                                if (autoRenewing){
                                    val notifyMeConfig = NotificationConfig.parse(ABTest.getNewPurchasedNotificationConfig())
                                    // The offset is in seconds. A configured 24 hours gives 86400.
                                    val triggerOffsetSeconds = notifyMeConfig.hours * 3600

                                    NotificationScheduler(AppGlobals.appContext).schedule(
                                        NotificationJob(2),
                                        triggerOffsetSeconds)
                                }

                            }

                            2 -> {
                                tracker.trackPurchaseState(
                                    PurchaseUtils.getSku(purchase),
                                    purchase.purchaseState
                                )
                                val infoPending = "${purchase.orderId} state is PENDING."
                                CommonUtils.log("TMMSBillingManager", infoPending)
                                logger.log(infoPending)
                                // Pending purchases get no license. Only a tracker event, a log
                                // entry and PurchasePendingEvent are produced.
                                EventBusHolder.getInstance().post(PurchasePendingEvent())
                            }
                        }
                    } else {
                        val infoAccId =
                            "account identifier verification failed, receive(${receivedId}), current(${tmIdentifier}). Skip process purchase."
                        CommonUtils.log("TMMSBillingManager", infoAccId)
                        logger.log(infoAccId)
                    }
                } else {
                    val skipReason =
                        "skip process purchase, same token & status, ${purchase.orderId}"
                    CommonUtils.log("TMMSBillingManager", skipReason)
                    logger.log(skipReason)
                }
            }
        }
    }
}
