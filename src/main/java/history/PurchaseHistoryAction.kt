package history

import app.billing.BillingManager
import app.log.Logger2

/**
 * Once the billing client is connected, collects the SKUs of every purchase the user ever made,
 * subscriptions and one-time products, and hands that list of SKU strings to the callback that
 * BillingManager.queryPurchaseHistory registered under callerId.
 */
class PurchaseHistoryAction(val callerId: String, val kind: Int) : () -> Unit {

    override fun invoke() {
        val client = BillingManager.billingClient ?: return
        val skus = ArrayList<String>()
        client.queryPurchaseHistoryAsync("subs") { subsResult, subsRecords ->
            if (subsResult.responseCode == 0) subsRecords?.forEach { skus.addAll(it.skus) }
            else Logger2.logd("TMMSBillingManager", "query subs history failed (${subsResult.responseCode})")
            client.queryPurchaseHistoryAsync("inapp") { inappResult, inappRecords ->
                if (inappResult.responseCode == 0) inappRecords?.forEach { skus.addAll(it.skus) }
                else Logger2.logd("TMMSBillingManager", "query inapp history failed (${inappResult.responseCode})")
                BillingManager.purchaseHistoryCallbacks[callerId]?.invoke(skus)
            }
        }
    }
}
