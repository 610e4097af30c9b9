package app.onboarding

import android.view.View
import android.view.ViewGroup

import com.airbnb.epoxy.D_2
import com.airbnb.epoxy.J
import com.airbnb.epoxy.x_2
import com.pelsavio.tmmssuite.consumer.main.ui.onboarding.WelcomeIntroFeatureView

/**
 * Model fields are copied onto the view before binding, and equals and hashCode cover every field,
 * so a change in any field makes the models unequal.
 */
class WelcomeIntroFeatureModel : D_2<WelcomeIntroFeatureView>(),
    J<WelcomeIntroFeatureView> {

    var position: Int = 0
    var total: Int = 0
    var imgRes: Int = 0
    var title: String? = null
    var desc: String? = null
    /**
     * Reads position, total and content from the view rather than the model, so e or f must have
     * copied them first.
     */
    override fun a(position: Int, view: WelcomeIntroFeatureView) {
        t(position, "The model was changed during the bind call.")
        view.binding.run {
            icon.setImageResource(view.imgRes)
            subtitle.setText(view.desc)
            title.setText(view.title)
            // Only the last item hides its spacer: with total 5, position 4 gets GONE. With total
            // 0 no position matches, so the spacer stays visible.
            spacer.visibility = if (view.position == view.total - 1)
                View.GONE else View.VISIBLE
        }
    }

    override fun b(position: Int, view: WelcomeIntroFeatureView) {
        t(position, "The model was changed between being added to the controller and being bound.")
    }

    override fun e(view: WelcomeIntroFeatureView) {
        view.total = total
        view.imgRes = imgRes
        view.title = title
        view.desc = desc
        view.position = position
    }

    /**
     * Against a model of the same type, only differing fields are written; any other previous
     * model gets every field copied.
     */
    override fun f(view: WelcomeIntroFeatureView, previouslyBoundModel: D_2<*>) {
        if (previouslyBoundModel !is WelcomeIntroFeatureModel) {
            view.total = total
            view.imgRes = imgRes
            view.title = title
            view.desc = desc
            view.position = position
            return
        }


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

    override fun h(parent: ViewGroup?): View {
        // A null parent throws here, since its context is needed to build the view.
        val context = parent!!.context
        val view = WelcomeIntroFeatureView(context, null, 0)
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        view.layoutParams = ViewGroup.MarginLayoutParams(-1,-2)
        return view
    }

    override fun j(width: Int): Int {
        return width
    }

    override fun i(): Int {
        // The view is built in code by h, so there is no layout resource to return.
        throw UnsupportedOperationException("Layout resources are unsupported for views created programmatically.")
    }

    override fun c(controller: x_2?) {
        // A null controller throws here rather than skipping the add.
        controller!!.addInternal(this)
        d(controller)
    }

    override fun k(): Int {
        return 0
    }

    override fun l(id: Long): D_2<WelcomeIntroFeatureView> {
        super.l(id)
        return this
    }

    override fun s(view: WelcomeIntroFeatureView) {
    }

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is WelcomeIntroFeatureModel) return false
        // The base-class comparison runs first so its state also decides equality.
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
