/*
 * An Epoxy model for an expired-item row. It picks margins and a rounded background from the row's
 * place in its group, then fills the text and icon through MitaRixBinder. It shows the "how it
 * works" view only for badged items once the license has expired. position, isSingle and data feed
 * equals and hashCode, so changing any of them marks the model as changed.
 */
package app.fixlist

import com.pelsavio.tmmspersonal.R
import android.view.View
import android.view.ViewGroup
import app.guide.ActionClickListener
import app.guide.listener.DebouncedClickListener
import app.license.LicenseUtils
import app.log.AppGlobals
import app.sylaria.ActionItem
import app.util.AppUtils
import android.view.ViewParent
import com.airbnb.epoxy.EpoxyController
import com.airbnb.epoxy.EpoxyModel
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.airbnb.epoxy.EpoxyViewHolder
import com.airbnb.epoxy.GeneratedModel

class MitaRixExpiredModel : EpoxyModelWithHolder<MitaRixExpiredHolder>(), GeneratedModel<MitaRixExpiredHolder> {

    /**
     * -1 marks the top row, 0 a middle row and 1 the bottom row. Any other value leaves the
     * margins and background as they were.
     */
    var position: Int = 0

    /**
     * When true, this wins over position and the row gets the fully rounded background with both
     * margins.
     */
    var isSingle: Boolean = false

    lateinit var data: ActionItem

    override fun createNewHolder(parent: ViewParent): MitaRixExpiredHolder {
        return MitaRixExpiredHolder()
    }

    override fun handlePostBind(obj: MitaRixExpiredHolder, i: Int) {
        // Throws if position, isSingle or data changed while the model was being bound.
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", i)
    }

    override fun handlePreBind(holder: EpoxyViewHolder, obj: MitaRixExpiredHolder, i: Int) {
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", i)
    }

    override fun addTo(controller: EpoxyController) {
        super.addTo(controller)
        addWithDebugValidation(controller)
    }


    override fun unbind(obj: MitaRixExpiredHolder) {

    }

    override fun bind(a: MitaRixExpiredHolder) {
        bindData(a as MitaRixExpiredHolder)
    }

    override fun getDefaultLayout(): Int {
        return R.layout.item_things_to_fix_expired
    }

    fun bindData(holder: MitaRixExpiredHolder) {
        // Throws a NullPointerException if the global app context has not been set yet.
        val context = AppGlobals.appContext!!
        val params = holder.container.getLayoutParams() as ViewGroup.MarginLayoutParams
        val dpToPx = AppUtils.dpToPx(context, 4.0f).toInt()
        // With a 4 dp margin at density 3 (12 px), a single row gets 12 px above and below. A top
        // row gets 12 px above only, a bottom row 12 px below only, and a middle row none.
        if (isSingle) {
            params.topMargin = dpToPx
            params.bottomMargin = dpToPx
            holder.container.setBackgroundResource(R.drawable.bg_things_to_fix_item_all)
        } else if (position == -1) {
            params.topMargin = dpToPx
            params.bottomMargin = 0
            holder.container.setBackgroundResource(R.drawable.bg_things_to_fix_item_top)
        } else if (position == 0) {
            params.topMargin = 0
            params.bottomMargin = 0
            holder.container.setBackgroundResource(R.drawable.bg_things_to_fix_item_middle)
        } else if (position == 1) {
            params.topMargin = 0
            params.bottomMargin = dpToPx
            holder.container.setBackgroundResource(R.drawable.bg_things_to_fix_item_bottom)
        }
        // Setting the params again applies the changed margins.
        holder.container.setLayoutParams(params)

        // The bus and both buttons are null, so only title, description and icon are set.
        MitaRixBinder.bind(data, null, holder.titleView, holder.descView, holder.iconView, null, null)
        holder.howItWorksView.setVisibility(
            if (data.badged && LicenseUtils.isLicenseExpired(context)) View.VISIBLE else View.GONE
        )
        holder.howItWorksView.setOnClickListener(
            DebouncedClickListener(ActionClickListener(data, holder, 24))
        )
    }

    /**
     * Compares position, isSingle and data. A model whose data is not set equals another only if
     * the other's data is also unset.
     */
    override fun equals(obj: Any?): Boolean {
        if (obj === this) {
            return true
        }
        if (obj !is MitaRixExpiredModel) {
            return false
        }
        if (!super.equals(obj)) {
            return false
        }
        val model = obj
        if (this.position != model.position) {
            return false
        }
        if (isSingle != model.isSingle) {
            return false
        }
        if (!this::data.isInitialized) {
            if (model::data.isInitialized) {
                return false
            }
        } else if (!data.equals(if (model::data.isInitialized) model.data else null)) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        // Uses the same fields as equals, with unset data counted as 0, so equal models hash
        // alike.
        return (((((super.hashCode() * 28629151 + position) * 31) + (if (isSingle) 1 else 0)) * 31) + (if (this::data.isInitialized) data.hashCode() else 0))
    }

    override fun toString(): String {
        return "MitaRixExpiredModel_{position=" + position + ", isSingle=" + isSingle + ", data=" + (if (this::data.isInitialized) data else null) + "}" + super.toString()
    }

    /**
     * Returns this model so the override keeps the model's own holder type.
     */
    override fun id(id: Long): EpoxyModel<MitaRixExpiredHolder> {
        super.id(id)
        return this
    }
}
