/*
 * Looks up the views of the expired-item row once in bindView. It inherits the shared bind helper
 * from MitaRixBinder. The row has no action buttons, only an optional "how it works" view.
 */
package app.fixlist


import com.pelsavio.tmmspersonal.R
import android.view.View
import android.widget.ImageView
import android.widget.TextView

class MitaRixExpiredHolder : MitaRixBinder() {
    lateinit var container: View
    lateinit var titleView: TextView
    lateinit var descView: TextView
    lateinit var iconView: ImageView
    lateinit var howItWorksView: View
    override fun bindView(itemView: View) {
        container = itemView.findViewById(R.id.things_to_fix_expired_container)
        titleView = itemView.findViewById(R.id.things_to_fix_expired_title)
        descView = itemView.findViewById(R.id.things_to_fix_expired_desc)
        iconView = itemView.findViewById(R.id.things_to_fix_expired_icon)
        howItWorksView = itemView.findViewById(R.id.things_to_fix_expired_how_it_works)
    }
}
