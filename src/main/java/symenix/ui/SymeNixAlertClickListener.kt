/*
 * Handles the buttons of SymeNixAlertActivity, which owns the view binding, the message adapter
 * and the sender id that this listener reads and changes. Close and report end by finishing the
 * activity, while switch keeps it open and turns on the adapter's selectionMode. Report gathers
 * the content of every message whose checked flag is set and hands the list to
 * NetworkJobManager.reportSms together with the activity's sender id.
 */
package symenix.ui

import com.pelsavio.tmmspersonal.R

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import app.report.list2.MessageItem
import com.pelsavio.tmmssuite.consumer.wtp.symenix.ui.SymeNixAlertActivity
import com.pelsavio.tmmssuite.service.NetworkJobManager
import com.pelsavio.tmmssuite.tracker.FireBaseTracker

/**
 * Click listener for the SymeNix alert buttons.
 *
 * - TYPE_CLOSE (0): closes the alert activity
 * - TYPE_SWITCH (1): switches to selection mode for reporting
 * - any other type: reports the selected messages
 */
class SymeNixAlertClickListener(private val activity: SymeNixAlertActivity, private val type: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        when (type) {
            TYPE_CLOSE -> {
                // The close is tracked before finish, while the activity is still usable as a
                // context.
                FireBaseTracker.getInstance(activity).trackSymeNixAlertClose()
                activity.finish()
            }
            TYPE_SWITCH -> {
                FireBaseTracker.getInstance(activity).trackSymeNixSwitchReport()
                (activity.binding.linearLayout as LinearLayout).visibility = View.GONE
                (activity.binding.tvBlock as TextView).visibility = View.VISIBLE
                // A null adapter skips the mode change, but the texts and image below are still
                // swapped.
                activity.adapter?.let { adapter ->
                    adapter.selectionMode = true
                    // notifyDataSetChanged rebinds every row so each one redraws with
                    // selectionMode on.
                    adapter.notifyDataSetChanged()
                }
                (activity.binding.appCompatTextView as AppCompatTextView).text = activity.resources.getText(R.string.symenix_selectionmode_title)
                (activity.binding.textView as TextView).text = activity.resources.getText(R.string.symenix_selectionmode_description)
                (activity.binding.imageView as ImageView).setImageResource(R.drawable.card_symenix_selectionmode)
            }
            else -> {
                // A null adapter, a null list or an empty list ends the click here: nothing is
                // reported and the activity stays open.
                val originalAdapter = activity.adapter?.messages?.let { ArrayList(it) }
                if (originalAdapter != null && !originalAdapter.isEmpty()) {
                    var scopedMessages: ArrayList<MessageItem?>? = null
                    // A second copy of the list is taken, so the loop below reads a snapshot
                    // rather than the adapter's live list.
                    activity.adapter?.messages?.let { msg -> scopedMessages = ArrayList(msg) }
                    val selectedContent = ArrayList<String>()
                    scopedMessages?.let { msgList ->
                        for (item in msgList) {
                            // item!! throws NullPointerException if the list holds a null entry.
                            if (item!!.checked) selectedContent.add(item.content)
                        }
                        // With nothing checked, nothing happens: no toast, no report, and the
                        // activity stays open. For example, 5 messages with 2 checked send a list
                        // of 2 content strings and track a count of 2.
                        if (!selectedContent.isEmpty()) {
                            Toast.makeText(activity, R.string.thanks_for_feedback, Toast.LENGTH_SHORT).show()
                            FireBaseTracker.getInstance(activity).trackSymeNixReport(selectedContent.size)
                            // Content strings are sent in list order, tagged "FP" and paired with
                            // activity.senderId.
                            NetworkJobManager.getInstance(activity).reportSms("FP", activity.senderId, selectedContent)
                            activity.finish()
                        }
                    }
                }
            }
        }
    }

    /**
     * Any type other than 0 or 1 acts as the report button.
     */
    companion object {
        const val TYPE_CLOSE = 0
        const val TYPE_SWITCH = 1
    }
}
