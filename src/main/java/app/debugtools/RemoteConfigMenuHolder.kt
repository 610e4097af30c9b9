/*
 * Epoxy view holder for one remote config row. bindView looks up the four text views by id and
 * keeps the root view as `container`, so it must run before any lateinit field is read.
 */
package app.debugtools


import com.pelsavio.tmmspersonal.R
import android.view.View
import android.widget.TextView
import com.airbnb.epoxy.EpoxyHolder

class RemoteConfigMenuHolder : EpoxyHolder() {

    lateinit var nameView: TextView

    lateinit var descView: TextView

    lateinit var valueView: TextView

    lateinit var editedView: TextView

    /**
     * The whole row view, which RemoteConfigMenuModel uses to attach the click and long-click
     * listeners.
     */
    lateinit var container: View

    override fun bindView(itemView: View) {
        nameView = itemView.findViewById(R.id.rc_menu_name)
        descView = itemView.findViewById(R.id.rc_menu_desc)
        valueView = itemView.findViewById(R.id.rc_menu_value)
        editedView = itemView.findViewById(R.id.rc_menu_edited)
        container = itemView
    }
}
