package app.callblock.event

/** Asks the call-block observer to register its contact and call-log watchers. */
class RegisterEvent
