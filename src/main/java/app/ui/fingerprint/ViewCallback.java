/*
 * Callback pair notified when a view is hidden or shown.
 */
package app.ui.fingerprint;

public interface ViewCallback {
    void onHide();

    void onShow();
}
