/*
 * Wraps a platform ScanResult with a connection flag that the scan helpers set, and derives a
 * security level from the access point's capability string.
 */
package com.pelsavio.vpn.dryamato.wifimanager;

import android.net.wifi.ScanResult;

public class YamatoScanResult{

    public static final int SECURITY_TYPE_OPEN = 0;
    public static final int SECURITY_TYPE_WEP = 1;
    public static final int SECURITY_TYPE_WPA = 2;
    public static final int SECURITY_TYPE_EAP = 3;

    public static final int STATUS_UNCONNECTED = 0;
    public static final int STATUS_CONNECTED = 1;

    private ScanResult scanResult;
    private int connectionStatus;// connected or unconnected

    @Override
    public String toString(){
        return scanResult.SSID;
    }


    public YamatoScanResult(ScanResult result) {
        this.scanResult = result;
    }

    public int getConnectionStatus() {
        return this.connectionStatus;
    }

    public ScanResult getScanResult() {
        return this.scanResult;
    }

    public int getSecurityType() {
        String capabilities = this.scanResult.capabilities.toUpperCase();
        // Checks run EAP first, then WPA, then WEP: [WPA2-EAP-CCMP][ESS] gives 3,
        // [WPA2-PSK-CCMP][ESS] gives 2, [WEP][ESS] gives 1 and [ESS] gives 0, matching the
        // SECURITY_TYPE constants.
        return capabilities.contains("EAP")?3:(!capabilities.contains("WPA") && !capabilities.contains("WPA2")?(capabilities.contains("WEP")?1:0):2);
    }


    public boolean isSecure() {
        // True for WPA (2) and EAP (3); WEP counts as not secure.
        return this.getSecurityType() >= 2;
    }

    public void setConnectionStatus(int status) {
        this.connectionStatus = status;
    }

    public void setScanResult(ScanResult result) {
        this.scanResult = result;
    }

}
