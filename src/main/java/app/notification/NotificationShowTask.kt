/*
 * Runs on NotificationDispatcher's single executor thread and records one notification built from
 * the full parameter set. It resolves the icon ID to its resource entry name, turns the intent
 * into a URI string and builds a NotificationEntry stamped with the current time. Then it updates
 * the shared map, posts a UI event, tracks analytics and inserts into the database, in that order.
 * An exception in any step is printed and swallowed, so the steps after it are skipped.
 */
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
 * Uses the full parameter set; the intent type is always 1.
 */
class NotificationShowTask(
    private val notificationId: Int,
    private val iconResId: Int,
    private val context: Context,
    private val notificationTitle: String,
    private val notificationContent: String,
    private val vibrate: Boolean,
    private val sound: Boolean,
    private val silent: Boolean,
    private val autoCancel: Boolean,
    private val titleConcatJson: String,
    private val contentConcatJson: String,
    private val intent: Intent,
    private val persistent: Boolean,
    private val category: Int
) : Runnable {

    override fun run() {
        val id = notificationId
        val vibrate = vibrate
        val sound = sound
        val silent = silent
        val autoCancel = autoCancel
        val persistent = persistent
        val ctx = context
        val title = notificationTitle
        val content = notificationContent
        val titleJson = titleConcatJson
        val contentJson = contentConcatJson
        val intent = intent
        val iconResId = iconResId
        try {
            var iconName = ""
            // -1 means no icon and leaves the name empty; any other ID that is not a resource
            // makes getResourceEntryName throw, which ends the task here.
            if (iconResId != -1) {
                iconName = ctx.resources.getResourceEntryName(iconResId)
            }
            val intentUri = intent.toUri(0)
            // The intent type is always 1 here, while SimpleNotificationTask passes its caller's
            // value.
            val intentTypeValue = ConstraintAnchorType.toInt(1)
            val categoryValue = ConstraintAnchorType.toInt(category)
            val now = System.currentTimeMillis()
            // The flag after intentTypeValue is always true; persistent fills the next slot, where
            // SimpleNotificationTask passes autoCancel.
            val notification = NotificationEntry(id, iconName, title, content, vibrate, sound, silent, autoCancel, titleJson, contentJson, intentUri, intentTypeValue, true, persistent, categoryValue, now)
            // Replaces any earlier entry with the same ID.
            NotificationDispatcher.notificationMap[id] = notification
            // Posted after the map write, so handlers on the main dispatcher run once the new
            // entry is in the map.
            EventBusHolder.get().post(Dispatchers.Main, NotificationUpdateEvent())
            FireBaseTracker.getInstance(ctx).trackNotiShow(id, title, content)
            // The insert comes last, so if tracking throws, the map already holds the entry but
            // the database never gets it.
            TrackerUtils.notificationDatabase.notificationDao().insert(notification)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
