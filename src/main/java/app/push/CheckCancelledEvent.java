package app.push;

/** Posted on the event bus when a device check started from the main screen is cancelled. */
public final class CheckCancelledEvent {
}
