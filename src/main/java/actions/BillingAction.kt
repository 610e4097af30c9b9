package actions

import app.billing.BillingManager
import app.billing.FirstAction
import app.billing.SkuDetailsListener
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import java.lang.ref.WeakReference
import kotlin.jvm.internal.Ref

/**
 * A billing step that BillingManager runs once its client is connected. Kind 1 looks up the SKU
 * details of a list of SKUs: first, second and third are the SKU list, the caller ID and the
 * listener. Any other kind starts a purchase: first, second and third are the SKU query, the
 * activity (held weakly) and the store product type.
 */
class BillingAction(
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val kind: Int
) : () -> Unit {

    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        val client = BillingManager.billingClient ?: return
        when (kind) {
            1 -> {
                val skuList = first as List<String>
                val callerId = second as String?
                val listener = third as SkuDetailsResponseListener
                // A SKU may be a subscription or a one-time product, so both types are asked.
                // The two listeners share the results and report them together once both answered.
                val subsFinished = Ref.BooleanRef()
                val inappFinished = Ref.BooleanRef()
                val results = ArrayList<Any?>()
                client.querySkuDetailsAsync(
                    SkuDetailsParams.newBuilder().setSkusList(skuList).setType("subs").build(),
                    SkuDetailsListener(subsFinished, inappFinished, callerId, listener, results, 0)
                )
                client.querySkuDetailsAsync(
                    SkuDetailsParams.newBuilder().setSkusList(skuList).setType("inapp").build(),
                    SkuDetailsListener(inappFinished, subsFinished, callerId, listener, results, 1)
                )
            }
            else -> {
                // The details of the SKU decide what the store's purchase screen shows; FirstAction
                // launches it on the activity.
                client.querySkuDetailsAsync(
                    first as SkuDetailsParams,
                    FirstAction(second as WeakReference<*>?, third as String, 0)
                )
            }
        }
    }
}
