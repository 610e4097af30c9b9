package app.auth;

/** Posted on the event bus when the stored sign-in (auth) state of the account changes. */
public final class AuthStateEvent {
}
