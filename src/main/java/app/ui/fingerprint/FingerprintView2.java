/*
 * Contract for a fingerprint UI wrapper: show, hide, clear, enable, and expose its views.
 */
package app.ui.fingerprint;

import android.view.View;

public interface FingerprintView2 {
    View getView();

    void clear();

    void show();

    void hide();

    FingerprintView getFingerprintView();

    void setFingerprintEnabled(boolean enabled);
}
