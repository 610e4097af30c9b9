/*
 * Handles long presses in two modes and always returns true, so the press is consumed. Kind 0
 * shows an alert with a remote config entry's name, edited marker and value. Any other kind marks
 * a notification center item for deletion on its hosting activity and records a tracker event.
 */
package app.debugtools

import android.view.View
import app.notification2.ModelHolder
import app.report.list.CompositeAdapter
import androidx.appcompat.app.AlertDialog
import com.pelsavio.notificationcenter.ui.NotificationCenterActivity
import com.pelsavio.tmmssuite.consumer.main.ui.ActionClickListener
import com.pelsavio.tmmssuite.tracker.FireBaseTracker
import notifications.NotificationCenterFragment

/**
 * `holder` and `info` are cast according to `kind`, the same way DialogClickListener uses its
 * fields.
 */
class MenuLongClickListener(
    val holder: Any,
    val info: Any,
    val kind: Int
) : View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean = when (kind) {
        0 -> {
            val matched = holder as RemoteConfigMenuHolder
            val remoteConfigManager = info as RemoteConfigInfo
            val context = matched.container.context
            val builder = AlertDialog.Builder(context)
            val name = remoteConfigManager.keyName
            val keyName = remoteConfigManager.isEdited
            // The title is keyName, plus "\n(edited)" when the entry was edited; for example,
            // "foo" becomes "foo\n(edited)". The same variable is then reused for the message,
            // which is the value.
            var edited: String? = name
            if (keyName) {
                edited = "$name\n(edited)"
            }
            builder.setTitle(edited)
            edited = remoteConfigManager.value
            builder.setMessage(edited)
            val configDefaults = ActionClickListener(12)
            builder.setPositiveButton("OK", configDefaults)
            // Setting cancelable lets back or an outside tap close the dialog without OK.
            builder.setCancelable(true)
            val configManager = builder.create()
            configManager.show()
            true
        }
        else -> {
            val holder = holder as ModelHolder
            val adapter = info as CompositeAdapter
            val item = holder.config
            // When the holder has no config, nothing happens, but the press is still consumed.
            if (item != null) {
                val host = (adapter.wrapped as NotificationCenterFragment).activity
                // Only a NotificationCenterActivity host is handled; any other host skips the
                // delete setup.
                val context = if (host is NotificationCenterActivity) {
                    host
                } else {
                    null
                }
                if (context != null) {
                    val id = item.notificationId
                    val title = item.notiTitle
                    val summary = item.notiContent
                    val binding = context.deleteLayout
                    // 0 is View.VISIBLE. This shows the delete layout, and the activity keeps the
                    // item's id, title and content for the delete step.
                    binding.setVisibility(0)
                    context.selectedPosition = id
                    context.titleFilter = title
                    context.contentFilter = summary
                    val tracker = FireBaseTracker.getInstance(context)
                    tracker.trackNotiCenterItemDeleteShow(id, title, summary)
                }
            }
            true
        }
    }
}
