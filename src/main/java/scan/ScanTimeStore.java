/*
 * Holds the MMKV store "scan_time_store" and the keys under which features record when they last
 * ran; ScanHistory reads scanKey from it, where 0 means no scan has finished.
 */
package scan;

import com.tencent.mmkv.MMKV;

/** When each scan or check last ran (epoch milliseconds), one key per feature. */
public final class ScanTimeStore {
    public static final String scanKey = "last_device_scan_time";
    public static final String lastScanKey = "last_scan_time";
    public static final String pgKey = "last_pay_guard_scan_time";
    public static final String systemTunerKey = "last_system_tuner_time";
    public static final String facebookScanKey = "last_facebook_scan_time";
    public static final String twitterScanKey = "last_twitter_scan_time";
    public static final String scdScanKey = "last_scd_scan_time";
    public static final String optimizeTimeKey = "last_optimize_time";
    public static final String lastCheckKey = "last_overlay_check_time";
    public static final String KEY_CALLBLOCK_SCAN_TIME = "last_callblock_scan_time";

    /**
     * Opened during static initialisation, so MMKV must be initialized before this class is first
     * used; prefs and storage are the same instance.
     */
    public static final MMKV store = MMKV.mmkvWithID("scan_time_store");
    public static final MMKV prefs = store;
    public static final MMKV storage = store;

    private ScanTimeStore() {
    }
}
