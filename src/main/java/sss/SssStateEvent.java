package sss;

/** Posted on the event bus when the security-subscription state changes. */
public final class SssStateEvent {
}
