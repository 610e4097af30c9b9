package app.events

/** The SMS content provider reported a change. */
class ContentChangedEvent
