/*
 * Epoxy model that carries a SKU item, an optional card width and a click bus into a
 * PurchaseSkuView. bind copies the three fields onto the view, and the overload that takes the
 * previous model copies only those that changed. handlePostBind then reads them back from the view
 * to wire the click listener, width, selection styling and texts. equals and hashCode decide when
 * Epoxy rebinds, and both treat clickBus only by whether it is set.
 */
package com.pelsavio.tmmssuite.consumer.main.ui

import com.pelsavio.tmmspersonal.R

import app.receiver.ClickDispatcher as ViewAction
import android.view.View
import android.view.ViewGroup
import app.coroutine.EventBus as TmBus2
import app.guide.listener.DebouncedClickListener
import com.airbnb.epoxy.EpoxyController
import com.airbnb.epoxy.EpoxyModel
import com.airbnb.epoxy.EpoxyViewHolder
import com.airbnb.epoxy.GeneratedModel

/**
 * Epoxy model binding a [PurchaseActivitySkuItem] to a [PurchaseSkuView].
 */
class PurchaseSkuViewModel_ : EpoxyModel<PurchaseSkuView>(), GeneratedModel<PurchaseSkuView> {

    @JvmField
    var skuItem: PurchaseActivitySkuItem? = null

    @JvmField
    var cardWidth: Int? = null

    @JvmField
    var clickBus: TmBus2? = null

    /**
     * Runs after bind, so the view's fields already hold this model's values. A null cardWidth
     * keeps the wrap_content width from buildView.
     */
    override fun handlePostBind(view: PurchaseSkuView, position: Int) {
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position)
        val binding = view.binding
        binding.root.setOnClickListener(DebouncedClickListener(ViewAction(view, 28)))

        val width = view.cardWidth
        if (width != null) {
            val root = binding.root
            val layoutParams = root.layoutParams
            layoutParams.width = width.toInt()
            root.layoutParams = layoutParams
        }

        val sku = view.skuItem
        if (sku != null) {
            // recommended drives the selection styling. Otherwise the indicator is made INVISIBLE,
            // which keeps its layout space, rather than GONE.
            if (sku.recommended) {
                binding.selectedIndicator.visibility = View.VISIBLE
                binding.background.setBackgroundResource(R.drawable.sku_selected_bg)
            } else {
                binding.selectedIndicator.visibility = View.INVISIBLE
                binding.background.setBackgroundResource(R.drawable.sku_normal_bg)
            }

            binding.titleText.text = sku.name
            binding.badge.visibility = View.GONE
            binding.descriptionText.text = sku.description
            binding.priceText.text = sku.priceString

            val intro = sku.monthlyPriceString
            // The intro line is hidden for a null or empty monthlyPriceString and shown for any
            // other text.
            binding.introText.visibility = if (intro.isNullOrEmpty()) View.GONE else View.VISIBLE
            binding.introText.text = intro
        }
    }

    override fun handlePreBind(holder: EpoxyViewHolder, view: PurchaseSkuView, position: Int) {
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position)
    }

    /**
     * addWithDebugValidation records the model's state, so the validate calls in handlePreBind and
     * handlePostBind can throw if the model is changed after being added.
     */
    override fun addTo(controller: EpoxyController) {
        super.addTo(controller)
        addWithDebugValidation(controller)
    }

    override fun bind(view: PurchaseSkuView) {
        view.clickBus = clickBus
        view.cardWidth = cardWidth
        view.skuItem = skuItem
    }

    override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        }
        if (other !is PurchaseSkuViewModel_) {
            return false
        }
        if (!super.equals(other)) {
            return false
        }
        if (skuItem != other.skuItem) {
            return false
        }
        if (cardWidth != other.cardWidth) {
            return false
        }
        // Only the presence of clickBus counts, so replacing one bus with another neither breaks
        // equality nor rebinds that field.
        return (clickBus == null) == (other.clickBus == null)
    }

    override fun bind(view: PurchaseSkuView, previouslyBoundModel: EpoxyModel<*>) {
        // A previous model of another type gets a full copy. Otherwise each field is copied only
        // if it differs, so the same skuItem with a new width of 320 updates only cardWidth.
        if (previouslyBoundModel !is PurchaseSkuViewModel_) {
            view.clickBus = clickBus
            view.cardWidth = cardWidth
            view.skuItem = skuItem
            return
        }
        if ((clickBus == null) != (previouslyBoundModel.clickBus == null)) {
            view.clickBus = clickBus
        }
        if (cardWidth != previouslyBoundModel.cardWidth) {
            view.cardWidth = cardWidth
        }
        if (skuItem != previouslyBoundModel.skuItem) {
            view.skuItem = skuItem
        }
    }

    /**
     * The view is built programmatically with -2, which is wrap_content, in both dimensions, which
     * is why getDefaultLayout throws.
     */
    override fun buildView(parent: ViewGroup): View {
        val context = parent.context
        val view: View = PurchaseSkuView(context, null, 0)
        view.layoutParams = ViewGroup.MarginLayoutParams(-2, -2)
        return view
    }

    override fun hashCode(): Int {
        // Mixes the same fields that equals compares, with clickBus reduced to 1 or 0, so equal
        // models hash alike.
        var result = super.hashCode() * 28629151
        result = (result + (skuItem?.hashCode() ?: 0)) * 31
        return (result + (cardWidth?.hashCode() ?: 0)) * 31 + (if (clickBus != null) 1 else 0)
    }

    override fun getDefaultLayout(): Int {
        throw UnsupportedOperationException("Layout resources are unsupported for views created programmatically.")
    }

    override fun getSpanSize(totalSpanCount: Int, position: Int, itemCount: Int): Int {
        // Always spans the full row of a grid, whatever the position.
        return totalSpanCount
    }

    override fun getViewType(): Int {
        return 0
    }

    override fun id(id: Long): EpoxyModel<PurchaseSkuView> {
        super.id(id)
        return this
    }

    override fun unbind(view: PurchaseSkuView) {
    }

    override fun toString(): String {
        return "PurchaseSkuViewModel_{skuItem_PurchaseActivitySkuItem=" + skuItem + ", cardWidth_Integer=" + cardWidth +
                ", clickBus_TmBus2=" + clickBus + "}" + super.toString()
    }
}
