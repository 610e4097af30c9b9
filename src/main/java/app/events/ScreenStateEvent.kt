package app.events

/** The screen turned on ([screenOn] true) or off. */
class ScreenStateEvent(val screenOn: Boolean)
