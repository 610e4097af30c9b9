package app.billing

import com.android.billingclient.api.SkuDetails

/**
 * Collects the SKU details of one product type and reports all collected details
 * once the other product type has finished as well.
 */
class SkuDetailsListener(
    val ownFinished: kotlin.jvm.internal.v_2,
    val otherFinished: kotlin.jvm.internal.v_2,
    val requestKey: String?,
    val callback: f1.h_2,
    val results: ArrayList<Any?>,
    val mode: Int
) : f1.h_2 {

    /**
     * Both modes run the same code.
     */
    override fun a(result: f1.d_2, list: List<*>?) {
        when (mode) {
            0 -> {
                val ownFinished = this.ownFinished
                val otherFinished = this.otherFinished
                val callback = this.callback
                val results = this.results
                // A null or empty list adds nothing but still marks this type as finished, so the
                // pair can complete.
                if (list != null) {
                    for (item in list) {
                        val details = item as SkuDetails
                        results.add(details)
                        val skuDetailsMap = BillingManager.skuDetailsMap
                        val sku = details.sku
                        // Details are cached by SKU, and a later entry with the same SKU replaces
                        // the earlier one.
                        skuDetailsMap.put(sku, details)
                    }
                }
                ownFinished.a = true
                // The two listeners share results and swap flags. Only the one that finishes
                // second reports, and it reports the combined list once.
                if (otherFinished.a) {
                    val requestKey = this.requestKey
                    // A non-empty key routes the results to the listener registered under it. If
                    // none is registered, nothing is reported.
                    if (requestKey != null && requestKey.length != 0) {
                        val listener = BillingManager.skuDetailsListeners.get(requestKey) as f1.h_2?
                        if (listener != null) {
                            val builder = f1.d_2.a()
                            // The reported code is always 0, whatever code either query returned.
                            builder.a = 0
                            listener.a(builder.a(), results)
                        }
                    } else {
                        val builder = f1.d_2.a()
                        builder.a = 0
                        callback.a(builder.a(), results)
                    }
                }
                return
            }
            else -> {
                val ownFinished = this.ownFinished
                val otherFinished = this.otherFinished
                val callback = this.callback
                val results = this.results
                if (list != null) {
                    for (item in list) {
                        val details = item as SkuDetails
                        results.add(details)
                        val skuDetailsMap = BillingManager.skuDetailsMap
                        val sku = details.sku
                        skuDetailsMap.put(sku, details)
                    }
                }
                ownFinished.a = true
                if (otherFinished.a) {
                    val requestKey = this.requestKey
                    if (requestKey != null && requestKey.length != 0) {
                        val listener = BillingManager.skuDetailsListeners.get(requestKey) as f1.h_2?
                        if (listener != null) {
                            val builder = f1.d_2.a()
                            builder.a = 0
                            listener.a(builder.a(), results)
                        }
                    } else {
                        val builder = f1.d_2.a()
                        builder.a = 0
                        callback.a(builder.a(), results)
                    }
                }
                return
            }
        }
    }
}
