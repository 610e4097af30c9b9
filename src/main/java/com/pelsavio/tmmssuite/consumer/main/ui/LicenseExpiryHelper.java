/*
 * Derives how many days remain on the license and whether it counts as expiring within a given
 * number of days. The expiry comes from LicenseUtils for this context's NetworkJobManager, and
 * both times are reduced to whole seconds before the day math.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.content.Context;

import com.pelsavio.tmmssuite.service.NetworkJobManager;

import java.util.Date;

import app.license.LicenseUtils;

public abstract class LicenseExpiryHelper {

    public static int getRemainingDays(Context context) {
        long result = LicenseUtils.getExpireDate(context, NetworkJobManager.getInstance(context)).getTime() / 1000L;
        long result2 = new Date().getTime() / 1000L;
        // Rounds up partial days: 90000 seconds left is 1 day with remainder 3600, so the result
        // is 2. A small negative gap such as -3600 gives 0, then 1.
        int result3 = (int) ((result - result2) / 86400L);
        if ((result - result2) % 86400L != 0L) {
            result3++;
        }
        return result3;
    }

    public static boolean isLicenseExpiringWithin(int limit, Context context) {
        NetworkJobManager.LicenseInformation licenseInfo = LicenseUtils.getLicenseStatus2(context);
        // Only a license with a non-empty bizType that LicenseUtils does not report as expired can
        // count as expiring; a null status returns false.
        if (licenseInfo != null && licenseInfo.bizType != null && !"".equals(licenseInfo.bizType) && !LicenseUtils.isLicenseExpired(context)) {
            NetworkJobManager jobManager = NetworkJobManager.getInstance(context);
            // Logged-in users with auto-renew are not counted as expiring
            if (!jobManager.isLogin() || !jobManager.isAutoRenew()) {
                int days = getRemainingDays(context);
                if (days <= limit) {
                    return true;
                }
            }
        }
        return false;
    }
}
