/*
 * Runs one of two billing-detail queries on the shared BillingManager client, chosen by mode, and
 * returns Unit. Mode 1 sends the product list in first to both a subs and an inapp query, each
 * with its own SkuDetailsListener. Mode 2 reads the type and product list from a
 * MultiPurposeHelper and sends one query answered by FirstAction. Constructor values are untyped
 * and cast on use, so a wrong type throws ClassCastException only when invoke runs.
 */
package app.stickyheader

import app.billing.BillingManager
import app.billing.FirstAction
import app.billing.SkuDetailsListener
import app.billing2.MultiPurposeHelper
import app.tasks2.SkuDetailsResponseListener
import app.util.callbacks.CallbackHandler
import java.lang.ref.WeakReference
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.v_2

class StickyHeaderBillingLambda(
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val mode: Int
) : Function0<Any?> {

    override fun invoke(): Any? {
        return when (mode) {
            1 -> {
                // Queries subscriptions and in-app products, sharing the collected results.
                val needsSubs = v_2(0)
                val needsInApp = v_2(0)
                val details = ArrayList<Any?>()

                val listHandler = CallbackHandler()
                listHandler.primary = "subs"
                // Each query gets its own copy of the product list, so the two requests never
                // share one list object.
                listHandler.secondary = ArrayList(first as List<*>)
                BillingManager.billingClient!!.queryDetails(
                    listHandler,
                    SkuDetailsListener(needsSubs, needsInApp, second as String, third as SkuDetailsResponseListener, details, 0)
                )

                val listHandler2 = CallbackHandler()
                listHandler2.primary = "inapp"
                listHandler2.secondary = ArrayList(first)
                BillingManager.billingClient!!.queryDetails(
                    listHandler2,
                    SkuDetailsListener(needsInApp, needsSubs, second as String, third as SkuDetailsResponseListener, details, 1)
                )
                Unit
            }
            2 -> {
                // Throws NullPointerException if no billing client exists yet; mode 1 has the same
                // requirement.
                val billingClient = BillingManager.billingClient!!
                val helper = first as MultiPurposeHelper
                // A null type or list fails fast with IllegalArgumentException before any query is
                // sent.
                val skuType = helper.primary as String? ?: throw IllegalArgumentException("SKU type must be set")
                @Suppress("UNCHECKED_CAST")
                val skuList = helper.secondary as ArrayList<String>? ?: throw IllegalArgumentException("SKU list must be set")
                val listHandler = CallbackHandler()
                listHandler.primary = skuType
                listHandler.secondary = skuList
                billingClient.queryDetails(
                    listHandler,
                    FirstAction(second as WeakReference<Any>, third as String, 0)
                )
                Unit
            }
            else -> throw IllegalArgumentException("No mode $mode")
        }
    }
}
