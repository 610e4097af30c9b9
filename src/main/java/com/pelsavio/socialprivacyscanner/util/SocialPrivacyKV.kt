package com.pelsavio.socialprivacyscanner.util

import android.content.Context
import com.tencent.mmkv.MMKV
import app.log.Logger2

object SocialPrivacyKV {
    @JvmField
    val preference = MMKV.x("fpsa.pref")

    @JvmStatic
    fun importSocialPrivacyPreference(context: Context) {
        Logger2.importPreferences(
            context,
            "fpsa.pref",
            preference
        )
    }


    @JvmStatic
    fun migrate(mmkv: MMKV) {
        // Each key is handled only when c(key) on preference returns false. The fallbacks given to
        // mmkv (null, true, 0L, "0") match the defaults the getters below use.
        preference.apply {
            if (!c("facebook_cookie")) {
                r("facebook_cookie", mmkv.k("facebook_cookie", null))
            }
            if (!c("twitter_cookie")) {
                r("twitter_cookie", mmkv.k("twitter_cookie", null))
            }
            if (!c("social_privacy_hint")) {
                s("social_privacy_hint", mmkv.e("social_privacy_hint", true))
            }
            if (!c("last_facebook_scan_time")) {
                q(mmkv.h(0L, "last_facebook_scan_time"), "last_facebook_scan_time")
            }
            if (!c("fb_privacy_cnt")) {
                r("fb_privacy_cnt", mmkv.k("fb_privacy_cnt", "0"))
            }
            if (!c("tw_privacy_cnt")) {
                r("tw_privacy_cnt", mmkv.k("tw_privacy_cnt", "0"))
            }
            // clean
            mmkv.y("facebook_cookie")
            // These y calls run for all six keys even when the guarded block was skipped. They
            // come after every read from mmkv, so keep them last.
            mmkv.y("twitter_cookie")

            mmkv.y("social_privacy_hint")
            mmkv.y("last_facebook_scan_time")
            mmkv.y("fb_privacy_cnt")
            mmkv.y("tw_privacy_cnt")
        }
    }

    /**
     * 是否显示社交隐私扫描的引导页
     */

    @JvmStatic
    fun shouldShowPrivacyHint(): Boolean {
        // The hint defaults to true, the same fallback migrate passes, so it shows until
        // setShowPrivacyHint(false) is called.
        return preference.e("social_privacy_hint", true)
    }

    @JvmStatic
    fun setShowPrivacyHint(value: Boolean): Boolean {
        return preference.s("social_privacy_hint", value)
    }

    @JvmStatic
    fun setAuFirstLaunch(value: Boolean): Boolean {
        return preference.s("fpsaAUFirstLaunch", value)
    }

    @JvmStatic
    fun isAuFirstLaunch(): Boolean {
        return preference.e("fpsaAUFirstLaunch", false)
    }


    @JvmStatic
    fun getFacebookAccount(): String? {
        // The key strings are used as they stand, "logingAcc" included. Changing one addresses a
        // different entry.
        return preference.k("logingAcc", null)
    }

    @JvmStatic
    fun setFacebookAccount(value: String?): Boolean {
        return preference.r("logingAcc", value)
    }

    @JvmStatic
    fun getTwitterAccount(): String? {
        return preference.k("twitterlogingAcc", null)
    }

    @JvmStatic
    fun setTwitterAccount(value: String?): Boolean {
        return preference.r("twitterlogingAcc", value)
    }


    @JvmStatic
    fun getBuildNumber(): String? {
        return preference.k("BuildNumber", null)
    }

    @JvmStatic
    fun setBuildNumber(value: String?): Boolean {
        return preference.r("BuildNumber", value)
    }

    @JvmStatic
    fun getMajorVersion(): String? {
        return preference.k("MajorVersion", null)
    }

    @JvmStatic
    fun setMajorVersion(value: String?): Boolean {
        return preference.r("MajorVersion", value)
    }

    @JvmStatic
    fun getMinorVersion(): String? {
        return preference.k("MinorVersion", null)
    }

    @JvmStatic
    fun setMinorVersion(value: String?): Boolean {
        return preference.r("MinorVersion", value)
    }

    @JvmStatic
    fun getLocalPatternVersion(): String? {
        return preference.k("LocalPatternVersion", null)
    }

    @JvmStatic
    fun setLocalPatternVersion(value: String?): Boolean {
        return preference.r("LocalPatternVersion", value)
    }

    @JvmStatic
    fun isReserved(): Boolean {
        return preference.e("Reserved", false)
    }

    @JvmStatic
    fun setReserved(value: Boolean): Boolean {
        return preference.s("Reserved", value)
    }

    @JvmStatic
    fun isFacebookUpdateIn129Done(): Boolean {
        // Nothing in this object ever sets these two flags back to false; the setters below only
        // pass true.
        return preference.e("facebook_pattern_update_in_129_done", false)
    }

    @JvmStatic
    fun isTwitterUpdateIn129Done(): Boolean {
        return preference.e("twitter_pattern_update_in_129_done", false)
    }

