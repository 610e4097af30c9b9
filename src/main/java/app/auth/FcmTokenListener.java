/*
 * Handles the finished task that yields a messaging token, and starts fingerprint authentication
 * for a SecurityHelper. On success the token is logged, reported to RegistrationAgent, followed by
 * a subscribe call, and then passed to TmmsInteractor. A failed task or any exception along the
 * way is logged and sent to RegistrationAgent.reportError instead. authenticateWithSignal turns
 * the compat crypto object and cancellation signal into framework types through FingerprintHelper
 * and hands a FingerprintCallback to the framework manager. The one Context serves both the
 * registration calls and the lookup of the fingerprint service.
 */
package app.auth;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.util.Log;

import app.guard.SecurityHelper;
import app.log.Logger2;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.pelsavio.landedor_sdk.tmms.TmmsInteractor;
import com.pelsavio.tmmssuite.service.fcm.RegistrationAgent;

import landedor.LandeDorUtil;

public final class FcmTokenListener implements OnCompleteListener {
    public final Context context;

    public FcmTokenListener(Context context) {
        this.context = context;
    }

    @Override
    public void onComplete(Task task) {
        if (task.isSuccessful()) {
            try {
                // The cast throws ClassCastException if the result is not a String. That exception
                // is caught below and reported like any other failure.
                String token = (String) task.getResult();
                Logger2.debug("RegistrationAgent", "GCM Registration newToken: " + token);
                // The steps run in order inside one try, so a throw here skips the subscribe call
                // and the TmmsInteractor update.
                RegistrationAgent.reportRegistration(context, token);
                RegistrationAgent.subscribe(context);
                // Only read; the value is not used.
                String version = LandeDorUtil.fullVersion;
                Log.d("LandeDorUtil", "updateFcmDeviceToken:" + token);
                TmmsInteractor.updateFcmDeviceToken(token);
            } catch (Exception exception) {
                exception.printStackTrace();
                Logger2.error("RegistrationAgent", "GCM failed to complete token refresh: ", exception);
                RegistrationAgent.reportError(context, exception.getMessage());
            }
        } else {
            // A fresh exception is built here rather than taken from the task. Every failed task
            // therefore reports this same fixed message.
            Throwable throwable = new IllegalStateException("FirebaseInstallations Completed but Failed");
            Logger2.error("RegistrationAgent", "GCM failed to complete token refresh: ", throwable);
            RegistrationAgent.reportError(context, throwable.getMessage());
        }
    }

    /**
     * Does nothing below API 23 or when no FingerprintManager is available. Without a compat signal the
     * request gets no CancellationSignal.
     */
    public void authenticateWithSignal(androidx.core.hardware.fingerprint.FingerprintManagerCompat.CryptoObject whiteList, androidx.core.os.CancellationSignal cancellation, SecurityHelper callback) {
        // The framework FingerprintManager exists only from API 23, so older devices return before
        // any framework class is touched.
        if (Build.VERSION.SDK_INT < 23)
            return;

        // This is null on API 24+ devices that lack the fingerprint feature, and the method then
        // silently returns.
        FingerprintManager fingerprintManager = FingerprintHelper.getFingerprintManager(this.context);
        CancellationSignal signal = null;
        if (fingerprintManager == null)
            return;

        if (cancellation == null) {
            // With no compat signal, the request starts with a null CancellationSignal, flags 0
            // and a null Handler, so no signal can cancel it.
            FingerprintHelper.authenticate2(fingerprintManager, FingerprintHelper.unwrapCryptoObject(whiteList), null, 0, new FingerprintCallback(callback), null);
            return;
        }

        // The compat signal creates its framework signal once, and cancels it at once when a
        // cancel was flagged before.
        signal = (CancellationSignal) cancellation.getCancellationSignalObject();

        FingerprintHelper.authenticate2(fingerprintManager, FingerprintHelper.unwrapCryptoObject(whiteList), signal, 0, new FingerprintCallback(callback), null);
    }
}
