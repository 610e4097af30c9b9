/*
 * Turns a SKU query result into the plan list and prices shown by OOTPromotionActivity. On success
 * it picks the yearly and monthly SKUs by name and rebuilds the plans list, yearly first. It then
 * sets lowestPrice and posts a TaskRunnable carrying the yearly price per month in whole units. On
 * failure it hides progress and, when configured, shows the lock prompt.
 */
package dialog.listeners

import com.pelsavio.tmmspersonal.R

import app.log.AppLog
import app.guard.SecurityHelper
import com.android.billingclient.api.BillingResult
import app.dispatch3.TaskRunnable
import app.util.AppUtils
import com.android.billingclient.api.SkuDetails
import com.pelsavio.tmmssuite.consumer.main.ui.oot.OOTPromotionActivity
import common.CommonUtils
import promo.OotPlanItem

class SkuDetailsLoader(
    private val loadState: BillingResult,
    private val skuList: List<SkuDetails>?,
    private val activity: OOTPromotionActivity
) {
    fun load() {
        AppLog.info("OOTPromotionActivity", "finished queryDetailedSkuInfo")
        // Response code 0 is the billing library's OK.
        if (loadState.responseCode == 0) {
            if (skuList != null && skuList.isNotEmpty()) {
                for (skuDetails in skuList) {
                    if (skuDetails.sku.isEmpty()) {
                        continue
                    }
                    // "year" is tested first, so a name containing both words counts as yearly,
                    // and a later match overwrites an earlier one. The activity's SKU fields are
                    // not reset, so values from a previous load remain when nothing replaces them.
                    if (skuDetails.sku.contains("year")) {
                        activity.yearlySku = skuDetails
                    } else if (skuDetails.sku.contains("month")) {
                        activity.monthlySku = skuDetails
                    }
                }
            }
            val plans = activity.plans
            // The plan list and lowestPrice are reset before rebuilding, so an earlier load's
            // entries do not pile up.
            plans.clear()
            activity.lowestPrice = ""
            var yearlyMonthlyPrice = 0L
            activity.yearlySku?.let {
                if (it.sku != null) {
                    val productName = OOTPromotionActivity.getPriceString(it)
                    var priceString = if (it != null) {
                        OOTPromotionActivity.formatPrice(it, true)
                    } else {
                        ""
                    }
                    // Price per month in currency units, for example 119,990,000 micros gives
                    // 119.99 / 12 ≈ 9.999.
                    val monthlyEquivalent = it.priceAmountMicros.toDouble() / 1e6 / 12
                    val monthlyAmountStr = AppUtils.formatAmount(monthlyEquivalent)
                    // checkPriceFormat picks one of two monthly-description templates for the
                    // formatted price.
                    val monthlyString = if (AppLog.checkPriceFormat(1, it.priceAmountMicros, monthlyAmountStr)) {
                        activity.getString(2131886126) // R.string.about_monthly_price_desc
                    } else {
                        activity.getString(2131887248) // R.string.jp_monthly_price_desc
                    }
                    if (!android.text.TextUtils.isEmpty(priceString)) {
                        // An empty formatted price stays empty instead of producing a bare
                        // template.
                        priceString = String.format(monthlyString, priceString)
                    } else {
                        priceString = ""
                    }
                    plans.add(OotPlanItem(it.sku, productName, priceString))
                    // Integer division truncates, for example 119,990,000 / 1,000,000 = 119, then
                    // / 12 = 9.
                    yearlyMonthlyPrice = it.priceAmountMicros / 1000000 / 12
                    activity.lowestPrice = OOTPromotionActivity.formatPrice(it, true)
                }
            }
            activity.monthlySku?.let {
                if (it.sku != null) {
                    val productName = OOTPromotionActivity.getPriceString(it)
                    plans.add(OotPlanItem(it.sku, productName, ""))
                    // Without a yearly SKU, yearlyMonthlyPrice stays 0, the test is false and
                    // lowestPrice remains empty.
                    if (activity.monthlySku != null && yearlyMonthlyPrice > activity.monthlySku!!.priceAmountMicros) {
                        activity.lowestPrice = OOTPromotionActivity.formatPrice(activity.monthlySku!!, false)
                    }
                }
            }
            // Hands the per-month yearly value to the activity's handler with task code 12.
            activity.handler.post(TaskRunnable(yearlyMonthlyPrice, activity, 12))
            CommonUtils.dismissProgressDialog()
        } else {
            (activity.binding.progressBar as android.widget.ProgressBar).visibility = 8
            CommonUtils.dismissProgressDialog()
            // The lock prompt appears only when showPromptOnError is set; otherwise the failure
            // just hides progress.
            if (activity.showPromptOnError) {
                SecurityHelper.showLockPrompt(activity)
            }
        }
    }
}
