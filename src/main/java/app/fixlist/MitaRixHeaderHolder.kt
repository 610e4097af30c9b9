/*
 * Holds the header row's single text view, looked up in bindView.
 */
package app.fixlist


import com.pelsavio.tmmspersonal.R
import android.view.View
import android.widget.TextView
import com.airbnb.epoxy.EpoxyHolder

class MitaRixHeaderHolder : EpoxyHolder() {
    lateinit var headerTextView: TextView
    override fun bindView(itemView: View) {
        this.headerTextView = itemView.findViewById(R.id.tv_things_to_fix_header_text)
    }
}
