package guide;

/** Posted on the event bus when the user goes back (back key or Up) from a guide or license page. */
public final class BackPressedEvent {
}
