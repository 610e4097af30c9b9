/*
 * Sends the app's cloud feature bitmask to the server through FeatureAPIHelper, together with
 * ProductsGatherer's product codes and the current VPN gateway. updateServerFeatures resends the
 * mask stored in VpnSqliteAdapter. updateYamatoFeatures first sets or clears bits, and only after
 * the server accepts the change does it notify AppMonitorService and store the new mask. Both run
 * the network call on a new thread, and updateYamatoFeatures can report the outcome to a caller's
 * Handler.
 */
package com.pelsavio.vpn.dryamato.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pelsavio.vpn.cloud.utils.YamatoCertManager;
import com.pelsavio.vpn.common.VpnSqliteAdapter;
import com.pelsavio.vpn.common.VpnSqliteAdapter.ProductInfo;
import com.pelsavio.vpn.dryamato.helper.FeatureAPIHelper;
import com.pelsavio.vpn.dryamato.helper.FeatureGatherer;
import com.pelsavio.vpn.dryamato.helper.ProductsGatherer;
import com.pelsavio.vpn.demo.AppMonitorService;
import com.pelsavio.vpn.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class FeatureCommandUtils {
    private static final String TAG = FeatureCommandUtils.class.getSimpleName();


    /**
     * When updateFeatureInDB is true and a VPN owner is recorded whose package differs from this
     * app's, it returns false without contacting the server; a null owner passes the check.
     */
    public static boolean callFeatureAPI(Context context, int cloudFeature, boolean updateFeatureInDB) {
        if(updateFeatureInDB) {
            final ProductInfo info = VpnSqliteAdapter.getInstance(context).getVPNOwner();
            if(info != null) {
                String pkgName = context.getPackageName();
                if(!info.productName.equals(pkgName)) {
                    Log.d(TAG, "[updateServerFeatures] not vpn host, break");
                    return false;
                }
            }
        }
        HashMap<String, Integer> featureMap = FeatureGatherer.composeServerFeatures(context, cloudFeature);
        final ProductsGatherer gather = new ProductsGatherer(context);
        ArrayList<String> productList = gather.getProductCodeList();
        Log.d(TAG, "productList size:" + productList.size());
        final FeatureAPIHelper helper = new FeatureAPIHelper(context);
        return helper.updateFeatures(
                productList, featureMap, "1234", PreferenceUtils.getCurrentVPNGateway(context));
    }

    /**
     * Reports the result through msg.obj: 0 for success, 1 for failure; msg.what is left at its
     * default.
     */
    static void sendBackResult(boolean success, Handler handler) {
        if(handler != null) {
            final Message msg = handler.obtainMessage();
            if(success) {
                msg.obj = 0;
            } else {
                msg.obj = 1;
            }
            handler.sendMessage(msg);
        }
    }

    public static void updateServerFeatures(final Context context) {
        final VpnSqliteAdapter vpnAdp = VpnSqliteAdapter.getInstance(context);
        // The mask is read on the calling thread before the worker thread starts.
        final int cloudFeature = vpnAdp.getCloudFeaures();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The result is ignored, so callers get no signal of success or failure.
                callFeatureAPI(context, cloudFeature, true);
            }
        }).start();
    }

    public static void updateYamatoFeatures(final Context context, final boolean turnOn, final int featureCode, final Handler handler) {
        final VpnSqliteAdapter vpnAdp = VpnSqliteAdapter.getInstance(context);
        // Returns without posting to the handler, so a caller waiting on it receives no message
        // when certificates are missing.
        if(!YamatoCertManager.isAllCertsExistByPkgName(context)) {
            Log.e(TAG, "Certificates are not existing!!!");
            return;
        }
        Log.e(TAG, "Great, Certificates are downloaded! Then, Update Features");
        int cloudFeatures = vpnAdp.getCloudFeaures();
        // Example: a stored mask of 0x12 with featureCode 0x40 turned on gives 0x52; turning off
        // 0x10 from 0x12 gives 0x02.
        if(turnOn) {
            cloudFeatures |= featureCode;
        } else {
            cloudFeatures &= ~featureCode;
        }

        final int newFeatures = cloudFeatures;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Passing false skips the VPN-owner check in callFeatureAPI.
                boolean isSuccess = callFeatureAPI(context, newFeatures, false);
                if(isSuccess) {
                    // Each bit is tested separately, so a featureCode with several of these bits
                    // starts AppMonitorService once per matched bit, with an on or off command for
                    // each.
                    if ((featureCode & 0x40) != 0) {
                        Intent featureService = new Intent(context, AppMonitorService.class);
                        if (turnOn) {
                            featureService.putExtra("APP_COMMAND", 18);
                        } else {
                            featureService.putExtra("APP_COMMAND", 19);
                        }
                        context.startService(featureService);
                    }

                    if ((featureCode & 2) != 0) {
                        Intent qualityFeatureService = new Intent(context, AppMonitorService.class);
                        if (turnOn) {
                            qualityFeatureService.putExtra("APP_COMMAND", 5);
                        } else {
                            qualityFeatureService.putExtra("APP_COMMAND", 6);
                        }
                        context.startService(qualityFeatureService);
                    }

                    if ((featureCode & 0x10) != 0) {
                        Intent appmonitorFeatureService = new Intent(context, AppMonitorService.class);
                        if (turnOn) {
                            appmonitorFeatureService.putExtra("APP_COMMAND", 7);
                        } else {
                            appmonitorFeatureService.putExtra("APP_COMMAND", 8);
                        }
                        context.startService(appmonitorFeatureService);
                    }

                    // Stored only after success, so a failed server update leaves the database at
                    // the old mask.
                    vpnAdp.updateCloudFeature(newFeatures);
                }

                if (handler != null) {
                    sendBackResult(isSuccess, handler);
                }
            }
        }).start();
    }

}
