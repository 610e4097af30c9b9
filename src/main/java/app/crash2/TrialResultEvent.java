package app.crash2;

/** Posted on the event bus when the out-of-box trial has started; the OOT screen then moves on to sign-in. */
public final class TrialResultEvent {
}
