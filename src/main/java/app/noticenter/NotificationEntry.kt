package app.noticenter

/**
 * One notification of the in-app notification center, as shown and as stored: its id, icon,
 * texts (plain and as the JSON the center renders), how it alerted, the intent it opens (as a
 * URI), whether it is enabled, its category type and when it was created.
 */
class NotificationEntry(
    @JvmField var id: Int,
    @JvmField var iconName: String?,
    @JvmField var title: String?,
    @JvmField var content: String?,
    @JvmField var vibrate: Boolean,
    @JvmField var sound: Boolean,
    @JvmField var silent: Boolean,
    @JvmField var autoCancel: Boolean,
    @JvmField var titleJson: String?,
    @JvmField var contentJson: String?,
    @JvmField var intentUri: String?,
    @JvmField var intentType: Int,
    @JvmField var enabled: Boolean,
    @JvmField var persistent: Boolean,
    @JvmField var type: Int,
    @JvmField var createdAt: Long
)
