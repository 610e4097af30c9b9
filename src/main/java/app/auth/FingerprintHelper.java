/*
 * Static bridge between the compat fingerprint types and the framework FingerprintManager. It
 * looks up the manager by API level, casts Object arguments to framework types before calling the
 * manager, and converts crypto objects in both directions.
 */
package app.auth;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat.CryptoObject;

public abstract class FingerprintHelper {
    public static FingerprintManager getFingerprintManager(Context context) {
        int SDK_INT = Build.VERSION.SDK_INT;

        // On API 23 the service is returned without a feature check. From 24 it is returned only
        // when FEATURE_FINGERPRINT is declared, and below 23 the result is null.
        if (SDK_INT == 23)
            return context.getSystemService(FingerprintManager.class);

        if (SDK_INT > 23 && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT))
            return context.getSystemService(FingerprintManager.class);

        return null;
    }

    public static boolean hasEnrolledFingerprints2(Object fm) {
        // The argument must be a FingerprintManager, or the cast throws ClassCastException.
        return ((FingerprintManager) fm).hasEnrolledFingerprints();
    }

    public static boolean isHardwareDetected2(Object fm) {
        return ((FingerprintManager) fm).isHardwareDetected();
    }

    public static void authenticate2(Object fm, Object cryptoObject, CancellationSignal signal, int flags, Object callback, Handler handler) {
        ((FingerprintManager) fm).authenticate((FingerprintManager.CryptoObject) cryptoObject, signal, flags, (FingerprintManager.AuthenticationCallback) callback, handler);
    }

    /**
     * The first non-null member is chosen in the order cipher, signature, mac. A null input, or
     * one with none of the three set, yields null. For example, an object holding only a Mac
     * becomes a framework CryptoObject over that Mac.
     */
    public static FingerprintManager.CryptoObject unwrapCryptoObject(CryptoObject whiteList) {
        if (whiteList == null)
            return null;

        if (whiteList.getCipher() != null)
            return new FingerprintManager.CryptoObject(whiteList.getCipher());

        if (whiteList.getSignature() != null)
            return new FingerprintManager.CryptoObject(whiteList.getSignature());

        if (whiteList.getMac() != null)
            return new FingerprintManager.CryptoObject(whiteList.getMac());

        return null;
    }

    public static FingerprintManager.CryptoObject getCryptoObject2(Object result) {
        FingerprintManager.AuthenticationResult authResult = (FingerprintManager.AuthenticationResult) result;
        return authResult.getCryptoObject();
    }

    public static CryptoObject wrapCryptoObject(Object result) {
        // Mirrors unwrapCryptoObject in the other direction with the same cipher, signature, mac
        // order. A null or empty object gives null.
        FingerprintManager.CryptoObject cryptoObject = (FingerprintManager.CryptoObject) result;

        if (cryptoObject == null)
            return null;

        if (cryptoObject.getCipher() != null)
            return new CryptoObject(cryptoObject.getCipher());

        if (cryptoObject.getSignature() != null)
            return new CryptoObject(cryptoObject.getSignature());

        if (cryptoObject.getMac() != null)
            return new CryptoObject(cryptoObject.getMac());

        return null;
    }
}
