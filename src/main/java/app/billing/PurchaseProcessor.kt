package app.billing

import app.scan.DispatchFunction
import com.android.billingclient.api.Purchase

/**
 * Mode 0 acknowledges when needed, and any other mode consumes. Both send the result to
 * AcknowledgeConsumeListener.
 */
class PurchaseProcessor(val purchase: Purchase,
                        val onSuccess: DispatchFunction, val onFailure: BillingResultHandler, val mode: Int) :
      Function0<Unit> {

    override fun invoke() {
        when (mode) {
            0 -> {
                //確認項目是否已確認，尚未確認就呼叫該項目的 acknowledge (回傳true代表已確認)
                val subPurchaseValue = purchase.c
                val onSuccess = onSuccess
                // A missing "acknowledged" field counts as acknowledged, so onSuccess runs without
                // a request.
                if (!subPurchaseValue.optBoolean("acknowledged", true)) {
                    val tokenHolder = com.google.gson.internal.e_2()
                    val purchaseToken = purchase.c()
                    tokenHolder.a = purchaseToken
                    val billingClient = BillingManager.billingClient
                    // Without a billing client nothing is sent and neither callback runs.
                    if (billingClient != null) {
                        // The null token check only happens when a client exists.
                        if (purchaseToken == null) {
                            throw IllegalArgumentException("Purchase token must be set")
                        }
                        val acknowledgePurchaseParams = C8.b_2()
                        acknowledgePurchaseParams.a = purchaseToken
                        billingClient.a(
                            acknowledgePurchaseParams,
                            AcknowledgeConsumeListener(purchase, onSuccess, tokenHolder, onFailure)
                        )
                    }
                } else {
                    BillingManager.logger.log("${purchase.a()} already acknowledged.")
                    onSuccess()
                }
            }
            else -> {
                // consume the purchase
                val tokenHolder = Y8.a_2(3)
                val consumeToken = purchase.c()
                tokenHolder.b = consumeToken
                val billingClient = BillingManager.billingClient
                // As with acknowledging, no client means no request and no callback.
                if (billingClient != null) {
                    if (consumeToken == null) {
                        throw IllegalArgumentException("Purchase token must be set")
                    }
                    val consumeParams = f1.e_2()
                    consumeParams.a = consumeToken
                    billingClient.b(consumeParams, AcknowledgeConsumeListener(purchase, onSuccess,
                        tokenHolder, onFailure))
                }
            }
        }
    }
}
