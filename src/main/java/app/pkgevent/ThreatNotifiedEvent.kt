package app.pkgevent

/** Posted after the real-time scan has notified the user about a risky package. */
class ThreatNotifiedEvent(@JvmField val packageName: String?)
