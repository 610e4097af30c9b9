package app.lock.events

/** The fingerprint prompt of the lock screen was closed. */
class FingerprintClosedEvent
