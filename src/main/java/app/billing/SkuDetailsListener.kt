/*
 * Gathers the SKU details from one product-type query into a results list shared with a sibling
 * listener, and caches each entry by SKU in BillingManager.skuDetailsCache. The two listeners
 * share a pair of flags, each holding its own as ownFinished and the sibling's as otherFinished,
 * and the one that finishes second delivers the whole combined list. The incoming result code is
 * ignored and the report always carries response code 0, so a failed query looks like one that
 * found nothing. Both mode branches run the same steps.
 */
package app.billing

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener
import kotlin.jvm.internal.Ref

/**
 * Collects the SKU details of one product type and reports all collected details
 * once the other product type has finished as well.
 */
class SkuDetailsListener(
    val ownFinished: Ref.BooleanRef,
    val otherFinished: Ref.BooleanRef,
    val requestKey: String?,
    val callback: SkuDetailsResponseListener,
    val results: ArrayList<Any?>,
    val mode: Int
) : SkuDetailsResponseListener {

    override fun onSkuDetailsResponse(result: BillingResult, list: List<SkuDetails>?) {
        when (mode) {
            0 -> {
                val ownFinished = this.ownFinished
                val otherFinished = this.otherFinished
                val callback = this.callback
                val results = this.results
                // A null list adds nothing but still marks this query as finished.
                if (list != null) {
                    for (item in list) {
                        val details = item as SkuDetails
                        results.add(details)
                        val skuDetailsMap = BillingManager.skuDetailsCache
                        val sku = details.sku
                        skuDetailsMap.put(sku, details)
                    }
                }
                ownFinished.element = true
                // The listener that finds the sibling's flag already set does the reporting. For
                // example, if the subs query returns two details and the inapp query returns one,
                // whichever finishes later delivers all three.
                if (otherFinished.element) {
                    val requestKey = this.requestKey
                    // With a non-empty request key, the listener registered under that key in
                    // skuListCallbacks gets the list, and nothing is sent if none is registered.
                    // The constructor's callback gets the list only when there is no key.
                    if (requestKey != null && requestKey.length != 0) {
                        val listener = BillingManager.skuListCallbacks.get(requestKey)
                        if (listener != null) {
                            val builder = BillingResult.newBuilder()
                            builder.setResponseCode(0)
                            listener.onSkuDetailsResponse(builder.build(), results as List<SkuDetails>)
                        }
                    } else {
                        val builder = BillingResult.newBuilder()
                        builder.setResponseCode(0)
                        callback.onSkuDetailsResponse(builder.build(), results as List<SkuDetails>)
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
                        val skuDetailsMap = BillingManager.skuDetailsCache
                        val sku = details.sku
                        skuDetailsMap.put(sku, details)
                    }
                }
                // This flag handoff and the key-based delivery below match the first branch
                // exactly.
                ownFinished.element = true
                if (otherFinished.element) {
                    val requestKey = this.requestKey
                    if (requestKey != null && requestKey.length != 0) {
                        val listener = BillingManager.skuListCallbacks.get(requestKey)
                        if (listener != null) {
                            val builder = BillingResult.newBuilder()
                            builder.setResponseCode(0)
                            listener.onSkuDetailsResponse(builder.build(), results as List<SkuDetails>)
                        }
                    } else {
                        val builder = BillingResult.newBuilder()
                        builder.setResponseCode(0)
                        callback.onSkuDetailsResponse(builder.build(), results as List<SkuDetails>)
                    }
                }
                return
            }
        }
    }
}
