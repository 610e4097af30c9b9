/*
 * Collects shared constants for VPN control: integer command codes, broadcast action strings under
 * one reverse-domain prefix, key names, timing and retry values, feedback request fields, and
 * network-type and connection-error codes. No logic runs here. Every field is a static final
 * primitive or String set by a constant expression, so the compiler inlines each value into the
 * classes that read it, and those classes must be recompiled before a change takes effect. Many
 * numeric values repeat across groups, so a code means something only together with the group or
 * key it is used with.
 */
package com.pelsavio.vpn.common.data;

public class VpnCommandsConstants {
    /* start cloud vpn command */
    public static final int CODE_START_CLOUD_VPN = 2;

    /**
     * Same value, 3, as CODE_STOP_VPN below, so the two names compare equal wherever only the
     * number is checked.
     */
    public static final int CODE_STOP_CHARON = 3;

    public static final int CODE_UPDATE_VPN_VERSION = 4;

    public static final int CODE_IS_PRODUCT_ENABLE = 5;

    /**
     * Shares 7 with CODE_STOP_AND_KILL_CHARON and CODE_WATCHDOG_RESET_TIMER, so the number alone
     * does not say which command is meant.
     */
    public static final int CODE_CHANGE_VPN_MODE = 7;

    /**
     * The three state actions differ only in their last segment, so editing the shared prefix
     * means editing all three.
     */
    public static final String BROADCAST_VPN_STATE_CONNECTED = "com.pelsavio.vpn.state.CONNECTED";

    public static final String BROADCAST_VPN_STATE_DISABLE = "com.pelsavio.vpn.state.DISABLE";

    public static final String BROADCAST_VPN_STATE_CONNECTING = "com.pelsavio.vpn.state.CONNECTING";

    public static final String BROADCAST_DISABLE_PRODUCT = "com.pelsavio.vpn.DISABLE_PRODUCT";

    public static final String BROADCAST_BIND_NEW_VPN_SERVICE = "com.pelsavio.vpn.BIND_NEW_VPN";

    public static final String BROADCAST_STOP_HOST_SERVICE = "com.pelsavio.vpn.comm.STOP";

    public static final String BROADCAST_REBIND_SERVICE_TO_HOST = "com.pelsavio.vpn.comm.REBIND";

    public static final String BROADCAST_SWITCH_VPN_SERVICE = "com.pelsavio.vpn.VPN_SWITCH";

    public static final String BROADCAST_DISABLE_PRODUCT_DISCONNECT_VPN = "com.pelsavio.vpn.disable.product.VPN_DISCONNECTED";

    public static final String BROADCAST_CHARON_SERVICE_ON = "com.pelsavio.vpn.comm.SERVICE_ON";

    public static final String BROADCAST_CHARON_SERVICE_OFF = "com.pelsavio.vpn.comm.SERVICE_OFF";

    public static final String BROADCAST_CHARON_SERVICE_FAIL = "com.pelsavio.vpn.comm.SERVICE_FAIL";

    public static final String CHARON_VPN_COMMAND = "CHARON_VPN_COMMAND";

    public static final int CODE_START_CHARON_LOCAL = 1;

    public static final int CODE_START_CHARON_CLOUD = 2;

    /**
     * 153 sits far above the 1 to 7 range of the neighbouring CODE_*_CHARON_* values, so it equals
     * none of them.
     */
    public static final int CODE_RESTART_CHARON_CLOUD = 153;

    public static final int CODE_START_CHARON_LOCAL_BY_ALARM = 5;

    public static final int CODE_START_CHARON_CLOUD_BY_ALARM = 6;

    public static final int CODE_STOP_AND_KILL_CHARON = 7;

    /**
     * Equal to CODE_START_CHARON_CLOUD_BY_ALARM (6) two lines up, so a single switch cannot list
     * both as separate cases, because Java rejects duplicate case labels.
     */
    public static final int CODE_UPDATE_CONFIG = 6;

    public static final String CHARON_PROXY_PORTS = "CHARON_PROXY_PORTS";

    public static final String BROADCAST_HOTSPOT_USED = "com.pelsavio.vpn.HOTSPOT_USED";

    public static final String BROADCAST_PROXY_USED = "com.pelsavio.vpn.PROXY_USED";

    /* watchdog command */
    public static final String WATCHDOG_COMMAND = "WATCHDOG_COMMAND";

    /**
     * Watchdog codes run from 1 to 8 without gaps, ending at CODE_WATCHDOG_PERMISSION_DENY.
     */
    public static final int CODE_WATCHDOG_PROXY_ENABLED = 1;

