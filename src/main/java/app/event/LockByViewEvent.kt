package app.event

/** Posted when an app is locked by the lock-screen view. */
class LockByViewEvent
