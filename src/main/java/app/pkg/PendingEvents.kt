package app.pkg

/**
 * Shared state of the notification alert screens: the keys of alerts on screen, and the link
 * events that arrived for a notification key before its alert screen attached (replayed by the
 * screen once it opens). Callers lock each collection while they use it.
 */
object PendingEvents {
    @JvmField
    val pendingAlerts = HashSet<String?>()

    @JvmField
    val pending = HashMap<String?, PendingAlert>()

    /** Events held for one notification key until its alert screen attaches. */
    class PendingAlert {
        @JvmField
        val events = ArrayList<PackageInfo2>()

        @JvmField
        var attached = false
    }
}
