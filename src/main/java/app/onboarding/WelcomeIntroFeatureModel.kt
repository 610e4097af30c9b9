/*
 * Describes one onboarding feature row for an Epoxy controller, with five plain fields for the
 * row's position, item count, image resource, title and description. Binding happens in two
 * stages. First, bind copies the fields onto the WelcomeIntroFeatureView, either all at once or
 * only those that differ from the previously bound model. Then handlePostBind pushes the view's
 * copies into its binding's icon, texts and spacer. equals and hashCode cover the same five fields
 * plus the base state, which lets the validation calls detect changes made after the model was
 * added.
 */
package app.onboarding

import android.view.View
import android.view.ViewGroup

import com.airbnb.epoxy.EpoxyController
import com.airbnb.epoxy.EpoxyModel
import com.airbnb.epoxy.EpoxyViewHolder
import com.airbnb.epoxy.GeneratedModel
import com.pelsavio.tmmssuite.consumer.main.ui.onboarding.WelcomeIntroFeatureView

class WelcomeIntroFeatureModel : EpoxyModel<WelcomeIntroFeatureView>(),
    GeneratedModel<WelcomeIntroFeatureView> {

    /**
     * Zero-based index of this row, compared with total to decide whether the spacer is hidden.
     */
    var position: Int = 0
    var total: Int = 0
    var imgRes: Int = 0
    var title: String? = null
    var desc: String? = null
    /**
     * Reads position, total and content from the view rather than the model, so a bind call must
     * have copied them first.
     */
    override fun handlePostBind(view: WelcomeIntroFeatureView, position: Int) {
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position)
        view.binding.run {
            icon.setImageResource(view.imgRes)
            subtitle.setText(view.desc)
            title.setText(view.title)
            // Only the last row hides its spacer: with total 3, position 2 gives GONE, while
            // positions 0 and 1 stay VISIBLE.
            spacer.visibility = if (view.position == view.total - 1)
                View.GONE else View.VISIBLE
        }
    }

    /**
     * The check compares against state recorded when the model was added, and hashCode covers all
     * five fields, so changing any of them before binding is caught here, ahead of bind.
     */
    override fun handlePreBind(holder: EpoxyViewHolder, view: WelcomeIntroFeatureView, position: Int) {
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position)
    }

    override fun bind(view: WelcomeIntroFeatureView) {
        view.total = total
        view.imgRes = imgRes
        view.title = title
        view.desc = desc
        view.position = position
    }

    override fun bind(view: WelcomeIntroFeatureView, previouslyBoundModel: EpoxyModel<*>) {
        // A model of another type gives no baseline to compare against, so every field is copied,
        // the same as in the single-argument bind.
        if (previouslyBoundModel !is WelcomeIntroFeatureModel) {
            view.total = total
            view.imgRes = imgRes
            view.title = title
            view.desc = desc
            view.position = position
            return
        }


        // Fields equal to the previous model are skipped, because the view still holds that value
        // from the earlier bind, and handlePostBind reads it from there.
        if (total != previouslyBoundModel.total) {
            view.total = total
        }
        if (imgRes != previouslyBoundModel.imgRes) {
            view.imgRes = imgRes
        }
        if (title != previouslyBoundModel.title) {
            view.title = title
        }

        if (desc != previouslyBoundModel.desc) {
            view.desc = desc
        }
        if (position != previouslyBoundModel.position) {
            view.position = position
        }
    }

    override fun buildView(parent: ViewGroup): View {
        // The parent's context builds the view.
        val context = parent.context
        val view = WelcomeIntroFeatureView(context, null, 0)
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        view.layoutParams = ViewGroup.MarginLayoutParams(-1,-2)
        return view
    }

    /**
     * Takes every span, so in a grid the row fills its full width.
     */
    override fun getSpanSize(totalSpanCount: Int, position: Int, itemCount: Int): Int {
        return totalSpanCount
    }

    /**
     * Views come from buildView instead of a layout resource, so asking for a layout is an error.
     */
    override fun getDefaultLayout(): Int {
        throw UnsupportedOperationException("Layout resources are unsupported for views created programmatically.")
    }

    override fun addTo(controller: EpoxyController) {
        super.addTo(controller)
        // Runs after the base add so that later changes to this model can be caught by the
        // validation calls.
        addWithDebugValidation(controller)
    }

    override fun getViewType(): Int {
        return 0
    }

    override fun id(id: Long): WelcomeIntroFeatureModel {
        super.id(id)
        return this
    }

    override fun unbind(view: WelcomeIntroFeatureView) {
    }

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is WelcomeIntroFeatureModel) return false
        // The base comparison runs first, so base state such as the id must also match before the
        // five fields are compared.
        if (!super.equals(other)) return false
        if (position != other.position) return false
        if (total != other.total) return false
        if (imgRes != other.imgRes) return false
        if (title != other.title) return false
        if (desc != other.desc) return false
        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        // 28629151 == 31^5
        result = 28629151 * result + position
        result = 31 * result + total
        result = 31 * result + imgRes
        // A null title or desc contributes 0 to the hash.
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (desc?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "WelcomeIntroFeatureViewModel_{" +
                "position_Int=" + position +
                ", total_Int=" + total +
                ", imgRes_Int=" + imgRes +
                ", title_String=" + title +
                ", desc_String=" + desc +
                "}" + super.toString()
    }
}
