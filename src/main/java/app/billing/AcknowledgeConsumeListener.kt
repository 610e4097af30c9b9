package app.billing

import app.log.Logger2
import app.scan.DispatchFunction
import com.android.billingclient.api.Purchase

//Callback from 對消耗或承認的要求
class AcknowledgeConsumeListener(val purchase: Purchase, val onSuccess: DispatchFunction, val tokenHolder: Any, val retryListener: BillingResultHandler):
    f1.a_2, f1.f {
    /**
     * a handles acknowledge results and b handles consume results; code 0 means OK. Any other code
     * triggers one retry through RetryListener, which reports a second failure to retryListener.
     */
    override fun a(result: f1.d_2) {
        if (result.a == 0) { // OK
            val onAcknowlegeSuccess = "acknowledge ${purchase.a()} succeed."
            Logger2.logd("TMMSBillingManager", onAcknowlegeSuccess)
            BillingManager.logger.log(onAcknowlegeSuccess)
            onSuccess()
        }
        else {
            val onAcknowlegeFailed = "acknowledge ${purchase.a()} failed (${result.a}, retry..."
            Logger2.logd("TMMSBillingManager", onAcknowlegeFailed)
            BillingManager.logger.log(onAcknowlegeFailed)
            // With no billing client, the failure is only logged; neither onSuccess nor
            // retryListener runs.
            val billingClient = BillingManager.billingClient
            if (billingClient != null) {
                // tokenHolder must be the holder type built for acknowledging. Another type throws
                // ClassCastException, and a null token throws IllegalArgumentException.
                val purchaseToken = (tokenHolder as com.google.gson.internal.e_2).a
                    ?: throw IllegalArgumentException("Purchase token must be set")
                val acknowledgeParams = C8.b_2()
                acknowledgeParams.a = purchaseToken
                billingClient.a(acknowledgeParams, RetryListener(purchase, onSuccess, retryListener))
            }
        }
    }

    override fun b(result: f1.d_2, token: String) {
        if (result.a == 0) { // OK
            val onConsumedSuccess = "consume ${purchase.a()} succeed."
            Logger2.logd("TMMSBillingManager", onConsumedSuccess)
            BillingManager.logger.log(onConsumedSuccess)
            onSuccess()
        }
        else {
            val onConsumedFailed = "consume ${purchase.a()} failed (${result.a}, retry..."
            Logger2.logd("TMMSBillingManager", onConsumedFailed)
            BillingManager.logger.log(onConsumedFailed)
            val billingClient = BillingManager.billingClient
            if (billingClient != null) {
                // Here tokenHolder must be the consume holder; the same cast and null rules apply.
                val purchaseToken = (tokenHolder as Y8.a_2).b
                    ?: throw IllegalArgumentException("Purchase token must be set")
                val consumeParams = f1.e_2()
                consumeParams.a = purchaseToken
                billingClient.b(consumeParams, RetryListener(purchase, onSuccess, retryListener))
            }
        }
    }
}
