package app.lock

/** A biometric unlock happened, for analytics. */
class AnalyticsEvent
