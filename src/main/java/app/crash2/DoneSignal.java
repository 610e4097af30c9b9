package app.crash2;

/** Posted on the event bus when a sign-in or purchase flow has finished and its screens may close. */
public final class DoneSignal {
}