    public static final int CODE_WATCHDOG_VPN_DISCONNECTED = 2;

    public static final int CODE_WATCHDOG_VPN_SWITCH = 3;

    public static final int CODE_WATCHDOG_VPN_ASK_LATER = 4;

    public static final int CODE_WATCHDOG_VPN_NEVER_ASK = 5;

    public static final int CODE_WATCHDOG_NEW_WAKEUP = 6;

    public static final int CODE_WATCHDOG_RESET_TIMER = 7;

    public static final int CODE_WATCHDOG_PERMISSION_DENY = 8;

    public static final String BROADCAST_WATCHDOG_MONITOR_PROXY_ENABLED = "com.pelsavio.vpn.watchdog.PROXY_ENABLED";

    public static final String BROADCAST_WATCHDOG_MONITOR_CRASH = "com.pelsavio.vpn.watchdog.CRASH";

    public static final String BROADCAST_WATCHDOG_VPN_DISCONNECTED = "com.pelsavio.vpn.watchdog.VPN_DISCONNECTED";

    public static final String BROADCAST_WATCHDOG_WHO_IS_ALIVE_BACK = "com.pelsavio.vpn.watchdog.WHO_IS_ALIVE_BACK";

    public static final String BROADCAST_WATCHDOG_VPN_GLOBAL = "com.pelsavio.vpn.watchdog.GLOBAL";

    public static final String BROADCAST_WATCHDOG_MONITOR_STOP_BROADCAST = "com.pelsavio.vpn.watchdog.STOP_BROADCAST";

    public static final String BROADCAST_WATCHDOG_UI_CMD_VPN_ASK_LATER = "com.pelsavio.vpn.watchdog.ASK_LATER";

    public static final String BROADCAST_WATCHDOG_UI_CMD_VPN_NEVER_ASK = "com.pelsavio.vpn.watchdog.NEVER_ASK";

    public static final String BROADCAST_WATCHDOG_RECV = "com.pelsavio.vpn.watchdog.recv_echo";

    public static final String BROADCAST_WATCHDOG_ACK = "com.pelsavio.vpn.watchdog.ack_alive";

    public static final String BROADCAST_RESTART_SERVICE_BY_WATCHDOG = "com.pelsavio.vpn.comm.RESTART";

    /**
     * Each KEY_* string equals its own field name, so the literal and the identifier can be
     * searched for interchangeably.
     */
    public static final String KEY_ASK_LATER = "KEY_ASK_LATER";

    public static final String KEY_TIME = "KEY_TIME";

    public static final String KEY_PRODUCT_PKG = "KEY_PRODUCT_PKG";

    public static final String KEY_RESTART_COUNTER = "KEY_RESTART_COUNTER";

    public static final String KEY_NETWORK_TYPE = "KEY_NETWORK_TYPE";

    public static final String KEY_VPN_DISCONNECTED_TYPE = "KEY_VPN_DISCONNECTED_TYPE";

    public static final String KEY_IS_PROTECT_INSECURE_WIFI_ENABLED = "KEY_IS_PROTECT_INSECURE_WIFI_ENABLED";

    /**
     * Unlike its field name, this string drops POPUP, so renaming the field keeps the stored key
     * while editing the literal changes it.
     */
    public static final String ASK_LATER_REBOOT_POPUP_KEY = "ASK_LATER_REBOOT_KEY";

    public static final String ASK_LATER_REBOOT_PKG_KEY = "ASK_LATER_REBOOT_PKG_KEY";

    public static final String BROADCAST_UI_VPN_DISCONNECTED = "com.pelsavio.vpn.ui.VPN_DISCONNECTED";

    public static final String BROADCAST_UI_VPN_REBOOT = "com.pelsavio.vpn.ui.REBOOT";

    public static final String BROADCAST_YAMATO_INIT = "com.pelsavio.vpn.YAMATO_INIT";

    public static final String KEY_VPN_STATE = "KEY_VPN_STATE";

    public static final String KEY_VPN_GLOBAL_STATE = "KEY_VPN_GLOBAL_STATE";

    public static final String BROADCAST_VPN_STATE_CHANGE = "com.pelsavio.vpn.vpn.state.change";

    public static final String BROADCAST_NGINX_RELOAD = "com.pelsavio.vpn.nginx.RELOAD";

    public static final String VPN_COMMAND = "VPN_COMMAND";

    public static final String VPN_KEY_START_SUPPRESS_WATCHDOG = "VPN_KEY_START_SUPPRESS_WATCHDOG";

