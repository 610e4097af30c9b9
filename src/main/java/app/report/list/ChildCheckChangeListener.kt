package app.report.list

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelsavio.tmmspersonal.R

/** Default row in CompositeAdapter mode 0: a day count, a status line, a disabled mark and a divider. */
class ChildCheckChangeListener(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val disabledMark: View = itemView.findViewById(R.id.iv_locked_mark)
    val daysText: TextView = itemView.findViewById(R.id.number_text)
    val statusText: TextView = itemView.findViewById(R.id.status)
    val divider: View = itemView.findViewById(R.id.divider)
}
