package guide;

/** Posted on the event bus when the first-tip guide screen is destroyed. */
public final class DestroyEvent {
}