    /**
     * Paired by name with VPN_KEY_START_SUPPRESS_WATCHDOG two lines up.
     */
    public static final int VPN_VALUE_SUPPRESS_WATCHDOG = 1;
    /*end watchdog command */

    public static final int CODE_START_LOCAL_VPN = 1;

    /**
     * Repeats the 3 of CODE_STOP_CHARON, and CODE_ENABLE_PRODUCT below repeats the 4 of
     * CODE_UPDATE_VPN_VERSION.
     */
    public static final int CODE_STOP_VPN = 3;

    public static final int CODE_ENABLE_PRODUCT = 4;

    public static final long VPN_CONNECTION_CHECK_INTERVAL = 20000;

    /**
     * 10 * 1000 = 10,000, half of VPN_CONNECTION_CHECK_INTERVAL.
     */
    public static final long VPN_CONNECTION_CHECK_HTTP_MIN_TIMEOUT = 10 * 1000;

    public static final String VPN_CHECK_CONNECTION_REMOTE_SERVER = "http://192.168.9.10/yamato_monitor";

    public static final String VPN_DEFAULT_IP = "192.168.9.9";

    public static final String YAMTAO_TRUSTED_ROOT_CA_NAME = "PelsaVio Trust CA";

    public static final String YAMATO_LOCATION = "yamato";

    public static final String YAMATO_BLOCKLIST_FILE = "device";

    /**
     * 60 * 60 * 24 * 1000 = 86,400,000, which is 24 hours counted in milliseconds; the int product
     * fits below 2,147,483,647, so no long suffix is needed.
     */
    public static final long WATCHDOG_ASK_LATER_DELAY_SEC = 60 * 60 * 24 * 1000;

    public static final long WATCHDOG_START_MONITOR_DELAY = 10 * 1000;

    /**
     * 30 * 1000 = 30,000, a far shorter wait than the one-day delay above.
     */
    public static final long WATCHDOG_ASK_LATER_DELAY_SEC_BETA = 30 * 1000;

    public static final long WATCHDOG_WAKE_UP_NEW_DELAY_SEC = 1000;

    /**
     * Retry counts are held as long; comparing them with an int counter widens the int, so no cast
     * is needed.
     */
    public static final long VPN_CONNECTION_CHECK_RETRY = 2;


    public static final long VPN_CONNECTION_CHECK_INTERVAL_DELAY = 5000;

    public static final long VPN_RESTART_RETRY = 3;

    public static final long DB_STATE_CHECK_INTERVAL = 60000;

    public static final long WATCHDOG_CHECK_SERVICE_INTERVAL = 30000;

    public static final long PERMISSION_CHECK_INTERVAL = 60000;

    public static final long TRUSTED_CERT_CHECK_INTERVAL = 60000;

    public static final String TERRA_LOCALE = "en-US";

    /**
     * Written in upper case, unlike the other two tags; language tags are case-insensitive, but
     * String.equals with "ja-JP" would return false.
     */
    public static final String TERRA_LOCALE_JP = "JA-JP";

    public static final String TERRA_LOCALE_TW = "zh-TW";

    /**
     * Declared int, unlike the long intervals around it; GATE_KEEPER_HTTP_GET_TIMOUT is derived
     * from it.
     */
    public static final int HTTP_GET_TIMOUT = 30000;

    public static final String YAMATO_POLICY_VERSION_FILE = "policy_ver";

    /* == gate keeper == */
    public static final String GATE_KEEPER_IS_SUPPORT_VPN_MODULE_KEY = "IS_SUPPORT_VPN_MODULE_KEY";

    public static final String GATE_KEEPER_IS_SUPPORT_VPN_RESULT_KEY = "IS_SUPPORT_VPN_RESULT_KEY";

    /**
     * 0 is also the default value of an unassigned int field, so an unset result reads as
     * NONE_CHECK.
     */
    public static final int GATE_KEEPER_RESULT_NONE_CHECK = 0;

    public static final int GATE_KEEPER_RESULT_SUCCESS = 1;

    public static final int GATE_KEEPER_RESULT_FAIL = 2;

    /**
     * 30000 / 6 = 5000 exactly, so integer division loses nothing here; changing HTTP_GET_TIMOUT
     * rescales this value too.
     */
    public static final int GATE_KEEPER_HTTP_GET_TIMOUT = HTTP_GET_TIMOUT / 6;
    /* == end gate keeper == */

