/*
 * Reads product flags from the VPN database, and broadcasts whether a hotspot or a proxy is in
 * use, tagged with the sender's package.
 */
package com.pelsavio.vpn.notification;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelsavio.vpn.common.VpnSqliteAdapter;
import com.pelsavio.vpn.common.VpnSqliteAdapter.ProductInfo;
import com.pelsavio.vpn.utils.ProxyUtils;

import java.util.ArrayList;

public class NotificationManager {

    private static final String TAG = "Notify";

    public static String getEnabledProduct(Context ctx) {
        // Returns the first enabled product in list order, or an empty string when the list is
        // null or no product is enabled.
        String pkg = "";
        ArrayList<ProductInfo> infoList =
                VpnSqliteAdapter.getInstance(ctx).getProductList();
        if (infoList != null) {
            for (ProductInfo info : infoList) {
                if (info.isEnable) {
                    return info.productName;
                }
            }
        }
        return pkg;
    }

    /*
     * notify UI that proxy or hotspot is being used
     */
    public static void sendProxyEnabledNotification(Context ctx) {
        String pkgName = ctx.getPackageName();
        Log.d(TAG, "notifyUIProxyUsed, pkgName: " + pkgName);
        Intent i = new Intent();
        // The hotspot is checked first; in every other case the proxy action is sent, with no
        // proxy check made here.
        if (ProxyUtils.isWifiAPEnable(ctx)) {
            i.setAction("com.pelsavio.vpn.HOTSPOT_USED");
        } else {
            i.setAction("com.pelsavio.vpn.PROXY_USED");
        }
        i.putExtra("KEY_PRODUCT_PKG", pkgName);
        ctx.sendBroadcast(i);
    }
}
