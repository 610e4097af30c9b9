package app.callblock3

/** Asks for the device location: the id of the remote request and the event that triggered it. */
class LocateEvent(
    @JvmField val eventId: String?,
    @JvmField val triggerEvent: String?
)