    public static final String FEEDBACK_SERVER_DEVICE = "https://feedback.vendor.example/device";

    public static final String FEEDBACK_SERVER_DOMAIN = "https://feedback.vendor.example/domain";

    public static final String FEEDBACK_KEY_DEVICE = "guid";

    public static final String FEEDBACK_KEY_IP = "ip";

    public static final String FEEDBACK_KEY_PORT = "port";

    public static final String FEEDBACK_KEY_DOMAIN = "domain";

    public static final String FEEDBACK_KEY_REASON = "reason";

    public static final String FEEDBACK_KEY_PLATFORM = "os";

    public static final String FEEDBACK_KEY_MODULE_VERSION = "yamato_ver";

    public static final String FEEDBACK_KEY_DEVICE_OS_VERSION = "os_ver";

    /**
     * Same literal as YAMATO_POLICY_VERSION_FILE, yet the two are separate constants, so editing
     * one leaves the other unchanged.
     */
    public static final String FEEDBACK_KEY_POLICY_VERSION = "policy_ver";

    public static final String FEEDBACK_TYPE_BLOCK_DEVICE = "BLOCK_DEVICE";

    public static final String FEEDBACK_TYPE_BYPASS_DOMAIN = "BYPASS_DOMAIN";

    public static final String FEEDBACK_PLATFORM_VALUE = "Android";

    /**
     * Declared out of numeric order; the five values cover 0 to 4, and the 0 of
     * NETWORK_TYPE_UNKNOWN matches an unassigned int field.
     */
    public static final int NETWORK_TYPE_OPEN_WIFI = 3;

    public static final int NETWORK_TYPE_WIFI = 2;

    public static final int NETWORK_TYPE_NO_NETWORK = 1;

    public static final int NETWORK_TYPE_MOBILE = 4;

    public static final int NETWORK_TYPE_UNKNOWN = 0;

    /**
     * Codes run from 1 to 8 with NO_ERROR at 1, so 0 is not one of these codes.
     */
    public static final int CODE_ESTABLISHE_VPN_ERROR_CODE_NO_ERROR = 1;

    public static final int CODE_ESTABLISHE_VPN_ERROR_CODE_UNKNOW_STATUS = 2;

    public static final int CODE_ESTABLISHE_VPN_ERROR_CODE_DEVICE_NOT_SUPPORT = 3;

    public static final int CODE_ESTABLISHE_VPN_ERROR_CODE_AUTH_ERROR = 4;

    public static final int CODE_ESTABLISHE_VPN_ERROR_CODE_PEER_AUTH_ERROR = 5;

    public static final int CODE_ESTABLISHE_VPN_ERROR_CODE_LOOKUP_ERROR = 6;

    public static final int CODE_ESTABLISHE_VPN_ERROR_CODE_UNREACHABLE_ERROR = 7;

    public static final int CODE_ESTABLISHE_VPN_ERROR_CODE_GENERIC_ERROR = 8;

    public static final String TEST_APP_PKG = "com.pelsavio.vpn.module";

    public static final String TEST_APP_TMMS_PKG = "com.pelsavio.vpn.tmms";

    public static final String TEST_APP_DIRECTPASS_PKG = "com.pelsavio.vpn.directpass";

    public static final String TEST_APP_LOG_PREFIX = "this is testing app";

    public static final String DEBUG_FILE = "charon.lvl";

    /**
     * 10 * 1000 = 10,000, the same value as VPN_STOP_COMMAND_TIMEOUT below.
     */
    public static final long VPN_STATUS_CHECK_INTERVAL = 10 * 1000;

    public static final String KEY_IS_DATA_COMPRESS_ENABLED = "KEY_IS_DATA_COMPRESS_ENABLED";

    public static final long UPDATE_MUP_ACCOUNT = 30 * 1000;

    public static final long VPN_STOP_COMMAND_TIMEOUT = 10 * 1000;

    /**
     * 6 * 60 * 60 * 1000 = 21,600,000, six hours in milliseconds; this int product stays under
     * 2,147,483,647 before widening to long.
     */
    public static final long UPDATE_POLICY_DELAY = 6 * 60 * 60 * 1000;
    public static final long WATCHDOG_ECHO_ACK_INTERVAL = 5 * 1000;
    /**
     * The product is 2,592,000,000, above Integer.MAX_VALUE; the L suffixes make every
     * multiplication long, whereas int arithmetic would wrap to -1,702,967,296.
     */
    public static final long TEMP_CERT_LIFETIME = 1000L * 60L * 60L * 24L * 30L;    // 30 days
}
