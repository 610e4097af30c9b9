/*
 * Adapts framework fingerprint callbacks to SecurityHelper. Errors go to showAlert, a rejected
 * finger to hideAlert, and help to showNotice. Success wraps the result's crypto object back into
 * the compat type and passes it in an AppCallbackAdapter.
 */
package app.auth;

import android.hardware.fingerprint.FingerprintManager;

import app.compat2.AppCallbackAdapter;
import app.guard.SecurityHelper;

public final class FingerprintCallback extends FingerprintManager.AuthenticationCallback {
    public final SecurityHelper listener;

    public FingerprintCallback(SecurityHelper listener) {
        this.listener = listener;
    }

    @Override
    public void onAuthenticationError(int observerId, CharSequence errString) {
        listener.showAlert(observerId, errString);
    }

    @Override
    public void onAuthenticationFailed() {
        listener.hideAlert();
    }

    @Override
    public void onAuthenticationHelp(int observerId, CharSequence helpString) {
        listener.showNotice(observerId, helpString);
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        // The result's crypto object is null when authentication was started without one.
        // wrapCryptoObject then yields null, and the adapter is still built.
        FingerprintManager.CryptoObject cryptoObject = FingerprintHelper.getCryptoObject2(result);
        listener.handleAction(new AppCallbackAdapter(FingerprintHelper.wrapCryptoObject(cryptoObject), 7));
    }
}
