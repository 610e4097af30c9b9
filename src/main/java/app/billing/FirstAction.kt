package app.billing

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.android.billingclient.api.ProxyBillingActivity
import com.android.billingclient.api.SkuDetails
import com.google.android.gms.internal.play_billing.zzai
import com.google.android.gms.internal.play_billing.zzan
import com.google.android.gms.internal.play_billing.zzb
import com.google.android.gms.measurement.internal.a_2
import com.pelsavio.tmmssuite.consumer.main.ui.ExtendProtection
import com.pelsavio.tmmssuite.consumer.main.ui.IntroPriceUpdate
import com.pelsavio.tmmssuite.consumer.main.ui.PurchaseActivityPresenter
import com.pelsavio.tmmssuite.consumer.main.ui.ResendTimeoutCoroutine
import com.pelsavio.tmmssuite.consumer.main.ui.ResultReportLambda
import com.pelsavio.tmmssuite.consumer.main.ui.SkuCheckSuspendLambda
import com.pelsavio.tmmssuite.consumer.main.ui.SkuListSuspendLambda
import com.pelsavio.tmmssuite.service.ProductInfoItem
import app.calls.BillingTask
import app.extend.Holder2
import app.hub.HubActionLambda
import app.log.Logger2
import app.params.Bridge
import app.scan.Exchange
import app.task2.TaskRunnable
import app.tasks2.BillingClient
import app.tasks2.BillingEventFactory
import app.tasks2.BillingResponses
import com.android.billingclient.api.BillingResult
import app.tasks2.BuyIntentRunnable
import app.tasks2.SkuDetailsResponseListener
import tls.platform.AppScope
import tls.platform.DeviceAdminHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Arrays
import java.util.concurrent.CancellationException
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * A SKU details listener whose owner and payload types depend on kind. Kind 0 takes a
 * WeakReference to an Activity and a String. Kind 1 takes ExtendProtection and an array of
 * ProductInfoItem. Kind 2 takes Holder2 and HubActionLambda. Kind 3 takes
 * PurchaseActivityPresenter and a Context. Any other kind takes PurchaseActivityPresenter and an
 * ArrayList of String.
 */
