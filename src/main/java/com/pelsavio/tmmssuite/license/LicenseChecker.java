package com.pelsavio.tmmssuite.license;

import android.content.Context;

import com.pelsavio.tmmssuite.service.NetworkJobManager;

import app.license.LicenseUtils;

/**
 * License checks as the screens ask them, answered from the license that NetworkJobManager holds.
 * Nothing here changes the license.
 */
public final class LicenseChecker {

    private LicenseChecker() {
    }

    public static boolean isExpired(Context context) {
        return LicenseUtils.isLicenseExpired(context);
    }

    /** A full (paid) license that has expired. */
    public static boolean isPremiumExpired(Context context) {
        return NetworkJobManager.getInstance(context).isFullLicenseExpired();
    }

    public static boolean isLicensed(Context context) {
        return NetworkJobManager.getInstance(context).isFullLicense();
    }

    /** A free license gets the limited edition, without lost-device protection. */
    public static boolean isLimitedEdition(Context context) {
        return LicenseUtils.isFreeLicense(NetworkJobManager.getInstance(context));
    }

    /** True while the license is valid, so protection may run. */
    public static boolean check(Context context) {
        return !isExpired(context);
    }
}
