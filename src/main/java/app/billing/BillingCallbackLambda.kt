package app.billing

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails

/**
 * Billing callback keyed by [key]: reports a response code to the registered SKU listener (mode 0),
 * handles the matching purchase (mode 1) or notifies the registered purchase listener (any other mode).
 */
class BillingCallbackLambda(
    val key: String,
    val mode: Int
) : (Any?) -> Unit {

    override fun invoke(value: Any?) {
        val key = this.key
        when (this.mode) {
            0 -> {
                // The response code is passed on with an empty list, so the listener sees the
                // failure without details.
                val responseCode = (value as Number).toInt()
                val listener = BillingManager.skuListCallbacks.get(key)
                if (listener != null) {
                    val result = BillingResult.newBuilder().setResponseCode(responseCode).build()
                    listener.onSkuDetailsResponse(result, emptyList<SkuDetails>())
                }
            }
            1 -> {
                val purchases = value as List<*>
                val size = purchases.size
                for (i in 0 until size) {
                    val purchase = purchases[i] as Purchase
                    // Only the first purchase whose order ID equals the key is handled, and any later
                    // matches are ignored.
                    if (purchase.orderId == key) {
                        BillingManager.handlePurchase(purchase)
                        break
                    }
                }
            }
            else -> {
                (value as Number).toInt()
                // The value must still be a Number, but only an empty list reaches the listener.
                @Suppress("UNCHECKED_CAST")
                val callback = BillingManager.purchaseHistoryCallbacks.get(key)
                if (callback != null) {
                    callback.invoke(emptyList<Any>())
                }
            }
        }
    }
}
