/*
 * Static helper around the platform Wi-Fi and connectivity services: init stores a context and
 * both service handles in static fields that the other methods read, so init must run first. The
 * connect methods build a WifiConfiguration for one security kind, refuse scan results whose
 * capability string doesn't match that kind, then add the network, enable it and request a
 * reconnect. The scan helpers wrap platform results in YamatoScanResult and mark the one whose
 * BSSID matches the current connection. getCurrentNetworkType classifies the active network into a
 * small code and caches it for calls that skip the refresh.
 */
package com.pelsavio.vpn.dryamato.wifimanager;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import androidx.core.content.ContextCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class YamatoWifiManager {
    private static final String TAG = "YamatoWifiManager";

    /**
     * Set only by init; isConnectToOpenWifi is the only method that checks wm for null before
     * using it.
     */
    private static Context ctx;
    private static WifiManager wm;
    private static ConnectivityManager cm;

    /**
     * Code from the last refreshing getCurrentNetworkType call; starts at 0 and stays 0 if init
     * returns before its first refresh.
     */
    private static int currentNetworkType = 0;

    //for 18+
    public static boolean connectToEAPWifi(YamatoScanResult yamatoScanResult, String username, String password) {
        // WifiEnterpriseConfig exists only from API level 18, so older devices get false before
        // any configuration is built.
        if(Build.VERSION.SDK_INT < 18) {//API Level: 18
            Log.e(TAG, "[connectToEAPWifi] not support EAP wifi before API 18!");
            return false;
        }

        boolean isReconnect = false;
        String capabilities = yamatoScanResult.getScanResult().capabilities;
        Log.d(TAG, "[connectToEAPWifi] SSID: " + yamatoScanResult.getScanResult().SSID + ", BSSID: " + yamatoScanResult.getScanResult().BSSID + ", capabilities : " + capabilities);

        WifiConfiguration newWifiConfig = new WifiConfiguration();
        // WifiConfiguration expects an SSID in double quotes, so a scanned MyNet becomes "MyNet".
        newWifiConfig.SSID = "\"" + yamatoScanResult.getScanResult().SSID + "\"";

        // Any capability string with an EAP marker passes, e.g. [WPA2-EAP-CCMP][ESS]; anything
        // else is refused before the saved networks are touched.
        if(!capabilities.toUpperCase().contains("EAP")) {
            Log.e(TAG, "[connectToEAPWifi] not EAP wifi!");
            return false;
        }


        WifiEnterpriseConfig eapConfig = new WifiEnterpriseConfig();
        eapConfig.setIdentity(username);
        eapConfig.setPassword(password);
        eapConfig.setEapMethod(WifiEnterpriseConfig.Eap.PEAP);


        newWifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
        newWifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);

        newWifiConfig.enterpriseConfig = eapConfig;
        // If the platform refuses the configuration, addNetwork returns -1 and that id goes
        // straight to enableNetwork; the value returned is reconnect()'s, which tells whether a
        // reconnect was requested, not whether this network was joined.
        int networkId = wm.addNetwork(newWifiConfig);
        wm.enableNetwork(networkId, true);
        isReconnect = wm.reconnect();

        return isReconnect;
    }



    public static boolean connectToOpenWifi(YamatoScanResult yamatoScanResult) {
        boolean isReconnect = false;
        String capabilities = yamatoScanResult.getScanResult().capabilities;
        Log.d(TAG, "[connectToOpenWifi] SSID: " + yamatoScanResult.getScanResult().SSID + ", BSSID: " + yamatoScanResult.getScanResult().BSSID + ", capabilities : " + capabilities);

        WifiConfiguration newWifiConfig = new WifiConfiguration();
        newWifiConfig.SSID = "\"" + yamatoScanResult.getScanResult().SSID + "\"";

        // Only a capability string with none of the EAP, WPA or WEP markers counts as open, e.g.
        // [ESS], mirroring security type 0 in YamatoScanResult.
        if(capabilities.toUpperCase().contains("EAP") || capabilities.toUpperCase().contains("WPA") || capabilities.toUpperCase().contains("WPA2") || capabilities.toUpperCase().contains("WEP")) {
            Log.e(TAG, "[connectToOpenWifi] not Open wifi!");
            return false;
        }


        newWifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        int networkId = wm.addNetwork(newWifiConfig);
        wm.enableNetwork(networkId, true);
        isReconnect = wm.reconnect();

        return isReconnect;
    }



    public static boolean connectToWEPWifi(YamatoScanResult yamatoScanResult, String password) {
        boolean isReconnect = false;
        String capabilities = yamatoScanResult.getScanResult().capabilities;
        Log.d(TAG, "[connectToWEPWifi] SSID: " + yamatoScanResult.getScanResult().SSID + ", BSSID: " + yamatoScanResult.getScanResult().BSSID + ", capabilities : " + capabilities);

        WifiConfiguration newWifiConfig = new WifiConfiguration();
        newWifiConfig.SSID = "\"" + yamatoScanResult.getScanResult().SSID + "\"";

        // Needs a WEP marker and no WPA or EAP marker: [WEP][ESS] passes, [WPA-PSK-TKIP][WEP] is
        // refused.
        if(capabilities.toUpperCase().contains("EAP") || capabilities.toUpperCase().contains("WPA") || capabilities.toUpperCase().contains("WPA2") || !capabilities.toUpperCase().contains("WEP")) {
            Log.e(TAG, "[connectToWEPWifi] not WEP wifi!");
            return false;
        }


        // The quotes make the platform read the key as ASCII rather than hex; slot 0 holds it and
        // is also made the transmit key.
        newWifiConfig.wepKeys[0] = "\"" + password + "\"";
        newWifiConfig.wepTxKeyIndex = 0;
        newWifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        newWifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
        int networkId = wm.addNetwork(newWifiConfig);
        wm.enableNetwork(networkId, true);
        isReconnect = wm.reconnect();

        return isReconnect;
    }


    public static boolean connectToWPAWifi(YamatoScanResult yamatoScanResult, String password) {
        boolean isReconnect = false;
        String capabilities = yamatoScanResult.getScanResult().capabilities;
        Log.d(TAG, "[connectToWPAWifi] SSID: " + yamatoScanResult.getScanResult().SSID + ", BSSID: " + yamatoScanResult.getScanResult().BSSID + ", capabilities : " + capabilities);

        WifiConfiguration newWifiConfig = new WifiConfiguration();
        newWifiConfig.SSID = "\"" + yamatoScanResult.getScanResult().SSID + "\"";

        // Accepts any WPA marker unless EAP is also present: [WPA2-PSK-CCMP][ESS] passes,
        // [WPA2-EAP-CCMP][ESS] is refused.
        if(capabilities.toUpperCase().contains("EAP") || !(capabilities.toUpperCase().contains("WPA") || capabilities.toUpperCase().contains("WPA2"))) {
            Log.e(TAG, "[connectToWPAWifi] not WPA wifi!");
            return false;
        }


        // Quoting the preSharedKey marks it as an ASCII passphrase rather than a hex key.
        newWifiConfig.preSharedKey = "\"" + password + "\"";
        int networkId = wm.addNetwork(newWifiConfig);
        wm.enableNetwork(networkId, true);
        isReconnect = wm.reconnect();

        return isReconnect;
    }


    // network types: 0 unknown, 1 no network, 2 other Wi-Fi, 3 open Wi-Fi, 4 mobile
    public static int getCurrentNetworkType(boolean updateStatus) {
        // With updateStatus true it queries the active network, classifies it and caches the code
        // in currentNetworkType; with false it returns the cached code without any system call.
        int ret;
        if(updateStatus) {
            int network_type;
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            // No active network is treated like a known but disconnected one: code 1.
            if(networkInfo == null) {
                Log.w(TAG, "[getCurrentNetworkType] network status :  network info == null");
                ret = 1;
            } else if(networkInfo.isConnected()) {
                Log.d(TAG, "[getCurrentNetworkType] network status :  isConnected() == true");
                network_type = networkInfo.getType();
                // Wi-Fi gives 3 when isConnectToOpenWifi reports the joined access point open (WEP
                // included), else 2, which also covers failed lookups such as missing location
                // permission.
                if(network_type == ConnectivityManager.TYPE_WIFI) {
                    if (!isConnectToOpenWifi()) {
                        ret = 2;
                    } else {
                        ret = 3;
                    }
                } else if(network_type == ConnectivityManager.TYPE_MOBILE || network_type == ConnectivityManager.TYPE_MOBILE_DUN ||
                        network_type == ConnectivityManager.TYPE_MOBILE_HIPRI || network_type == ConnectivityManager.TYPE_MOBILE_MMS ||
                        network_type == ConnectivityManager.TYPE_MOBILE_SUPL || network_type == ConnectivityManager.TYPE_WIMAX) {
                    Log.d(TAG, "[getCurrentNetworkType] network status :  network type = MOBILE");
                    ret = 4;
                } else {
                    Log.d(TAG, "[getCurrentNetworkType " + network_type + "] network status :  network type = unknown");
                    // Any other connected type still yields 3 when isConnectToOpenWifi reports an
                    // open Wi-Fi connection, otherwise 0.
                    if(isConnectToOpenWifi()) {
                        Log.d(TAG, "VPN Open WIFI");
                        ret = 3;
                    }else {
                        Log.d(TAG, "network_type:" + network_type);
                        ret = 0;
                    }
                }

            } else {
                Log.d(TAG, "[getCurrentNetworkType = NETWORK_TYPE_NO_NETWORK] network status :  isConnected() = false");
                ret = 1;
            }
            currentNetworkType = ret;
        }else{
            ret = currentNetworkType;
        }

        Log.d(TAG, "[getCurrentNetworkType] return: " + currentNetworkType);
        return ret;
    }


    /**
     * Returns the first scan entry marked connected, or null when Wi-Fi is off, location
     * permission is missing, there are no scan results, or no entry matches the current BSSID, as
     * happens when the joined network has an empty SSID.
     */
    public static YamatoScanResult getCurrentWifi() {
        YamatoScanResult ret = null;
        if(isWifiEnable()) {
            if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                ArrayList<YamatoScanResult> yamatoScanResultList = new ArrayList<YamatoScanResult>();
                getWifiScanResults(yamatoScanResultList);

                if(!yamatoScanResultList.isEmpty()) {
                    Iterator<YamatoScanResult> iterator = yamatoScanResultList.iterator();
                    YamatoScanResult yamatoScanResult = null;
                    while (iterator.hasNext()) {
                        yamatoScanResult = iterator.next();
                        if (yamatoScanResult.getConnectionStatus() == YamatoScanResult.STATUS_CONNECTED) {
                            ret = yamatoScanResult;
                            break;
                        }
                    }
                }
            }
        }

        return ret;
    }



    /*
     * @return null means no valid ssid
     */
    public static String getCurrentWifiSsid() {
        String ret = null;
        // The SSID comes from the scan result, so it carries no surrounding quotes, unlike the
        // SSIDs the connect methods build.
        YamatoScanResult currentResult = getCurrentWifi();
        if (currentResult == null) {
            ret = null;
        } else {
            ret = currentResult.getScanResult().SSID;
        }
        return ret;
    }


    /**
     * Fills the caller's list rather than returning one, and clears it only once non-empty scan
     * results are in hand, so without permission or results it keeps its previous contents.
     */
    public static void getWifiScanResults(ArrayList<YamatoScanResult> yamatoScanResultList) {
        Log.d(TAG, "[getWifiScanResults] start getWifiScanResults()");
        if(yamatoScanResultList == null) {
            Log.e(TAG, "[getWifiScanResults] yamatoScanResultList == null");
            return;
        }

        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // getScanResults returns the last completed scan; it does not start a new one.
            List<ScanResult> networkList = wm.getScanResults();
            if (networkList == null || networkList.isEmpty()) {
                Log.w(TAG, "[getWifiScanResults] networkList == null");
                return;
            }

            // Read once before the loop; null when not connected, in which case no entry is
            // marked.
            String currentBSSID = wm.getConnectionInfo().getBSSID();
            yamatoScanResultList.clear();

            for (ScanResult scanResult : networkList) {
                Log.d(TAG, "[getWifiScanResults] add wifi SSID: " + scanResult.SSID + ", BSSID: " + scanResult.BSSID + ", capabilities : " + scanResult.capabilities);

                // Entries with a null or empty SSID are left out entirely.
                if ((scanResult.SSID != null) && !scanResult.SSID.isEmpty()) {

                    // Matching is by BSSID, so among several access points sharing one SSID only
                    // the joined one is marked; the rest keep status 0.
                    if ((currentBSSID != null) && scanResult.BSSID.equals(currentBSSID)) {
                        YamatoScanResult yamatoScanResult = new YamatoScanResult(scanResult);
                        yamatoScanResult.setConnectionStatus(YamatoScanResult.STATUS_CONNECTED);
                        yamatoScanResultList.add(yamatoScanResult);
                    } else {
                        yamatoScanResultList.add(new YamatoScanResult(scanResult));
                    }
                }
            }
        }
    }

    /**
     * Must run before any other method. If either service lookup returns null it logs and returns
     * early, skipping the initial refresh, so currentNetworkType stays 0.
     */
    public static void init(Context context) {
        ctx = context;
        wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

        if(wm == null) {
            Log.e(TAG, "[init] wm == null");
            return;
        }


        if(cm == null) {
            Log.e(TAG, "[init] cm == null");
            return;
        }

        //get init status
        getCurrentNetworkType(true);
    }

    /**
     * Finds the connected BSSID among the latest scan results and judges its capability string:
     * [ESS] and [WEP][ESS] give true, [WPA2-PSK-CCMP][ESS] gives false. It also returns false when
     * wm, the connection info or its BSSID is null, permission is missing, or no result carries
     * that BSSID.
     */
    public static boolean isConnectToOpenWifi() {
        Log.d(TAG, "[getCurrentNetworkType] network status :  network type = WIFI");

        if(wm == null) {
            Log.w(TAG, "[getCurrentNetworkType] wm == null");
            return false;
        }

        WifiInfo wifiInfo = wm.getConnectionInfo();

        if(wifiInfo == null) {
            Log.w(TAG, "[getCurrentNetworkType] wifiInfo == null");
            return false;
        }

        String currentBSSID = wifiInfo.getBSSID();
        if (currentBSSID == null) {
            Log.w(TAG, "[getCurrentNetworkType] currentBSSID == null");
            return false;
        }

        Log.d(TAG, "[getCurrentNetworkType] current wifi BSSID : " + currentBSSID);


        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            List<ScanResult> networkList = wm.getScanResults();

            if (networkList == null) {
                Log.w(TAG, "[getCurrentNetworkType] networkList == null");
                return false;
            }

            for (ScanResult scanResult : networkList) {

                // Only the first result with the connected BSSID is judged; the break ends the
                // loop after it.
                if (!scanResult.BSSID.equals(wifiInfo.getBSSID())) {
                    continue;
                }

                String capabilities = scanResult.capabilities;

                Log.d(TAG, "[getCurrentNetworkType] current wifi SSID: " + scanResult.SSID + ", BSSID: " + scanResult.BSSID + ", capabilities : " + capabilities);

                if (capabilities.toUpperCase().contains("WEP")) { // means it has password
                    return true;
                }

                if (!capabilities.toUpperCase().contains("WPA") && !capabilities.toUpperCase().contains("WPA2")) { // open wifi
                    return true;
                }
                break;
            }

            Log.w(TAG, "[getCurrentNetworkType] can't find current wifi by BSSID from scan results");
        }
        return false;
    }

    public static boolean isWifiEnable() {
        return wm.isWifiEnabled();
    }

    /**
     * The platform's boolean result is not passed back to the caller.
     */
    public static void setWifiEnable(boolean enabled) {
        wm.setWifiEnabled(enabled);
    }


    /**
     * Only requests a scan and returns whether the request was accepted; the results are read
     * afterwards through getWifiScanResults or getCurrentWifi.
     */
    public static boolean startScan() {
        Log.d(TAG, "[startScan] start startScan()");
        return wm.startScan();
    }


}
