package app.mitarix

/**
 * Posted on a MitaRix view model's own bus when an item is set aside: the view model drops the
 * item with this key from every bucket.
 */
class AppLockPage(@JvmField val key: String?)
