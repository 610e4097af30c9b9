/*
 * A single RecyclerView adapter serves five different lists, and the mode chosen by the
 * constructor decides its behaviour: modes 0 and 1 show rows for two report detail activities,
 * mode 2 wraps another adapter between header and footer views, mode 3 shows scan-result
 * summaries, and mode 4 shows notification timeline entries. The four untyped fields items,
 * inflater, observer and wrapped hold different objects in each mode, and every override casts
 * them to the type its mode expects. RecyclerView calls getItemCount, getItemViewType,
 * onCreateViewHolder and onBindViewHolder in that order of need, and the view type returned for a
 * position selects which holder class is created and then matched during binding. In mode 2 the
 * inner adapter's change events are passed on with positions shifted past the headers. In mode 3
 * the detail rows are drawn from a shared pool in MultiPurposeHelper while holders are bound, and
 * they go back to it when holders are rebound or recycled.
 */
package app.report.list

import android.content.Context
import android.text.Html
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.billing2.MultiPurposeHelper
import app.debugtools.MenuLongClickListener
import androidx.core.content.res.ResourcesCompat
import app.guide.ActionClickListener
import app.log.AppGlobals
import app.util.AppUtils
import app.log.Logger2
import app.notification2.ModelHolder
import app.evrivo.ui.EvriVoListFragment
import app.evrivo.ui.SummaryItemHolder
import app.scan5.ScanResult2
import app.ui.list2.TimelineViewHolder
import app.ui.model.ItemHolder
import app.ui.model.RankedItem
import com.pelsavio.appreport.activity.ReportDetailAppActivity
import com.pelsavio.appreport.activity.ReportDetailPGMActivity
import com.pelsavio.tmmssuite.consumer.main.ui.SpanSizeLookup
import notifications.NotificationCenterFragment
import org.json.JSONArray
import java.util.Date

/**
 * Unchecked casts are suppressed because every member reads the four Any-typed fields through
 * casts that depend on mode, so a field holding the wrong type for the current mode surfaces as a
 * ClassCastException only when that cast runs.
 */
