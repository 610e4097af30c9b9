package app.event

/** A new app session started; telemetry reports it at most once a day. */
class SessionStartEvent
