package app.billing

import app.log.Logger2
import app.scan.DispatchFunction
import com.android.billingclient.api.Purchase

//Callback from retry
class RetryListener(val purchase: Purchase,
                    val onSuccess: DispatchFunction,
                    val onFailure: BillingResultHandler): f1.a_2, f1.f {
    /**
     * This is the last attempt. Success calls onSuccess, and failure passes the result code to
     * onFailure with no further retry.
     */
    override fun a(result2: f1.d_2) {
        if (result2.a == 0) { // OK
            val onAcknowlegeSuccess = "acknowledge ${purchase.a()} retry succeed."
            Logger2.logd("TMMSBillingManager", onAcknowlegeSuccess)
            BillingManager.logger.log(onAcknowlegeSuccess)
            onSuccess()
        }
        else {
            // The final failure is written to BillingManager.logger only, not to Logger2.
            BillingManager.logger.log("acknowledge ${purchase.a()} failed after retry(${result2.a})")
            onFailure(result2.a)
        }
    }

    override fun b(result2: f1.d_2, token: String) {
        if (result2.a == 0) { // OK
            val onConsumedSuccess = "consume ${purchase.a()} retry succeed."
            Logger2.logd("TMMSBillingManager", onConsumedSuccess)
            BillingManager.logger.log(onConsumedSuccess)
            onSuccess()
        }
        else {
            BillingManager.logger.log("consume ${purchase.a()} failed after retry(${result2.a})")
            onFailure(result2.a)
        }
    }
}
