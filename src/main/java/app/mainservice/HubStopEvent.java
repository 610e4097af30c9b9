package app.mainservice;

/** Posted on the event bus when the main service leaves the foreground. */
public final class HubStopEvent {
}
