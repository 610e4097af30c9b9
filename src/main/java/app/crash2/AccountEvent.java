package app.crash2;

/** Posted on the event bus when the account changes: a sign-in, or a license activated for it. */
public final class AccountEvent {

    public final boolean isSignIn;

    public AccountEvent(boolean isSignIn) {
        this.isSignIn = isSignIn;
    }
}
