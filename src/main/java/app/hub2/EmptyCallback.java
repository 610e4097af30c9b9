package app.hub2;

/** Posted on the event bus when the permission tutorial closes, so that services re-check the permissions it asked for. */
public final class EmptyCallback {
}
