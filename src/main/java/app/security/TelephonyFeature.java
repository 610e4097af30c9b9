/*
 * Lazily builds one shared instance that records whether the device declares the telephony
 * feature, asking the package manager only on the first call.
 */
package app.security;

import android.content.Context;
import android.content.pm.PackageManager;

public final class TelephonyFeature {

    public static TelephonyFeature instance;

    public boolean hasTelephony;

    /**
     * Synchronized so that concurrent first calls build a single instance. Later calls ignore
     * their context and return the cached answer.
     */
    public static synchronized TelephonyFeature getInstance(
            final Context context) {
        if (instance == null) {
            final Context applicationContext = context
                    .getApplicationContext();
            final TelephonyFeature feature = new TelephonyFeature();
            feature.hasTelephony = applicationContext.getPackageManager()
                    .hasSystemFeature(
                            PackageManager.FEATURE_TELEPHONY);
            instance = feature;
        }
        return instance;
    }

}
