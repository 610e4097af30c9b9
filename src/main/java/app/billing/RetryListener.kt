/*
 * Receives the result of the single retry that AcknowledgeConsumeListener sends for an acknowledge
 * or consume request. An OK code logs the success and runs onSuccess. Any other code is logged and
 * passed to onFailure, and no further retry starts from here.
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

//Callback from retry
class RetryListener(val purchase: Purchase,
                    val onSuccess: DispatchFunction,
                    val onFailure: BillingResultHandler): AcknowledgePurchaseResponseListener, ConsumeResponseListener {
    override fun onAcknowledgePurchaseResponse(result2: BillingResult) {
        if (result2.responseCode == 0) { // OK
            val onAcknowlegeSuccess = "acknowledge ${purchase.orderId} retry succeed."
            Logger2.logd("TMMSBillingManager", onAcknowlegeSuccess)
            BillingManager.logger.appendLog(onAcknowlegeSuccess)
            onSuccess()
        }
        else {
            BillingManager.logger.appendLog("acknowledge ${purchase.orderId} failed after retry(${result2.responseCode})")
            // The raw response code goes to onFailure. For a mode-0 BillingResultHandler, that
            // means it is logged and a CredentialQueryEvent is posted.
            onFailure(result2.responseCode)
        }
    }

    /**
     * Consume counterpart of the acknowledge callback. The token argument is not read.
     */
    override fun onConsumeResponse(result2: BillingResult, token: String) {
        if (result2.responseCode == 0) { // OK
            val onConsumedSuccess = "consume ${purchase.orderId} retry succeed."
            Logger2.logd("TMMSBillingManager", onConsumedSuccess)
            BillingManager.logger.appendLog(onConsumedSuccess)
            onSuccess()
        }
        else {
            BillingManager.logger.appendLog("consume ${purchase.orderId} failed after retry(${result2.responseCode})")
            // The failure reaches the same onFailure as the acknowledge path, so callers cannot
            // tell the two apart from the code alone.
            onFailure(result2.responseCode)
        }
    }
}
