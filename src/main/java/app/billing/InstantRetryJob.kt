package app.billing

import app.log.Logger2
import com.android.billingclient.api.Purchase
import com.pelsavio.tmmssuite.service.BillingSetLicenseFailedEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import tls.platform.AppScope

/**
 * Waits one second, then launches setLicense on the main dispatcher. The launch is not awaited, so
 * this returns before setLicense runs.
 */
suspend fun instantRetryJob(retryCount: Int, event: BillingSetLicenseFailedEvent){
    val msg = "do instant retry x$retryCount for ${event.orderId}"
    Logger2.logd("TMMSBillingManager", msg)
    BillingManager.logger.appendLog(msg)
    delay(1000)
    AppScope.get().launch(Dispatchers.Main) {
        // receiptData is the purchase JSON that setLicense sent; the signature is not used there.
        event.receiptData?.let { BillingManager.setLicense(Purchase(it, "")) }
    }
}
