/*
 * Shows MessageItems in a RecyclerView, one checkable row per item inflated from the message
 * history row layout. Outside selection mode the checkboxes are hidden; in selection mode both the
 * box and the whole row toggle the item, through MessageCheckListener and a kind 0
 * ActionClickListener, which write the item's checked flag and message the shared handler. The
 * first and last rows get larger outer margins.
 */
package app.report.list2

import com.pelsavio.tmmspersonal.R

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.guide.listener.DebouncedClickListener
import app.report.listener.ActivityMessageHandler
import app.util.AppUtils
import com.pelsavio.tmmssuite.consumer.wtp.symenix.ui.SymeNixAlertActivity

class MessageListAdapter(
    activity: SymeNixAlertActivity,
    handler: ActivityMessageHandler,
    messages: ArrayList<MessageItem?>?
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val handler: ActivityMessageHandler
    var messages: ArrayList<MessageItem?>? = null

    @JvmField
    var selectionMode: Boolean = false
    val activity: SymeNixAlertActivity

    init {
        this.handler = handler
        this.activity = activity
        if (messages != null) {
            // The list is copied, so later changes to the caller's list don't alter the rows; a
            // null list leaves messages null and the count at zero.
            this.messages = ArrayList<MessageItem?>(messages)
        }
    }

    public override fun getItemCount(): Int {
        return if (messages != null) messages!!.size else 0
    }

    public override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemHolder = holder as CheckItemHolder
        if (messages != null) {
            if (position < messages!!.size) {
                val message = messages!!.get(position)
                val checkBox = itemHolder.checkBox
                // Clearing the listener before setChecked stops a recycled holder's listener,
                // still tied to its previous item, from writing this item's state into that
                // previous item.
                checkBox!!.setOnCheckedChangeListener(null)
                checkBox.setChecked(message!!.checked)
                itemHolder.title!!.setText(message.content)

                if (selectionMode) {
                    checkBox.setOnCheckedChangeListener(
                        MessageCheckListener(message, this)
                    )
                    itemHolder.itemView.setOnClickListener(
                        DebouncedClickListener(ActionClickListener(itemHolder, message, this, 0))
                    )
                    checkBox.setVisibility(View.VISIBLE)
                } else {
                    checkBox.setVisibility(View.GONE)
                }
            }
            // Margins change only when the row's params are RecyclerView.LayoutParams; otherwise
            // params stays null and the safe calls below do nothing.
            var params: ViewGroup.MarginLayoutParams? = null
            val layoutParams = itemHolder.itemView.getLayoutParams()
            if (layoutParams is RecyclerView.LayoutParams) {
                params = layoutParams
            }

            val activity = this.activity
            // First row gets 10 dp above and 5 below, last row 5 above and 10 below, the rest 5
            // each; a one-item list matches position 0 first, so it gets 10 top and 5 bottom.
            if (position == 0) {
                params?.topMargin = AppUtils.dpToPx(activity, 10f)
                params?.bottomMargin = AppUtils.dpToPx(activity, 5f)
            } else if (position == messages!!.size - 1) {
                params?.topMargin = AppUtils.dpToPx(activity, 5f)
                params?.bottomMargin = AppUtils.dpToPx(activity, 10f)
            } else {
                params?.topMargin = AppUtils.dpToPx(activity, 5f)
                params?.bottomMargin = AppUtils.dpToPx(activity, 5f)
            }
        }
    }

    public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView =
            LayoutInflater.from(this.activity).inflate(R.layout.message_history_row, parent, false)
        return CheckItemHolder(itemView)
    }
}
