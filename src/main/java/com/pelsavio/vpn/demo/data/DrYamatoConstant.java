/*
 * Shared compile-time constants: bit-flag VPN feature commands, preference and extra key names,
 * broadcast actions, and mode, server, product and compression codes, plus delays. Because every
 * field is static final and set from a constant expression, Java inlines the values into calling
 * classes. Changing one therefore needs those classes recompiled. ProtectedAppsActivity, for
 * example, stores its switch states under the IS_PROTECT keys at the end.
 */
package com.pelsavio.vpn.demo.data;

public class DrYamatoConstant {

    /**
     * The feature commands from 1 to 512 are distinct powers of two, so several can be ORed into
     * one mask, e.g. WIFI_PROTECT | COMPRESS = 3. The unknown value 0xFF is 255, which equals all
     * eight flags from WIFI_PROTECT through WIFI_WHITELIST combined.
     */
    public static final int DRYAMATO_COMMAND_UKNOWN = 0xFF;
    public static final int DRYAMATO_COMMAND_WIFI_PROTECT = 1;
    public static final int DRYAMATO_COMMAND_COMPRESS = 2;
    public static final int DRYAMATO_COMMAND_TMMS = 4;
    public static final int DRYAMATO_COMMAND_DP = 8; // Data Protection
    public static final int DRYAMATO_COMMAND_AD_BLOCK = 16;
    public static final int DRYAMATO_COMMAND_ANTI_TRACK = 32;
    public static final int DRYAMATO_COMMAND_WTP = 64;
    public static final int DRYAMATO_COMMAND_WIFI_WHITELIST = 128;
    public static final int DRYAMATO_COMMAND_APP_PROTECT = 256;
    public static final int DRYAMATO_COMMAND_KEEP_ON = 512;

    /* Start of VPN configuration */
    public static final String KEY_VPN_MODE = "KEY_VPN_MODE";
    /**
     * Values stored under KEY_VPN_MODE: 0 means cloud and 1 means local.
     */
    public static final int VALUE_DRYAMATO_CLOUD_VPN = 0;
    public static final int VALUE_DRYAMATO_LOCAL_VPN = 1;

    /* Preference Keys */
    public static final String KEY_VPN_DEVICE_ACCOUNT = "KEY_VPN_DEVICE_ACCOUNT";
    /**
     * Each preference key string is identical to its constant name, so a stored entry can be
     * traced to its constant by text.
     */
    public static final String KEY_VPN_CERT_P12_PWD = "KEY_VPN_CERT_P12_PWD";
    public static final String KEY_VPN_CONNECTED_STATUS = "KEY_VPN_CONNECTED_STATUS";
    public static final String KEY_VPN_DEVICE_ID = "KEY_VPN_DEVICE_ID";
    public static final String KEY_VPN_DEVICE_SECRET = "KEY_VPN_DEVICE_SECRET";
    public static final String KEY_VPN_DEVICE_TOKEN = "KEY_VPN_DEVICE_TOKEN";
    public static final String KEY_VPN_NAME = "KEY_VPN_NAME";
    public static final String KEY_VPN_MAX_QUOTA = "KEY_VPN_MAX_QUOTA";
    public static final String KEY_VPN_ERROR_CODE = "KEY_VPN_ERROR_CODE";
    public static final String KEY_VPN_GATEWAY = "KEY_VPN_GATEWAY";
    public static final String KEY_VPN_CLOUD_SUPPORT_LOCAL = "KEY_VPN_CLOUD_SUPPORT_LOCAL";
    /**
     * Server indexes, where TW is 0 and US is 1.
     */
    public static final int VPN_SERVER_TW = 0;
    public static final int VPN_SERVER_US = 1;
    /**
     * Some product ids share a value: DATAFIT and IOS_DRYAMATO are both 5, SHOWCASE and
     * IOS_SHOWCASE are both 6, and TMPWP and OKINAWA are both 8. A stored number alone cannot tell
     * which name of a pair was meant.
     */
    public static final int KEY_YAMATO_PRODUCT_MU = 1;
    public static final int KEY_YAMATO_PRODUCT_DRSAFETY = 2;
    public static final int KEY_YAMATO_PRODUCT_DRCLEANER = 3;
    public static final int KEY_YAMATO_PRODUCT_DRYAMATO = 4;
    public static final int KEY_YAMATO_PRODUCT_DATAFIT = 5;
    public static final int KEY_YAMATO_PRODUCT_IOS_DRYAMATO = 5;
    public static final int KEY_YAMATO_PRODUCT_SHOWCASE = 6;
    public static final int KEY_YAMATO_PRODUCT_IOS_SHOWCASE = 6;
    public static final int KEY_YAMATO_PRODUCT_EHIME = 7;
    public static final int KEY_YAMATO_PRODUCT_TMPWP = 8;
    public static final int KEY_YAMATO_PRODUCT_OKINAWA = 8;
    public static final String KEY_YAMATO_PRODUCT_TYPE = "KEY_YAMATO_PRODUCT_TYPE";
    public static final String KEY_DYYAMATO_START_VPN_MODE = "KEY_DYYAMATO_START_VPN_MODE";
    public static final String KEY_YAMATO_NETOWRK_CHANGE_ENABLED_COMPRESS = "KEY_YAMATO_NETOWRK_CHANGE_ENABLED_COMPRESS";

