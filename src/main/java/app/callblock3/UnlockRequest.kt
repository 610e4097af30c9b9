package app.callblock3

/** Asks the anti-theft handler to unlock the device. */
class UnlockRequest
