package app.notification

import android.content.Intent
import app.callbacks.MaintenanceTask
import app.log.AppGlobals
import app.noticenter.NotificationEntry
import java.util.HashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Notification dispatcher backed by a single-threaded [ExecutorService].
 *
 * Each show request submits a [NotificationShowTask] or [SimpleNotificationTask] that builds a
 * [NotificationEntry], stores it in [notificationMap], posts an update event and tracks the show event.
 *
 * [ensureInitialized] submits MaintenanceTask(14) once, unless initialization is already scheduled or done.
 * [cancelNotification] submits a [ChildRowListener] for the given ID to the same executor.
 */
object NotificationDispatcher {

    /**
     * A single thread runs tasks in submission order. The init task queued by ensureInitialized
     * therefore runs before any task submitted after it.
     */
    @JvmField
    val executor: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * If either flag is true, no further init task is submitted.
     */
    @JvmField @Volatile var initScheduled = false
    @JvmField @Volatile var initDone = false

    /**
     * This is a plain HashMap. The tasks shown write it from the executor thread.
     */
    @JvmField
    val notificationMap = HashMap<Int, NotificationEntry>()

    /**
     * Submits a [NotificationShowTask] with the full set of notification parameters.
     * Does nothing when no application context is available.
     */
    @Synchronized
    fun showNotification(
        notificationId: Int,
        iconResId: Int,
        notificationTitle: String,
        notificationContent: String,
        vibrate: Boolean,
        sound: Boolean,
        silent: Boolean,
        autoCancel: Boolean,
        titleConcatJson: String,
        contentConcatJson: String,
        intent: Intent,
        persistent: Boolean,
        category: Int
    ) {
        // Without an application context the request is dropped, and no init is scheduled.
        val ctx = AppGlobals.appContext
        if (ctx == null) {
            return
        }
        // Init is queued first, so it runs ahead of this show task.
        ensureInitialized()
        executor.submit(NotificationShowTask(notificationId, iconResId, ctx, notificationTitle, notificationContent, vibrate, sound, silent, autoCancel, titleConcatJson, contentConcatJson, intent, persistent, category))
    }

    /**
     * Delegates to [showNotificationInternal] with vibrate set to false.
     */
    @Synchronized
    fun showNotificationWithIntentType(
        notificationId: Int,
        iconResId: Int,
        notificationTitle: String,
        notificationContent: String,
        intent: Intent?,
        intentType: Int,
        autoCancel: Boolean,
        category: Int
    ) {
        // vibrate is false, so the stored sound flag is false as well.
        showNotificationInternal(notificationId, iconResId, notificationTitle, notificationContent, false, intent, intentType, autoCancel, category)
    }

    /**
     * Submits a [SimpleNotificationTask].
     * Does nothing when no application context is available.
     */
    @Synchronized
    fun showNotificationInternal(
        notificationId: Int,
        iconResId: Int,
        notificationTitle: String,
        notificationContent: String,
        vibrate: Boolean,
        intent: Intent?,
        intentType: Int,
        autoCancel: Boolean,
        category: Int
    ) {
        val ctx = AppGlobals.appContext
        if (ctx == null) {
            return
        }
        ensureInitialized()
        executor.submit(SimpleNotificationTask(notificationId, iconResId, ctx, notificationTitle, notificationContent, vibrate, intent, intentType, autoCancel, category))
    }

    @Synchronized
    fun clearNotifications() {
        // Unlike the show methods, this does not check for an application context.
        ensureInitialized()
        executor.submit(MaintenanceTask(15))
    }

    /**
     * Every method locks the same object, so concurrent callers submit the init task only once.
     */
    @Synchronized
    fun ensureInitialized() {
        if (initScheduled || initDone) {
            return
        }
        initScheduled = true
        executor.submit(MaintenanceTask(14))
    }

    @Synchronized
    fun cancelNotification(notificationId: Int) {
        ensureInitialized()
        // The cancel runs after any show request already queued for the same id.
        executor.submit(ChildRowListener(notificationId, 0))
    }
}
