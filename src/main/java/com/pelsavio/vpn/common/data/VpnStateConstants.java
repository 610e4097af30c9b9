/*
 * Defines integer VPN state codes: CONNECTED through ERROR_PERMISSION_ERROR form the contiguous
 * range 0 to 8, and VPN_ERROR_NGXIX reuses 0, the same value as CONNECTED.
 */
package com.pelsavio.vpn.common.data;

public class VpnStateConstants {

    /* VPN STATE*/
    public static final int CONNECTED = 0;

    public static final int CONNECTING = 1;

    public static final int DISABLE = 2;

    public static final int RELOAD = 3;

    public static final int ERROR = 4;

    public static final int ERROR_DEVICE_NOT_SUPPORT = 5;

    public static final int ERROR_5_0_KNOWN_ISSUE = 6;

    public static final int ERROR_SERVER_ERROR = 7;

    public static final int ERROR_PERMISSION_ERROR = 8;

    public static final int VPN_ERROR_NGXIX = 0;
}
