package app.report.list

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** Header row of rank 2 in CompositeAdapter mode 0, with the timeline lines on its two sides. The adapter sets the views. */
class WhitelistEntry(itemView: View) : RecyclerView.ViewHolder(itemView) {
    lateinit var headerText: TextView
    lateinit var leftLine: View
    lateinit var rightLine: View
}
