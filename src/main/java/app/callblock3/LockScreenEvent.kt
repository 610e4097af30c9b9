package app.callblock3

/** Posted on the event bus when the device has been unlocked, so that the lock screen closes. */
class LockScreenEvent
