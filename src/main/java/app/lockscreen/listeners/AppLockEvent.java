package app.lockscreen.listeners;

/** Posted on the app bus once biometric authentication has started for a locked app; the lock screens listen for it. */
public final class AppLockEvent {
}
