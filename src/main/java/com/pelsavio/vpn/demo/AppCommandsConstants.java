/*
 * String constants and integer command codes shared by the demo code. The strings are intent
 * action names and extra keys, each equal to its own name. The integers are commands, mostly in
 * enable/disable pairs, with a few set or update commands.
 */
package com.pelsavio.vpn.demo;

public class AppCommandsConstants {
    public static final String ACTION_VPN_CONNECT = "ACTION_VPN_CONNECT";
 
    /**
     * Its value equals its name, like every string constant here, so a string seen in an intent
     * reads the same as the constant.
     */
    public static final String APP_COMMAND = "APP_COMMAND";       
   
    /**
     * From 1/2 through 7/8 the enable code is odd and the matching disable code is the next even
     * number.
     */
    public static final int COMMAND_ENABLE_SECURE_APP = 1;
    public static final int COMMAND_DISABLE_SECURE_APP = 2;
    
    public static final int COMMAND_ENABLE_INSECURE_WIFI = 3;
    public static final int COMMAND_DISABLE_INSECURE_WIFI = 4;
    
    public static final int COMMAND_ENABLE_DATA_COMPRESS = 5;
    public static final int COMMAND_DISABLE_DATA_COMPRESS = 6;
    
    public static final int COMMAND_ENABLE_AD_BLOCK = 7;
    public static final int COMMAND_DISABLE_AD_BLOCK = 8;
    
    public static final int COMMAND_UPDATE_APP_LIST = 9;
        
    /**
     * Here the pairing flips: enable codes 10, 12 and 18 are even and their disable codes are the
     * next odd number, so parity cannot tell enable from disable.
     */
    public static final int COMMAND_ENABLE_KEEP_VPN_ON = 10;
    public static final int COMMAND_DISABLE_KEEP_VPN_ON = 11;
    
    public static final int COMMAND_ENABLE_WIFI_WHITELIST = 12;
    public static final int COMMAND_DISABLE_WIFI_WHITELIST = 13;
    public static final int COMMAND_SET_WIFI_WHITELIST = 14;
    
    public static final int COMMAND_SET_PROTECTED_APP_LIST = 15;
    public static final int COMMAND_UPDATE_APP_ADBLOCK_LIST = 16;
    public static final int COMMAND_SET_PROTECTED_ADBLOCK_APP_LIST = 17;
    
    public static final int COMMAND_ENABLE_WTP = 18;
    public static final int COMMAND_DISABLE_WTP = 19;
    
    /**
     * Stands apart from the 1 to 19 run, so new codes can be added in that run without clashing
     * with it.
     */
    public static final int COMMAND_DISABLE_ALL_FEATURES = 100;
    
    public static final String ACTION_SECURE_APP_RESULT = "ACTION_SECURE_APP_RESULT";
    public static final String ACTION_IMAGE_COMPRESS_RESULT = "ACTION_IMAGE_COMPRESS_RESULT";
    public static final String ACTION_QUERY_SECURE_APP = "ACTION_QUERY_SECURE_APP";
    public static final String ACTION_YAMATO_VPN_RESTART_ALERT = "ACTION_YAMATO_VPN_RESTART_ALERT";
    
    /**
     * Extra keys for the list payloads that go with the set commands 14, 15 and 17.
     */
    public static final String EXTRA_PROTECTED_ADBLOCK_APP_LIST = "EXTRA_PROTECTED_ADBLOCK_APP_LIST";
    public static final String EXTRA_WIFI_WHITELIST = "EXTRA_WIFI_WHITELIST";
    public static final String EXTRA_PROTECTED_APP_LIST = "EXTRA_PROTECTED_APP_LIST";
    

}
