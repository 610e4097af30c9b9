/*
 * Turns four per-id features (ad blocking, anti-tracking, compression and the "wtp" feature) on or
 * off through FeatureAPIHelper, sending one id and one feature flag at a time to the current VPN
 * gateway from PreferenceUtils. Each setter first requires every certificate to exist, then
 * compares the request with a static cached flag and skips the remote call when they match. The
 * cached flags are shared by all instances and change only after updateFeatures reports success.
 */
package com.pelsavio.vpn.cloud.utils;

import android.content.Context;
import android.util.Log;

import com.pelsavio.vpn.dryamato.helper.FeatureAPIHelper;
import com.pelsavio.vpn.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class YamatoServerHelper {

    private static final String TAG = "YamatoServer";

    public static final String AD_BLOCKING = "adblocking";
    public static final String ANTI_TRACKING = "antitracking";
    public static final String COMPRESSION = "compression";
    public static final String DP = "directpass";
    public static final String WTP = "wtp";

    /**
     * All four flags start false and are kept per process, not per id. So in a fresh process,
     * setEnableADBlock(ctx, 5, false) returns true without sending anything.
     */
    private static boolean adBlockStatus;
    private static boolean antiTrackingStatus;
    private static boolean compressionStatus;
    private static boolean wtpStatus;

    /**
     * Each setter runs this check first, so missing certificates give false even when the
     * requested state already matches the cache.
     */
    private boolean isCertExist(Context context) {
        return YamatoCertManager.isAllCertsExistByPkgName(context);
    }

    public boolean setEnableADBlock(Context context, int id, boolean isEnabled) {

        Log.d(TAG, "setEnableADBlock id:" + id + ", enabled:" + isEnabled);
        boolean ret = false;

        if (!isCertExist(context)) {
            Log.d(TAG, "Certs doesn't exist");
            return ret;
        }
        // The cache ignores id. After enabling for id 3 succeeds, enabling for id 7 returns true
        // without a request.
        if (adBlockStatus == isEnabled) {
            Log.d(TAG, "the same status==> adBlockStatus:" + adBlockStatus + ", isEnabled:" + isEnabled);
            return true;
        }
        // The server receives the flag as the string "1" for enabled or "0" for disabled.
        int adValue = (!isEnabled) ? 0 : 1;
        HashMap<String, String> feature = new HashMap<>();
        feature.put(AD_BLOCKING, String.valueOf(adValue));

        FeatureAPIHelper helper = new FeatureAPIHelper(context);

        ArrayList<String> listId = new ArrayList<>();
        listId.add(String.valueOf(id));

        // Sends a one-element id list and a one-entry feature map. The method's result is this
        // call's boolean.
        ret = helper.updateFeatures(listId, feature, "1234", PreferenceUtils.getCurrentVPNGateway(context));
        // The flag is updated only on success, so a failed request is tried again on the next call
        // with the same value.
        if (ret) {
            adBlockStatus = isEnabled;
        }
        return ret;
    }

    /**
     * Follows the same certificate check, cache comparison and update order as setEnableADBlock,
     * using the antitracking key and its own static flag.
     */
    public boolean setEnableAntiTracking(Context context, int id, boolean isEnabled) {

        Log.d(TAG, "setEnableAntiTracking id:" + id + ", enabled:" + isEnabled);
        boolean ret = false;

        if (!isCertExist(context)) {
            Log.d(TAG, "Certs doesn't exist");
            return ret;
        }
        if (antiTrackingStatus == isEnabled) {
            Log.d(TAG, "the same status==> antiTracking:" + antiTrackingStatus
                       + ", isEnabled:" + isEnabled);
            return true;
        }
        int antiTrackingValue = (!isEnabled) ? 0 : 1;
        HashMap<String, String> feature = new HashMap<>();
        feature.put(ANTI_TRACKING, String.valueOf(antiTrackingValue));

        FeatureAPIHelper helper = new FeatureAPIHelper(context);
        ArrayList<String> listId = new ArrayList<>();
        listId.add(String.valueOf(id));

        ret = helper.updateFeatures(listId, feature, "1234", PreferenceUtils.getCurrentVPNGateway(context));
        if (ret) {
            antiTrackingStatus = isEnabled;
        }
        return ret;
    }

    /**
     * Same sequence as the other setters, using the compression key and compressionStatus.
     */
    public boolean setEnableCompression(Context context, int id, boolean isEnabled) {

        Log.d(TAG, "setEnableCompression id:" + id + ", enabled:" + isEnabled);
        boolean ret = false;

        if (!isCertExist(context)) {
            Log.d(TAG, "Certs doesn't exist");
            return ret;
        }
        if (compressionStatus == isEnabled) {
            Log.d(TAG, "the same status==> compressionStatus:" + compressionStatus
                       + ", isEnabled:" + isEnabled);
            return true;
        }
        // tc holds 1 or 0 and is sent as a string under the compression key.
        int tc = (!isEnabled) ? 0 : 1;
        HashMap<String, String> feature = new HashMap<>();
        feature.put(COMPRESSION, String.valueOf(tc));

        FeatureAPIHelper helper = new FeatureAPIHelper(context);

        ArrayList<String> listId = new ArrayList<>();
        listId.add(String.valueOf(id));

        ret = helper.updateFeatures(listId, feature, "1234", PreferenceUtils.getCurrentVPNGateway(context));
        if (ret) {
            compressionStatus = isEnabled;
        }
        return ret;
    }

    /**
     * Same sequence as the other setters, using the wtp key and wtpStatus. As with the others, a
     * false result leaves the cached flag unchanged.
     */
    public boolean setEnableWTP(Context context, int id, boolean isEnabled) {

        Log.d(TAG, "setEnableWTP id:" + id + ", enabled:" + isEnabled);
        boolean ret = false;

        if (!isCertExist(context)) {
            Log.d(TAG, "Certs doesn't exist");
            return ret;
        }
        if (wtpStatus == isEnabled) {
            Log.d(TAG, "the same status==> wtp:" + wtpStatus + ", isEnabled:" + isEnabled);
            return true;
        }
        int wtpValue = (!isEnabled) ? 0 : 1;
        HashMap<String, String> feature = new HashMap<>();
        feature.put(WTP, String.valueOf(wtpValue));

        FeatureAPIHelper helper = new FeatureAPIHelper(context);

        ArrayList<String> listId = new ArrayList<>();
        listId.add(String.valueOf(id));

        ret = helper.updateFeatures(listId, feature, "1234", PreferenceUtils.getCurrentVPNGateway(context));
        if (ret) {
            wtpStatus = isEnabled;
        }
        return ret;
    }
}
