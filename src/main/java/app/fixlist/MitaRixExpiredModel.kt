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
import com.airbnb.epoxy.A_2
import com.airbnb.epoxy.D_2
import com.airbnb.epoxy.E_2
import com.airbnb.epoxy.J
import com.airbnb.epoxy.x_2

class MitaRixExpiredModel : E_2(), J{

    /**
     * -1 is top, 0 is middle and 1 is bottom. isSingle takes precedence over position.
     */
    var position: Int = 0

    var isSingle: Boolean = false

    lateinit var data: ActionItem

    override fun v(): A_2 {
        return MitaRixExpiredHolder()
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

    /**
     * Both bind entry points do the same full bind. s leaves the view untouched.
     */
    override fun e(obj: Any) {
        bindData(obj as MitaRixExpiredHolder)
    }

    override fun s(obj: Any) {

    }

    override fun u(a: A_2) {
        bindData(a as MitaRixExpiredHolder)
    }

    override fun i(): Int {
        return R.layout.item_things_to_fix_expired
    }

    fun bindData(holder: MitaRixExpiredHolder) {
        val context = AppGlobals.getAppContext()
        val params = holder.container.getLayoutParams() as ViewGroup.MarginLayoutParams
        val dpToPx = AppUtils.dpToPx(context, 4.0f).toInt()
        // Margins and background give grouped cards rounded ends only at the group's outer edges.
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
        holder.container.setLayoutParams(params)

        // Passes null bus and buttons, so this row sets only text and icon.
        MitaRixBinder.bind(data, null, holder.titleView, holder.descView, holder.iconView, null, null)
        // "How it works" appears only when the item is badged and the license has expired.
        holder.howItWorksView.setVisibility(
            if (data.isBadged() && LicenseUtils.isLicenseExpired(context)) View.VISIBLE else View.GONE
        )
        holder.howItWorksView.setOnClickListener(
            DebouncedClickListener(ActionClickListener(data, holder, 24))
        )
    }

    /**
     * position, isSingle and data all take part. An uninitialized data counts as null, so
     * comparing unbound models doesn't throw.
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
        // Mixes the same fields equals compares, so equal models hash equally.
        return (((((super.hashCode() * 28629151 + position) * 31) + (if (isSingle) 1 else 0)) * 31) + (if (this::data.isInitialized) data.hashCode() else 0))
    }

    override fun toString(): String {
        return "MitaRixExpiredModel_{position=" + position + ", isSingle=" + isSingle + ", data=" + (if (this::data.isInitialized) data else null) + "}" + super.toString()
    }

    override fun l(id: Long): D_2 {
        super.l(id)
        return this
    }
}
