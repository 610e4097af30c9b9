package app.billing

import app.log.Logger2
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult

/**
 * Connection listener of [BillingManager.startConnection]: onSuccess runs once the client is set up,
 * onError gets the response code of any failed setup.
 */
class BillingStateListener(
    val callerId: String?,
    val onError: ((Int) -> Any?)?,
    val onSuccess: () -> Any?
) : BillingClientStateListener {

    override fun onBillingSetupFinished(result: BillingResult) {
        val code = result.responseCode
        Logger2.logd("TMMSBillingManager", "billing setup finished for $callerId with code:$code")
        if (code == BillingClient.BillingResponseCode.OK) {
            onSuccess()
        } else {
            onError?.invoke(code)
        }
    }

    override fun onBillingServiceDisconnected() {
        // The next runWhenConnected finds the client not ready and connects again.
        Logger2.logd("TMMSBillingManager", "billing service disconnected ($callerId)")
    }
}
