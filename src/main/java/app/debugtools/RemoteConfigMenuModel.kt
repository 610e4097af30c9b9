/*
 * Epoxy model that renders one RemoteConfigInfo as a row. Epoxy calls bind, which forwards to
 * bindHolder; that method fills the holder's texts and attaches a long-press details dialog plus a
 * debounced click handler to the row. The pre-bind and post-bind hooks check that the model was
 * not changed after being added or while binding. equals and hashCode include `info`, so a
 * different info makes the model count as changed.
 */
package app.debugtools

import android.view.View
import app.guide.ActionClickListener
import app.guide.listener.DebouncedClickListener
import android.view.ViewParent
import com.airbnb.epoxy.EpoxyController
import com.airbnb.epoxy.EpoxyModel
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.airbnb.epoxy.EpoxyViewHolder
import com.airbnb.epoxy.GeneratedModel

class RemoteConfigMenuModel : EpoxyModelWithHolder<RemoteConfigMenuHolder>(), GeneratedModel<RemoteConfigMenuHolder> {
    /**
     * Must be set before binding; bindHolder throws UninitializedPropertyAccessException while it
     * is null.
     */
    var info: RemoteConfigInfo? = null

    override fun handlePostBind(viewHolder: RemoteConfigMenuHolder, position: Int) {
        val rcHolder = viewHolder as RemoteConfigMenuHolder
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position)
    }

    override fun handlePreBind(holder: EpoxyViewHolder, viewHolder: RemoteConfigMenuHolder, position: Int) {
        val rcHolder = viewHolder as RemoteConfigMenuHolder
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position)
    }

    override fun addTo(controller: EpoxyController) {
        super.addTo(controller)
        // Runs after super.addTo, so the debug check starts from the model as it was when added.
        addWithDebugValidation(controller)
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
        // Null-safe comparison: two null infos are equal, but null and non-null are not.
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
        // The parent hash is scaled and info's hash is added, with 0 for a null info; Int overflow
        // wraps silently.
        var result = 28629151 * superHash
        return result + (if (this.info != null) this.info.hashCode() else 0)
    }

    override fun getDefaultLayout(): Int {
        return 2131558635
    }

    override fun id(id: Long): EpoxyModel<RemoteConfigMenuHolder> {
        super.id(id)
        return this
    }

    override fun unbind(viewHolder: RemoteConfigMenuHolder) {
        val rcHolder = viewHolder as RemoteConfigMenuHolder
    }

    override fun toString(): String {
        val superString = super.toString()
        return "RemoteConfigMenuModel_{info=" + this.info + "}" + superString
    }

    override fun bind(holder: RemoteConfigMenuHolder) {
        val rcHolder = holder as RemoteConfigMenuHolder
        this.bindHolder(rcHolder)
    }

    override fun createNewHolder(parent: ViewParent): RemoteConfigMenuHolder {
        return RemoteConfigMenuHolder()
    }

    fun bindHolder(holder: RemoteConfigMenuHolder) {
        val info = this.info
            ?: throw UninitializedPropertyAccessException("lateinit property info has not been initialized")

        holder.nameView.text = info.keyName

        val description = info.description
        // A null or empty description shows the text "no description".
        val descDisplay = if (description != null && description.isNotEmpty()) description else "no description"
        holder.descView.text = descDisplay

        holder.valueView.text = info.value
        // GONE rather than INVISIBLE, so unedited rows leave no space for the marker.
        holder.editedView.visibility = if (info.isEdited) View.VISIBLE else View.GONE
        // A long press opens the name/value dialog through MenuLongClickListener kind 0.
        holder.container.setOnLongClickListener(MenuLongClickListener(holder, info, 0))
        holder.container.setOnClickListener(
            DebouncedClickListener(ActionClickListener(holder, info, 8))
        )
    }
}
