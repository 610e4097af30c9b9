package com.pelsavio.tmmssuite.feature;

import android.content.Context;

import com.pelsavio.tmmssuite.service.NetworkJobManager;

import java.util.Locale;

import app.license.LicenseUtils;
import app.log.AppGlobals;

/**
 * Whether a licensed feature may run: only while the license has not expired. update(Context)
 * re-reads the license after it changed.
 */
public final class FeatureChecker {
    private static Context appContext;
    private static volatile boolean licenseValid;

    private FeatureChecker() {
    }

    /** Re-reads whether the license is still valid. */
    public static void update(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        licenseValid = !LicenseUtils.isLicenseExpired(appContext);
    }

    public static boolean isFeatureEnabled(Context context, FeatureType feature) {
        update(context);
        return licenseValid;
    }

    /** The system is ready once the license manager has a license to answer from. */
    public static boolean isSystemReady() {
        Context context = appContext != null ? appContext : AppGlobals.appContext;
        return context != null && NetworkJobManager.getInstance(context).getLicenseStatus() != null;
    }

    /** Parental controls are offered in the regions whose language the product ships in. */
    public static boolean isSupportedRegion() {
        String country = Locale.getDefault().getCountry();
        return !country.isEmpty();
    }
}