    /**
     * Marks the Facebook pattern update as done.
     */
    @JvmStatic
    fun facebookUpdateIn129Done(): Boolean {
        return preference.s("facebook_pattern_update_in_129_done", true)
    }

    /**
     * Marks the Twitter pattern update as done.
     */
    @JvmStatic
    fun twitterUpdateIn129Done(): Boolean {
        return preference.s("twitter_pattern_update_in_129_done", true)
    }

    @JvmStatic
    fun getLastScanTime(): Long {
        // The generic getter reads the "last_facebook_scan_time" key, the same one migrate
        // handles. It defaults to 0L when unset.
        return preference.h(0L, "last_facebook_scan_time")
    }

    @JvmStatic
    fun setLastScanTime(value: Long): Boolean {
        return preference.q(value, "last_facebook_scan_time")
    }


    @JvmStatic
    fun getLastFacebookPrivacyCount(): String {
        // The elvis keeps the result non-null even if null was stored through
        // setLastFacebookPrivacyCount.
        return preference.k("fb_privacy_cnt", "0") ?: "0"
    }

    @JvmStatic
    fun setLastFacebookPrivacyCount(value: String?): Boolean {
        return preference.r("fb_privacy_cnt", value)
    }

    @JvmStatic
    fun getLastTwitterPrivacyCount(): String {
        // The elvis returns "0" rather than null, as for the Facebook count.
        return preference.k("tw_privacy_cnt", "0") ?: "0"
    }

    @JvmStatic
    fun setLastTwitterPrivacyCount(value: String?): Boolean {
        return preference.r("tw_privacy_cnt", value)
    }

    @JvmStatic
    fun isFacebookLogin(): Boolean {
        return preference.e("loggedIn", false)
    }

    @JvmStatic
    fun setFacebookLogin(value: Boolean): Boolean {
        return preference.s("loggedIn", value)
    }

    @JvmStatic
    fun isTwitterLogin(): Boolean {
        return preference.e("twitterloggedIn", false)
    }

    @JvmStatic
    fun setTwitterLogin(value: Boolean): Boolean {
        return preference.s("twitterloggedIn", value)
    }


    @JvmStatic
    fun getFacebookCookie(): String? {
        return preference.k("facebook_cookie", null)
    }

    @JvmStatic
    fun setFacebookCookie(value: String?): Boolean {
        // CookieUtil clears the saved cookie by passing "". setCookieForDomain skips null or empty
        // input, so either means nothing is re-applied.
        return preference.r("facebook_cookie", value)
    }

    @JvmStatic
    fun getTwitterCookie(): String? {
        return preference.k("twitter_cookie", null)
    }

    @JvmStatic
    fun setTwitterCookie(value: String?): Boolean {
        return preference.r("twitter_cookie", value)
    }

    @JvmStatic
    fun getFacebookScannerState(): Int {
        return preference.f(0, "facebook_scanner_state")
    }

    @JvmStatic
    fun setFacebookScannerState(value: Int): Boolean {
        return preference.p(value, "facebook_scanner_state")
    }

    @JvmStatic
    fun getFacebookLastOperation(): Int {
        // The last operation defaults to -1, while the scanner state defaults to 0. Callers can
        // tell "never set" apart from a stored 0.
        return preference.f(-1, "facebook_last_operation")
    }

    @JvmStatic
    fun setFacebookLastOperation(value: Int): Boolean {
        return preference.p(value, "facebook_last_operation")
    }

    @JvmStatic
    fun getTwitterScannerState(): Int {
        return preference.f(0, "twitter_scanner_state")
    }

    @JvmStatic
    fun setTwitterScannerState(value: Int): Boolean {
        return preference.p(value, "twitter_scanner_state")
    }

    @JvmStatic
    fun getTwitterLastOperation(): Int {
        return preference.f(-1, "twitter_last_operation")
    }

    @JvmStatic
    fun setTwitterLastOperation(value: Int): Boolean {
        return preference.p(value, "twitter_last_operation")
    }


    @JvmStatic
    fun isFacebookScanSuccess(): Boolean {
        return preference.e("facebook_scan_success", false)
    }

    @JvmStatic
    fun setFacebookScanSuccess(value: Boolean): Boolean {
        return preference.s("facebook_scan_success", value)
    }

    @JvmStatic
    fun isTwitterScanSuccess(): Boolean {
        return preference.e("twitter_scan_success", false)
    }

    @JvmStatic
    fun setTwitterScanSuccess(value: Boolean): Boolean {
        return preference.s("twitter_scan_success", value)
    }

    @JvmStatic
    fun isFacebookConfigSuccess(): Boolean {
        return preference.e("facebook_config_success", false)
    }

    @JvmStatic
    fun setFacebookConfigSuccess(value: Boolean): Boolean {
        return preference.s("facebook_config_success", value)
    }

    @JvmStatic
    fun isTwitterConfigSuccess(): Boolean {
        return preference.e("twitter_config_success", false)
    }

    @JvmStatic
    fun setTwitterConfigSuccess(value: Boolean): Boolean {
        return preference.s("twitter_config_success", value)
    }
}
