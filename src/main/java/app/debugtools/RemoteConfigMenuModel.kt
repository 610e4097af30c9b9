package app.debugtools

import android.view.View
import app.guide.ActionClickListener
import app.guide.listener.DebouncedClickListener
import com.airbnb.epoxy.A_2
import com.airbnb.epoxy.D_2
import com.airbnb.epoxy.E_2
import com.airbnb.epoxy.J
import com.airbnb.epoxy.x_2

/**
 * Row model for one remote config entry; equals and hashCode include info so a changed entry is
 * treated as a different model.
 */
class RemoteConfigMenuModel : E_2(), J {
    var info: RemoteConfigInfo? = null

    override fun a(position: Int, viewHolder: Any) {
        val rcHolder = viewHolder as RemoteConfigMenuHolder
        t(position, "The model was changed during the bind call.")
    }

    override fun b(position: Int, viewHolder: Any) {
        val rcHolder = viewHolder as RemoteConfigMenuHolder
        t(position, "The model was changed between being added to the controller and being bound.")
    }

    override fun c(controller: x_2) {
        controller.addInternal(this)
        d(controller)
    }

    override fun e(viewHolder: Any) {
        val rcHolder = viewHolder as RemoteConfigMenuHolder
        this.bindHolder(rcHolder)
    }

    override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        }
        if (other !is RemoteConfigMenuModel) {
            return false
        }
        if (!super.equals(other)) {
            return false
        }
        val rcInfo = this.info
        val otherInfo = other.info
        if (rcInfo != null) {
            if (!rcInfo.equals(otherInfo)) {
                return false
            }
        } else if (otherInfo != null) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        val superHash = super.hashCode()
        var result = 28629151 * superHash
        // A null info adds 0, consistent with equals treating two null infos as equal.
        return result + (if (this.info != null) this.info.hashCode() else 0)
    }

    override fun i(): Int {
        return 2131558635
    }

    override fun l(id: Long): D_2 {
        super.l(id)
        return this
    }

    override fun s(viewHolder: Any) {
        val rcHolder = viewHolder as RemoteConfigMenuHolder
    }

    override fun toString(): String {
        val superString = super.toString()
        return "RemoteConfigMenuModel_{info=" + this.info + "}" + superString
    }

    override fun u(holder: A_2) {
        val rcHolder = holder as RemoteConfigMenuHolder
        this.bindHolder(rcHolder)
    }

    override fun v(): A_2 {
        return RemoteConfigMenuHolder()
    }

    fun bindHolder(holder: RemoteConfigMenuHolder) {
        // Binding before info is set fails like reading an unset lateinit property.
        val info = this.info
            ?: throw UninitializedPropertyAccessException("lateinit property info has not been initialized")

        holder.nameView.text = info.keyName

        val description = info.description
        // Null or empty descriptions show a placeholder.
        val descDisplay = if (description != null && description.isNotEmpty()) description else "no description"
        holder.descView.text = descDisplay

        holder.valueView.text = info.value
        // GONE keeps the label from taking space on unedited rows.
        holder.editedView.visibility = if (info.edited) View.VISIBLE else View.GONE
        // Listeners are replaced on every bind so a recycled row acts on its current info, not a
        // previous one.
        holder.container.setOnLongClickListener(MenuLongClickListener(holder, info, 0))
        // Taps are debounced; long presses are not.
        holder.container.setOnClickListener(
            DebouncedClickListener(ActionClickListener(holder, info, 8))
        )
    }
}
