/*
 * Wraps one MMKV store, opened with ID "fpsa.pref", in typed getters and setters for login flags,
 * account names, cookies, scan state, counts and version strings. Each getter names its own
 * default for an absent key, and each setter returns the Boolean from MMKV's encode. migrate moves
 * six keys from another MMKV instance into this store, and importSocialPrivacyPreference hands the
 * store to Logger2 under the same ID. CookieUtil reads and clears the two cookie keys through this
 * object.
 */
package com.pelsavio.socialprivacyscanner.util

import android.content.Context
import com.tencent.mmkv.MMKV
import app.log.Logger2

object SocialPrivacyKV {
    @JvmField
    val preference = MMKV.mmkvWithID("fpsa.pref")

    /**
     * Passes the same ID that opened preference along with the store itself.
     */
    @JvmStatic
    fun importSocialPrivacyPreference(context: Context) {
        Logger2.importPreferences(
            context,
            "fpsa.pref",
            preference
        )
    }


    /**
     * On a later call the target keys already exist and the source keys are gone, so nothing is
     * overwritten. A value already in preference always wins over the one in mmkv.
     */
    @JvmStatic
    fun migrate(mmkv: MMKV) {
        // Each key is handled only when containsKey(key) on preference returns false. The fallbacks given to
        // mmkv (null, true, 0L, "0") match the defaults the getters below use.
        preference.apply {
            // All copies run before the removals below; in the other order the old values would be
            // deleted before they were read.
            if (!containsKey("facebook_cookie")) {
                encode("facebook_cookie", mmkv.decodeString("facebook_cookie", null))
            }
            if (!containsKey("twitter_cookie")) {
                encode("twitter_cookie", mmkv.decodeString("twitter_cookie", null))
            }
            if (!containsKey("social_privacy_hint")) {
                encode("social_privacy_hint", mmkv.decodeBool("social_privacy_hint", true))
            }
            if (!containsKey("last_facebook_scan_time")) {
                encode("last_facebook_scan_time", mmkv.decodeLong("last_facebook_scan_time", 0L))
            }
            if (!containsKey("fb_privacy_cnt")) {
                encode("fb_privacy_cnt", mmkv.decodeString("fb_privacy_cnt", "0"))
            }
            if (!containsKey("tw_privacy_cnt")) {
                encode("tw_privacy_cnt", mmkv.decodeString("tw_privacy_cnt", "0"))
            }
            // clean
            mmkv.removeValueForKey("facebook_cookie")
            mmkv.removeValueForKey("twitter_cookie")

            // These removals run on every call, whether or not a key was copied, so a value left
            // in mmkv is discarded even when preference already had that key.
            mmkv.removeValueForKey("social_privacy_hint")
            mmkv.removeValueForKey("last_facebook_scan_time")
            mmkv.removeValueForKey("fb_privacy_cnt")
            mmkv.removeValueForKey("tw_privacy_cnt")
        }
    }

    /**
     * 是否显示社交隐私扫描的引导页
     */

    @JvmStatic
    fun shouldShowPrivacyHint(): Boolean {
        // Defaults to true, so the hint is reported as due until false is stored.
        return preference.decodeBool("social_privacy_hint", true)
    }

    @JvmStatic
    fun setShowPrivacyHint(value: Boolean): Boolean {
        return preference.encode("social_privacy_hint", value)
    }

    /**
     * Stored under its own "fpsaAUFirstLaunch" key, defaulting to false; migrate does not carry it
     * over.
     */
    @JvmStatic
    fun setAuFirstLaunch(value: Boolean): Boolean {
        return preference.encode("fpsaAUFirstLaunch", value)
    }

    @JvmStatic
    fun isAuFirstLaunch(): Boolean {
        return preference.decodeBool("fpsaAUFirstLaunch", false)
    }


    /**
     * The Facebook account is kept under "logingAcc" and the Twitter account under
     * "twitterlogingAcc"; both read as null when nothing is stored.
     */
    @JvmStatic
    fun getFacebookAccount(): String? {
        return preference.decodeString("logingAcc", null)
    }

