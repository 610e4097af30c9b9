/*
 * Shared codes, intent actions and extra keys for VPN commands, network and Wi-Fi state, VPN state
 * and database results. The command block repeats CloudVpnCommandConstatns, with the charon codes
 * written in hex (0x11 to 0x15 being 17 to 21).
 */
package com.pelsavio.vpn.cloud.data;

public class YamatoCloudVpnConstatnts {
    public static final int CODE_SERVICE_START_LOCAL = 1;
    public static final int CODE_SERVICE_START_CLOUD = 2;
    public static final int CODE_SERVICE_STOP = 3;
    public static final String CLOUD_SERVICE_VPN_COMMAND = "com.pelsavio.cloud.vpn.command.INTENT";
    public static final String CHARON_VPN_SERVICE_COMMAND = "CHARON_VPN_SERVICE_COMMAND";
    public static final String CHARON_VPN_PROXY_PORTS = "CHARON_VPN_PROXY_PORTS";
    public static final String COMMAND_FRAG_START_LOCAL_VPN = "com.pelsavio.cloud.vpn.command.start.LOCAL_VPN";
    public static final String COMMAND_FRAG_START_CLOUD_VPN = "com.pelsavio.cloud.vpn.command.start.CLOUD_VPN";
    public static final String COMMAND_FRAG_STOP_VPN = "com.pelsavio.cloud.vpn.command.stop.VPN";
    public static final String KEY_RESTART_COUNTER = "KEY_RESTART_COUNTER";
    public static final int CODE_SERVICE_CHARON_START_CLOUD = 0x11;
    public static final int CODE_SERVICE_CHARON_START_LOCAL = 0x12;
    public static final int CODE_SERVICE_CHARON_STOP = 0x13;
    public static final int CODE_SERVICE_CHARON_START_LOCAL_BY_ALARM_MANAGER = 0x14;
    public static final int CODE_SERVICE_CHARON_START_CLOUD_BY_ALARM_MANAGER = 0x15;
    /**
     * Success is 1 and errors run from 2 to 9, in an order that differs from ERROR_VPN_ in
     * CloudVpnCommandConstatns.
     */
    public static final int VPN_SERVER_NO_ERROR = 1;
    public static final int VPN_SERVER_AUTH_ERROR = 2;
    public static final int VPN_SERVER_LOOKUP_ERROR = 3;
    public static final int VPN_SERVER_PEER_AUTH_ERROR = 4;
    public static final int VPN_SERVER_UNREACHABLE_ERROR = 5;
    public static final int VPN_GENERIC_ERROR = 6;
    public static final int VPN_DEVICE_NOT_SUPPORT_ERROR = 7;
    public static final int VPN_5_0_KNOWN_ISSUE_ERROR = 8;
    public static final int VPN_UNKNOWN_STATUS_ERROR = 9;

    /**
     * Wi-Fi detail states use 0x21 to 0x25 and auth types 0x31 to 0x36, so the two ranges do not
     * collide.
     */
    public static final int WIFI_DETAIL_STATE_CONNECTED = 0x21;
    public static final int WIFI_DETAIL_STATE_DISCONNECTED = 0x22;
    public static final int WIFI_DETAIL_STATE_ASSOCIATED = 0x23;
    public static final int WIFI_DETAIL_STATE_UNKNOWN = 0x24;
    public static final int WIFI_DETAIL_STATE_NO_PERMISSION = 0x25;

    public static final int WIFI_AUTH_TYPE_UNKNOWN = 0x31;
    public static final int WIFI_AUTH_TYPE_NO_PASS = 0x32;
    public static final int WIFI_AUTH_TYPE_WEP = 0x33;
    public static final int WIFI_AUTH_TYPE_WAP = 0x34;
    public static final int WIFI_AUTH_TYPE_WAP2 = 0x35;
    public static final int WIFI_AUTH_TYPE_EAP = 0x36;


    /**
     * State, status and connectivity values run on from 1 to 7 across the three groups, so a
     * single int identifies its group.
     */
    public static final int NETWORK_STATE_WIFI = 1;
    public static final int NETWORK_STATE_MOBILE = 2;
    public static final int NETWORK_STATE_NO_NETWORK = 3;

    public static final int NETWORK_STATUS_CONNECTED = 4;
    public static final int NETWORK_STATUS_DISCONNECTED = 5;

    public static final int NETWORK_CONNECTIVITY_ENABLED = 6;
    public static final int NETWORK_CONNECTIVITY_DISABLED = 7;

    /**
     * Extra key whose values 1 to 3 overlap the NETWORK_STATE_ numbers, with wifi and mobile
     * matching.
     */
    public static final String NETWORK_TYPE = "com.pelsavio.vpn.cloud.NETWORK_TYPE";
    public static final int NETWORK_TYPE_WIFI = 1;
    public static final int NETWORK_TYPE_MOBILE = 2;
    public static final int NETWORK_TYPE_UNKOWN = 3;

    /**
     * Action and extra names for network events; the values are full package-qualified strings.
     */
    public static final String NETWORK_STATE_ACTION = "com.pelsavio.vpn.cloud.NETWORK_STATE_ACTION";
    public static final String NETWORK_STATUS = "com.pelsavio.vpn.cloud.NETWORK_STATUS";
    public static final String NETWORK_WIFI_CONNECTIVITY = "com.pelsavio.vpn.cloud.NETWORK_WIFI_CONNECTIVITY";
    public static final String NETWORK_MOBILE_CONNECTIVITY = "com.pelsavio.vpn.cloud.NETWORK_MOBILE_CONNECTIVITY";

    public static final String WIFI_DETAIL_STATE = "WIFI_DETAIL_STATE";
    public static final String WIFI_DETAIL_AUTH_TYPE = "WIFI_DETAIL_AUTH_TYPE";
    /**
     * The key string differs from the constant name, so both sides must use the constant rather
     * than its name.
     */
    public static final String WIFI_DETAIL_SSID = "WIFI_DETAIL_STATE_SSID";
    public static final String WIFI_DETAIL_BSSID = "WIFI_DETAIL_STATE_BSSID";
    public static final String WIFI_DETAIL_RSSI = "WIFI_DETAIL_RSSI";
    public static final String WIFI_DETAIL_LINK_SPEED = "WIFI_DETAIL_LINK_SPEED";

    /**
     * The VPN_STATE values below share the numbers 0x11 to 0x13 with the charon command codes, so
     * only the key they are read under tells them apart.
     */
    public static final String VPN_STATE_ACTION = "com.pelsavio.vpn.cloud.VPN_STATE_ACTION";
    public static final String VPN_STATE = "VPN_STATE";

    public static final int VPN_CONNECTED = 0x11;
    public static final int VPN_DISCONNECTED = 0x12;
    public static final int VPN_DISCONNECTING = 0x13;

    public static final String VPN_ERROR_CODE = "VPN_ERROR_CODE";

    /**
     * Database results are longs with success as 0, unlike the VPN codes above, where success is
     * 1.
     */
    public static final long DB_OPERATION_SUCCESS = 0;
    public static final long DB_INSERT_FAILS = 1;
    public static final long DB_INSERT_FAILS_RECORD_EXIST = 2;
    public static final long DB_DELETE_FAILS = 3;
    public static final long DB_INSERT_FAILS_EXCEED_QUOTA = 4;
}
