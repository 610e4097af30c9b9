/*
 * Presents a RecyclerView adapter's items between two lists of fixed views. Positions run through
 * the headers first, then the inner items, then the footers. Each position method subtracts the
 * header count before it asks the inner adapter. Negative view types mark fixed views, which is
 * how onCreateViewHolder and onBindViewHolder tell them apart.
 */
package adapter

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Wraps an adapter with header views above and footer views below its items. Headers and footers
 * span the whole row of a grid; the inner adapter's change notifications are forwarded shifted by
 * the number of headers.
 */
class HeaderFooterAdapter(private val inner: RecyclerView.Adapter<RecyclerView.ViewHolder>?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val headers = ArrayList<View>()
    private val footers = ArrayList<View>()

    /**
     * Binding skips these holders because their views are already complete.
     */
    private class FixedHolder(view: View) : RecyclerView.ViewHolder(view)

    init {
        inner?.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() = notifyDataSetChanged()
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) =
                notifyItemRangeChanged(positionStart + headers.size, itemCount)
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) =
                notifyItemRangeChanged(positionStart + headers.size, itemCount, payload)
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) =
                notifyItemRangeInserted(positionStart + headers.size, itemCount)
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) =
                notifyItemRangeRemoved(positionStart + headers.size, itemCount)
            // A move is forwarded as a full refresh, not as a shifted move.
            override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) =
                notifyDataSetChanged()
        })
    }

    fun addHeader(view: View) {
        headers.add(view)
        // Inserting at the last header position also shifts every inner item and footer down by
        // one.
        notifyItemInserted(headers.size - 1)
    }

    fun addFooter(view: View) {
        footers.add(view)
        // itemCount already counts the new footer, so itemCount - 1 is its position at the end.
        notifyItemInserted(itemCount - 1)
    }

    /**
     * A null inner adapter counts as empty, which leaves only headers and footers.
     */
    private fun innerCount(): Int = inner?.itemCount ?: 0

    override fun getItemCount(): Int = headers.size + innerCount() + footers.size

    /** Headers and footers get view types below zero: -1 - index for headers, MIN_VALUE + index for footers. */
    override fun getItemViewType(position: Int): Int {
        // Example with 2 headers, 3 items and 2 footers: positions 0 and 1 give -1 and -2.
        // Positions 2 to 4 ask the inner adapter at 0 to 2, and positions 5 and 6 give MIN_VALUE
        // and MIN_VALUE + 1.
        if (position < headers.size) return -1 - position
        val innerPosition = position - headers.size
        if (innerPosition < innerCount()) return inner!!.getItemViewType(innerPosition)
        return Int.MIN_VALUE + (innerPosition - innerCount())
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any negative type is taken as a fixed view, so the inner adapter's own view types must
        // be zero or more.
        if (viewType < 0) {
            // Footer types sit just above MIN_VALUE and header types just below zero, so one
            // comparison separates them. For example, MIN_VALUE + 1 maps to footers[1] and -2 maps
            // to headers[1].
            val view = if (viewType < Int.MIN_VALUE + footers.size) footers[viewType - Int.MIN_VALUE] else headers[-1 - viewType]
            // A fixed view may only have one parent: wrap it in a fresh frame for each holder.
            (view.parent as? ViewGroup)?.removeView(view)
            val frame = FrameLayout(parent.context)
            frame.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            frame.addView(view)
            return FixedHolder(frame)
        }
        return inner!!.onCreateViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is FixedHolder) return
        // Shifted by the header count, the same way getItemViewType does.
        inner!!.onBindViewHolder(holder, position - headers.size)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        val manager = recyclerView.layoutManager
        if (manager is GridLayoutManager) {
            // The lookup in place at attach time is kept for inner items; assigning another lookup
            // later replaces this wrapper.
            val innerLookup = manager.spanSizeLookup
            manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    val innerPosition = position - headers.size
                    // Fixed views span the full row: on a 3-column grid, a header takes all 3
                    // columns.
                    return if (innerPosition < 0 || innerPosition >= innerCount()) manager.spanCount
                    else innerLookup.getSpanSize(innerPosition)
                }
            }
        }
    }
}
