package com.pelsavio.vpn.dryamato.helper;

import android.content.Context;

import com.pelsavio.vpn.dryamato.wifimanager.YamatoWifiManager;
import com.pelsavio.vpn.utils.PreferenceUtils;

import java.util.HashMap;

/**
 * Helper to config what features are supported and ready to update.
 * It also perform as feature management to gather and translate the usecase into API params.
 */

public class FeatureGatherer {
    // Tag for minimum requirement
    public static final String COMPRESSION ="compression";
    public static final String WTP ="wtp";
    public static final String AD_BLOCKING ="adblocking";
    public static final String ANTI_TRACKING ="antitracking";

    //Extension for FeatureGatherer
    public static final String DP = "directpass";

    /**
     * Bits: 2 compression, 8 directpass, 0x10 adblocking, 0x20 antitracking, 0x40 wtp; other bits
     * are ignored. Example: flags 42 (2 + 8 + 32) gives directpass "1", antitracking "1",
     * adblocking and wtp "0", and compression set to the stored level when compression is enabled.
     */
    public static HashMap composeServerFeatures(Context context , int flags)
    {
        boolean DP_FLAG = (flags & 8) > 0? true : false ; // 8 directpass
        // Compression carries the stored level rather than 1, or 0 when it is off.
        int COMP_FLAG = shouldEnableServerCompress(context ,(flags & 2) != 0) //2  compression
                ? PreferenceUtils.getImageCompressionLevel(context) : 0 ;
        boolean TI_FLAG = (flags & 0x10) > 0 ? true : false; //16 adblocking
        boolean AT_FLAG = (flags & 0x20) > 0 ? true : false; //32 antitracking
        boolean WTP_FLAG = (flags & 0x40) > 0 ? true : false ; //64 wtp
        HashMap featureMap = new HashMap();

        featureMap.put(FeatureGatherer.DP, String.valueOf(DP_FLAG ? 1 :0));
        featureMap.put(FeatureGatherer.COMPRESSION, String.valueOf(COMP_FLAG));
        featureMap.put(FeatureGatherer.AD_BLOCKING, String.valueOf(TI_FLAG ? 1 : 0));
        featureMap.put(FeatureGatherer.ANTI_TRACKING, String.valueOf(AT_FLAG ? 1 : 0));
        featureMap.put(FeatureGatherer.WTP, String.valueOf(WTP_FLAG ? 1 : 0));

        return featureMap;
    }
    /**
     * Checks if server-side image rewrite should be enabled: either set manually,
     * or allowed by the given setting while the current network type is 4.
     */
    public static boolean shouldEnableServerCompress(Context context , boolean wifiSetting) {
        // && binds tighter than ||, so the manual setting alone enables compression. The flag bit
        // counts only while the network type is 4.
        return (PreferenceUtils.getCompress(context) || wifiSetting && (YamatoWifiManager.getCurrentNetworkType(false) ==  4));
    }
}
