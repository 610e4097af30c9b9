/*
 * An immutable holder for one notification: its id, texts, display flags, intent URI, priority,
 * read/deleted state and timestamp.
 */
package app.notification2

class NotificationData(
    val notificationId: Int,
    val iconIdentifier: String,
    val notiTitle: String,
    val notiContent: String,
    val silent: Boolean,
    val ongoing: Boolean,
    val autoCancel: Boolean,
    val showWhen: Boolean,
    val titleConcatJson: String,
    val contentConcatJson: String,
    val intentURI: String,
    val priority: Int,
    val read: Boolean,
    val deleted: Boolean,
    val timestamp: String,
)
