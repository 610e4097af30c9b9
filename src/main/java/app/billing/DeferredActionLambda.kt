/*
 * Runs one of several deferred jobs picked by mode, casting first and second to the types that
 * mode expects, so a wrong pairing fails with a ClassCastException. The billing modes hand their
 * work to BillingManager and return Unit. Mode 3 returns the GestureDetector it builds, and the
 * default mode returns a view model factory.
 */
package app.billing

import android.content.Context
import android.content.Intent
import android.view.GestureDetector
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import com.pelsavio.tmmssuite.consumer.main.ui.PurchaseActivityPresenter
import com.pelsavio.tmmssuite.consumer.main.ui.permissions.ComboPermissionsActivity
import com.pelsavio.tmmssuite.debug.ActivityNameFloatingView
import com.pelsavio.tmmssuite.tracker.ABTest
import androidx.fragment.app.Fragment
import offer.IntroPriceCallback
import promotion.IntroPricePopup
import startup.AppInit

/**
 * Deferred action whose work is chosen by [mode].
 */
class DeferredActionLambda(
    val first: Any?,
    val second: Any?,
    val mode: Int
) : () -> Any {

    override fun invoke(): Any {
        when (mode) {
            0 -> {
                // A null key is passed, and the single product's details reach the MitaRixLambda
                // held in second through BillingResultDispatcher mode 0.
                BillingManager.querySkuDetails(
                    null,
                    listOf(first as String),
                    BillingResultDispatcher(this.second as MitaRixLambda, 0)
                )
                return Unit
            }
            1 -> {
                val onInitialized = this.second as Function1<*, *>
                val productId = first as String?
                if (productId != null && productId.length != 0) {
                    BillingManager.initListeners.put(productId, onInitialized)
                }
                // Both listeners share these two flags and one results list. Each gets its own
                // flag first and the sibling's flag second, so they can tell when both queries are
                // done.
                val subsFinished = kotlin.jvm.internal.Ref.BooleanRef()
                val inappFinished = kotlin.jvm.internal.Ref.BooleanRef()
                val results = ArrayList<Any?>()
                // The !! throws if the billing client has not been created yet.
                val client = BillingManager.billingClient!!
                client.d("subs", InitSkuDetailsListener(subsFinished, inappFinished, productId, onInitialized, results, 0))
                val inappClient = BillingManager.billingClient!!
                inappClient.d("inapp", InitSkuDetailsListener(inappFinished, subsFinished, productId, onInitialized, results, 1))
                return Unit
            }
            2 -> {
                val requestCode = 101
                @Suppress("UNCHECKED_CAST")
                (first as Function2<Any?, Any?, Any?>).invoke(this.second as ComboPermissionsActivity, requestCode)
                return Unit
            }
            3 -> return GestureDetector(first as Context, this.second as ActivityNameFloatingView)
            4 -> {
                val popup = first as IntroPricePopup
                BillingManager.querySkuDetails(
                    popup.toString(),
                    listOf(ABTest.getIntroPricePopSku()),
                    IntroPriceSkuListener(popup, this.second as IntroPriceCallback, 2)
                )
                return Unit
            }
            5 -> {
                val ready = AppInit.isReady
                val intent = this.second as Intent
                val handler = first as PurchaseActivityPresenter
                if (ready) {
                    handler.handleIntent(intent)
                } else {
                    // Before AppInit is ready, the same presenter and intent are wrapped in a
                    // ResumeIntentAction and passed to runWhenReady with -1L.
                    AppInit.runWhenReady(-1L, ResumeIntentAction(handler, intent, 5))
                }
                return Unit
            }
            else -> {
                // Reading value forces the lazy owner. If that owner offers no default factory,
                // the Fragment's own factory is used.
                val owner = (this.second as Lazy<*>).value as ViewModelStoreOwner
                return (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                    ?: (first as Fragment).defaultViewModelProviderFactory
            }
        }
    }
}
