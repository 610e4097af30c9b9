/*
 * Epoxy model that shows one FeatureContent as a full-width AllFeaturesEntryView built in code,
 * not from a layout resource. Binding copies feature onto the view, and handlePostBind then reads
 * the view's binding triple to set the name text and show the free marker only for free features.
 * equals and hashCode depend on feature, so Epoxy can tell changed rows from unchanged ones. The
 * two-argument bind reassigns feature only when it differs from the previous model's value.
 */
package com.pelsavio.tmmssuite.consumer.main.ui

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import com.airbnb.epoxy.EpoxyController
import com.airbnb.epoxy.EpoxyModel
import com.airbnb.epoxy.EpoxyViewHolder
import com.airbnb.epoxy.GeneratedModel

class AllFeaturesEntryViewModel : EpoxyModel<AllFeaturesEntryView>(), GeneratedModel<AllFeaturesEntryView> {

    var feature: FeatureContent? = null

    override fun addTo(controller: EpoxyController) {
        super.addTo(controller)
        // addWithDebugValidation records the model's state, so the later
        // validateStateHasNotChangedSinceAdded checks can detect changes made after the model was
        // added.
        addWithDebugValidation(controller)
    }

    override fun buildView(parent: ViewGroup): View {
        val context: Context = parent.context
        val view: View = AllFeaturesEntryView(context, null, 0)
        view.layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return view
    }

    override fun handlePostBind(view: AllFeaturesEntryView, position: Int) {
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position)
        val holder = view.binding
        val nameView: TextView = holder.second as AppCompatTextView
        // The post-bind step reads the feature that bind already put on the view. A null feature
        // therefore leaves the name empty and hides the free marker, because null == true is
        // false.
        nameView.text = view.feature?.name ?: ""

        (holder.first as ImageView).visibility = if (view.feature?.isFree == true) View.VISIBLE else View.GONE
        (holder.third as ImageView).visibility = View.VISIBLE
    }

    override fun handlePreBind(holder: EpoxyViewHolder, view: AllFeaturesEntryView, position: Int) {
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position)
    }

    override fun equals(other: Any?): Boolean {
        when {
            other === this -> return true
            other !is AllFeaturesEntryViewModel -> return false
            !super.equals(other) -> return false
        }
        val that: AllFeaturesEntryViewModel = other as AllFeaturesEntryViewModel
        return feature == that.feature
    }

    override fun unbind(view: AllFeaturesEntryView) {
    }

    override fun getViewType(): Int {
        return 0
    }

    override fun getDefaultLayout(): Int {
        // Views come only from buildView, so asking for a layout resource is treated as an error.
        throw UnsupportedOperationException("Layout resources are unsupported for views created programmatically.")
    }

    override fun getSpanSize(spanCount: Int, position: Int, itemCount: Int): Int {
        // Returning the full spanCount makes each entry fill a whole row of a grid.
        return spanCount
    }

    override fun hashCode(): Int {
        var result: Int = super.hashCode()
        result = result * 28629151 + feature.hashCode()
        return result
    }

    override fun id(id: Long): AllFeaturesEntryViewModel {
        super.id(id)
        return this
    }

    override fun bind(view: AllFeaturesEntryView) {
        view.feature = feature
    }

    override fun toString(): String {
        return "AllFeaturesEntryViewModel_{feature_FeatureContent=" + feature + "}" + super.toString()
    }

    override fun bind(view: AllFeaturesEntryView, previousModel: EpoxyModel<*>) {
        when (previousModel) {
            !is AllFeaturesEntryViewModel -> {
                view.feature = feature
            }
            else -> {
                // FeatureContent is a data class, so this comparison is by name and isFree. An
                // equal feature skips the view update.
                if (feature != previousModel.feature) {
                    view.feature = feature
                }
            }
        }
    }

}
