/*
 * Reacts to results in the license flow for one order, choosing its behaviour by mode. Mode 0
 * takes a numeric error code, logs it and posts a CredentialQueryEvent on the event bus. Any other
 * mode takes a list of purchases, finds the one whose order ID matches the event, and starts SKU
 * handling for it. For that handling it uses a mode-0 handler of the same event as the failure
 * path.
 */
package app.billing

import app.callbacks.ActionCallback
import app.coroutine.EventBus
import app.coroutine.EventBusHolder
import app.log.Logger2
import app.scan.DispatchFunction
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.pelsavio.tmmssuite.service.BillingSetLicenseSuccessEvent

class BillingResultHandler(val event: BillingSetLicenseSuccessEvent, val mode: Int) :
    Function1<Any?, Unit> {
    override fun invoke(p1arg: Any?) {
        when (mode) {
            0 -> {
                // p1arg must be a Number in this mode; anything else throws ClassCastException.
                val main = (p1arg as Number).toInt()
                val err = "can't confirm (${event.orderId}), err:${main}."
                Logger2.logd("TMMSBillingManager", err)
                BillingManager.logger.appendLog(err)
                EventBus.post(EventBusHolder.get(), CredentialQueryEvent())
            }
            else -> {
                // Unchecked cast. The list must hold Purchase items, or reading an element below
                // will throw.
                val purchases = p1arg as List<Purchase>
                val orderId = event.orderId

                val totalSize = purchases.size
                // Only the first purchase whose order ID equals the event's is handled. With no match,
                // nothing happens.
                for (p in 0 until totalSize) {
                    var hit = purchases[p]
                    if (hit.orderId == orderId) {
                        // first SKU of the purchase, empty when there is none
                        var sku = ""
                        if (hit.skus.isNotEmpty()) sku = hit.skus[0]
                        val retryOnFailure = BillingResultHandler(event, 0)
                        var skuQueryListener =
                            MitaRixLambda(hit, DispatchFunction(event, 2), retryOnFailure, 0)
                        // use cached SKU details when present, otherwise query them
                        val details: SkuDetails? = BillingManager.skuDetailsCache[sku]
                        if (details != null) {
                            // On a cache hit the listener runs at once, on the calling thread.
                            skuQueryListener(details)
                        } else {
                            // On a cache miss, the SKU and the listener are handed to
                            // BillingManager.runWhenConnected, and the same listener also backs
                            // the error callback.
                            BillingManager.runWhenConnected(
                                onSuccess = DeferredActionLambda(sku, skuQueryListener, 0),
                                onError = ActionCallback(skuQueryListener, 2)
                            )
                        }
                        break
                    }
                }
            }
        }
    }

}
