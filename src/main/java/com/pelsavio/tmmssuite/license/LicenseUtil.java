package com.pelsavio.tmmssuite.license;

import android.content.Context;

import com.pelsavio.tmmssuite.service.NetworkJobManager;

import java.util.Date;

import app.license.LicenseUtils;

/**
 * License facts for the screens, read through LicenseUtils and NetworkJobManager. Nothing here
 * changes or extends the license.
 */
public final class LicenseUtil {

    private LicenseUtil() {
    }

    public static boolean isExpired(Context context) {
        return LicenseUtils.isLicenseExpired(context);
    }

    public static Date getExpireDate(Context context, NetworkJobManager jobManager) {
        return LicenseUtils.getExpireDate(context, jobManager);
    }

    /** Drops the shared license checker and makes a new one, so later checks read the stored license again. */
    public static synchronized void refresh(Context context) {
        LicenseUtils.instance = null;
        LicenseUtils.getLicenseAdapter(context);
    }

    public static boolean isFullLicense(NetworkJobManager jobManager) {
        return jobManager.isFullLicense();
    }

    public static boolean isFullVersion(Context context) {
        return NetworkJobManager.getInstance(context).isFullLicense();
    }

    /** Retail (BBY) licenses are renewed at the retailer, not in the app. */
    public static boolean isRenewalBlocked(NetworkJobManager jobManager) {
        return jobManager.isBBY();
    }
}
