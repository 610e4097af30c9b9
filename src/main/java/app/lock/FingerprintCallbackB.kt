package app.lock

/** Posted on the event bus when the fingerprint lock overlay has been dismissed. */
class FingerprintCallbackB
