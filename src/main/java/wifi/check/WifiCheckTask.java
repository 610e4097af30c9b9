/*
 * Runs wifi checks off the calling thread, with type choosing the job: type 0 examines the
 * connected access point and starts the event chain, and any other type probes bing.com and
 * reports the result. Type 0 finds the scan result whose BSSID matches the current connection and
 * derives three facts from its capabilities: encryption strength, weak password, and WPA/WPA2
 * mixed mode. It stores them on the WifiCheckService and in AppPreferences, then dispatches either
 * internet_access plus a ping_bing PingResultEvent or encrypt_detect. WifiCheckEventHandler
 * consumes these events, and its internet_access branch submits the type 1 task whose ping_google
 * result completes the pair of pings.
 */
package wifi.check;

import permission.PermissionHelper;

import app.coroutine.EventBusHolder;
import app.coroutine.AnalyticsTrackerFallback;
import app.coroutine.EventBus;

import app.sss.SssHelper;

import app.log.Logger2;

import app.browserhistory.MpaNetworkUtils;

import prefs.AppPreferences;

import app.result.ErrorInfo;
import app.result.PingResultEvent;

import com.pelsavio.tmmssuite.wifisecurity.internel.service.WifiCheckService;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.util.Iterator;

/**
 * Any non-zero type takes the default probe branch; WifiCheckEventHandler submits type 1 to the
 * background executor.
 */
public final class WifiCheckTask implements Runnable {
    public final int type;
    public final WifiCheckService service;

