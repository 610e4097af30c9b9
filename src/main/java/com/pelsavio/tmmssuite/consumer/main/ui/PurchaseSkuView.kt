/*
 * Builds the card for one purchase SKU. init inflates the item layout and adds it as the view's
 * first child. bindViews then checks that every required child exists and wraps them in a
 * PurchaseSkuBinding. skuItem, cardWidth and clickBus start as null and are not set in this class.
 */
package com.pelsavio.tmmssuite.consumer.main.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.pelsavio.tmmspersonal.R
import app.coroutine.EventBus
import app.manager.holder.PurchaseSkuBinding
import app.tutorial.ViewFinder

class PurchaseSkuView(context: Context, attrs: AttributeSet?, defStyle: Int) : RelativeLayout(
    context,
    attrs,
    defStyle
) {
    var skuItem: PurchaseActivitySkuItem? = null
    var cardWidth: Int? = null
    var clickBus: EventBus? = null

    val binding: PurchaseSkuBinding

    /**
     * binding is a val, so it has to be assigned here. Inflating with attachToRoot false and then
     * calling addView keeps the layout's own root as the added child.
     */
    init {
        val rootView = LayoutInflater.from(context)
            .inflate(R.layout.purchase_activity_item_sku, this, false)
        addView(rootView)
        binding = bindViews(rootView)
    }

    /**
     * Each lookup stores its ID in missingId first, and a null result leaves the run block early.
     * Only when all seven views are found does the function return from inside run. Otherwise
     * execution falls through to the exception, whose message names the absent view.
     */
    private fun bindViews(rootView: View): PurchaseSkuBinding {
        // The cast assumes the inflated root is a RelativeLayout; any other type throws
        // ClassCastException before any lookup runs.
        val root = rootView as RelativeLayout
        var missingId = 2131363401
        run {
            val txtGiftRedeemCode = ViewFinder.findChildViewById(2131363401, rootView) as TextView? ?: return@run
            missingId = 2131363661
            val pnlTopPackage = ViewFinder.findChildViewById(2131363661, rootView) as LinearLayout? ?: return@run
            missingId = 2131363662
            val txtBestvalue = ViewFinder.findChildViewById(2131363662, rootView) as TextView? ?: return@run
            missingId = 2131363664
            val txtPackageMonthlyPrice = ViewFinder.findChildViewById(2131363664, rootView) as TextView? ?: return@run
            missingId = 2131363665
            val txtPackageTrialDays = ViewFinder.findChildViewById(2131363665, rootView) as TextView? ?: return@run
            missingId = 2131363666
            val txtDes1 = ViewFinder.findChildViewById(2131363666, rootView) as TextView? ?: return@run
            missingId = 2131363760
            val txtDes2 = ViewFinder.findChildViewById(2131363760, rootView) as TextView? ?: return@run
            return PurchaseSkuBinding(
                root,
                txtGiftRedeemCode,
                pnlTopPackage,
                txtBestvalue,
                txtPackageMonthlyPrice,
                txtPackageTrialDays,
                txtDes1,
                txtDes2
            )
        }
        throw NullPointerException(
            "Missing required view with ID: " + rootView.resources.getResourceName(missingId)
        )
    }

    companion object {
        const val DEFAULT_STATE = 0
    }
}
