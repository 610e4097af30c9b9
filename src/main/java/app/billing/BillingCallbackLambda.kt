package app.billing

import com.android.billingclient.api.Purchase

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
                val listener = BillingManager.skuDetailsListeners.get(key) as f1.h_2?
                if (listener != null) {
                    val builder = f1.d_2.a()
                    builder.a = responseCode
                    listener.a(builder.a(), emptyList<Any>())
                }
            }
            1 -> {
                val purchases = value as List<*>
                val size = purchases.size
                for (i in 0 until size) {
                    val purchase = purchases[i] as Purchase
                    // Only the first purchase whose a() equals the key is handled, and any later
                    // matches are ignored.
                    if (purchase.a() == key) {
                        BillingManager.handlePurchase(purchase)
                        break
                    }
                }
            }
            else -> {
                (value as Number).toInt()
                // The value must still be a Number, but only an empty list reaches the listener.
                @Suppress("UNCHECKED_CAST")
                val callback = BillingManager.purchaseListeners.get(key) as Function1<Any?, Any?>?
                if (callback != null) {
                    callback.invoke(emptyList<Any>())
                }
            }
        }
    }
}
