/*
 * Works out Wi-Fi protection status codes from the active network, a trusted BSSID list, the cache
 * policy flags and whether a protection content provider URI is reachable. The static state is set
 * once when the class loads: policy and wifiSettings come from WifiNetworkUtils, enabledFlag
 * starts true and forcedState starts false. getProtectionLevel and getWifiCheckResult both do
 * their checks only when the active network is connected and its type name is WIFI.
 * isProtectionActive feeds both of them.
 */
package app.wifi;

import app.browserhistory.MpaNetworkUtils;
import app.cache.BoundedCache;
import category.CategorySelection;
import app.log.Logger2;
import app.logging.DefaultLogger;
import prefs.AppPreferences;
import app.util.AppUtils;
import app.wifi2.WifiHistoryDao;
import wifi.network.WifiNetworkUtils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class WifiProtectionChecker {
    public static final AtomicBoolean enabledFlag;
    public static final AtomicBoolean forcedState;
    public static final BoundedCache policy;
    public static final WifiHistoryDao wifiSettings;

    static {
        forcedState = new AtomicBoolean(false);
        enabledFlag = new AtomicBoolean(true);
        policy = WifiNetworkUtils.cacheConfig;
        wifiSettings = WifiNetworkUtils.getWifiDetector();
    }

    /**
     * Returns 0 when the provider URI is reachable or the device is not on connected Wi-Fi. On
     * Wi-Fi, the network counts as trusted when all networks are covered, or when its BSSID is
     * listed and the list is enabled. Active protection on an untrusted network gives 2. Active
     * protection alone, or an untrusted network alone, gives 1. A trusted network with protection
     * inactive gives 0.
     */
    public static int getProtectionLevel(Context context) {
        if (AppUtils.isUriAvailable(context, "content://com.pelsavio.wifiprotection.provider.Protection/protection")) {
            return 0;
        }
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getApplicationContext().getSystemService("connectivity")).getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.getTypeName().equals("WIFI")) {
            String connectedWifiBssid = WifiNetworkUtils.getConnectedWifiBssid(context);
            policy.getClass();
            boolean trusted = BoundedCache.isAllNetworksCovered()
                    || (DefaultLogger.trustedBssids.contains(connectedWifiBssid) && BoundedCache.isTrustedListEnabled());
            if (isProtectionActive() && !trusted) {
                return 2;
            }
            if (isProtectionActive() || !trusted) {
                return 1;
            }
        }
        return 0;
    }

    public static boolean isProtectionActive() {
        policy.getClass();
        return AppPreferences.isEnabled();
    }

    /**
     * Returns false when no stored check name exists. While CategorySelection is inactive, it
     * returns false only on connected Wi-Fi whose name is empty or differs from the stored name,
     * and true otherwise, including off Wi-Fi. While CategorySelection is active, the result is
     * the inverse of forcedState.
     */
    public static boolean isTrustedWifi(Context context) {
        wifiSettings.getClass();
        String wifiCheckName2 = WifiHistoryDao.getWifiCheckName2();
        if (TextUtils.isEmpty(wifiCheckName2)) {
            return false;
        }
        if (!CategorySelection.isActive()) {
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getApplicationContext().getSystemService("connectivity")).getActiveNetworkInfo();
            boolean onWifi = activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.getTypeName().equals("WIFI");
            if (onWifi) {
                String connectedWifiName = MpaNetworkUtils.getConnectedWifiName(context, true);
                if (TextUtils.isEmpty(connectedWifiName) || !connectedWifiName.equals(wifiCheckName2)) {
                    return false;
                }
            }
            return true;
        }
        return !forcedState.get();
    }

    /**
     * The checks run in order and the first match wins. It returns 8 off Wi-Fi, 0 for a trusted
     * BSSID with protection inactive, and 4 when enabledFlag is off. It returns 2 when coverage is
     * partial and the provider is missing, and 1 when protection is active and the provider is
     * missing. It returns 16 when the provider is present and either coverage is partial or
     * protection is active.
     */
    public static int getWifiCheckResult(Context context) {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getApplicationContext().getSystemService("connectivity")).getActiveNetworkInfo();
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnected() || !activeNetworkInfo.getTypeName().equals("WIFI")) {
            return 8;
        }
        String connectedWifiBssid = WifiNetworkUtils.getConnectedWifiBssid(context);
        Logger2.log("WifiCheckResult", "SSID:" + MpaNetworkUtils.getConnectedWifiName(context, true) + ";BSSID:" + connectedWifiBssid);
        policy.getClass();
        // Unlike getProtectionLevel, full network coverage alone does not make the network trusted
        // here.
        boolean trusted = DefaultLogger.trustedBssids.contains(connectedWifiBssid) && BoundedCache.isTrustedListEnabled();
        if (trusted && !isProtectionActive()) {
            return 0;
        }
        if (!enabledFlag.get()) {
            return 4;
        }
        if (!BoundedCache.isAllNetworksCovered() && !AppUtils.isUriAvailable(context, "content://com.pelsavio.wifiprotection.provider.Protection/protection")) {
            return 2;
        }
        if (isProtectionActive() && !AppUtils.isUriAvailable(context, "content://com.pelsavio.wifiprotection.provider.Protection/protection")) {
            return 1;
        }
        if ((!BoundedCache.isAllNetworksCovered() || isProtectionActive()) && AppUtils.isUriAvailable(context, "content://com.pelsavio.wifiprotection.provider.Protection/protection")) {
            return 16;
        }
        // Reached only when all networks are covered and protection is inactive, whether or not
        // the provider is present.
        return 0;
    }

    /**
     * isTrustedWifi inverts this value while CategorySelection is active.
     */
    public static void setForced(boolean forced) {
        forcedState.set(forced);
    }
}
