package app.sellerel

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** A row of FeatureCardAdapter's plain list (MODE_NORMAL): one line of text, such as a URL. */
class ChildCheckChangeListener(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val textView: TextView = itemView.findViewById(android.R.id.text1)
}
