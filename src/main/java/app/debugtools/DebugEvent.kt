package app.debugtools

/** Asks the debug screens to refresh after a debug setting changed. */
class DebugEvent
