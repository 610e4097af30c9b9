package app.inappupdate

/** Asks for the in-app update state to be checked again (sent when the screen turns on). */
class InAppUpdateEvent
