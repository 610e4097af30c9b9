package app.scanalert

/** Posted on the shared EventBus when the user closes the scan notification alert. */
class CloseAlertEvent
