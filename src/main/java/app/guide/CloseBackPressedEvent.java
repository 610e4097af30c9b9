package app.guide;

/** Posted on the event bus to make the main screen handle a back press, closing it. */
public final class CloseBackPressedEvent {
}
