package app.billing

import app.log.Logger2
import com.android.billingclient.api.Purchase

/**
 * Once the billing client is connected, asks the store for the purchases the user owns, both
 * subscriptions and one-time products, and hands the combined list to onSuccess. A failed query
 * is logged and contributes no purchases.
 */
class PurchaseQueryAction(
    val callerId: String?,
    val onSuccess: ((Any?) -> Any?)?,
    val kind: Int
) : () -> Unit {

    override fun invoke() {
        val client = BillingManager.billingClient ?: return
        val purchases = ArrayList<Purchase>()
        client.queryPurchasesAsync("subs") { subsResult, subsList ->
            if (subsResult.responseCode == 0) purchases.addAll(subsList)
            else Logger2.logd("TMMSBillingManager", "query subs purchases failed (${subsResult.responseCode}) for $callerId")
            client.queryPurchasesAsync("inapp") { inappResult, inappList ->
                if (inappResult.responseCode == 0) purchases.addAll(inappList)
                else Logger2.logd("TMMSBillingManager", "query inapp purchases failed (${inappResult.responseCode}) for $callerId")
                onSuccess?.invoke(purchases)
            }
        }
    }
}