    /* KEYs for traffic statics */
    public static final String KEY_YAMATO_TRAFFIC_SERV_COMMAND = "KEY_YAMATO_TRAFFIC_SERV_COMMAND";
    /**
     * Values sent under KEY_YAMATO_TRAFFIC_SERV_COMMAND: 1 starts and 2 stops.
     */
    public static final int KEY_YAMATO_TRAFFIC_SERV_COMMAND_CODE_START = 1;
    public static final int KEY_YAMATO_TRAFFIC_SERV_COMMAND_CODE_STOP = 2;
    /**
     * Key names for the traffic totals and related values passed with traffic statistics.
     */
    public static final String KEY_YAMATO_TRAFFIC_BYTES_SAVED = "KEY_YAMATO_TRAFFIC_BYTES_SAVED";
    public static final String KEY_YAMATO_TRAFFIC_BYTES_USED = "KEY_YAMATO_TRAFFIC_BYTES_USED";
    public static final String KEY_YAMATO_TRAFFIC_WTP_BLOCKED = "KEY_YAMATO_TRAFFIC_WTP_BLOCKED";
    public static final String KEY_YAMATO_TRAFFIC_PRODUCT_ID = "KEY_YAMATO_TRAFFIC_PRODUCT_ID";
    public static final String KEY_YAMATO_TRAFFIC_SERV_P12CRENDENTIAL = "KEY_YAMATO_TRAFFIC_SERV_P12CRENDENTIAL";
    public static final String KEY_YAMATO_TRAFFIC_SERV_GATEWAY = "KEY_YAMATO_TRAFFIC_SERV_GATEWAY";

    // image compression levels
    public final static int IMAGE_COMPRESSION_LEVEL_LOW = 2;
    /**
     * The numbers do not follow LOW < MEDIUM < HIGH: MEDIUM is 1, LOW is 2 and HIGH is 3.
     * Comparing levels numerically would rank LOW above MEDIUM.
     */
    public final static int IMAGE_COMPRESSION_LEVEL_HIGH = 3;
    public final static int IMAGE_COMPRESSION_LEVEL_MEDIUM = 1;
    /**
     * The default resolves to HIGH, the value 3.
     */
    public final static int IMAGE_COMPRESSION_LEVEL_DEFAULT = IMAGE_COMPRESSION_LEVEL_HIGH;

    /**
     * Intent Actions used to broad cast VPN related information
     */
    public static final String ACTION_BROADCAST_ERROR = "ACTION_BROADCAST_ERROR";
    public static final String PERMISSION_RECEIVE_ERROR = "com.pelsavio.yamato.permission.RECEIVE_ERROR";
    public static final String ACTION_BROADCAST_VPN_STATUS = "ACTION_BROADCAST_VPN_STATUS";
    public static final String ACTION_TRAFFIC_STATS = "ACTION_TRAFFIC_STATS";
    /**
     * IntentFilter matches action strings exactly, character for character. The start and stop
     * actions use different prefixes, so a filter or sender must use each literal exactly as
     * written here.
     */
    public static final String ACTION_SILENCE_START_VPN = "com.trendmciro.vpn.SILENCE_START_VPN";
    public static final String ACTION_SILENCE_STOP_VPN = "com.pelsavio.vpn.SILENCE_STOP_VPN";
    public static final String ACTION_NETWORK_CHANGE_REQUEST_FEATURE_API = "com.trendmciro.vpn.yamato.network.request.FEATURE_API";
    /**
     * 2000 ms, i.e. two seconds.
     */
    public static final int VPN_RESTART_DELAY_TIME_MILLISECOND = 2000;
    /**
     * Evaluates to 600,000 ms, which fits easily in an int.
     */
    public static final int VPN_AUTO_RESTART_DELAY_MILLISECOND = 1000 * 60 * 10; // 10 mins
    // Preference
    public static final String VPN_AUTO_RESTART = "VPN_AUTO_RESTART";
    public static final String VPN_SERVER_COMPRESS = "VPN_SERVER_COMPRESS";
    // Where the servers information store from the server
    public static final String SERVER_LIST_FILE = "server_list";
    /**
     * Result codes for a feature update: 0 for success and 1 for failure.
     */
    public static final int UPDATE_FEATURE_OKAY = 0;
    public static final int UPDATE_FEATURE_FAIL = 1;
    // This API server serve the VPN server and credential.
    public static final String VPN_SERVER_LIST_API = "http://203.0.113.10:5000/api/v1.0/servers";
    /**
     * Key storing the connected server's certificate's id.
     */
    public static final String VPN_CERT_DEVICE_ID_KEY = "VPN_CERT_DEVICE_ID_KEY";
    /**
     * The current server's certificate's id.
     */
    public static final String VPN_CURRENT_CERTIFICATE_ID = "VPN_CURRENT_CERTIFICATE_ID";
    /**
     * Store the current connected server's index of the servers list.
     */
    public static final String VPN_SERVER_KEY = "VPN_SERVER_KEY";
    /**
     * Store the current connected server's password of certificate.
     */
    public static final String VPN_SERVER_CERT_PWD_KEY = "VPN_SERVER_CERT_PWD_KEY";
    /**
     * Store the current connected server's gateway information.
     */
    public static final String VPN_SERVER_GATEWAY_KEY = "VPN_SERVER_GATEWAY_KEY";
    /**
     * Request code for startActivityForResult when restarting the VPN.
     */
    public static final int REQUEST_CODE_VPN_RESTART = 1;
    /**
     * Key of SharedPreferences: Store the is protect Google Play app's boolean.
     * If true, the app is protected.
     */
    public static final String IS_PROTECT_GOOGLE_PLAY_KEY = "IS_PROTECT_GOOGLE_PLAY_KEY";
    /**
     * Key of SharedPreferences: Store the is protect Cathay Bank app's boolean.
     * If true, the app is protected.
     */
    public static final String IS_PROTECT_CATHAY_BANK_KEY = "IS_PROTECT_CATHAY_BANK_KEY";

}
