package app.billing

import android.os.Handler
import android.os.Looper
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener
import com.pelsavio.tmmssuite.consumer.main.ui.PremiumFeaturesPurchaseActivity
import com.pelsavio.tmmssuite.consumer.main.ui.oot.OOTPromotionActivity
import tls.platform.AppScope
import app.workers.TaskDispatcher
import dialog.listeners.SkuDetailsLoader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Forwards a SKU details response to its [target], chosen by [mode].
 */
class BillingResultDispatcher(
    val target: Any?,
    val mode: Int
) : SkuDetailsResponseListener {

    override fun onSkuDetailsResponse(result: BillingResult, list: List<SkuDetails>?) {
        val target = this.target
        when (mode) {
            0 -> {
                val callback = target as MitaRixLambda
                // Only the first details entry is forwarded. An empty or null list becomes null,
                // which MitaRixLambda logs as not found. The result code is dropped.
                if (list != null && !list.isEmpty()) {
                    callback.invoke(list[0])
                } else {
                    callback.invoke(null)
                }
                return
            }
            1 -> {
                val activity = target as OOTPromotionActivity
                // The handler runs on the main thread, immediately if the caller is already there.
                AppScope.get().launch(Dispatchers.Main.immediate) {
                    SkuDetailsLoader(result, list, activity).load()
                }
                return
            }
            else -> {
                val activity = target as PremiumFeaturesPurchaseActivity
                // This handler is always posted to the main looper, even when called from it.
                Handler(Looper.getMainLooper()).post(TaskDispatcher(activity, result, list, 19))
                return
            }
        }
    }
}
