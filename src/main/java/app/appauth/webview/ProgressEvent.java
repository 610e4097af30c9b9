package app.appauth.webview;

/** Posted on the app bus while a remote lock is in progress; each one moves the lock screen and its service one step on. */
public final class ProgressEvent {
}
