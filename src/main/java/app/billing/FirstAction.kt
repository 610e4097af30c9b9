/*
 * Routes a Play Billing SKU details reply to one of five handlers, chosen by the kind fixed at
 * construction. Each instance carries an untyped owner and payload, which the matching branch
 * casts back to the types its handler needs. Kind 0 starts a purchase flow itself, logging through
 * both Logger2 and BillingManager.logger. The other kinds hand the result to main-thread work,
 * either a Handler post or a coroutine in AppScope. Nothing is shared between instances apart from
 * BillingManager's client and logger.
 */
package app.billing

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener
import com.pelsavio.tmmssuite.consumer.main.ui.ExtendProtection
import com.pelsavio.tmmssuite.consumer.main.ui.IntroPriceUpdate
import com.pelsavio.tmmssuite.consumer.main.ui.PurchaseActivityPresenter
import com.pelsavio.tmmssuite.consumer.main.ui.ResendTimeoutCoroutine
import com.pelsavio.tmmssuite.consumer.main.ui.ResultReportLambda
import com.pelsavio.tmmssuite.consumer.main.ui.SkuCheckSuspendLambda
import com.pelsavio.tmmssuite.consumer.main.ui.SkuListSuspendLambda
import com.pelsavio.tmmssuite.service.ProductInfoItem
import app.usage.UsageHelper
import app.hub.HubActionLambda
import app.log.Logger2
import app.task2.TaskRunnable
import com.android.billingclient.api.BillingResult
import tls.platform.AppScope
import util.PurchaseUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference
import java.util.ArrayList

/**
 * A SKU details listener whose owner and payload types depend on kind. Kind 0 takes a
 * WeakReference to an Activity and a String. Kind 1 takes ExtendProtection and an array of
 * ProductInfoItem. Kind 2 takes UsageHelper and HubActionLambda. Kind 3 takes
 * PurchaseActivityPresenter and an ArrayList of ProductInfoItem. Any other kind takes
 * PurchaseActivityPresenter and a Context.
 */
class FirstAction(
    owner: Any?,
    payload: Any?,
    kind: Int,
) : SkuDetailsResponseListener {
    /**
     * Exposed as a plain Java field so Java callers can read it directly; its real type depends on
     * kind.
     */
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
     * A cast in any branch throws ClassCastException if the owner or payload does not match the
     * kind.
     */
    override fun onSkuDetailsResponse(result: BillingResult, skuDetailsList: MutableList<SkuDetails>?) {
        when (kind) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                val weakRef: WeakReference<Activity> = this.owner as WeakReference<Activity>
                val productId: String = this.payload as String
                // Example: code 0 with one SKU goes ahead, while code 0 with an empty list falls
                // to the else branch and logs "code:0, sku-empty:true".
                if (result.responseCode == 0 && skuDetailsList != null && !skuDetailsList.isEmpty()) {
                    val activity: Activity? = weakRef.get()
                    // If the activity has already been collected, the reply is dropped with no log
                    // line.
                    if (activity != null) {
                        // Only the first returned SKU is bought; any further entries are ignored.
                        val details: SkuDetails = skuDetailsList.get(0)
                        val purchaseId: String = PurchaseUtils.getAccountId()
                        val sb: StringBuilder = StringBuilder("constructing buy intent for ")
                        sb.append(details.sku)
                        sb.append(", item-type:")
                        sb.append(productId)
                        sb.append(", purchase-id:")
                        sb.append(purchaseId)
                        val debugMessage: String = sb.toString()
                        Logger2.log("TMMSBillingManager", debugMessage)
                        BillingManager.logger.appendLog(debugMessage)
                        // The purchase ID goes out as the obfuscated account ID, which
                        // onPurchasesUpdated later compares with the current account.
                        val flowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(details)
                            .setObfuscatedAccountId(purchaseId)
                            .build()
                        run {
                            // The !! throws NullPointerException if BillingManager has no client
                            // at this point.
                            val client: BillingClient = BillingManager.billingClient!!
                            // The library checks the connection and the client's support for the
                            // item type, then shows Play's purchase screen over the activity.
                            val launchResult: BillingResult = client.launchBillingFlow(activity, flowParams)
                            val code: Int = launchResult.responseCode
                            // Codes 1, 4 and 7 are the library's user-canceled, item-unavailable
                            // and already-owned results, and only these are logged. Success and
                            // every other code return without a log line.
                            if (code != 1 && code != 4 && code != 7) {
                                // Because run is inline, this return leaves onSkuDetailsResponse
                                // itself and not just the block.
                                return
                            }
                            val failureMessage = "purchase flow launch not successful, code:" + code
                            Logger2.log("TMMSBillingManager", failureMessage)
                            BillingManager.logger.appendLog(failureMessage)
                        }
                    }
                } else {
                    val ret: Int = result.responseCode
                    val debugMessage = StringBuilder("purchase flow launch not successful, query sku failed. ")
                    debugMessage.append("code:$ret, ")
                    debugMessage.append("sku-empty:${skuDetailsList == null || skuDetailsList.isEmpty()}")
                    // Despite its name, this variable holds the log text built above.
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
                    // The reply is moved onto the main thread through the main Looper.
                    // TaskRunnable gets the reply together with the caller's items and the
                    // constant 4.
                    Handler(Looper.getMainLooper()).post(TaskRunnable(parent, result, skuDetailsList, items, 4))
                } catch (e: Exception) {
                    // A failure to build or post the runnable is only printed, so the caller gets
                    // no reply.
                    e.printStackTrace()
                }
            }

            2 -> {
                val owner: UsageHelper = this.owner as UsageHelper
                val mCallback: HubActionLambda = this.payload as HubActionLambda
                // There are three outcomes. A success with SKUs updates intro prices, a success
                // with no SKUs reports a null result, and any error code is passed on with the
                // BillingResult.
                if (result.responseCode == 0) {
                    if (skuDetailsList != null && !skuDetailsList.isEmpty()) {
                        AppScope.get().launch(Dispatchers.Main) { IntroPriceUpdate(owner, skuDetailsList, mCallback).update() }
                    } else {
                        AppScope.get().launch(Dispatchers.Main) { ResultReportLambda(mCallback, null).invokeSuspend(Unit) }
                    }
                } else {
                    AppScope.get().launch(Dispatchers.Main) { ResendTimeoutCoroutine(mCallback, result, null).invokeSuspend(Unit) }
                }
            }

            3 -> {
                val owner: PurchaseActivityPresenter = this.owner as PurchaseActivityPresenter
                // The payload is cast inside the coroutine, so a wrong payload type fails when the
                // coroutine runs on the main thread, not within this callback.
                @Suppress("UNCHECKED_CAST")
                AppScope.get().launch(Dispatchers.Main) { SkuCheckSuspendLambda(result, owner, skuDetailsList, payload as ArrayList<ProductInfoItem>).process() }
                return
            }

            else -> {
                // Any kind other than 0 to 3 lands here and expects a Context as payload.
                val owner: PurchaseActivityPresenter = this.owner as PurchaseActivityPresenter
                // The nullable cast lets a null payload through as a null Context, but a non-null
                // value of another type throws when the coroutine runs.
                AppScope.get().launch(Dispatchers.Main) { SkuListSuspendLambda(result, owner, skuDetailsList, payload as Context?).process() }
            }
        }
    }
}
