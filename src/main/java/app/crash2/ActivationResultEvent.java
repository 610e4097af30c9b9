package app.crash2;

/** Posted on the event bus when an activation-key request has finished, whatever its outcome. */
public final class ActivationResultEvent {
}