class FirstAction(
    owner: Any?,
    payload: Any?,
    kind: Int,
) : SkuDetailsResponseListener {
    @JvmField
    val owner: Any?

    @JvmField
    val payload: Any?

    // selects which SKU details callback this listener serves
    @JvmField
    val kind: Int

    init {
        this.kind = kind
        this.owner = owner
        this.payload = payload
    }

    /**
     * A mismatched owner or payload for the given kind fails with ClassCastException at the first
     * cast.
     */
    override fun onSkuDetailsResponse(result: BillingResult, skuDetailsList: MutableList<SkuDetails>?) {
        when (kind) {
            // Launches the purchase flow for the first returned SKU on the activity held weakly in
            // owner. The activity is held weakly so this listener does not keep it alive.
            0 -> {
                @Suppress("UNCHECKED_CAST")
                val weakRef: WeakReference<Activity> = this.owner as WeakReference<Activity>
                // The payload is logged as the item type, not as a SKU.
                val productId: String = this.payload as String
                if (result.responseCode == 0 && skuDetailsList != null && !skuDetailsList.isEmpty()) {
                    // A collected activity ends the callback silently, with no launch and no log.
                    val activity: Activity? = weakRef.get()
                    if (activity != null) {
                        // Only the first returned details are used; any further entries in
                        // skuDetailsList are ignored.
                        val details: SkuDetails = skuDetailsList.get(0)
                        val purchaseId: String = DeviceAdminHolder.purchaseId()
                        val sb: StringBuilder = StringBuilder("constructing buy intent for ")
                        sb.append(details.sku)
                        sb.append(", item-type:")
                        sb.append(productId)
                        sb.append(", purchase-id:")
                        sb.append(purchaseId)
                        val debugMessage: String = sb.toString()
                        Logger2.log("TMMSBillingManager", debugMessage)
                        BillingManager.logger.appendLog(debugMessage)
                        val skuDetails: ArrayList<SkuDetails?> = ArrayList<SkuDetails?>()
                        skuDetails.add(details)
                        val isEmpty: Boolean = skuDetails.isEmpty()
                        if (isEmpty) {
                            throw IllegalArgumentException("Details of the products must be provided.")
                        } else if (isEmpty) {
                            throw NullPointerException()
                        } else if (skuDetails.contains(null)) {
                            throw IllegalArgumentException("SKU cannot be null.")
                        } else {
                            // With a single SKU, the type and package checks are skipped entirely.
                            if (skuDetails.size > 1) {
                                val firstDetails: SkuDetails = skuDetails[0] as SkuDetails
                                val firstType: String = firstDetails.type
                                val typeIterator: Iterator<SkuDetails?> = skuDetails.iterator()
                                while (typeIterator.hasNext()) {
                                    val next: SkuDetails? = typeIterator.next()
                                    // Play Pass subscriptions are exempt from the same-type rule,
                                    // whether they come first or later in the list.
                                    if ((!firstType.equals("play_pass_subs") && !next!!.type.equals("play_pass_subs")) && !firstType.equals(next.type)) {
                                        throw IllegalArgumentException("SKUs should have the same type.")
                                    }
                                }
                                val packageIterator: Iterator<SkuDetails?> = skuDetails.iterator()
                                while (packageIterator.hasNext()) {
                                    val next: SkuDetails? = packageIterator.next()
                                    // The package name rule has the same Play Pass exemption and
                                    // compares against the first SKU's packageName.
                                    if ((!firstType.equals("play_pass_subs") && !next!!.type.equals("play_pass_subs")) && !firstDetails.b.optString("packageName").equals(next.b.optString("packageName"))) {
                                        throw IllegalArgumentException("All SKUs must have the same package name.")
                                    }
                                }
                            }
                            val builder = Exchange()
                            // hasFailure is true when the first SKU carries a non-empty
                            // packageName. It feeds the extra-params decision only when
                            // builder.listener is null.
                            builder.hasFailure = !skuDetails.isEmpty() && !(skuDetails.get(0) as SkuDetails).b.optString("packageName").isEmpty()
                            builder.listener = purchaseId
                            val hasOldSkuInfo: Boolean = !(TextUtils.isEmpty(null) && TextUtils.isEmpty(null))
                            val noExternalTransactionId: Boolean = TextUtils.isEmpty(null)
                            if (hasOldSkuInfo && !noExternalTransactionId) {
                                throw IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.")
                            }
                            builder.codec = Bridge()
                            builder.call = ArrayList<Any?>(skuDetails)
                            builder.sessionData = zzai.zzk<Any>()
                            // This throws if BillingManager.billingClient has not been set.
                            val client: BillingClient = BillingManager.billingClient!!
                            // Every early exit returns its BillingResult from this block. The
                            // checks run in a fixed order: listener, connection, subscriptions,
                            // extra params, multi-item, product details and offer tokens. The
                            // first failure decides the code that is returned.
                            val launchResult: BillingResult = run launch@{
                                // A missing purchases listener is only recorded. Unlike every
                                // later failure, it is not passed to deliverResult.
                                if (client.broadcastManager == null || client.broadcastManager!!.purchasesListener == null) {
                                    val response = BillingResponses.PURCHASES_LISTENER_MISSING
                                    client.recordEvent(BillingEventFactory.create(12, 2, response))
                                    return@launch response
                                }
                                if (!client.isReady()) {
                                    val response = BillingResponses.SERVICE_DISCONNECTED
                                    client.recordEvent(BillingEventFactory.create(2, 2, response))
                                    client.deliverResult(response)
                                    return@launch response
                                }
                                val skuDetails2: ArrayList<SkuDetails> = ArrayList<SkuDetails>()
                                @Suppress("UNCHECKED_CAST")
                                skuDetails2.addAll(builder.call as ArrayList<SkuDetails>)
                                val productDetailsParams = builder.sessionData as zzai<*>
                                val browseEndpointJsonData = zzan.zza(skuDetails2, null) as SkuDetails
                                // purchases with product details parameters are not handled here
                                if (zzan.zza(productDetailsParams, null) != null) {
                                    throw ClassCastException()
                                }
                                val sku: String = browseEndpointJsonData.sku
                                val type: String = browseEndpointJsonData.type
                                // Only the "subs" type needs subscription support. Other types
                                // pass this check regardless.
                                if (type.equals("subs") && !client.supportsSubscriptions) {
                                    zzb.zzk("BillingClient", "Current client doesn't support subscriptions.")
                                    val response = BillingResponses.SUBSCRIPTIONS_NOT_SUPPORTED
                                    client.recordEvent(BillingEventFactory.create(9, 2, response))
                                    client.deliverResult(response)
                                    return@launch response
                                }
                                // an account id or a SKU package name needs the extra buy intent params
                                val needsExtraParams: Boolean = if (builder.listener as String? == null) {
                                    builder.codec as Bridge
                                    builder.hasFailure
                                } else {
                                    true
                                }
                                if (needsExtraParams && !client.supportsBuyIntentExtraParams) {
                                    zzb.zzk("BillingClient", "Current client doesn't support extra params for buy intent.")
                                    val response = BillingResponses.EXTRA_PARAMS_NOT_SUPPORTED
                                    client.recordEvent(BillingEventFactory.create(18, 2, response))
                                    client.deliverResult(response)
                                    return@launch response
                                }
                                // A multi-item purchase needs client support for it. A single SKU
                                // always passes.
                                if (skuDetails2.size > 1 && !client.supportsMultiItemPurchases) {
                                    zzb.zzk("BillingClient", "Current client doesn't support multi-item purchases.")
                                    val response = BillingResponses.MULTI_ITEM_NOT_SUPPORTED
                                    client.recordEvent(BillingEventFactory.create(19, 2, response))
                                    client.deliverResult(response)
                                    return@launch response
                                }
                                if (!productDetailsParams.isEmpty() && !client.supportsProductDetails) {
                                    zzb.zzk("BillingClient", "Current client doesn't support purchases with ProductDetails.")
                                    val response = BillingResponses.PRODUCT_DETAILS_NOT_SUPPORTED
                                    client.recordEvent(BillingEventFactory.create(20, 2, response))
                                    client.deliverResult(response)
                                    return@launch response
                                }
                                val billingFlow: Future<*>?
                                val failureReason: Int
                                if (client.supportsBuyIntentExtraParams) {
                                    val pendingPurchases: Boolean = client.supportsPendingPurchases
                                    checkNotNull(client.clientConfig)
                                    checkNotNull(client.clientConfig)
                                    val alternativeBilling: Boolean = client.alternativeBillingEnabled
                                    val bundle: Bundle = a_2.c("playBillingLibraryVersion", client.libraryVersion)
                                    builder.codec as Bridge
                                    // An empty purchaseId still forces extra params above but is
                                    // left out of the bundle, so no accountId key is sent.
                                    if (!TextUtils.isEmpty(builder.listener as String?)) {
                                        bundle.putString("accountId", builder.listener as String?)
                                    }
                                    if (!TextUtils.isEmpty(null)) {
                                        bundle.putString("obfuscatedProfileId", null)
                                    }
                                    if (!TextUtils.isEmpty(null)) {
                                        bundle.putStringArrayList("skusToReplace", ArrayList<String?>(Arrays.asList<String?>(null)))
                                    }
                                    builder.codec as Bridge
                                    if (!TextUtils.isEmpty(null)) {
                                        builder.codec as Bridge
                                        bundle.putString("oldSkuPurchaseToken", null)
                                    }
                                    if (!TextUtils.isEmpty(null)) {
                                        bundle.putString("oldSkuPurchaseId", null)
                                    }
                                    builder.codec as Bridge
                                    if (!TextUtils.isEmpty(null)) {
                                        builder.codec as Bridge
                                        bundle.putString("originalExternalTransactionId", null)
                                    }
                                    if (!TextUtils.isEmpty(null)) {
                                        bundle.putString("paymentsPurchaseParams", null)
                                    }
                                    if (pendingPurchases) {
                                        bundle.putBoolean("enablePendingPurchases", true)
                                    }
                                    if (alternativeBilling) {
                                        bundle.putBoolean("enableAlternativeBilling", true)
                                    }
                                    if (!skuDetails2.isEmpty()) {
                                        val skuDetailsTokens: ArrayList<String> = ArrayList<String>()
                                        val offerIdTokens: ArrayList<String> = ArrayList<String>()
                                        val offerIds: ArrayList<String> = ArrayList<String>()
                                        val offerTypes: ArrayList<Int> = ArrayList<Int>()
                                        val serializedDocIds: ArrayList<String> = ArrayList<String>()
                                        var hasOfferIdToken: Boolean = false
                                        var hasOfferId: Boolean = false
                                        var hasOfferType: Boolean = false
                                        var hasSerializedDocId: Boolean = false
                                        // The offer token, offer id, offer type and doc id lists
                                        // stay parallel to skuDetails2, with one entry per SKU
                                        // even when empty. For SKUs with offer_id "a" and "",
                                        // SKU_OFFER_ID_LIST is ["a", ""]. skuDetailsTokens keeps
                                        // only non-empty values, so it can be shorter.
                                        for (item in skuDetails2) {
                                            if (!item.b.optString("skuDetailsToken").isEmpty()) {
                                                skuDetailsTokens.add(item.b.optString("skuDetailsToken"))
                                            }
                                            // The camel-case key wins; offer_id_token is read only
                                            // when offerIdToken is empty.
                                            var offerIdToken: String = item.b.optString("offerIdToken")
                                            if (offerIdToken.isEmpty()) {
                                                offerIdToken = item.b.optString("offer_id_token")
                                            }
                                            val offerId: String = item.b.optString("offer_id")
                                            val offerType: Int = item.b.optInt("offer_type")
                                            val serializedDocId: String = item.b.optString("serializedDocid")
                                            offerIdTokens.add(offerIdToken)
                                            hasOfferIdToken = hasOfferIdToken or !TextUtils.isEmpty(offerIdToken)
                                            offerIds.add(offerId)
                                            hasOfferId = hasOfferId or !TextUtils.isEmpty(offerId)
                                            offerTypes.add(offerType)
                                            // An offer_type of 0, which optInt also returns when
                                            // the key is absent, does not count as present. If
                                            // every SKU has 0, SKU_OFFER_TYPE_LIST is not sent.
                                            hasOfferType = hasOfferType or (offerType != 0)
                                            hasSerializedDocId = hasSerializedDocId or !TextUtils.isEmpty(serializedDocId)
                                            serializedDocIds.add(serializedDocId)
                                        }
                                        if (!skuDetailsTokens.isEmpty()) {
                                            bundle.putStringArrayList("skuDetailsTokens", skuDetailsTokens)
                                        }
                                        if (hasOfferIdToken) {
                                            bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens)
                                        }
                                        if (hasOfferId) {
                                            bundle.putStringArrayList("SKU_OFFER_ID_LIST", offerIds)
                                        }
                                        if (hasOfferType) {
                                            bundle.putIntegerArrayList("SKU_OFFER_TYPE_LIST", offerTypes)
                                        }
                                        if (hasSerializedDocId) {
                                            bundle.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", serializedDocIds)
                                        }
                                        // The first SKU goes out as the sku argument, and only the
                                        // rest are listed here. With three SKUs, additionalSkus
                                        // and additionalSkuTypes each hold the entries at index 1
                                        // and 2, in order.
                                        if (skuDetails2.size > 1) {
                                            val additionalSkus: ArrayList<String> = ArrayList<String>(skuDetails2.size - 1)
                                            val additionalSkuTypes: ArrayList<String> = ArrayList<String>(skuDetails2.size - 1)
                                            for (i in 1 until skuDetails2.size) {
                                                additionalSkus.add((skuDetails2.get(i) as SkuDetails).sku)
                                                additionalSkuTypes.add((skuDetails2.get(i) as SkuDetails).type)
                                            }
                                            bundle.putStringArrayList("additionalSkus", additionalSkus)
                                            bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes)
                                        }
                                    } else {
                                        val additionalSkus = ArrayList<String>(productDetailsParams.size - 1)
                                        val additionalSkuTypes = ArrayList<String>(productDetailsParams.size - 1)
                                        val skuDetailsTokens = ArrayList<String>()
                                        val offerIdTokens = ArrayList<String>()
                                        val serializedDocIds = ArrayList<String>()
                                        if (productDetailsParams.size > 0) {
                                            checkNotNull(productDetailsParams[0])
                                            throw ClassCastException()
                                        }
                                        bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens)
                                        if (!skuDetailsTokens.isEmpty()) {
                                            bundle.putStringArrayList("skuDetailsTokens", skuDetailsTokens)
                                        }
                                        if (!serializedDocIds.isEmpty()) {
                                            bundle.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", serializedDocIds)
                                        }
                                        if (!additionalSkus.isEmpty()) {
                                            bundle.putStringArrayList("additionalSkus", additionalSkus)
                                            bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes)
                                        }
                                    }
                                    // This runs after the bundle is built but before any call is
                                    // made. Any non-empty offer id token therefore fails the whole
                                    // launch on clients without offer token support.
                                    if (bundle.containsKey("SKU_OFFER_ID_TOKEN_LIST")) {
                                        if (!client.supportsOfferTokens) {
                                            val response = BillingResponses.OFFER_TOKEN_NOT_SUPPORTED
                                            client.recordEvent(BillingEventFactory.create(21, 2, response))
                                            client.deliverResult(response)
                                            return@launch response
                                        }
                                    }
                                    // The package name comes from the first SKU only. Its presence
                                    // also drives the version 15 choice below.
                                    val skuPackageName: String = browseEndpointJsonData.b.optString("packageName")
                                    val sdkFlag: Boolean = !TextUtils.isEmpty(skuPackageName)
                                    if (sdkFlag) {
                                        bundle.putString("skuPackageName", skuPackageName)
                                    }
                                    if (!TextUtils.isEmpty(null)) {
                                        bundle.putString("accountName", null)
                                    }
                                    val intent: Intent? = activity.getIntent()
                                    // A null intent is logged and the launch continues without
                                    // proxy information.
                                    if (intent == null) {
                                        zzb.zzk("BillingClient", "Activity's intent is null.")
                                    } else {
                                        // The proxy package is taken from the launching activity's
                                        // intent. With no such extra, neither proxy key is added.
                                        val z7: Boolean = TextUtils.isEmpty(intent.getStringExtra("PROXY_PACKAGE"))
                                        if (!z7) {
                                            val proxyPackageName: String? = intent.getStringExtra("PROXY_PACKAGE")
                                            bundle.putString("proxyPackage", proxyPackageName)
                                            try {
                                                bundle.putString("proxyPackageVersion", client.context.packageManager.getPackageInfo(proxyPackageName!!, 0).versionName)
                                            } catch (e: PackageManager.NameNotFoundException) {
                                                // An uninstalled proxy package does not stop the
                                                // launch; the version is sent as "package not
                                                // found".
                                                bundle.putString("proxyPackageVersion", "package not found")
                                            }
                                        }
                                    }
                                    // buy intent API version to request
                                    val apiVersion: Int = if (client.supportsProductDetails && !productDetailsParams.isEmpty()) {
                                        17
                                    } else if (client.supportsSkuPackageName && sdkFlag) {
                                        15
                                    } else if (client.supportsPendingPurchases) {
                                        9
                                    } else {
                                        6
                                    }
                                    // The same 5000 ms limit is passed here and used again for get
                                    // below.
                                    billingFlow = client.executeAsync(BuyIntentRunnable(client, apiVersion, sku, type, builder, bundle), 5000L, null, client.uiHandler)
                                    // This value is used as the event code only when a non-zero
                                    // response arrives with a null bundle. A non-null bundle
                                    // records 23 instead.
                                    failureReason = 78
                                } else {
                                    // Without extra params, the request carries only sku and type.
                                    // Its failure event code is 80, not 78.
                                    billingFlow = client.executeAsync(BillingTask(client, sku, type, 3), 5000L, null, client.uiHandler)
                                    failureReason = 80
                                }
                                try {
                                    // A null future means nothing was scheduled, and it is
                                    // reported as SERVICE_DISCONNECTED with event code 25.
                                    if (billingFlow == null) {
                                        val response = BillingResponses.SERVICE_DISCONNECTED
                                        client.recordEvent(BillingEventFactory.create(25, 2, response))
                                        client.deliverResult(response)
                                        return@launch response
                                    }
                                    // A get that exceeds 5000 ms throws TimeoutException, which is
                                    // reported as SERVICE_TIMEOUT.
                                    val billingFlowResultBundle: Bundle? = billingFlow.get(5000L, TimeUnit.MILLISECONDS) as Bundle?
                                    val responseCode: Int = zzb.zzb(billingFlowResultBundle, "BillingClient")
                                    val message: String = zzb.zzg(billingFlowResultBundle, "BillingClient")
                                    if (responseCode != 0) {
                                        zzb.zzk("BillingClient", "Unable to buy item, Error response code: " + responseCode)
                                        val response = BillingResponses.create(responseCode, message)
                                        client.recordEvent(BillingEventFactory.create(if (billingFlowResultBundle != null) 23 else failureReason, 2, response))
                                        client.deliverResult(response)
                                        return@launch response
                                    }
                                    // The pending buy intent is handed to ProxyBillingActivity.
                                    // This block then reports OK once startActivity returns.
                                    val dialogIntent = Intent(activity, ProxyBillingActivity::class.java)
                                    // When the response code is 0 but the bundle is null, this
                                    // throws NullPointerException. The generic catch below then
                                    // reports SERVICE_DISCONNECTED with event code 5.
                                    dialogIntent.putExtra("BUY_INTENT", billingFlowResultBundle!!.getParcelable<PendingIntent>("BUY_INTENT"))
                                    activity.startActivity(dialogIntent)
                                } catch (exception: TimeoutException) {
                                    zzb.zzl("BillingClient", "Time out while launching billing flow. Try to reconnect", exception)
                                    val response = BillingResponses.SERVICE_TIMEOUT
                                    client.recordEvent(BillingEventFactory.create(4, 2, response))
                                    client.deliverResult(response)
                                    return@launch response
                                } catch (exception: CancellationException) {
                                    zzb.zzl("BillingClient", "Time out while launching billing flow. Try to reconnect", exception)
                                    val response = BillingResponses.SERVICE_TIMEOUT
                                    client.recordEvent(BillingEventFactory.create(4, 2, response))
                                    client.deliverResult(response)
                                    return@launch response
                                } catch (exception: Exception) {
                                    zzb.zzl("BillingClient", "Exception while launching billing flow. Try to reconnect", exception)
                                    val response = BillingResponses.SERVICE_DISCONNECTED
                                    client.recordEvent(BillingEventFactory.create(5, 2, response))
                                    client.deliverResult(response)
                                    return@launch response
                                }
                                BillingResponses.OK
                            }
                            val code: Int = launchResult.responseCode
                            // Only codes 1, 4 and 7 are logged here. OK and every other failure
                            // code return without this log line.
                            if (code != 1 && code != 4 && code != 7) {
                                return
                            }
                            val failureMessage = "purchase flow launch not successful, code:" + code
                            Logger2.log("TMMSBillingManager", failureMessage)
                            BillingManager.logger.appendLog(failureMessage)
                        }
                    }
                } else {
                    // Reached when the query failed or returned no details, and logs both facts.
                    // An OK query with an empty list logs "code:0, sku-empty:true".
                    val ret: Int = result.responseCode
                    val debugMessage = StringBuilder("purchase flow launch not successful, query sku failed. ")
                    debugMessage.append("code:$ret, ")
                    debugMessage.append("sku-empty:${skuDetailsList == null || skuDetailsList.isEmpty()}")
                    val purchaseId: String = debugMessage.toString()
                    Logger2.log("TMMSBillingManager", purchaseId)
                    BillingManager.logger.appendLog(purchaseId)
                }
            }

            1 -> {
                @Suppress("UNCHECKED_CAST")
                val items: Array<ProductInfoItem> = this.payload as Array<ProductInfoItem>
                val parent: ExtendProtection = this.owner as ExtendProtection
                try {
                    // The runnable runs later on the main thread, so this catch covers only the
                    // post itself, not failures inside TaskRunnable.
                    Handler(Looper.getMainLooper()).post(TaskRunnable(parent, result, skuDetailsList, items, 4))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            2 -> {
                // All three outcomes resume on the main dispatcher in AppScope. Details go to
                // IntroPriceUpdate, an OK with no details goes to ResultReportLambda, and any
                // failure goes to ResendTimeoutCoroutine.
                val owner: Holder2 = this.owner as Holder2
                val mCallback: HubActionLambda = this.payload as HubActionLambda
                if (result.responseCode == 0) {
                    if (skuDetailsList != null && !skuDetailsList.isEmpty()) {
                        AppScope.get().launch(Dispatchers.Main, block = IntroPriceUpdate(owner, skuDetailsList, mCallback))
                    } else {
                        AppScope.get().launch(Dispatchers.Main, block = ResultReportLambda(mCallback))
                    }
                } else {
                    AppScope.get().launch(Dispatchers.Main, block = ResendTimeoutCoroutine(mCallback, result))
                }
            }

            3 -> {
                val owner: PurchaseActivityPresenter = this.owner as PurchaseActivityPresenter
                // The result, including failures and a null list, is forwarded unchanged for
                // SkuCheckSuspendLambda to interpret on the main dispatcher.
                AppScope.get().launch(Dispatchers.Main, block = SkuCheckSuspendLambda(result, owner, skuDetailsList, payload as Context))
                return
            }

            else -> {
                // Any kind other than 0 to 3 lands here and expects an ArrayList of String as
                // payload.
                val owner: PurchaseActivityPresenter = this.owner as PurchaseActivityPresenter
                @Suppress("UNCHECKED_CAST")
                AppScope.get().launch(Dispatchers.Main, block = SkuListSuspendLambda(result, owner, skuDetailsList, payload as ArrayList<String>))
            }
        }
    }
}
