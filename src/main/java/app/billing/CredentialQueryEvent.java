package app.billing;

/** Posted on the event bus when the account's credential (license) query has finished. */
public final class CredentialQueryEvent {
}
