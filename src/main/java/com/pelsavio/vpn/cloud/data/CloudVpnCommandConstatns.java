/*
 * Integer and string codes for commanding the VPN service and reading its job results and errors.
 */
package com.pelsavio.vpn.cloud.data;

public class CloudVpnCommandConstatns {
    /**
     * Command codes 1 to 3; the charon codes below use 17 to 21, so the two sets do not overlap.
     */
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

    public static final int CODE_SERVICE_CHARON_START_CLOUD = 17;
    public static final int CODE_SERVICE_CHARON_START_LOCAL = 18;
    public static final int CODE_SERVICE_CHARON_STOP = 19;
    public static final int CODE_SERVICE_CHARON_START_LOCAL_BY_ALARM_MANAGER = 20;
    public static final int CODE_SERVICE_CHARON_START_CLOUD_BY_ALARM_MANAGER = 21;

    /**
     * Job result codes start at 1 and reuse the same small numbers as the command codes, so
     * meaning depends on where a value is read.
     */
    public static final int MAVEN_SERVER_JOB_ACCEPT = 1;
    public static final int MAVEN_SERVER_INVALID_PARAMETERS = 2;
    public static final int MAVEN_SERVER_JOB_CONFLICT = 3;
    public static final int MAVEN_SERVER_SERVER_ = 4;

    /**
     * Error codes 1 to 8, with success as 1. Their numbering differs from the VPN_SERVER_ codes in
     * YamatoCloudVpnConstatnts; for example, auth is 4 here and 2 there.
     */
    public static final int ERROR_VPN_NO_ERROR = 1;
    public static final int ERROR_VPN_UNKNOW_STATUS = 2;
    public static final int ERROR_VPN_DEVICE_NOT_SUPPORT = 3;
    public static final int ERROR_VPN_AUTH = 4;
    public static final int ERROR_VPN_PEER_AUTH = 5;
    public static final int ERROR_VPN_LOOKUP = 6;
    public static final int ERROR_VPN_UNREACHABLE = 7;
    public static final int ERROR_GENERIC = 8;
}
