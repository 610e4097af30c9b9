package app.report.list

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** Row of rank 1 in CompositeAdapter mode 0: one event line and its time. The adapter sets both views. */
class ChildRowListener(itemView: View) : RecyclerView.ViewHolder(itemView) {
    lateinit var eventText: TextView
    lateinit var timeText: TextView
}