    @JvmStatic
    fun setFacebookAccount(value: String?): Boolean {
        return preference.encode("logingAcc", value)
    }

    @JvmStatic
    fun getTwitterAccount(): String? {
        return preference.decodeString("twitterlogingAcc", null)
    }

    @JvmStatic
    fun setTwitterAccount(value: String?): Boolean {
        return preference.encode("twitterlogingAcc", value)
    }


    /**
     * BuildNumber, MajorVersion, MinorVersion and LocalPatternVersion are all stored as strings
     * and read back as null when absent, so callers must handle null.
     */
    @JvmStatic
    fun getBuildNumber(): String? {
        return preference.decodeString("BuildNumber", null)
    }

    @JvmStatic
    fun setBuildNumber(value: String?): Boolean {
        return preference.encode("BuildNumber", value)
    }

    @JvmStatic
    fun getMajorVersion(): String? {
        return preference.decodeString("MajorVersion", null)
    }

    @JvmStatic
    fun setMajorVersion(value: String?): Boolean {
        return preference.encode("MajorVersion", value)
    }

    @JvmStatic
    fun getMinorVersion(): String? {
        return preference.decodeString("MinorVersion", null)
    }

    @JvmStatic
    fun setMinorVersion(value: String?): Boolean {
        return preference.encode("MinorVersion", value)
    }

    @JvmStatic
    fun getLocalPatternVersion(): String? {
        return preference.decodeString("LocalPatternVersion", null)
    }

    @JvmStatic
    fun setLocalPatternVersion(value: String?): Boolean {
        return preference.encode("LocalPatternVersion", value)
    }

    @JvmStatic
    fun isReserved(): Boolean {
        return preference.decodeBool("Reserved", false)
    }

    @JvmStatic
    fun setReserved(value: Boolean): Boolean {
        return preference.encode("Reserved", value)
    }

    /**
     * The pattern-update flags default to false and are only ever set to true, by the two methods
     * below; no method here clears them.
     */
    @JvmStatic
    fun isFacebookUpdateIn129Done(): Boolean {
        return preference.decodeBool("facebook_pattern_update_in_129_done", false)
    }

    @JvmStatic
    fun isTwitterUpdateIn129Done(): Boolean {
        return preference.decodeBool("twitter_pattern_update_in_129_done", false)
    }

    /**
     * Marks the Facebook pattern update as done.
     */
    @JvmStatic
    fun facebookUpdateIn129Done(): Boolean {
        return preference.encode("facebook_pattern_update_in_129_done", true)
    }

    /**
     * Marks the Twitter pattern update as done.
     */
    @JvmStatic
    fun twitterUpdateIn129Done(): Boolean {
        return preference.encode("twitter_pattern_update_in_129_done", true)
    }

    /**
     * Uses the "last_facebook_scan_time" key, the one migrate carries over; a missing key reads as
     * 0L.
     */
    @JvmStatic
    fun getLastScanTime(): Long {
        return preference.decodeLong("last_facebook_scan_time", 0L)
    }

    @JvmStatic
    fun setLastScanTime(value: Long): Boolean {
        return preference.encode("last_facebook_scan_time", value)
    }


    /**
     * The counts are stored as strings, and the "?: "0"" keeps the result non-null even if
     * decodeString returns null, so callers get "0" for an absent value.
     */
    @JvmStatic
    fun getLastFacebookPrivacyCount(): String {
        return preference.decodeString("fb_privacy_cnt", "0") ?: "0"
    }

    @JvmStatic
    fun setLastFacebookPrivacyCount(value: String?): Boolean {
        return preference.encode("fb_privacy_cnt", value)
    }

    @JvmStatic
    fun getLastTwitterPrivacyCount(): String {
        return preference.decodeString("tw_privacy_cnt", "0") ?: "0"
    }

    @JvmStatic
    fun setLastTwitterPrivacyCount(value: String?): Boolean {
        return preference.encode("tw_privacy_cnt", value)
    }

