package app.notification

import android.app.NotificationManager
import android.content.Context
import app.coroutine.EventBusHolder
import app.events.NotificationUpdateEvent
import app.log.AppGlobals
import kotlinx.coroutines.Dispatchers

/**
 * Cancel task that NotificationDispatcher queues behind the show tasks: removes the system
 * notification with the given id and its entry in [NotificationDispatcher.notificationMap], then
 * posts a [NotificationUpdateEvent]. Only kind 0 (cancel) is queued.
 */
class ChildRowListener(private val notificationId: Int, private val kind: Int) : Runnable {

    override fun run() {
        try {
            val manager = AppGlobals.appContext?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
            manager?.cancel(notificationId)
            NotificationDispatcher.notificationMap.remove(notificationId)
            EventBusHolder.get().post(Dispatchers.Main, NotificationUpdateEvent())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
