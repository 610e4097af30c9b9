package sss;

/** Posted on the event bus when the subscription-service tip popup on the main screen is dismissed. */
public final class SssPopupDismissedEvent {
}
