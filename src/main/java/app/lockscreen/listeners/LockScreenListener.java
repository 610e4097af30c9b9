package app.lockscreen.listeners;

/**
 * Callback interface used by the lock screen implementation.
 */
public interface LockScreenListener {
    void setFingerprintEnabled2(boolean enabled);

    void onPause();

    void onCancel();

    void onError();

    void onReset();

    void onAuthSucceeded();

    void onAuthFailed();
}
