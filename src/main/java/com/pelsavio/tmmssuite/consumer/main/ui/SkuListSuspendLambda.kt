/*
 * Builds at most two purchase items, one monthly and one yearly, from a SkuDetails query, and
 * publishes them to the view and to presenter.pendingSkus. On a non-zero response code it hides
 * the progress and the purchase content, then shows an alert with the error code appended. Each
 * SKU is put in a slot by substring: "month" is tested before "year", and a later match overwrites
 * an earlier one in the same slot. These items set isOot to true; the monthly one is recommended,
 * and only the yearly one gets a formatted monthly price. A null or empty list publishes an empty
 * list.
 */
package com.pelsavio.tmmssuite.consumer.main.ui

import com.pelsavio.tmmspersonal.R

import android.content.Context
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails

// 处理另一内部查询结果的逻辑，从闭包中取得所需数据
class SkuListSuspendLambda(
    val result: BillingResult,
    val presenter: PurchaseActivityPresenter,
    val skuDetailsList: List<SkuDetails>?,
    val activity: Context?
) {
    fun process() {
        // With code 6 the alert reads the failure text followed by "\n\n#ERROR_CODE# 6".
        // pendingSkus is not changed on this path.
        if (result.responseCode != 0) {
            // 处理查询失败情况
            presenter.view.apply {
                // The loading and purchase UI are hidden before the alert, so only the alert
                // remains visible.
                hideProgress()
                setPurchaseContentVisible(false)
                PurchaseActivity.showAlert(
                    this,
                    getString(R.string.str_error_get_product_list_failed) + "\n\n#ERROR_CODE# " + result.responseCode,
                    DismissDialogFunction.dismissFifth,
                    DismissDialogFunction.dismissSixth
                )
            }
        } else {
            // Both slots start null and are set only by matching SKUs.
            var monthly: PurchaseActivitySkuItem? = null
            var yearly: PurchaseActivitySkuItem? = null
            if (!skuDetailsList.isNullOrEmpty()) {
                for (item in skuDetailsList) {
                    // A sku containing both words lands in the monthly slot, and a sku containing
                    // neither is ignored.
                    if (item.sku.contains("month")) {
                        // The monthly item is recommended and has no monthlyPriceString. With a
                        // null activity the description becomes an empty string through orEmpty.
                        monthly = item.let { details ->
                            return@let PurchaseActivitySkuItem(
                                isOot = true,
                                recommended = true,
                                sku = details.sku,
                                type = details.type,
                                name = presenter.getSubscriptionTypeLabel(details),
                                description = activity?.getString(R.string.str_billing_sku_monthly).orEmpty(),
                                isAutoRenew = true,
                                priceString = presenter.getIntroPriceLabel(details),
                                originalPriceString = details.originalPrice,
                                monthlyPriceString = null,
                                introPrice = details.introductoryPrice,
                                introPriceAmountMicros = details.introductoryPriceAmountMicros,
                                introPriceCycles = details.introductoryPriceCycles,
                                introPricePeriod = details.introductoryPricePeriod,
                                subscriptionPeriod = details.subscriptionPeriod,
                                wseName = null
                            )
                        }
                    } else if (item.sku.contains("year")) {
                        // The yearly item is not recommended, and it gets the monthly price from
                        // formatIntroPrice.
                        yearly = item.let { details ->
                            return@let PurchaseActivitySkuItem(
                                isOot = true,
                                recommended = false,
                                sku = details.sku,
                                type = details.type,
                                name = presenter.getSubscriptionTypeLabel(details),
                                description = activity?.getString(R.string.str_billing_sku_yearly).orEmpty(),
                                isAutoRenew = true,
                                priceString = presenter.getIntroPriceLabel(details),
                                originalPriceString = details.originalPrice,
                                monthlyPriceString = presenter.formatIntroPrice(details),
                                introPrice = details.introductoryPrice,
                                introPriceAmountMicros = details.introductoryPriceAmountMicros,
                                introPriceCycles = details.introductoryPriceCycles,
                                introPricePeriod = details.introductoryPricePeriod,
                                subscriptionPeriod = details.subscriptionPeriod,
                                wseName = null
                            )
                        }
                    }
                }
                // The order is fixed as monthly then yearly, and filterNotNull drops an empty
                // slot, so a list with only a yearly SKU gives a one-item list.
                val productItems = arrayListOf(monthly, yearly)
                val distinctProductItems = productItems.filterNotNull()
                // The view gets its own ArrayList copy, and pendingSkus is then replaced with the
                // same items.
                presenter.view.showProductList(ArrayList(distinctProductItems))
                presenter.pendingSkus.clear()
                presenter.pendingSkus.addAll(distinctProductItems)
            } else {
                // Neither slot can be set here, so the view gets an empty list and pendingSkus
                // ends up empty.
                val distinctProductItems = arrayListOf(monthly, yearly)
                    .filterNotNull()
                presenter.view.showProductList(ArrayList(distinctProductItems))
                presenter.pendingSkus.clear()
                presenter.pendingSkus.addAll(distinctProductItems)
            }
        }
    }
}
