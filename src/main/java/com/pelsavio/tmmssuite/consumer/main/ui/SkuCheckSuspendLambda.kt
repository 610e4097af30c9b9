/*
 * Turns a Play Billing SKU query result into purchase list items for the presenter's view. A
 * non-zero response code shows a network error, and a null or empty details list reports error
 * 7600501. Otherwise each server product in outItems is paired with the SkuDetails whose sku
 * equals its ProductID. A title and description are then built from substrings of the ID, the SKU
 * type and SubscriptionPlanID. The list is deduplicated by sku, keeping the first entry, then
 * shown and copied into presenter.pendingSkus. The order of outItems sets the display order and
 * which item is recommended.
 */
package com.pelsavio.tmmssuite.consumer.main.ui

import com.pelsavio.tmmspersonal.R

import app.log.AppGlobals
import app.log.Logger2
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.pelsavio.tmmssuite.service.ProductInfoItem

// 处理内部查询结果的逻辑，从闭包中取得所需数据
class SkuCheckSuspendLambda(
    val result: BillingResult,
    val presenter: PurchaseActivityPresenter,
    val skuDetailsList: List<SkuDetails?>?,
    val outItems: ArrayList<ProductInfoItem>
) {
    fun process() {
        // In Play Billing, 0 is the OK response code; any other value is passed to
        // showNetworkError unchanged.
        if (result.responseCode != 0) {
            // 处理网络错误等情况
            presenter.view.showNetworkError(result.responseCode)
            Logger2.error("PurchaseActivityPresenter", "sku checking failed, play service error " + result.responseCode)
        } else {
            // A null or empty list goes to the 7600501 branch, which leaves pendingSkus untouched.
            if (!skuDetailsList.isNullOrEmpty()) {
                Logger2.info("PurchaseActivityPresenter", "sku checking completed.")
                val resultList = arrayListOf<PurchaseActivitySkuItem>()
                // outItems is the outer loop, so results follow server order. A product matched by
                // several SkuDetails entries adds several items before deduplication.
                for (item in outItems) {
                    skuDetailsList.forEach {
                        // Null entries and null skus are skipped, and a product with no matching
                        // sku adds nothing.
                        if (it != null && it.sku != null && it.sku == item.ProductID) {
                            // This is read before the add, so only the first matched item is
                            // recommended; deduplication keeps first entries, so that flag
                            // survives.
                            val hasTitle = resultList.isEmpty()
                            val context = AppGlobals.appContext!!
                            // The title is an optional subscription prefix plus at most one family
                            // suffix. "vbgk_vbp" is tested before "vbgk" because any ID containing
                            // the first also contains the second. trim removes the leading space
                            // when there is no prefix, and no match gives an empty title.
                            val title = StringBuilder().apply {
                                if (it.type == "subs") {
                                    append(context.getString(R.string.str_billing_subs))
                                }
                                when {
                                    item.ProductID?.contains("vbgk_vbp") == true -> {
                                        append(" ")
                                        append(context.getString(R.string.str_billing_vpn_vb_ad_free))
                                    }
                                    item.ProductID?.contains("vbgk") == true -> {
                                        append(" ")
                                        append(context.getString(R.string.str_billing_vpn_vb))
                                    }
                                    item.ProductID?.contains("_ps") == true -> {
                                        append(" ")
                                        append(context.getString(R.string.str_billing_vpn))
                                    }
                                }
                            }.toString().trim()

                            // isSubs also becomes isAutoRenew on the item.
                            val isSubs = it.type == "subs"

                            // The first matching branch wins. A subs ID containing
                            // "monthly"/"ar1month" or "yearly"/"ar1year" gets the generic period
                            // text before the family checks, so a subs "vbgk_vbp_yearly" gets the
                            // yearly string. Non-subs IDs fall through to the family branches.
                            val description: String = when {
                                isSubs && (item.ProductID?.contains("monthly") == true || item.ProductID?.contains("ar1month") == true) ->
                                    context.getString(R.string.str_billing_sku_vbgkvbltype_monthly)

                                isSubs && (item.ProductID?.contains("yearly") == true || item.ProductID?.contains("ar1year") == true) ->
                                    context.getString(R.string.str_billing_sku_vbgkvbltype_yearly)

                                // Plan IDs "3" and "4" pick the monthly and yearly strings; any
                                // other plan shows the server ProductName.
                                item.ProductID.contains("vbgk_vbp") -> {
                                    when (item.SubscriptionPlanID) {
                                        "3" -> context.getString(R.string.str_billing_sku_vbgkvbltype_monthly)
                                        "4" -> context.getString(R.string.str_billing_sku_vbgkvbltype_yearly)
                                        else -> item.ProductName
                                    }
                                }

                                // Here plan "3" maps to the vb VPN string, not a monthly one, and
                                // plan "4" maps to the vbgk yearly string.
                                item.ProductID.contains("vbgk") -> {
                                    when (item.SubscriptionPlanID) {
                                        "3" -> context.getString(R.string.str_billing_vpn_vb)
                                        "4" -> context.getString(R.string.str_billing_sku_vbgktype_yearly)
                                        else -> item.ProductName
                                    }
                                }

                                // The two-year check runs before the one-year check, and
                                // isRenewSku picks renew or first-purchase text. A SKU that is
                                // neither falls back to ProductName.
                                item.ProductID.contains("_ps") -> {
                                    if (PurchaseActivityPresenter.isTwoYearSku(item.ProductID)) {
                                        if (PurchaseActivityPresenter.isRenewSku(item.ProductID)) {
                                            context.getString(R.string.str_billing_sku_pstype_renew_2years)
                                        } else {
                                            context.getString(R.string.str_billing_sku_pstype_first_2years)
                                        }
                                    } else if (PurchaseActivityPresenter.isOneYearSku(item.ProductID)) {
                                        if (PurchaseActivityPresenter.isRenewSku(item.ProductID)) {
                                            context.getString(R.string.str_billing_sku_pstype_renew_1years)
                                        } else {
                                            context.getString(R.string.str_billing_sku_psgktype_first_1years)
                                        }
                                    } else item.ProductName
                                }

                                // This is reached only by IDs without "vbgk" or "_ps", and it
                                // applies the same year logic when the plan is neither "3" nor
                                // "4".
                                item.SubscriptionPlanID != "3" && item.SubscriptionPlanID != "4" -> {
                                    if (PurchaseActivityPresenter.isTwoYearSku(item.ProductID)) {
                                        if (PurchaseActivityPresenter.isRenewSku(item.ProductID)) {
                                            context.getString(R.string.str_billing_sku_pstype_renew_2years)
                                        } else {
                                            context.getString(R.string.str_billing_sku_pstype_first_2years)
                                        }
                                    } else if (PurchaseActivityPresenter.isOneYearSku(item.ProductID)) {
                                        if (PurchaseActivityPresenter.isRenewSku(item.ProductID)) {
                                            context.getString(R.string.str_billing_sku_pstype_renew_1years)
                                        } else {
                                            context.getString(R.string.str_billing_sku_psgktype_first_1years)
                                        }
                                    } else item.ProductName
                                }

                                // The remaining IDs, with plan "3" or "4", get the generic monthly
                                // or yearly text.
                                item.SubscriptionPlanID == "3" -> context.getString(R.string.str_billing_sku_monthly)
                                item.SubscriptionPlanID == "4" -> context.getString(R.string.str_billing_sku_yearly)
                                else -> item.ProductName
                            }

                            // The two formatted strings come from the presenter, and the raw intro
                            // and period fields are copied from SkuDetails unchanged.
                            val introName = presenter.getIntroPriceLabel(it)
                            val price = it.originalPrice
                            val monthlyPrice = presenter.formatIntroPrice(it)
                            val introductoryPrice = it.introductoryPrice
                            val introductoryPriceAmountMicros = it.introductoryPriceAmountMicros
                            val introductoryPriceCycles = it.introductoryPriceCycles
                            val introductoryPricePeriod = it.introductoryPricePeriod
                            val subscriptionPeriod = it.subscriptionPeriod

                            // isOot is false here, whereas SkuListSuspendLambda sets it to true.
                            // wseName keeps the server product name next to the computed title.
                            val purchaseActivityPresenterSkuItem = PurchaseActivitySkuItem(
                                isOot = false,
                                recommended = hasTitle,
                                sku = it.sku,
                                type = it.type,
                                name = title,
                                isAutoRenew = isSubs,
                                description = description,
                                priceString = introName,
                                originalPriceString = price,
                                monthlyPriceString = monthlyPrice,
                                introPrice = introductoryPrice,
                                introPriceAmountMicros = introductoryPriceAmountMicros,
                                introPriceCycles = introductoryPriceCycles,
                                introPricePeriod = introductoryPricePeriod,
                                subscriptionPeriod = subscriptionPeriod,
                                wseName = item.ProductName,
                            )
                            resultList.add(purchaseActivityPresenterSkuItem)
                        }
                    }
                }
                // HashSet.add returns false for a repeated sku, so skus [a, b, a] become [a, b]
                // and the first item for each sku, with its order, is kept.
                val uniqueResultList = arrayListOf<PurchaseActivitySkuItem>()
                val set = HashSet<String>()
                resultList.forEach {
                    if (set.add(it.sku)) {
                        uniqueResultList.add(it)
                    }
                }
                // The view gets the list first, then pendingSkus is replaced with the same items,
                // so later purchase steps see exactly what was displayed.
                presenter.view.showProductList(uniqueResultList)
                presenter.pendingSkus.clear()
                presenter.pendingSkus.addAll(uniqueResultList)
            } else {
                // This code is reported when the query succeeded but returned nothing.
                presenter.view.onPurchaseError(7600501)
                Logger2.info("PurchaseActivityPresenter", "sku checking failed, no result returned")
            }
        }
    }
}
