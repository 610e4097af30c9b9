package app.events

/**
 * Posted on the main dispatcher after a notification entry is stored, so screens that list the
 * notifications can refresh.
 */
class NotificationUpdateEvent
