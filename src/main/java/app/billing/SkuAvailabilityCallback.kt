/*
 * Receives the SKU details answer for the intro price check. It either hands over to a
 * purchase-history query, with an ActionCallback carrying the same sku and notifier, or reports
 * the offer unavailable through the notifier.
 */
package app.billing

import app.log.Logger2
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener

/**
 * Continues to the purchase-history query only when the response code is 0 and at least one SkuDetails came back.
 * Every other outcome, including a null list, ends with callback(false).
 */
class SkuAvailabilityCallback(
    private val checker: IntroPricePopChecker,
    private val callback: IntroPriceNotifier,
    private val sku: String?
) : SkuDetailsResponseListener {
    override fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: List<SkuDetails>?) {
        if (billingResult.responseCode == 0) {
            var availability = 0
            val notEmpty = if (skuDetailsList == null || skuDetailsList.isEmpty()) false else true
            if (notEmpty) {
                ++availability
            }
            if (availability != 0) {
                Logger2.log("Intro_Pr_Pop_Check", "ck sku of itp availability: OK")
                BillingManager.queryPurchaseHistory(checker.toString(), ActionCallback(sku, callback, 1))
                return
            }
        }
        // The failure log shows the response code and whether the list was null or empty, where
        // true means empty.
        val availability2 = billingResult.responseCode
        val notEmpty2 = if (skuDetailsList == null || skuDetailsList.isEmpty()) true else false
        Logger2.log(
            "Intro_Pr_Pop_Check",
            "ck sku of itp availability: FAILED, (" + availability2 + "),empty?(" + notEmpty2 + ")"
        )
        callback(false)
    }
}
