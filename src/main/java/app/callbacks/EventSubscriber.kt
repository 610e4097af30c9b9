package app.callbacks

/** Posted on both event buses when a scan is requested (on demand, or for a newly installed package). */
class EventSubscriber
