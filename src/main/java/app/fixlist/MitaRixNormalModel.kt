package app.fixlist


import com.pelsavio.tmmspersonal.R
import app.coroutine.EventBus
import app.sylaria.ActionItem
import com.airbnb.epoxy.A_2
import com.airbnb.epoxy.D_2
import com.airbnb.epoxy.E_2
import com.airbnb.epoxy.J
import com.airbnb.epoxy.x_2

class MitaRixNormalModel : E_2(), J {
    lateinit var bus: EventBus
    lateinit var data: ActionItem

    override fun v(): A_2 {
        return MitaRixNormalHolder()
    }

    override fun a(i: Int, obj: Any) {
        t(i, "The model was changed during the bind call.")
    }

    override fun b(i: Int, obj: Any) {
        t(i, "The model was changed between being added to the controller and being bound.")
    }

    override fun c(controller: x_2) {
        controller.addInternal(this)
        d(controller)
    }

    override fun e(obj: Any) {
        this.bindData(obj as MitaRixNormalHolder)
    }

    override fun s(obj: Any) {

    }

    override fun u(a: A_2) {
        this.bindData(a as MitaRixNormalHolder)
    }

    override fun i(): Int {
        return R.layout.item_things_to_fix_normal
    }

    fun bindData(holder: MitaRixNormalHolder) {
        // The bus is passed through, so the ignore button can post through it.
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
     * data and bus both take part. An uninitialized field equals only another uninitialized field.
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
        // Hashes exactly the fields equals compares, treating uninitialized ones as 0.
        return (((super.hashCode() * 28629151 + (if (this::data.isInitialized) data.hashCode() else 0)) * 31) + (if (this::bus.isInitialized) bus.hashCode() else 0))
    }

    override fun toString(): String {
        return "MitaRixNormalModel_{data=" + (if (this::data.isInitialized) data else null) + ", bus=" + (if (this::bus.isInitialized) bus else null) + "}" + super.toString()
    }

    override fun l(id: Long): D_2 {
        super.l(id)
        return this
    }
}
