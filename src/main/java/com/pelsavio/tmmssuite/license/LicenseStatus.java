package com.pelsavio.tmmssuite.license;

import android.content.Context;

import com.pelsavio.tmmssuite.service.NetworkJobManager;

import app.license.LicenseUtils;
import app.log.AppGlobals;

/** Whether this install's license is registered to an account and still valid. */
public final class LicenseStatus {

    private LicenseStatus() {
    }

    public static boolean isExpired(Context context) {
        return LicenseUtils.isLicenseExpired(context);
    }

    public static boolean isUnexpired() {
        return !isExpired(AppGlobals.appContext);
    }

    /** Registered once signed in to an account. */
    public static boolean isRegistered(Context context) {
        return NetworkJobManager.getInstance(context).isLogin();
    }
}
