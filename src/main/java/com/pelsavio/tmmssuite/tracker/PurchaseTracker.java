/*
 * Sends purchase analytics through FireBaseTracker, with static fields carrying state from one
 * call to the next. triggerPurchaseTrack stores the source, sorts the current license into a state
 * string and a days-left value, and reports the trigger. reportPurchaseSuccess later sends those
 * stored values with the success event and clears the source. If success is reported without an
 * earlier trigger, the license fields hold whatever the last trigger left, or null.
 */
package com.pelsavio.tmmssuite.tracker;

import android.content.Context;

import com.pelsavio.tmmssuite.service.NetworkJobManager;

import app.util.ExpiryNotifier;
import app.license.LicenseUtils;

public abstract class PurchaseTracker {
    public static int purchaseStep = 1;
    public static String purchaseSource;
    public static String licenseState;// 订阅前License状态：Full/Trial，未过期或已过期
    public static String licenseDays;// 过期天数：当状态为未过期时，此时显示过期天数

    public static void reportPurchaseSuccess(Context context) {
        // A missing source is sent as the literal string "null" rather than as a null argument.
        if (purchaseSource == null) {
            FireBaseTracker.getInstance(context).trackPurchaseSucc("null", licenseState, licenseDays);
        } else {
            FireBaseTracker.getInstance(context).trackPurchaseSucc(purchaseSource, licenseState, licenseDays);
        }
        // Only the step and source are reset; licenseState and licenseDays keep their values until
        // the next trigger.
        purchaseStep = 1;
        purchaseSource = null;
    }

    public static void triggerPurchaseTrack(Context context, String source) {
        PurchaseTracker.purchaseSource = source;
        // Days stay "0" for expired licenses and whenever no license information is available.
        licenseDays = "0";
        NetworkJobManager networkJobManager = NetworkJobManager.getInstance(context);
        NetworkJobManager.LicenseInformation licenseInformation = NetworkJobManager.getInstance(context).getLicenseStatus();
        // When isFreeLicense returns false the state gets the Trial prefix, otherwise the Full
        // prefix.
        if (!LicenseUtils.isFreeLicense(networkJobManager)) {
            if (LicenseUtils.isLicenseExpired(context)) {
                licenseState = "Trial_Expired";
            } else {
                licenseState = "Trial_BeforeExpired";
                if (licenseInformation != null) {
                    licenseDays = String.valueOf(ExpiryNotifier.calculateDaysLeft(licenseInformation));
                }
            }
        } else {
            if (LicenseUtils.isLicenseExpired(context)) {
                licenseState = "Full_Expired";
            } else {
                licenseState = "Full_BeforeExpired";
                if (licenseInformation != null) {
                    licenseDays = String.valueOf(ExpiryNotifier.calculateDaysLeft(licenseInformation));
                }
            }
        }
        FireBaseTracker.getInstance(context).trackPurchaseTrigger(source);
    }

}
