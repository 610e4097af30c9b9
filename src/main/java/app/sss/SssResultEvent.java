package app.sss;

/** Posted on the event bus when a security-subscription request made from the main screen has its answer. */
public final class SssResultEvent {
}
