package app.callblock3

/** An anti-theft event that no handler acts on. */
class UnhandledEvent
