/*
 * Handles the first response to an acknowledge or consume request for one purchase. An OK response
 * logs the success and runs onSuccess. Any other response logs the code, rebuilds the request from
 * the token held in tokenHolder and sends it once more. That second request reports to a
 * RetryListener, which decides the final outcome. PurchaseProcessor creates these listeners and
 * passes in the params it built as tokenHolder, so each retry reuses the same purchase token.
 */
package app.billing

import app.log.Logger2
import app.scan.DispatchFunction
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase

//Callback from 對消耗或承認的要求
class AcknowledgeConsumeListener(val purchase: Purchase, val onSuccess: DispatchFunction, val tokenHolder: Any, val retryListener: BillingResultHandler):
    AcknowledgePurchaseResponseListener, ConsumeResponseListener {
    /**
     * Acknowledge path. It fails at most once here; the outcome of the retry is handled by
     * RetryListener, not by this method.
     */
    override fun onAcknowledgePurchaseResponse(result: BillingResult) {
        if (result.responseCode == 0) { // OK
            val onAcknowlegeSuccess = "acknowledge ${purchase.orderId} succeed."
            Logger2.logd("TMMSBillingManager", onAcknowlegeSuccess)
            BillingManager.logger.appendLog(onAcknowlegeSuccess)
            // onSuccess runs only on this first OK; a failed attempt does not run it here.
            onSuccess()
        }
        else {
            val onAcknowlegeFailed = "acknowledge ${purchase.orderId} failed (${result.responseCode}, retry..."
            Logger2.logd("TMMSBillingManager", onAcknowlegeFailed)
            BillingManager.logger.appendLog(onAcknowlegeFailed)
            // The client is read again at retry time because it is held by BillingManager, not by
            // this listener.
            val billingClient = BillingManager.billingClient
            // With no client, nothing is retried and neither onSuccess nor retryListener is
            // called, so the flow stops silently.
            if (billingClient != null) {
                // tokenHolder must be the params built for acknowledging. Another type throws
                // ClassCastException, and a null token throws IllegalArgumentException.
                val purchaseToken = (tokenHolder as AcknowledgePurchaseParams).purchaseToken
                    ?: throw IllegalArgumentException("Purchase token must be set")
                val acknowledgeParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build()
                // The RetryListener gets the same onSuccess, and it passes the failure code to
                // retryListener, so there is exactly one retry from this path.
                billingClient.acknowledgePurchase(acknowledgeParams, RetryListener(purchase, onSuccess, retryListener))
            }
        }
    }

    /**
     * Consume path, which follows the acknowledge path step by step. The token argument from the
     * billing library is not read; the token comes from tokenHolder.
     */
    override fun onConsumeResponse(result: BillingResult, token: String) {
        if (result.responseCode == 0) { // OK
            val onConsumedSuccess = "consume ${purchase.orderId} succeed."
            Logger2.logd("TMMSBillingManager", onConsumedSuccess)
            BillingManager.logger.appendLog(onConsumedSuccess)
            onSuccess()
        }
        else {
            val onConsumedFailed = "consume ${purchase.orderId} failed (${result.responseCode}, retry..."
            Logger2.logd("TMMSBillingManager", onConsumedFailed)
            BillingManager.logger.appendLog(onConsumedFailed)
            // As in acknowledgement, a missing client ends the flow with no callback.
            val billingClient = BillingManager.billingClient
            if (billingClient != null) {
                // Here tokenHolder must be the consume params; the same cast and null rules apply.
                val purchaseToken = (tokenHolder as ConsumeParams).purchaseToken
                    ?: throw IllegalArgumentException("Purchase token must be set")
                val consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build()
                // The outcome of the retried consume goes to the same RetryListener type, whose
                // consume callback mirrors its acknowledge callback.
                billingClient.consumeAsync(consumeParams, RetryListener(purchase, onSuccess, retryListener))
            }
        }
    }
}
