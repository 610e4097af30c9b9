/*
 * Starts acknowledgement (mode 0) or consumption (any other mode) of one purchase when invoked.
 * Both paths send the request through BillingManager.billingClient with an
 * AcknowledgeConsumeListener. The listener holds the built params, so it can retry with the same
 * token. onSuccess and onFailure pass on to that listener. A purchase that is already acknowledged
 * skips the request and runs onSuccess at once.
 */
package app.billing

import app.scan.DispatchFunction
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase

class PurchaseProcessor(val purchase: Purchase,
                        val onSuccess: DispatchFunction, val onFailure: BillingResultHandler, val mode: Int) :
      Function0<Unit> {

    override fun invoke() {
        when (mode) {
            0 -> {
                //確認項目是否已確認，尚未確認就呼叫該項目的 acknowledge (回傳true代表已確認)
                val onSuccess = onSuccess
                if (!purchase.isAcknowledged) {
                    val purchaseToken: String? = purchase.purchaseToken
                    val billingClient = BillingManager.billingClient
                    // With no client, no request is made and no callback runs.
                    if (billingClient != null) {
                        // The null-token check only happens once a client exists, so a missing
                        // client hides a missing token.
                        if (purchaseToken == null) {
                            throw IllegalArgumentException("Purchase token must be set")
                        }
                        val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build()
                        billingClient.acknowledgePurchase(
                            acknowledgePurchaseParams,
                            AcknowledgeConsumeListener(purchase, onSuccess, acknowledgePurchaseParams, onFailure)
                        )
                    }
                } else {
                    BillingManager.logger.appendLog("${purchase.orderId} already acknowledged.")
                    onSuccess()
                }
            }
            else -> {
                // consume the purchase
                val consumeToken: String? = purchase.purchaseToken
                // Consumption does not check isAcknowledged, so it is requested whatever that flag
                // says.
                val billingClient = BillingManager.billingClient
                if (billingClient != null) {
                    if (consumeToken == null) {
                        throw IllegalArgumentException("Purchase token must be set")
                    }
                    val consumeParams = ConsumeParams.newBuilder().setPurchaseToken(consumeToken).build()
                    // Here tokenHolder is the ConsumeParams, which matches the cast in
                    // AcknowledgeConsumeListener.onConsumeResponse.
                    billingClient.consumeAsync(consumeParams, AcknowledgeConsumeListener(purchase, onSuccess,
                        consumeParams, onFailure))
                }
            }
        }
    }
}
