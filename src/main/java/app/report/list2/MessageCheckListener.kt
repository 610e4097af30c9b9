/*
 * Keeps a MessageItem's checked flag equal to its checkbox on every change, then sends message 1
 * to the adapter's handler.
 */
package app.report.list2

import android.widget.CompoundButton

class MessageCheckListener(private val message: MessageItem, private val adapter: MessageListAdapter) :
    CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        message.checked = isChecked
        // Notify the handler that the selection changed.
        adapter.handler.sendEmptyMessage(1)
    }
}