    public WifiCheckTask(WifiCheckService wifiCheckService, int i) {
        this.type = i;
        this.service = wifiCheckService;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                WifiCheckService wifiCheckService = this.service;
                // If either MpaNetworkUtils portal check returns true, mitmDetected is set; it
                // later picks the dispatch path at the end and lets karma handling skip the ARP
                // scan.
                if (MpaNetworkUtils.INSTANCE.isWifiSetPortal() || MpaNetworkUtils.INSTANCE.isCaptivePortalCheck(wifiCheckService)) {
                    wifiCheckService.mitmDetected = true;
                }

                // whether the connected access point uses a secure encryption
                boolean isEncrypt = true;
                // isEncrypt stays true when wifi is not connected. When both location permissions
                // are missing, the scan list is not read and isWifiSafe decides instead.
                if (!MpaNetworkUtils.INSTANCE.isWifiAvailable(wifiCheckService)) {
                    Logger2.info("NetworkUtils", "Wifi is not connected");
                } else if (PermissionHelper.checkSelfPermission(wifiCheckService, "android.permission.ACCESS_FINE_LOCATION") != 0
                        && PermissionHelper.checkSelfPermission(wifiCheckService, "android.permission.ACCESS_COARSE_LOCATION") != 0) {
                    Logger2.info("NetworkUtils", "no location permission");
                    isEncrypt = MpaNetworkUtils.INSTANCE.isWifiSafe(wifiCheckService);
                } else {
                    // useFallback covers two cases, a connection whose BSSID is absent from the
                    // scan list and any exception, and both hand the decision to isWifiSafe; a
                    // null connectionInfo leaves isEncrypt true.
                    boolean useFallback = false;
                    try {
                        WifiManager wifiManager = (WifiManager) wifiCheckService.getApplicationContext().getSystemService("wifi");
                        WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                        if (connectionInfo != null) {
                            ScanResult current = null;
                            Iterator<ScanResult> iterator = wifiManager.getScanResults().iterator();
                            while (iterator.hasNext()) {
                                ScanResult result = iterator.next();
                                // If getBSSID returns null, this call throws, and the catch block
                                // takes the fallback path.
                                if (connectionInfo.getBSSID().equals(result.BSSID)) {
                                    current = result;
                                    break;
                                }
                            }
                            if (current == null) {
                                Logger2.warn("NetworkUtils", "not same bssid for connect wifi " + connectionInfo.getSSID());
                                useFallback = true;
                            } else {
                                Logger2.debug("NetworkUtils", "Current connect wifi, SSID:" + current.SSID + "  capability:" + current.capabilities);
                                // A network counts as encrypted unless its capabilities are empty,
                                // contain WEP, or contain none of WPA2, WPA3, EAP and RSN. For
                                // example, [WPA-PSK-TKIP][ESS] is unencrypted here and
                                // [WPA2-PSK-CCMP][ESS] passes.
                                if (TextUtils.isEmpty(current.capabilities)
                                        || current.capabilities.contains("WEP")
                                        || !current.capabilities.contains("WPA2")
                                        && !current.capabilities.contains("WPA3")
                                        && !current.capabilities.contains("EAP")
                                        && !current.capabilities.contains("RSN")) {
                                    isEncrypt = false;
                                }
                            }
                        }
                    } catch (Exception e) {
                        Logger2.error("NetworkUtils", "exception in isConnectedWifiSafe:" + e);
                        useFallback = true;
                    }
                    if (useFallback) {
                        isEncrypt = MpaNetworkUtils.INSTANCE.isWifiSafe(wifiCheckService);
                    }
                }
                wifiCheckService.certPinned = isEncrypt;

                // WEP or plain WPA without WPA2/WPA3/EAP counts as a weak password
                boolean isWeakPassword = false;
                // This repeats the lookup above, but when wifi is off, permission is missing or no
                // BSSID matches, the result stays false instead of falling back to isWifiSafe.
                if (!MpaNetworkUtils.INSTANCE.isWifiAvailable(wifiCheckService)) {
                    Logger2.info("NetworkUtils", "Wifi is not connected");
                } else if (PermissionHelper.checkSelfPermission(wifiCheckService, "android.permission.ACCESS_FINE_LOCATION") != 0
                        && PermissionHelper.checkSelfPermission(wifiCheckService, "android.permission.ACCESS_COARSE_LOCATION") != 0) {
                    Logger2.info("NetworkUtils", "no location permission");
                } else {
                    try {
                        WifiManager wifiManager = (WifiManager) wifiCheckService.getApplicationContext().getSystemService("wifi");
                        WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                        if (connectionInfo != null) {
                            ScanResult current = null;
                            Iterator<ScanResult> iterator = wifiManager.getScanResults().iterator();
                            while (iterator.hasNext()) {
                                ScanResult result = iterator.next();
                                if (connectionInfo.getBSSID().equals(result.BSSID)) {
                                    current = result;
                                    break;
                                }
                            }
                            if (current == null) {
                                Logger2.warn("NetworkUtils", "not same bssid for connect wifi " + connectionInfo.getSSID());
                            } else {
                                Logger2.debug("NetworkUtils", "Current connect wifi, SSID:" + current.SSID + "  capability:" + current.capabilities);
                                // Example: [WEP][ESS] and [WPA-PSK-TKIP][ESS] are weak,
                                // [WPA2-PSK-CCMP][ESS] is not, and empty capabilities are never
                                // weak; WPA3 also contains WPA, so its own exclusion is needed.
                                if (!TextUtils.isEmpty(current.capabilities)
                                        && !current.capabilities.contains("WPA2")
                                        && !current.capabilities.contains("WPA3")
                                        && !current.capabilities.contains("EAP")
                                        && (current.capabilities.contains("WEP")
                                        || current.capabilities.contains("WPA"))) {
                                    isWeakPassword = true;
                                }
                            }
                        }
                    } catch (Exception e) {
                        Logger2.error("NetworkUtils", "exception in isConnectedWifiSafe:" + e);
                    }
                }
                wifiCheckService.hasWeakPassword = isWeakPassword;

                // WPA and WPA2 offered together
                boolean isMixedMode = false;
                // This check skips the connection and permission checks; a missing scan match or
                // any exception leaves isMixedMode false.
                try {
                    WifiManager wifiManager = (WifiManager) wifiCheckService.getApplicationContext().getSystemService("wifi");
                    WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                    if (connectionInfo != null) {
                        ScanResult current = null;
                        Iterator<ScanResult> iterator = wifiManager.getScanResults().iterator();
                        while (iterator.hasNext()) {
                            ScanResult result = iterator.next();
                            if (connectionInfo.getBSSID().equals(result.BSSID)) {
                                current = result;
                                break;
                            }
                        }
                        if (current != null) {
                            Logger2.debug("NetworkUtils", "Current connect wifi, SSID:" + current.SSID + "  capability:" + current.capabilities);
                            // WPA- matches a WPA1 entry such as [WPA-PSK-TKIP] but not
                            // [WPA2-PSK-CCMP], so [WPA-PSK-TKIP][WPA2-PSK-CCMP] is mixed while
                            // WPA2 alone is not.
                            if (current.capabilities.contains("WPA-") && current.capabilities.contains("WPA2")) {
                                isMixedMode = true;
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger2.error("NetworkUtils", "exception in isWifiMixedMode:" + e);
                }
                // checkInProgress receives the mixed mode result, and it is persisted below under
                // wifiencrypt_mixed_mode.
                wifiCheckService.checkInProgress = isMixedMode;

                Logger2.info("WifiCheckService", "isEncrypt:" + wifiCheckService.certPinned);
                Logger2.info("WifiCheckService", "isWeakPassword:" + wifiCheckService.hasWeakPassword);
                // The three results and the network name are written to MMKV, so they stay
                // readable after this task ends.
                AppPreferences.store.encode("wifi_check_encrypt", wifiCheckService.certPinned);
                AppPreferences.store.encode("wifi_weak_password", wifiCheckService.hasWeakPassword);
                AppPreferences.store.encode("wifiencrypt_mixed_mode", wifiCheckService.checkInProgress);
                AppPreferences.store.encode("wifi_check_current_name", MpaNetworkUtils.getConnectedWifiName(wifiCheckService, true));
                // Only a connected active network of type WIFI counts; a null NetworkInfo gives
                // false before getTypeName is reached.
                NetworkInfo activeNetworkInfo = ((ConnectivityManager) wifiCheckService.getBaseContext().getApplicationContext().getSystemService("connectivity")).getActiveNetworkInfo();
                boolean isAvailable = activeNetworkInfo != null ? activeNetworkInfo.isConnected() : false;
                boolean areEqual = isAvailable ? activeNetworkInfo.getTypeName().equals("WIFI") : false;
                // The ping path runs unless a portal was detected while on wifi. It dispatches
                // internet_access, which starts the bing.com probe, and reports the google.com
                // result itself as ping_bing.
                if (!wifiCheckService.mitmDetected || !areEqual) {
                    EventBus.dispatch(EventBusHolder.get(), new ErrorInfo("internet_access", "wifi_safe"));
                    AnalyticsTrackerFallback.track(SssHelper.getInstance(), new ErrorInfo("internet_access", "wifi_safe"));
                    boolean hasInternetAccess = MpaNetworkUtils.INSTANCE.hasInternetAccess(wifiCheckService, "https://www.google.com");
                    EventBus.dispatch(EventBusHolder.get(), new PingResultEvent("ping_bing", hasInternetAccess));
                    AnalyticsTrackerFallback.track(SssHelper.getInstance(), new PingResultEvent("ping_bing", hasInternetAccess));
                    return;
                } else {
                    // When a portal is detected over wifi, both pings are skipped, hasSslStrip is
                    // cleared, and encrypt_detect goes straight to the encryption-based alert.
                    wifiCheckService.hasSslStrip = false;
                    EventBus.dispatch(EventBusHolder.get(), new ErrorInfo("encrypt_detect", "wifi_safe"));
                    AnalyticsTrackerFallback.track(SssHelper.getInstance(), new ErrorInfo("encrypt_detect", "wifi_safe"));
                    return;
                }
            default:
                // The bing.com result is reported as ping_google, the second half of the pair that
                // WifiCheckEventHandler type 0 waits for.
                boolean reachable = MpaNetworkUtils.INSTANCE.hasInternetAccess(this.service, "https://www.bing.com");
                EventBus.dispatch(EventBusHolder.get(), new PingResultEvent("ping_google", reachable));
                AnalyticsTrackerFallback.track(SssHelper.getInstance(), new PingResultEvent("ping_google", reachable));
                return;
        }
    }
}
