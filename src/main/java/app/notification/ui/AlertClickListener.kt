/*
 * Handles the two buttons on the notification alert screen, with type choosing the behavior. Both
 * paths remove the activity's key from the shared pending-alert collection under its lock, record
 * an analytics event, and finish the activity. Only the clear path also cancels the notification
 * through the listener service.
 */
package app.notification.ui

import android.view.View
import app.pkg.PendingEvents
import com.pelsavio.tmmssuite.consumer.NotificationMonitor
import com.pelsavio.tmmssuite.consumer.wtp.symenix.noti.ui.NotificationAlertActivity
import com.pelsavio.tmmssuite.tracker.FireBaseTracker

class AlertClickListener(@JvmField val activity: NotificationAlertActivity, @JvmField val type: Int) :
    View.OnClickListener {
 private fun onCloseClick(view: View) {
        val alerts = PendingEvents.pendingAlerts
        // Locking the collection serializes this removal with any other code that synchronizes on
        // the same object.
        synchronized(alerts) {
            alerts.remove(activity.notificationKey)
        }
        FireBaseTracker.getInstance(activity).trackNotiAlertCloseClick()
        activity.finish()
 }

 override fun onClick(view: View) {
        when (type) {
            0 -> {
                onCloseClick(view)
            }
            else -> {
                val alerts = PendingEvents.pendingAlerts
                synchronized(alerts) {
                    alerts.remove(activity.notificationKey)
                }
                val listenerService = NotificationMonitor.instance
                // A failure to cancel is printed and swallowed, so the clear event is still
                // tracked and the screen still closes.
                try {
                    listenerService.cancelNotification(activity.notificationKey)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                FireBaseTracker.getInstance(activity).trackNotiAlertClearClick()
                activity.finish()
            }
        }
 }
}
