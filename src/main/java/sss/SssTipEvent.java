package sss;

/** Posted on the event bus when the security-subscription tip is to be shown on the main screen. */
public final class SssTipEvent {
}
