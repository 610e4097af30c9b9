/*
 * Shows ConnectionSettings as table rows in a RecyclerView. Each row gets a striped background, a
 * free-column marker shown only when the item is enabled, an always-visible premium marker and the
 * item's label as title. Column widths come from the first item's width and height.
 * initColumnWidths runs at construction and again on refresh, and it sets a width only while that
 * width is still 0 and only to a nonzero value.
 */
package app.featurelist


import com.pelsavio.tmmspersonal.R
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class FeatureAdapter(private val context: Context, var items: ArrayList<ConnectionSettings>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var freeColumnWidth = 0
    private var premiumColumnWidth = 0

    init {
        initColumnWidths()
    }

    /** Takes the column widths from the current items, for a list set after construction. */
    fun refresh() {
        initColumnWidths()
    }

    private fun initColumnWidths() {
        // For example, a first item with width 120 and height 0 gives freeColumnWidth 120 and
        // premiumColumnWidth 0. Bind then leaves both columns at their layout widths until a later
        // refresh finds a nonzero height.
        if (items!=null && items?.isNotEmpty()!!) {
            val settings = items?.get(0)

            if (freeColumnWidth == 0) {
                settings?.width?.let { width ->
                    if (width != 0)
                        freeColumnWidth = width
                }
            }

            if (premiumColumnWidth == 0) {
                settings?.height?.let{ height ->
                    if ( height != 0)
                        premiumColumnWidth = height
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as FeatureViewHolder
        items?.run {
            if (items?.size!! > position) {
                items?.let { items ->
                    if (items.size > position) {
                        // Index 0 is the first row, so the odd-row colour falls on rows 1, 3, 5
                        // when counted from one.
                        if (position % 2 == 0) {
                            holder.contentLayout.setBackgroundColor(context.resources.getColor(R.color.gs_table_odd_row_bg))
                        } else {
                            holder.contentLayout.setBackgroundColor(context.resources.getColor(R.color.colorPrimary))
                        }

                        when ((items[position].enabled)) {
                            true -> {
                                holder.isFreeLayout.visibility = View.VISIBLE
                            }

                            false -> {
                                // INVISIBLE keeps the marker's space in the layout, so the columns
                                // stay aligned across rows.
                                holder.isFreeLayout.visibility = View.INVISIBLE
                            }
                        }

                        holder.isPremiumLayout.visibility = View.VISIBLE


                        // Widths are applied only as a pair, and reassigning layoutParams makes
                        // each view request a new layout.
                        if (freeColumnWidth != 0 && premiumColumnWidth != 0) {
                            holder.isFreeLayout.layoutParams = holder.isFreeLayout.layoutParams.apply {
                                width = freeColumnWidth
                            }
                            holder.isPremiumLayout.layoutParams = holder.isPremiumLayout.layoutParams.apply {
                                width = premiumColumnWidth
                            }
                        }

                        holder.featureTitle.text = items[position].label
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        val featureView = inflater.inflate(R.layout.feature_item, parent, false)
        return FeatureViewHolder(featureView)
    }
}
