package app.crash2;

/** Posted on the event bus when starting the out-of-box trial failed; the OOT screen then moves on to sign-in. */
public final class TrialErrorEvent {
}
