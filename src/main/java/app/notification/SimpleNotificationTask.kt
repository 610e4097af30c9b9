package app.notification

import android.content.Context
import android.content.Intent
import app.coroutine.EventBusHolder
import app.events.NotificationUpdateEvent
import app.noticenter.NotificationEntry
import enums.ConstraintAnchorType
import com.pelsavio.tmmssuite.tracker.FireBaseTracker
import com.pelsavio.tmmssuite.tracker.TrackerUtils
import kotlinx.coroutines.Dispatchers

/**
 * Executor task that builds a [NotificationEntry] from its parameters and records it.
 *
 * Stores the entry in [NotificationDispatcher.notificationMap], posts a [NotificationUpdateEvent]
 * on the main dispatcher, tracks the show event and inserts the entry into the notification database.
 * Uses simplified parameters: vibrate is reused for sound, the other flags are false and the JSON fields empty.
 */
class SimpleNotificationTask(
    private val notificationId: Int,
    private val iconResId: Int,
    private val context: Context,
    private val notificationTitle: String,
    private val notificationContent: String,
    private val vibrate: Boolean,
    private val intent: Intent?,
    private val intentType: Int,
    private val autoCancel: Boolean,
    private val category: Int
) : Runnable {

    override fun run() {
        val id = notificationId
        val vibrate = vibrate
        val autoCancel = autoCancel
        val ctx = context
        val title = notificationTitle
        val content = notificationContent
        val intent = intent
        val intentType = intentType
        var iconResId = iconResId
        try {
            var iconName = ""
            // -1 means no icon. An unknown resource id throws, and nothing is recorded.
            if (iconResId != -1) {
                iconName = ctx.resources.getResourceEntryName(iconResId)
            }
            // A null intent throws here. The catch below then skips the map, the event, tracking
            // and the insert.
            val intentUri = intent!!.toUri(0)
            val it = ConstraintAnchorType.toInt(intentType)
            val cat = ConstraintAnchorType.toInt(category)
            val now = System.currentTimeMillis()
            // vibrate fills both the vibrate and sound positions. The flags after it are false and
            // the JSON fields are empty.
            val notification = NotificationEntry(id, iconName, title, content, vibrate, vibrate, false, false, "", "", intentUri, it, true, autoCancel, cat, now)
            // The map is updated before the event is posted, so listeners see the new entry.
            NotificationDispatcher.notificationMap[id] = notification
            EventBusHolder.get().post(Dispatchers.Main, NotificationUpdateEvent())
            FireBaseTracker.getInstance(ctx).trackNotiShow(id, title, content)
            // The insert runs last, after the in-memory entry and tracking.
            TrackerUtils.notificationDatabase.notificationDao().insert(notification)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