    /**
     * Login flags default to false and use keys separate from the account names and cookies, so
     * each has to be cleared on its own.
     */
    @JvmStatic
    fun isFacebookLogin(): Boolean {
        return preference.decodeBool("loggedIn", false)
    }

    @JvmStatic
    fun setFacebookLogin(value: Boolean): Boolean {
        return preference.encode("loggedIn", value)
    }

    @JvmStatic
    fun isTwitterLogin(): Boolean {
        return preference.decodeBool("twitterloggedIn", false)
    }

    @JvmStatic
    fun setTwitterLogin(value: Boolean): Boolean {
        return preference.encode("twitterloggedIn", value)
    }


    /**
     * Cookie strings hold ';'-separated name=value pairs that CookieUtil.setCookieForDomain
     * replays into the WebView. CookieUtil clears them by storing "" rather than null.
     */
    @JvmStatic
    fun getFacebookCookie(): String? {
        return preference.decodeString("facebook_cookie", null)
    }

    @JvmStatic
    fun setFacebookCookie(value: String?): Boolean {
        return preference.encode("facebook_cookie", value)
    }

    @JvmStatic
    fun getTwitterCookie(): String? {
        return preference.decodeString("twitter_cookie", null)
    }

    @JvmStatic
    fun setTwitterCookie(value: String?): Boolean {
        return preference.encode("twitter_cookie", value)
    }

    /**
     * Scanner state defaults to 0 while the last operation defaults to -1, so a read of -1 can
     * mean no operation was ever stored.
     */
    @JvmStatic
    fun getFacebookScannerState(): Int {
        return preference.decodeInt("facebook_scanner_state", 0)
    }

    @JvmStatic
    fun setFacebookScannerState(value: Int): Boolean {
        return preference.encode("facebook_scanner_state", value)
    }

    @JvmStatic
    fun getFacebookLastOperation(): Int {
        return preference.decodeInt("facebook_last_operation", -1)
    }

    @JvmStatic
    fun setFacebookLastOperation(value: Int): Boolean {
        return preference.encode("facebook_last_operation", value)
    }

    /**
     * The Twitter state and last operation use the same defaults, 0 and -1, as the Facebook pair
     * above.
     */
    @JvmStatic
    fun getTwitterScannerState(): Int {
        return preference.decodeInt("twitter_scanner_state", 0)
    }

    @JvmStatic
    fun setTwitterScannerState(value: Int): Boolean {
        return preference.encode("twitter_scanner_state", value)
    }

    @JvmStatic
    fun getTwitterLastOperation(): Int {
        return preference.decodeInt("twitter_last_operation", -1)
    }

    @JvmStatic
    fun setTwitterLastOperation(value: Int): Boolean {
        return preference.encode("twitter_last_operation", value)
    }


    /**
     * Scan and config success flags for both services default to false, so on an empty store each
     * one reads as not yet succeeded.
     */
    @JvmStatic
    fun isFacebookScanSuccess(): Boolean {
        return preference.decodeBool("facebook_scan_success", false)
    }

    @JvmStatic
    fun setFacebookScanSuccess(value: Boolean): Boolean {
        return preference.encode("facebook_scan_success", value)
    }

    @JvmStatic
    fun isTwitterScanSuccess(): Boolean {
        return preference.decodeBool("twitter_scan_success", false)
    }

    @JvmStatic
    fun setTwitterScanSuccess(value: Boolean): Boolean {
        return preference.encode("twitter_scan_success", value)
    }

    @JvmStatic
    fun isFacebookConfigSuccess(): Boolean {
        return preference.decodeBool("facebook_config_success", false)
    }

    @JvmStatic
    fun setFacebookConfigSuccess(value: Boolean): Boolean {
        return preference.encode("facebook_config_success", value)
    }

    @JvmStatic
    fun isTwitterConfigSuccess(): Boolean {
        return preference.decodeBool("twitter_config_success", false)
    }

    @JvmStatic
    fun setTwitterConfigSuccess(value: Boolean): Boolean {
        return preference.encode("twitter_config_success", value)
    }
}