@Suppress("UNCHECKED_CAST")
class CompositeAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Fixed at construction: 0 or 1 only through the Int constructor, 2 from the wrapping
     * constructor, 3 from the EvriVo constructor and 4 from the notification constructor. Every
     * override branches on it.
     */
    val mode: Int
    /**
     * Mode 0 holds RankedItem rows, mode 2 holds header views, mode 3 holds ScanResult2 records
     * and mode 4 holds ModelHolder entries. Mode 1 never reads it. The Int constructor leaves it
     * null, and a null list counts as zero items.
     */
    var items: List<*>? = null
    /**
     * A LayoutInflater in modes 0, 1, 3 and 4, but in mode 2 the ArrayList of footer views. Modes
     * 0 and 1 need a caller to assign it, because the Int constructor does not.
     */
    var inflater: Any? = null
    /**
     * Mode 1 keeps its ItemHolder row list here instead of in items. Mode 2 keeps the data
     * observer registered on the inner adapter, mode 3 the EvriVoListFragment, and mode 4 the
     * application Context used for resources.
     */
    var observer: Any? = null
    /**
     * The host activity in modes 0 and 1 (ReportDetailAppActivity and ReportDetailPGMActivity
     * respectively), the inner adapter in mode 2, the FragmentActivity in mode 3 and the
     * NotificationCenterFragment in mode 4.
     */
    var wrapped: Any? = null

    /**
     * Every mode except 1 and 2 counts the items list. Mode 1 counts the list kept in observer,
     * and mode 2 adds headers, footers and inner items together.
     */
    override fun getItemCount(): Int {
        when (mode) {
            0 -> {
                val list = items
                return list?.size ?: 0
            }
            1 -> {
                val list = observer as List<*>?
                return list?.size ?: 0
            }
            2 -> {
                // Headers come first, then the inner adapter's rows, then footers. For example, 2
                // headers, 10 inner items and 1 footer give a count of 13. This branch assumes a
                // non-null inner adapter.
                val base = (items as ArrayList<*>).size
                val footers = (inflater as ArrayList<*>).size
                val count = (wrapped as RecyclerView.Adapter<*>).itemCount

                return base + footers + count
            }
            3 -> {
                val list = items
                return list?.size ?: 0
            }
            else -> {
                val list = items
                return list?.size ?: 0
            }
        }
    }

    /**
     * Only records the mode. For modes 0 and 1 the caller must then set items or observer,
     * inflater and wrapped before the list is laid out, or the casts in the create and bind paths
     * fail.
     */
    constructor(mode: Int) : super() {
        this.mode = mode
    }

    /**
     * Builds mode 2, where this adapter decorates another adapter with header and footer rows.
     */
    constructor(wrapped: RecyclerView.Adapter<*>?) : super() {
        this.mode = 2
        // The header and footer lists and the observer must exist before setWrappedAdapter runs,
        // because it casts both observer and items straight away.
        items = ArrayList<View>()
        inflater = ArrayList<View>()
        // Passes the inner adapter's changes on, shifted past the header rows.
        observer = object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() = notifyDataSetChanged()
            // An inner change at position 3 with 2 headers becomes outer position 5. The header
            // count is read at event time, so headers added later are accounted for.
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) =
                notifyItemRangeChanged(positionStart + (items as ArrayList<*>).size, itemCount)
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) =
                notifyItemRangeInserted(positionStart + (items as ArrayList<*>).size, itemCount)
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) =
                notifyItemRangeRemoved(positionStart + (items as ArrayList<*>).size, itemCount)
            // A move is not translated position by position. It triggers a full refresh instead.
            override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) =
                notifyDataSetChanged()
        }
        // Registers the forwarding observer on the inner adapter and announces its rows as
        // inserted after the headers.
        setWrappedAdapter(wrapped)
    }

    /* EvriVo constructor */
    constructor(evriVoListFragment: EvriVoListFragment, fragmentActivity: FragmentActivity) : super() {
        // Mode 3 keeps the fragment for its Context when formatting dates, and keeps the activity
        // for string lookups and detail-row inflation. Both the LayoutInflater here and the detail
        // rows in addDetailRow are built from that activity.
        this.mode = 3
        this.observer = evriVoListFragment
        this.wrapped = fragmentActivity
        val signatureItem = fragmentActivity as Context
        this.inflater = LayoutInflater.from(signatureItem)
    }

    /**
     * Mode 4 takes its Context from AppGlobals rather than from the fragment, and the non-null
     * assertion throws if the global context has not been set yet.
     */
    constructor(messageListFragment: NotificationCenterFragment) : super() {
        this.mode = 4
        this.wrapped = messageListFragment
        val context = AppGlobals.appContext!!
        this.observer = context
        this.inflater = LayoutInflater.from(context)
    }

    /**
     * Footer views are held in the inflater field in mode 2. A null view is rejected with a
     * RuntimeException, and adding one refreshes the whole list, because every footer shifts the
     * computed view types.
     */
    fun addFooter(v: View?) {
        if (v == null) {
            throw RuntimeException("footer is null")
        }
        (inflater as ArrayList<Any?>).add(v)
        notifyDataSetChanged()
    }

    /**
     * Headers go into items, ahead of the inner rows. Each addition forces a full refresh, because
     * every inner and footer position moves down by one.
     */
    fun addHeader(v: View?) {
        if (v == null) {
            throw RuntimeException("header is null")
        }
        (items as ArrayList<Any?>).add(v)
        notifyDataSetChanged()
    }

    /**
     * Swaps the inner adapter in mode 2. The old adapter's rows are reported as removed and its
     * observer is detached, then the new one is attached and its rows are reported as inserted at
     * the header offset.
     */
    fun setWrappedAdapter(adapter: RecyclerView.Adapter<*>?) {
        val current = wrapped as RecyclerView.Adapter<*>?
        val dataObserver = observer as RecyclerView.AdapterDataObserver
        val headers = items as ArrayList<*>
        if (current != null) {
            // The removal range starts after the headers and covers the old inner item count,
            // which is read before the old adapter is replaced.
            notifyItemRangeRemoved(headers.size, (wrapped as RecyclerView.Adapter<*>).itemCount)
            (wrapped as RecyclerView.Adapter<*>).unregisterAdapterDataObserver(dataObserver)
        }
        wrapped = adapter
        // A null adapter is not registered, but the insertion notice below still reads the new
        // inner count through a non-null cast.
        adapter?.registerAdapterDataObserver(dataObserver)
        notifyItemRangeInserted(headers.size, (wrapped as RecyclerView.Adapter<*>).itemCount)
    }

    private fun attachHelper(recyclerView: RecyclerView?) {}

    private fun detachHelper(recyclerView: RecyclerView?) {}

    /**
     * The value returned here is the viewType later handed to onCreateViewHolder, so every mode's
     * create branch must understand the encoding used here.
     */
    override fun getItemViewType(position: Int): Int {
        when (mode) {
            0 -> {
                val list = items
                if (list == null) return 0
                // In mode 0 the item's rank is the view type: 1 and 2 pick dedicated row layouts
                // and any other rank falls to the default layout in onCreateViewHolder.
                return (list[position] as RankedItem).rank
            }
            1 -> {
                val list = observer as List<*>?
                if (list == null) return 0
                // Mode 1 reads the view type from the ItemHolder's position field; 1 selects the
                // plain text row and anything else selects the report row.
                return (list[position] as ItemHolder).position
            }
            2 -> {
                val count = (wrapped as RecyclerView.Adapter<*>).itemCount
                val base = (items as ArrayList<*>).size

                // Headers use types from Int.MIN_VALUE, wrapped types are shifted by Int.MAX_VALUE / 2
                if (position < base) {
                    // Header n gets Int.MIN_VALUE + n, so with 2 headers positions 0 and 1 map to
                    // Int.MIN_VALUE and Int.MIN_VALUE + 1, and onCreateViewHolder subtracts
                    // Int.MIN_VALUE to find the header view again.
                    return Int.MIN_VALUE + position
                }
                if (position < base + count) {
                    val t = (wrapped as RecyclerView.Adapter<*>).getItemViewType(position - base)
                    // Limiting inner types below Int.MAX_VALUE / 2 stops the shift below from
                    // overflowing. An inner type of 3 becomes 1073741823 + 3 = 1073741826.
                    if (t >= Integer.MAX_VALUE / 2) {
                        throw IllegalArgumentException("your adapter's return value of getViewTypeCount() must < Integer.MAX_VALUE / 2")
                    }
                    return Int.MAX_VALUE / 2 + t
                }
                // Footer f ends up at Int.MIN_VALUE + 1 + f. For example, with 1 header, 4 inner
                // rows and position 5, the result is 5 - 2147483647 - 1 - 4 = -2147483647, which
                // is Int.MIN_VALUE + 1, so footer index 0.
                return position - Int.MAX_VALUE - base - count
            }
            // Mode 4 uses the entry's index as its view type: 0 for a notification card, 1 for a
            // header and 2 for a footer. A null entry or list gives 0, and mode 3 falls through to
            // the default type.
            4 -> {
                val list = items
                if (list != null) {
                    val entry = list[position] as ModelHolder?
                    if (entry != null) {
                        return entry.index
                    }
                }
                return 0
            }
            else -> return super.getItemViewType(position)
        }
    }

    /**
     * Fills one detail line inside a mode 3 summary holder. The line is taken from a row pool on
     * the MultiPurposeHelper singleton, labelled with the string resource res and the time text,
     * and appended to the holder's left container.
     */
    fun addDetailRow(itemHolder: SummaryItemHolder, res: Int, scanTime: String) {
        val objectMoveDetailRowID = MultiPurposeHelper.getInstance()

        val fragmentActivity = wrapped as FragmentActivity
        var lastLine: LinearLayout? = null

        // The pool's two sets are changed together under the singleton's lock, so a row is never
        // in both sets while another thread is taking one.
        synchronized(objectMoveDetailRowID) {
            // The secondary set holds rows free for reuse and the primary set holds rows currently
            // shown. When nothing is free, a new row is inflated without a parent and counted as
            // in use.
            if ((objectMoveDetailRowID.secondary as HashSet<Any?>).isEmpty()) {
                val row = LayoutInflater.from(fragmentActivity)
                    .inflate(2131558784, null) as LinearLayout
                (objectMoveDetailRowID.primary as HashSet<Any?>).add(row)
                lastLine = row
            } else {
                // Takes any single free row, because set iteration order is not defined, and moves
                // it from the free set to the in-use set.
                val it = (objectMoveDetailRowID.secondary as HashSet<Any?>).iterator()
                if (it.hasNext()) {
                    val row = it.next() as LinearLayout
                    (objectMoveDetailRowID.secondary as HashSet<Any?>).remove(row)
                    (objectMoveDetailRowID.primary as HashSet<Any?>).add(row)
                    lastLine = row
                }
            }
        }

        // Both label views are looked up in the row each time, because pooled rows carry no holder
        // of their own.
        val left = lastLine!!.findViewById<TextView>(2131364050)
        val right = lastLine!!.findViewById<TextView>(2131364049)

        left.text = (wrapped as FragmentActivity).getString(res)
        right.text = scanTime
        // The row must have no parent here, because addView throws for a child that is already
        // attached. The bind and recycle paths detach rows from their old container before they
        // are reused.
        itemHolder.left.addView(lastLine)
    }

    /**
     * Each mode binds its own holder classes, and each branch first checks that the position is
     * inside its list, except in mode 3, which indexes directly.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (mode) {
            0 -> {
                val recyclerView = items
                if (recyclerView != null && recyclerView.size > position) {
                    val item = recyclerView[position] as RankedItem
                    val activity = wrapped as ReportDetailAppActivity

                    // The holder class reflects the view type created from the item's rank, so
                    // each rank gets exactly one of these three branches.
                    when (holder) {
                        is ChildCheckChangeListener -> {
                            // The disabled mark is set both ways, because recycled holders keep
                            // the visibility from their previous item.
                            if (item.state.enabled) {
                                holder.disabledMark.visibility = View.GONE
                            } else {
                                holder.disabledMark.visibility = View.VISIBLE
                            }

                            val number = item.state.index
                            val numberText: Spanned
                            // A count of exactly 1 picks one format string and any other count
                            // picks the second. The number is inserted as text and the result is
                            // parsed as HTML so styling in the string resource shows.
                            if (number == 1) {
                                numberText = Html.fromHtml(
                                    String.format(
                                        activity.resources.getString(2131888093),
                                        "" + number
                                    )
                                )
                            } else {
                                numberText = Html.fromHtml(
                                    String.format(
                                        activity.resources.getString(2131888092),
                                        "" + number
                                    )
                                )
                            }
                            holder.daysText.text = numberText

                            // Only totals 0, 1 and 2 set a status text. Any other value leaves
                            // whatever text the reused holder already showed.
                            val state = item.state.total
                            when (state) {
                                0 -> holder.statusText.setText(2131887116)
                                1 -> holder.statusText.setText(2131888058)
                                2 -> holder.statusText.setText(2131888086)
                            }

                            // The divider is hidden when the next row has rank 1. For example, a
                            // default row at position 2 followed by a rank 1 row at position 3
                            // shows no divider.
                            if (position + 1 < recyclerView.size && (recyclerView[position + 1] as RankedItem).rank == 1)
                                holder.divider.visibility = View.GONE
                            else
                                holder.divider.visibility = View.VISIBLE
                        }
                        is ChildRowListener -> {
                            // The time line joins the formatted date and time of the record's
                            // timestamp with a single space.
                            val col = item.item
                            val startDate = Date(col.timestamp)
                            val dateAndTime =
                                Logger2.formatDate(activity, startDate)
                            val endTime = Logger2.formatTime(activity, startDate)
                            holder.timeText.text = "$dateAndTime $endTime"

                            val processName = col.label
                            var label = AppUtils.getAppLabel(processName)

                            // The label falls back in three steps: first the installed app label
                            // for the stored package, then the record's own name, and last the raw
                            // package string, so a blank result is replaced twice.
                            if (label == null || label.isEmpty()) {
                                label = col.name
                                if (label == null || label.isEmpty())
                                    label = processName
                            }

                            val number = col.count
                            // Counts 1 to 4 each choose a different format string, each taking the
                            // label as its argument. Other counts leave the previous event text in
                            // place.
                            when (number) {
                                1 -> holder.eventText.text =
                                    String.format(
                                        activity.resources.getString(2131887635),
                                        label
                                    )
                                2 -> holder.eventText.text =
                                    String.format(
                                        activity.resources.getString(2131887637),
                                        label
                                    )
                                3 -> holder.eventText.text =
                                    String.format(
                                        activity.resources.getString(2131887638),
                                        label
                                    )
                                4 -> holder.eventText.text =
                                    String.format(
                                        activity.resources.getString(2131887636),
                                        label
                                    )
                            }
                        }
                        is WhitelistEntry -> {
                            // The header wording depends on the same total field as the status
                            // text in the default row, again only for 0, 1 and 2.
                            val state = item.state.total
                            when (state) {
                                0 -> holder.headerText.setText(2131888087)
                                1 -> holder.headerText.setText(2131888089)
                                2 -> holder.headerText.setText(2131888085)
                            }

                            // The left connector shows only when the row just above has rank 1. At
                            // position 0 the first check fails, so the line is hidden.
                            if (position - 1 >= 0
                                && position - 1 < recyclerView.size
                                && (recyclerView[position - 1] as RankedItem).rank == 1
                            ) {
                                holder.leftLine.visibility = View.VISIBLE
                            } else {
                                holder.leftLine.visibility = View.GONE
                            }

                            // The right connector shows only on the last row of the list.
                            if (position == recyclerView.size - 1) {
                                holder.rightLine.visibility = View.VISIBLE
                            } else {
                                holder.rightLine.visibility = View.GONE
                            }
                        }
                    }
                }
            }
            1 -> {
                // Mode 1 reads its rows from observer, so a null observer list binds nothing.
                val itemList = observer as List<*>?
                if (itemList != null && itemList.size > position) {
                    val itemHolder = itemList[position] as ItemHolder
                    val activity = wrapped as ReportDetailPGMActivity

                    when (holder) {
                        is ReportRowViewHolder -> {
                            // The report row shows the app icon, its title and a rank-based
                            // subtitle, with the singular string used when the rank is 1.
                            holder.icon.setImageDrawable(itemHolder.app.icon)
                            val number = itemHolder.app.rank
                            val numberText: Spanned
                            if (number == 1) {
                                numberText = Html.fromHtml(
                                    String.format(
                                        activity.resources.getString(2131888101),
                                        "" + number
                                    )
                                )
                            } else {
                                numberText = Html.fromHtml(
                                    String.format(
                                        activity.resources.getString(2131888100),
                                        "" + number
                                    )
                                )
                            }
                            holder.subtitle.text = numberText

                            holder.title.text = itemHolder.app.title
                            // The container is hidden on the first row and shown on every later
                            // row.
                            if (position > 0) {
                                holder.container.visibility = View.VISIBLE
                            } else {
                                holder.container.visibility = View.GONE
                            }
                            // Only the final row of the list shows its divider.
                            if (position == itemList.size - 1)
                                holder.divider.visibility = View.VISIBLE
                            else
                                holder.divider.visibility = View.GONE
                        }
                        is SimpleTextViewHolder -> {
                            // The text row shows the package name as its title and the last-used
                            // time as its subtitle, joined with a space.
                            val usage = itemHolder.usage
                            val startDate = Date(usage.lastUsed)
                            val dateAndTime =
                                Logger2.formatDate(activity, startDate)
                            val endTime = Logger2.formatTime(activity, startDate)
                            holder.subtitle.text = "$dateAndTime $endTime"
                            holder.title.text = usage.packageName
                            if (position == itemList.size - 1)
                                holder.divider.visibility = View.VISIBLE
                            else
                                holder.divider.visibility = View.GONE
                        }
                    }
                }
            }
            2 -> {
                val base = (items as ArrayList<*>).size
                // Header and footer holders already carry their views, so only inner positions are
                // bound, by passing the position minus the header count to the inner adapter.
                if (position >= base && position < (wrapped as RecyclerView.Adapter<*>).itemCount + base) {
                    (wrapped as RecyclerView.Adapter<RecyclerView.ViewHolder>).onBindViewHolder(holder, position - base)
                }
            }
            3 -> { /* EvriVo case */

                // Mode 3 rebuilds the holder's detail lines on every bind. The old lines go back
                // to the pool, then a new set is chosen from the result's flag fields.
                val listViewHolder = holder as SummaryItemHolder
                val list = items
                val scanResult = if (list == null) null else list[position] as ScanResult2?

                if (scanResult != null) {

                    /* Remove the row view within listViewHolder.left first */
                    var index = 0
                    // Each current child is handed to the pool's moveLayout before the container
                    // lets go of it, so it can be reused by addDetailRow later.
                    while (index < listViewHolder.left.childCount) {
                        MultiPurposeHelper.getInstance()
                            .moveLayout(listViewHolder.left.getChildAt(index) as LinearLayout)
                        index++
                    }
                    // Detaching the children here is what lets addDetailRow add pooled rows to
                    // another holder, because a view with a parent cannot be added again.
                    listViewHolder.left.removeAllViews()

                    // The scan result record title (scan date)
                    val fragment = observer as EvriVoListFragment
                    val dateAndTime =
                        Logger2.formatDate(fragment.context, Date(scanResult.scanTimeMillis))
                    val endTime = Logger2.formatTime(
                        fragment.context,
                        Date(scanResult.scanTimeMillis)
                    )
                    // A non-zero error count switches the status word that prefixes the time shown
                    // on every detail line of this result.
                    val errorCount = scanResult.errorCount

                    val fragmentActivity = wrapped as FragmentActivity
                    val errorTail = if (errorCount != 0)
                        fragmentActivity.getString(2131887660)
                    else
                        fragmentActivity.getString(2131887665)

                    // Every detail line gets this same right-hand text: the status word, a space
                    // and the scan time.
                    val scanTime = "$errorTail $endTime"

                    listViewHolder.title.visibility = View.VISIBLE
                    listViewHolder.title.text = dateAndTime

                    // The scan result record subtitle (file path)
                    listViewHolder.rightText.text = scanResult.filePath

                    // the scan detail; a fallback row is added when no other row applies
                    var addOne = true

                    // These counters are read as bit sets, and each set bit adds one line. For
                    // example, threatCount 3 adds both threat lines, and skippedCount 5 adds the
                    // lines for bits 1 and 4.
                    if ((scanResult.threatCount and 1) != 0) {
                        addDetailRow(listViewHolder, 2131887667, scanTime)
                        addOne = false
                    }

                    if ((scanResult.threatCount and 2) != 0) {
                        addDetailRow(listViewHolder, 2131887666, scanTime)
                        addOne = false
                    }

                    if ((scanResult.safeCount and 1) != 0) {
                        addDetailRow(listViewHolder, 2131887661, scanTime)
                        addOne = false
                    }

                    if ((scanResult.skippedCount and 1) != 0) {
                        addDetailRow(listViewHolder, 2131887658, scanTime)
                        addOne = false
                    }

                    if ((scanResult.skippedCount and 2) != 0) {
                        addDetailRow(listViewHolder, 2131887657, scanTime)
                        addOne = false
                    }

                    if ((scanResult.skippedCount and 4) != 0) {
                        addDetailRow(listViewHolder, 2131887656, scanTime)
                        addOne = false
                    }

                    if ((scanResult.skippedCount and 8) != 0) {
                        addDetailRow(listViewHolder, 2131887659, scanTime)
                        addOne = false
                    }

                    // Unlike the other fields, errorCount is compared by value: only 1 or 2 adds
                    // an error line, and any other non-zero value adds none here.
                    if (scanResult.errorCount == 1) {
                        addDetailRow(listViewHolder, 2131887664, scanTime)
                        addOne = false
                    } else if (scanResult.errorCount == 2) {
                        addDetailRow(listViewHolder, 2131887663, scanTime)
                        addOne = false
                    }

                    // When no flag produced a line, one default line is added so no result is
                    // shown empty.
                    if (addOne) {
                        addDetailRow(listViewHolder, 2131887662, scanTime)
                    }

                    val lastItemViewIndex = (items as ArrayList<*>).size - 1

                    // The last result gets a 24dp bottom margin on its right column. Every other
                    // result resets the margin to 0, because a recycled holder may have held the
                    // last item before.
                    if (position == lastItemViewIndex) {
                        val lp = listViewHolder.right.layoutParams as LinearLayout.LayoutParams
                        lp.bottomMargin = AppUtils.dpToPx(fragmentActivity, 24F)
                        listViewHolder.right.layoutParams = lp
                    } else {
                        val lp = listViewHolder.right.layoutParams as LinearLayout.LayoutParams
                        lp.bottomMargin = 0
                        listViewHolder.right.layoutParams = lp
                    }
                }
            }
            else -> {
                // Mode 4 binds timeline entries. Each of the three branches runs only when the
                // holder was created for the same type as the entry's index, so a mismatched
                // holder is left untouched.
                val listViewHolder = holder as TimelineViewHolder
                val recyclerView = items
                if (recyclerView != null && position < recyclerView.size) {
                    val item = recyclerView[position] as ModelHolder
                    val tableIndex = item.index
                    val recyclerViewIndex = listViewHolder.viewType

                    if (tableIndex == 1) {
                        if (recyclerViewIndex == tableIndex) {
                            val headerTitle = listViewHolder.headerHolder?.value as TextView?
                            headerTitle?.text = item.status
                        }
                    } else if (tableIndex == 0) {
                        if (recyclerViewIndex == tableIndex) {
                            val payload = item.config
                            val itemView = listViewHolder.notificationHolder
                            val context = observer as Context
                            try {
                                // A null payload counts as neither valid nor deleted, so it falls
                                // to the final branch, which only clears the click listener.
                                val valid = payload?.deleted == false
                                val relativeLayout = itemView?.rootLayout as RelativeLayout?

                                if (valid) {
                                    relativeLayout?.background = ResourcesCompat.getDrawable(
                                        context.resources,
                                        2131230913,
                                        null
                                    )
                                    relativeLayout?.setOnClickListener(null)
                                } else if (payload?.deleted == true) {
                                    if (payload!!.read) {
                                        relativeLayout?.background = ResourcesCompat.getDrawable(
                                            context.resources,
                                            2131230914,
                                            null
                                        )
                                    } else {
                                        relativeLayout?.background = ResourcesCompat.getDrawable(
                                            context.resources,
                                            2131230912,
                                            null
                                        )
                                    }
                                    relativeLayout?.setOnClickListener(ActionClickListener(this, item, 21))
                                } else {
                                    relativeLayout?.setOnClickListener(null)
                                }

                                // Every bound card receives the long-press listener, whatever its
                                // deleted state.
                                relativeLayout?.setOnLongClickListener(MenuLongClickListener(item, this, 1))

                                val time = itemView?.time as TextView?
                                time?.text = payload?.timestamp

                                val titleIcon = itemView?.icon as ImageView?
                                val iconName = payload?.iconIdentifier
                                // The icon is looked up by drawable name in this package. Without
                                // a name the icon is hidden instead.
                                if (payload != null && iconName != null && iconName.isNotEmpty()) {
                                    titleIcon?.setImageResource(context.resources.getIdentifier(iconName, "drawable", context.packageName))
                                } else {
                                    titleIcon?.visibility = View.GONE
                                }

                                if (payload != null) {
                                    val content = payload.notiContent
                                    val titleText = payload.notiTitle

                                    // A non-empty title chooses among three renderings: silent
                                    // shows the text as given, autoCancel treats it as a string
                                    // resource name formatted with JSON arguments, and otherwise
                                    // it is resolved as a plain string resource name.
                                    if (titleText != null && titleText.isNotEmpty()) {
                                        val body = itemView?.title as TextView?

                                        if (payload.silent) {
                                            body?.text = titleText
                                        } else if (payload.autoCancel) {
                                            // The stored JSON array supplies the format arguments
                                            // in order, and each element keeps its JSON type, so a
                                            // number stays numeric for format specifiers.
                                            val titleJSON = JSONArray(payload.titleConcatJson)
                                            val titleFormatArgs = arrayOfNulls<Any>(titleJSON.length())
                                            var titleIndex = titleJSON.length()
                                            // The post-decrement test walks the indices from last
                                            // to first. For example, a length of 3 fills slots 2,
                                            // 1 and 0, and a length of 0 fills none.
                                            while (titleIndex-- > 0) {
                                                titleFormatArgs[titleIndex] =
                                                    titleJSON[titleIndex]
                                            }
                                            // getIdentifier returns 0 for an unknown name, and
                                            // getText then throws Resources.NotFoundException,
                                            // which ends in the catch below.
                                            val stringRef = context.getText(
                                                context.resources.getIdentifier(
                                                    titleText,
                                                    "string",
                                                    context.packageName
                                                )
                                            ).toString()
                                            val titleFinal = String.format(
                                                stringRef,
                                                *titleFormatArgs
                                            )
                                            body?.text = titleFinal
                                        } else {
                                            body?.text = context.getText(
                                                context.resources.getIdentifier(
                                                    titleText,
                                                    "string",
                                                    context.packageName
                                                )
                                            )
                                        }

                                        // In this branch the content text goes into the card's
                                        // content view, and each rendering returns immediately so
                                        // nothing later overwrites it.
                                        val subTitle3 = itemView?.content as TextView?
                                        if (content!!.isNotEmpty()) {
                                            // The content rules mirror the title rules with other
                                            // flags: ongoing shows the raw text, showWhen formats
                                            // a named resource with JSON arguments, and otherwise
                                            // the named resource is shown.
                                            if (payload.ongoing) {
                                                subTitle3?.text = content
                                                return
                                            }
                                            if (payload.showWhen) {
                                                val contentJSON =
                                                    JSONArray(payload.contentConcatJson)
                                                val contentFormatArgs =
                                                    arrayOfNulls<Any>(contentJSON.length())
                                                var contentIndex = contentJSON.length()
                                                while (contentIndex-- > 0) {
                                                    contentFormatArgs[contentIndex] =
                                                        contentJSON[contentIndex]
                                                }

                                                val subTitleDate = context.getText(
                                                    context.resources.getIdentifier(
                                                        content,
                                                        "string",
                                                        context.packageName
                                                    )
                                                ).toString()
                                                val subTitleName = String.format(
                                                    subTitleDate,
                                                    *contentFormatArgs
                                                )

                                                subTitle3?.text = subTitleName
                                                return
                                            }
                                            subTitle3?.text = context.getText(
                                                context.resources.getIdentifier(
                                                    content,
                                                    "string",
                                                    context.packageName
                                                )
                                            )
                                            return
                                        }
                                        // Empty content hides the content view rather than showing
                                        // a blank line.
                                        subTitle3?.visibility = View.GONE
                                        return
                                    } else if (titleText != null && titleText.isEmpty()) {
                                        val subTitle3 = itemView?.content as TextView?
                                        if (subTitle3 != null) {
                                            subTitle3.visibility = View.GONE
                                        }
                                        if (content!!.isNotEmpty()) {
                                            if (payload.ongoing) {
                                                // If the card has no title view there is nowhere to
                                                // show the content, so binding simply stops.
                                                val subTitle2 =
                                                    itemView?.title as TextView?
                                                        ?: return

                                                subTitle2.text = content
                                                return
                                            }
                                            if (payload.showWhen) {
                                                val contentJSON =
                                                    JSONArray(payload.contentConcatJson)
                                                val contentFormatArgs =
                                                    arrayOfNulls<Any>(contentJSON.length())
                                                var contentIndex = contentJSON.length()
                                                while (contentIndex-- > 0) {
                                                    contentFormatArgs[contentIndex] =
                                                        contentJSON[contentIndex]
                                                }

                                                val subTitleDate = context.getText(
                                                    context.resources.getIdentifier(
                                                        content,
                                                        "string",
                                                        context.packageName
                                                    )
                                                ).toString()
                                                val subTitleName = String.format(
                                                    subTitleDate,
                                                    *contentFormatArgs
                                                )

                                                val subTitle2 =
                                                    itemView?.title as TextView?
                                                        ?: return

                                                subTitle2.text = subTitleName
                                                return
                                            }
                                            val subTitle2 =
                                                itemView?.title as TextView?
                                                    ?: return

                                            subTitle2.text = context.getText(
                                                context.resources.getIdentifier(
                                                    content,
                                                    "string",
                                                    context.packageName
                                                )
                                            )
                                        }
                                        return
                                    }
                                }
                                return
                            } catch (e: Exception) {
                                // Any failure while rendering the card, such as bad JSON, a
                                // missing resource or a format mismatch, is printed and swallowed,
                                // leaving the card partly bound.
                                e.printStackTrace()
                            }
                        }
                    } else if (tableIndex == 2 && recyclerViewIndex == tableIndex) {
                        // A footer entry shows its callback's message, or null text when there is
                        // no callback.
                        val tailLabel = listViewHolder.footerHolder?.target as TextView?
                        tailLabel?.text = item.callback?.message
                    }
                }
            }
        }
    }

    /**
     * The viewType arrives from getItemViewType, so each mode decodes the same encoding that
     * method produced.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (mode) {
            0 -> {

                val inflater = this.inflater as LayoutInflater
                // Rank 1 builds the event row and rank 2 the header row with its two connector
                // lines. Every other rank builds the default row, whose views the holder itself
                // looks up.
                when (viewType) {
                    1 -> {
                        val child = inflater.inflate(2131558839, parent, false)

                        val holder = ChildRowListener(child)
                        holder.eventText = child.findViewById<TextView>(2131364308)
                        holder.timeText = child.findViewById<TextView>(2131364307)
                        return holder
                    }
                    2 -> {
                        val child = inflater.inflate(2131558840, parent, false)

                        val holder = WhitelistEntry(child)
                        holder.headerText = child.findViewById<TextView>(2131364194)
                        holder.leftLine = child.findViewById<View>(2131362267)
                        holder.rightLine =
                            child.findViewById<View>(2131362268)
                        return holder
                    }
                    else -> {
                        val child =
                            inflater.inflate(2131558838, parent, false)

                        val holder = ChildCheckChangeListener(child)
                        return holder
                    }
                }
            }
            1 -> {
                val inflater = this.inflater as LayoutInflater

                return if (viewType == 1) {
                    // This row is inflated without a parent, so its root layout parameters from
                    // XML are not applied.
                    val holder = inflater.inflate(2131558841, null)
                    val holderLink =
                        SimpleTextViewHolder(holder)
                    holderLink.title = holder.findViewById<TextView>(2131364181)
                    holderLink.subtitle =
                        holder.findViewById<TextView>(2131364187)
                    holderLink.divider = holder.findViewById<View>(2131362268)
                    holderLink
                } else {
                    val holder = inflater.inflate(2131558838, null)
                    ReportRowViewHolder(holder)
                }
            }
            2 -> {
                val headers = items as ArrayList<*>
                val base = headers.size

                // A type below Int.MIN_VALUE plus the header count is a header type, and
                // subtracting Int.MIN_VALUE gives the header's index. For example, Int.MIN_VALUE +
                // 1 is header 1.
                if (viewType < Int.MIN_VALUE + base)
                    return EmptyViewHolder(headers[viewType - Int.MIN_VALUE] as View)

                // Footer types start at Int.MIN_VALUE + 1, so footer f is found at index viewType
                // - (Int.MIN_VALUE + 1). For example, Int.MIN_VALUE + 1 is footer 0. This test
                // runs after the header test, so a type in the header range always resolves to a
                // header.
                if (viewType >= Int.MIN_VALUE + 1 && viewType < Integer.MAX_VALUE / 2)
                    return EmptyViewHolder((inflater as ArrayList<*>)[viewType - (Int.MIN_VALUE + 1)] as View)

                // Anything else is an inner type, and removing the Int.MAX_VALUE / 2 shift gives
                // back the value the inner adapter reported.
                return (wrapped as RecyclerView.Adapter<*>).onCreateViewHolder(parent, viewType - Integer.MAX_VALUE / 2)
            }
            3 -> {
                // Mode 3 has a single holder type. Its left container receives the pooled detail
                // rows during bind, and its right container gets the bottom-margin adjustment.
                val child = (inflater as LayoutInflater).inflate(2131558783, parent, false)
                val holder = child
                val listHolder = SummaryItemHolder(holder)

                listHolder.title =
                    holder.findViewById<TextView>(2131364048)
                listHolder.rightText =
                    holder.findViewById<TextView>(2131364046)
                listHolder.left = holder.findViewById<LinearLayout>(2131362952)
                listHolder.right = holder.findViewById<LinearLayout>(2131362915)
                return listHolder
            }
            else -> {

                val inflater = this.inflater as LayoutInflater

                // Types 0, 1 and 2 have their own card layouts, and any other type reuses the type
                // 1 layout.
                val cardView: View = when (viewType) {
                    0 -> inflater.inflate(2131558835, parent, false)
                    1 -> inflater.inflate(2131558834, parent, false)
                    2 -> inflater.inflate(2131558836, parent, false)
                    else -> inflater.inflate(
                        2131558834,
                        parent,
                        false
                    )
                }

                // The holder keeps viewType, so onBindViewHolder can skip any entry whose index
                // does not match it.
                return TimelineViewHolder(cardView, viewType)
            }
        }
    }

    /**
     * For mode 3 the recycled holder's detail rows go back to the pool, so they can be used again
     * before the holder is rebound.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        when (mode) {
            3 -> {
                val fragmentResultWrapper = holder as SummaryItemHolder

                // Return the detail rows to the pool
                var index = 0
                // The walk runs from index 0 up to childCount without removing anything, so every
                // child is visited once before the container is emptied below.
                while (index < fragmentResultWrapper.left.childCount) {
                    MultiPurposeHelper.getInstance()
                        .moveLayout(fragmentResultWrapper.left.getChildAt(index) as LinearLayout)
                    index++
                }
                // Once detached here, the rows can be added to another holder by addDetailRow
                // without the parent conflict.
                fragmentResultWrapper.left.removeAllViews()
            }
            else -> {
                super.onViewRecycled(holder)
            }
        }
    }

    /**
     * Mode 3 skips the base class hook when detached from the list. Every other mode defers to the
     * default.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        when (mode) {
            3 -> {}
            else -> super.onDetachedFromRecyclerView(recyclerView)
        }
    }

    /**
     * Only mode 2 adds work on attachment. When the list uses a GridLayoutManager, it installs a
     * SpanSizeLookup built from this adapter and that manager.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        when (mode) {
            2 -> {
                super.onAttachedToRecyclerView(recyclerView)

                val layoutManager = recyclerView.layoutManager
                if (layoutManager is GridLayoutManager) {
                    // This replaces any span lookup already set on the grid manager.
                    layoutManager.spanSizeLookup = SpanSizeLookup(this, layoutManager)
                }
            }
            3 -> {}
            else -> super.onAttachedToRecyclerView(recyclerView)
        }
    }
}
