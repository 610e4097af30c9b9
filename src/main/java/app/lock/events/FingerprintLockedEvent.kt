package app.lock.events

/** Fingerprint unlock is locked out after too many attempts. */
class FingerprintLockedEvent
