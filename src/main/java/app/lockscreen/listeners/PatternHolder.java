package app.lockscreen.listeners;

/** The account (OIDC) lock screen's side of its fingerprint view and sign-in: view gone, password verified, app unlocked. */
public interface PatternHolder {
    void releaseFingerprintView();

    void onVerified();

    void onUnlocked();
}
