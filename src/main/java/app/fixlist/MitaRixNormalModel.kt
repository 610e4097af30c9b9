/*
 * An Epoxy model for a normal row with action buttons. On bind it passes its item, its event bus
 * and every view of the holder to MitaRixBinder.bind. The binder then sets the text and icon,
 * shows or hides each button, and attaches debounced click listeners. data and bus must both be
 * set before binding, or reading them throws. They also take part in equals and hashCode.
 */
package app.fixlist

import com.pelsavio.tmmspersonal.R
import app.coroutine.EventBus
import app.sylaria.ActionItem
import android.view.ViewParent
import com.airbnb.epoxy.EpoxyController
import com.airbnb.epoxy.EpoxyModel
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.airbnb.epoxy.EpoxyViewHolder
import com.airbnb.epoxy.GeneratedModel

class MitaRixNormalModel : EpoxyModelWithHolder<MitaRixNormalHolder>(), GeneratedModel<MitaRixNormalHolder> {
    /**
     * Given to the ignore button's click listener through MitaRixBinder.
     */
    lateinit var bus: EventBus
    lateinit var data: ActionItem

    override fun createNewHolder(parent: ViewParent): MitaRixNormalHolder {
        return MitaRixNormalHolder()
    }

    override fun handlePostBind(obj: MitaRixNormalHolder, i: Int) {
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", i)
    }

    override fun handlePreBind(holder: EpoxyViewHolder, obj: MitaRixNormalHolder, i: Int) {
        // Throws if data or bus changed after the model was added to the controller and before it
        // was bound.
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", i)
    }

    override fun addTo(controller: EpoxyController) {
        super.addTo(controller)
        addWithDebugValidation(controller)
    }

    override fun bind(a: MitaRixNormalHolder) {
        this.bindData(a as MitaRixNormalHolder)
    }

    override fun getDefaultLayout(): Int {
        return R.layout.item_things_to_fix_normal
    }

    fun bindData(holder: MitaRixNormalHolder) {
        MitaRixBinder.bind(
            data,
            bus,
            holder.titleView,
            holder.descView,
            holder.iconView,
            holder.mainButton,
            holder.ignoreButton
        )
    }

    /**
     * Compares data first, then bus. An unset field equals only an unset field.
     */
    override fun equals(obj: Any?): Boolean {
        if (obj === this) {
            return true
        }
        if (obj !is MitaRixNormalModel) {
            return false
        }
        if (!super.equals(obj)) {
            return false
        }
        val model = obj
        if (!this::data.isInitialized) {
            if (model::data.isInitialized) {
                return false
            }
        } else if (!data.equals(if (model::data.isInitialized) model.data else null)) {
            return false
        }
        if (!this::bus.isInitialized) {
            if (model::bus.isInitialized) {
                return false
            }
        } else if (!bus.equals(if (model::bus.isInitialized) model.bus else null)) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        // Unset fields count as 0, matching how equals treats them.
        return (((super.hashCode() * 28629151 + (if (this::data.isInitialized) data.hashCode() else 0)) * 31) + (if (this::bus.isInitialized) bus.hashCode() else 0))
    }

    override fun toString(): String {
        return "MitaRixNormalModel_{data=" + (if (this::data.isInitialized) data else null) + ", bus=" + (if (this::bus.isInitialized) bus else null) + "}" + super.toString()
    }

    override fun id(id: Long): EpoxyModel<MitaRixNormalHolder> {
        super.id(id)
        return this
    }
}
