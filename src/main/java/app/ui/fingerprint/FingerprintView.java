package app.ui.fingerprint;

/**
 * The fingerprint prompt of a lock screen: shown over the locked app, dismissed when the screen
 * goes.
 */
public interface FingerprintView {
    void dismiss();

    void show(boolean showError);
}
