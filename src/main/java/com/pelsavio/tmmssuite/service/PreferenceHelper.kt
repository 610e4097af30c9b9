/*
 * Stores the app's account, license, feature and UI settings in the default MMKV key-value store
 * through a singleton whose instance methods each read or write one key, mostly with a fixed
 * default. Sensitive values (license fields, super key, password) are kept as AES hex ciphertext
 * under a session key; reads fall back to an older digest mode and sometimes re-save in the newer
 * one. License information is also held in a static cache that short-circuits repeated reads and
 * suppresses side effects on unchanged writes. Some setters trigger work elsewhere: an event bus
 * post, the payment worker, the tracker, or a delayed timer task. getInstance must run first,
 * because it stores the Context that locale, uid and the PID/VID helpers dereference.
 */
package com.pelsavio.tmmssuite.service

import landedor.LandeDorTimerTask
import app.coroutine.EventBus
import app.coroutine.EventBusHolder
import app.crash2.AppAuthManager
import app.license.IapNotificationTracker
import app.license.PaymentStatusManager
import app.dispatch4.CryptoConfig
import app.lifecycle.LocaleMapper
import app.log.AppGlobals
import app.log.DigestUtil
import app.log.Logger2
import app.tutorial.ViewFinder
import app.util.AppUtils
import com.tencent.mmkv.MMKV
import com.pelsavio.tmmssuite.consumer.main.ui.ActivateCodeEvent
import com.pelsavio.tmmssuite.license.PaymentStatusWorker
import com.pelsavio.tmmssuite.service.NetworkJobManager.LicenseInformation
import com.pelsavio.tmmssuite.tracker.FireBaseTracker
import crypto.AesUtil
import android.content.Context
import android.os.Build
import android.text.TextUtils
import java.util.Timer
import javax.crypto.BadPaddingException

/**
 * The private constructor makes getInstance the only way to get an instance. All state (store,
 * context, license cache, key) lives in the companion, so every instance shares the same data.
 */
class PreferenceHelper private constructor() {
    /**
     * Holds the last time and call count stored for a named job. lastJobCallInfo and
     * setLastJobCallInfo pair these two values under the keys "<name>_time" and "<name>_times".
     */
    class LastJobCallInfo {
        @JvmField
        var lastJobCallTime = 0L
        @JvmField
        var lastJobCallTimes = 0
    }

    companion object {
        /**
         * The log tag passed to every Logger2 call in this class.
         */
        private val TAG: String? = Logger2.tagOf(PreferenceHelper::class.java)

        // set the MMKV instance as static class field
        private val mmkv = MMKV.defaultMMKV()
        /**
         * Created lazily by getInstance, under the companion's lock, and never reset.
         */
        private var mInstance: PreferenceHelper? = null
        /**
         * The application context, not the caller's, so no Activity is retained. It stays null
         * until the first getInstance call, and locale() and uid() throw if used before then.
         */
        private var context: Context? = null
        /**
         * Static license cache filled by licenseStatus() on first read and replaced by
         * setLicenseStatus() when the data differs. Later reads return it without touching MMKV.
         */
        private var sLicenseInformation: LicenseInformation? = null

        /**
         * Read once when the companion initializes. Every encrypt and decrypt in this class uses
         * it, so values written under one session key can only be read back under the same one.
         */
        private var aesKey: String = CryptoConfig.sessionKey

        @JvmStatic
        fun getMmkv(): MMKV {
            return mmkv
        }

        /**
         * Only the first call stores the context and runs migrate. Later calls ignore their
         * argument and return the existing instance.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): PreferenceHelper {
            if (mInstance == null) {
                mInstance = PreferenceHelper()
                Companion.context = context.applicationContext
                migrate(context.applicationContext)
            }
            return mInstance!!
        }

        /**
         * Moves the old SharedPreferences file named NETWORK_PREF into the MMKV store. getInstance
         * calls it once, but it is public and can also be called directly.
         */
        @JvmStatic
        fun migrate(context: Context) {
            val oldSPName = "NETWORK_PREF"
            Logger2.migratePreferences(context, oldSPName, mmkv)
        }

        @JvmStatic
        @Synchronized
        fun setConcernsSummaryCountCache(count: Int) {
            mmkv.putInt("safe_surf_concern_summary_count", count)
        }
    }

    /**
     * Decrypts the value under key with the given digest mode. A missing key gives "" without
     * decrypting, and a null decrypt result becomes "". Only BadPaddingException is caught: it is
     * reported and also yields "". Any other exception reaches the caller.
     */
    @Synchronized
    private fun getDecryptString(key: String, bChangeDigestMode: Boolean): String {
        var result: String = ""
        val cipherText: String? = mmkv.getString(key, "")
        // The store is read with "" as its default, so an absent key and a stored empty string
        // both skip decryption.
        if (cipherText == "") {
            return result
        }
        try {
            result = AesUtil.decrypt(aesKey, cipherText, bChangeDigestMode) ?: ""
        } catch (e: BadPaddingException) {
            e.printStackTrace()
            AppUtils.reportCryptoError()
        }
        return result
    }

    /**
     * Like getDecryptString, but it always tries digest mode true first. On a padding failure it
     * retries with mode false and, if that works, stores the plaintext re-encrypted with
     * encryptToHex. A failure in the retry gives "".
     */
    @Synchronized
    private fun tryToDecryptString(key: String): String {
        var result: String = ""
        val cipherText: String? = mmkv.getString(key, "")
        if (cipherText == "") {
            return result
        }
        try {
            result = AesUtil.decrypt(aesKey, cipherText, true) ?: ""
        } catch (e: BadPaddingException) {
            Logger2.logDebug(TAG, "AesEncryption should use the old method")
            // Reached only when the newer mode failed on padding, which points to ciphertext
            // written in the older mode.
            try {
                val oldResult = AesUtil.decrypt(aesKey, cipherText, false)
                // Overwrites the stored ciphertext, so this key is rewritten from the old mode's
                // plaintext. If oldResult is null, what gets stored depends on encryptToHex.
                mmkv.putString(key, AesUtil.encryptToHex(aesKey, oldResult))
                result = oldResult ?: ""
            } catch (e: Exception) {
                e.printStackTrace()
                result = ""
            }
        }
        return result
    }

    @Synchronized
    fun account(): String? {
        return mmkv.getString("ORIGINAL_ACCOUNT", "")
    }

    @Synchronized
    fun activateCodeType(): String? {
        return mmkv.getString("ActivateCodeType", "")
    }

    @Synchronized
    fun authKey(): String? {
        return mmkv.getString("AUTH_KEY", "")
    }

    @Synchronized
    fun availableTMMSLicense(): String? {
        return mmkv.getString("AvailableTMMSLicense", null)
    }

    @Synchronized
    fun availableTiLicense(): String? {
        return mmkv.getString("AvailableTiLicense", null)
    }

    /**
     * A full wipe that keeps only EULA acceptance, so the user is not asked to accept it again.
     */
    @Synchronized
    fun clearAll() {
        // Must be read before clearAll, which would otherwise reset it to the default false.
        val previousEulaAccepted: Boolean = getEulaAccepted()
        mmkv.clearAll()
        setEulaAccepted(previousEulaAccepted)
    }

    @Synchronized
    fun consumerAccountId(): String? {
        return mmkv.getString("ConsumerAccountId", "")
    }

    @Synchronized
    fun credential(): String? {
        return mmkv.getString("Credential", "")
    }

    /**
     * Combines the stored PID (default "MS20") with the configured VID. isFeatureContextChange
     * compares this against the last stored feature-set pair.
     */
    @Synchronized
    fun currentPidAndVidCombine(): String {
        return ServiceUtil.combinePidAndVid(pid(), ServiceConfig.getVID(context))
    }

    /**
     * An empty stored name falls back to model() and is saved. Example: DisplayName and MODEL both
     * empty, so Build.MODEL is saved under MODEL, then under DisplayName, and returned.
     */
    @Synchronized
    fun displayName(): String? {
        var mDisplayName = mmkv.getString("DisplayName", "")
        if (TextUtils.isEmpty(mDisplayName)) {
            mDisplayName = model()
            setDisplayName(mDisplayName)
        }
        return mDisplayName
    }

    @Synchronized
    fun everClickHelpForLdpEos(): Boolean {
        return mmkv.getBoolean("EVER_CHECK_HELP_FOR_LDP_EOS", false)
    }

    @Synchronized
    fun gcmRegistrationID(): String? {
        return mmkv.getString("GCM_REGISTRATION_ID", "")
    }

    @Synchronized
    fun getAccessTokenByReferrer(): String? {
        return mmkv.getString("ACCESS_TOKEN_BY_REFERRER", null)
    }

    @Synchronized
    fun getAndroidOsVersion(): String? {
        return mmkv.getString("ANDROID_OS_VERSION", "")
    }

    @Synchronized
    fun getCAIDByReferrer(): String? {
        return mmkv.getString("CAID_BY_REFERRER", null)
    }

    @Synchronized
    fun getChannel(): String? {
        return mmkv.getString("Channel", "")
    }

    @Synchronized
    fun getConcernsSummaryCountCache(): Int {
        return mmkv.getInt("safe_surf_concern_summary_count", 0)
    }

    @Synchronized
    fun getConcernsSummaryTimeFrameCache(): String? {
        return mmkv.getString("safe_surf_concern_summary_time_frame", "")
    }

    @Synchronized
    fun getConsumerAccountIdByReferrer(): String? {
        return mmkv.getString("CONSUMER_ACCOUNT_ID_REFERRER", null)
    }

    @Synchronized
    fun getCountSummaryCountCache(): Int {
        return mmkv.getInt("safe_surf_count_summary_count", 0)
    }

    @Synchronized
    fun getCountSummaryTimeFrameCache(): String? {
        return mmkv.getString("safe_surf_count_summary_time_frame", "")
    }

    @Synchronized
    fun getEulaAccepted(): Boolean {
        return mmkv.getBoolean("EulaAccepted", false)
    }

    @Synchronized
    fun getFetchLicenseIntervalForPaymentFailure(): Int {
        return mmkv.getInt("FetchLicenseIntervalForPaymentFailure", 4)
    }

    @Synchronized
    fun getIAPNotificationTypes(): String? {
        return mmkv.getString("IAPNotificationType", "")
    }

    @Synchronized
    fun getMbrEmail(): String? {
        return mmkv.getString("MbrEmail", "")
    }

    @Synchronized
    fun getNeedSyncKey(): Boolean {
        return mmkv.getBoolean("NeedSyncKey", false)
    }

    @Synchronized
    fun getRefreshTokenByReferrer(): String? {
        return mmkv.getString("REFRESH_TOKEN_BY_REFERRER", null)
    }

    @Synchronized
    fun getSafetynetAccessTokenByReferrer(): String? {
        return mmkv.getString("SAFETYNET_TOKEN_BY_REFERRER", null)
    }

    @Synchronized
    fun getSafetynetId(): String? {
        return mmkv.getString("SAFETYNET_ID", "")
    }

    @Synchronized
    fun getSafetynetLicense(): String? {
        return mmkv.getString("SAFETYNET_LICENSE", "")
    }

    @Synchronized
    fun getShouldLeaveSafetynet(): Boolean {
        return mmkv.getBoolean("SHOULD_LEAVE_SAFETYNET", false)
    }

    @Synchronized
    fun getShouldSafetynetAutoSignIn(): Boolean {
        return mmkv.getBoolean("SHOULD_SAFETYNET_AUTO_SIGN_IN", false)
    }

    @Synchronized
    fun getSku(): String? {
        return mmkv.getString("IAP_SKU", null)
    }

    @Synchronized
    fun getTmmsUpgradeVersion(): String? {
        return mmkv.getString("TMMS_UPGRADE_VERSION", "")
    }

    @Synchronized
    fun gracePeriodEndDate(): String? {
        return mmkv.getString("GracePeriodEndDate", "")
    }

    /**
     * Compares the stored prefill email with the stored account.
     */
    @Synchronized
    fun hasPreEmail(): Boolean {
        return hasPreEmailWithAccount(account())
    }

    /**
     * True only when a non-empty prefill email matches the account, ignoring case. With no prefill
     * email stored it returns false without looking at the account.
     */
    @Synchronized
    fun hasPreEmailWithAccount(account: String?): Boolean {
        val mPreEmail = mmkv.getString("PreFillEmail", "")
        if (mPreEmail != null && mPreEmail != "") {
            return if (account!!.compareTo(mPreEmail, true) != 0) {
                Logger2.logInfo(TAG, "prefill email not same with actual account")
                false
            } else true
        }
        return false
    }

    @Synchronized
    fun hashedAccount(): String? {
        return mmkv.getString("HASHED_ACCOUNT_ID", "")
    }

    @Synchronized
    fun hashedPassword(): String? {
        return mmkv.getString("HASHED_PASSWORD", "")
    }

    @Synchronized
    fun inAppPurchase(): String? {
        return mmkv.getString("InAppPurchase", "1")
    }

    @Synchronized
    fun isAppStopUnsupportedPopShown(): Boolean {
        return mmkv.getBoolean("is_app_unsupported_pop_shown", false)
    }

    @Synchronized
    fun isDontAskFindSeatAgain(): Boolean {
        return mmkv.getBoolean("DontAskFindSeatAgain", false)
    }

    @Synchronized
    fun isEOL(): Boolean {
        return mmkv.getBoolean("EOLKEY", false)
    }

    @Synchronized
    fun isEOS(): Boolean {
        return mmkv.getBoolean("EOSKEY", false)
    }

    /**
     * True when the PID/VID pair changed since the feature set was last fetched, or when no pair
     * was ever recorded.
     */
    @Synchronized
    fun isFeatureContextChange(): Boolean {
        val pidAndVid = pidAndVidForLastFeatureSet()
        // An empty stored pair counts as a change even when the current pair is also empty, so a
        // first run always reports a change.
        return pidAndVid != currentPidAndVidCombine() || TextUtils.isEmpty(pidAndVid)
    }

    @Synchronized
    fun isFinishRegister(): Boolean {
        return mmkv.getBoolean("FinishRegister", false)
    }

    @Synchronized
    fun isHaveIAPInBuyPage(): Boolean {
        return mmkv.getBoolean("WebviewTitleControl", true)
    }

    @Synchronized
    fun isHaveLDPPremiumService(): Boolean {
        return mmkv.getBoolean("IsLDPPremiumService", false)
    }

    @Synchronized
    fun isLegalShield(): Boolean {
        return mmkv.getBoolean("IsLegalShield", false)
    }

    @Synchronized
    fun isNoLicenseSelectPopup(): Boolean {
        return true
    }

    @Synchronized
    fun isOpenHelpInWebview(): Boolean {
        return mmkv.getBoolean("OpenHscMethodControl", true)
    }

    /**
     * "MS20" is also pid()'s default, so a store with no PID and an empty configured VID counts as
     * factory mode.
     */
    @Synchronized
    fun isPidAndVidFactoryMode(): Boolean {
        return ("MS20" == pid()
                && "" == ServiceConfig.getVID(context))
    }

    @Synchronized
    fun isRequestFrequencyLimitEnabled(): Boolean {
        return mmkv.getBoolean("isRequestFrequencyLimitEnabled", true)
    }

    /**
     * Defaults to true, so an account with no stored value counts as completed. The same applies
     * to the other boolean getters with a true default.
     */
    @Synchronized
    fun isSetupAccountCompleted(): Boolean {
        return mmkv.getBoolean("isSetupAccountCompleted", true)
    }

    @Synchronized
    fun isShortcutRemovedForAndroid14(): Boolean {
        return mmkv.getBoolean("shortcut_removed_14", false);
    }

    @Synchronized
    fun isTelstra(): Boolean {
        return mmkv.getBoolean("IsTelstra", false)
    }

    @Synchronized
    fun isTranserable(): Boolean {
        return mmkv.getBoolean("isTransferable", false)
    }

    /**
     * Never returns null despite the nullable type. An unknown name yields time 0 and count 0, and
     * a null name reads the keys "null_time" and "null_times".
     */
    @Synchronized
    fun lastJobCallInfo(info: String?): LastJobCallInfo? {
        val lastJobCallInfo = LastJobCallInfo()
        lastJobCallInfo.lastJobCallTime = mmkv.getLong("${info}_time", 0L)
        lastJobCallInfo.lastJobCallTimes = mmkv.getInt("${info}_times", 0)
        return lastJobCallInfo
    }

    @Synchronized
    fun lastPopupDate(): String? {
        return mmkv.getString("LastPopupDate", "")
    }

    @Synchronized
    fun lastPopupName(): String? {
        return mmkv.getString("LastPopupName", "")
    }

    @Synchronized
    fun lastRemoteLocateTime(): Long {
        return mmkv.getLong("LastRemoteLocateTime", 0)
    }

    @Synchronized
    fun latestAK(): String? {
        return mmkv.getString("LatestAK", "")
    }

    @Synchronized
    fun latestSerial(): String {
        return mmkv.getString("LatestSerial", "")
    }

    /**
     * The first call decrypts four separately stored fields through tryToDecryptString, which may
     * re-save legacy ciphertext. Later calls return the cached object, even if the store changed
     * underneath.
     */
    @Synchronized
    fun licenseStatus(): LicenseInformation {
        // A missing or undecryptable field becomes "", so the cache is always built once this
        // branch runs.
        if (sLicenseInformation == null) {
            sLicenseInformation = LicenseInformation(tryToDecryptString("LICENSE_STATUS"), tryToDecryptString("BIZ_TYPE"), tryToDecryptString("EXPIREDATE"), tryToDecryptString("AUTORENEW"))
        }
        return sLicenseInformation!!
    }

    /**
     * Maps the current configuration locale string, such as "en_US", through LocaleMapper. The
     * stored context must already be set.
     */
    @Synchronized
    fun locale(): String {
        return LocaleMapper.mapLanguage(context!!.resources.configuration.locale.toString())
    }

    @Synchronized
    fun meetNoRegInfoError(): Boolean {
        return mmkv.getBoolean("MeetNoRegInfoError", false)
    }

    /**
     * Falls back to Build.MODEL when nothing is stored, and saves it so later calls read the
     * stored value.
     */
    @Synchronized
    fun model(): String {
        var mModel = mmkv.getString("MODEL", "")
        if (TextUtils.isEmpty(mModel)) {
            mModel = Build.MODEL
            setModel(mModel)
        }
        return mModel
    }

    @Synchronized
    fun oriConsumerAccountId(): String? {
        return mmkv.getString("OriConsumerAccountId", "")
    }

    /**
     * Reads the newer key with digest mode true and, if empty, the legacy key with mode false.
     * Unlike superKey(), the legacy value is not re-saved under the newer key.
     */
    @Synchronized
    @Deprecated("")
    fun password(): String {
        var password = getDecryptString("ENCRYPT_PASSWORD_EX", true)
        if (TextUtils.isEmpty(password)) {
            password = getDecryptString("ENCRYPT_PASSWORD", false)
        }
        return password
    }

    /**
     * "MS20" is returned when no PID is stored. setPID never stores an empty or "null" PID, so
     * this accessor is never empty through this class.
     */
    @Synchronized
    fun pid(): String? {
        return mmkv.getString("PID", "MS20")
    }

    @Synchronized
    fun pidAndVidForLastFeatureSet(): String? {
        return mmkv.getString("LastCallFeatureSetPidAndVid", "")
    }

    @Synchronized
    fun platformVer(): String? {
        return mmkv.getString("PlatformVer", null)
    }

    @Synchronized
    fun preEmail(): String? {
        return mmkv.getString("PreFillEmail", "")
    }

    @Synchronized
    fun registrationID(): String? {
        return mmkv.getString("REGISTRATION_ID", "")
    }

    @Synchronized
    fun senderID(): String? {
        return ServiceConfig.SERVICE_SENDER_ID
    }

    @Synchronized
    fun setAccessTokenByReferrer(value: String?) {
        mmkv.putString("ACCESS_TOKEN_BY_REFERRER", value)
    }

    /**
     * A null value is ignored, so the stored account cannot be cleared through this setter. An
     * empty string is still written.
     */
    @Synchronized
    fun setAccount(value: String?) {
        if (value == null) return
        mmkv.putString("ORIGINAL_ACCOUNT", value)
    }

    /**
     * The value is written before the event is posted, so listeners that read activateCodeType()
     * see the new value.
     */
    @Synchronized
    fun setActivateCodeType(value: String?) {
        mmkv.putString("ActivateCodeType", value)
        val eventBus = EventBusHolder.getInstance()
        EventBus.postEvent(eventBus, ActivateCodeEvent())
    }

    @Synchronized
    fun setAndroidOsVersion(value: String?) {
        mmkv.putString("ANDROID_OS_VERSION", value)
    }

    @Synchronized
    fun setAppStopUnsupportedPopShown(isPopShown: Boolean) {
        mmkv.putBoolean("is_app_unsupported_pop_shown", isPopShown)
    }

    @Synchronized
    fun setAuthKey(value: String?) {
        if (value == null) return
        mmkv.putString("AUTH_KEY", value)
    }

    @Synchronized
    fun setAvailableTMMSLicense(value: String?) {
        mmkv.putString("AvailableTMMSLicense", value)
    }

    @Synchronized
    fun setAvailableTiLicense(value: String?) {
        mmkv.putString("AvailableTiLicense", value)
    }

    @Synchronized
    fun setCAIDByReferrer(value: String?) {
        mmkv.putString("CAID_BY_REFERRER", value)
    }

    @Synchronized
    fun setChannel(value: String?) {
        mmkv.putString("Channel", value)
    }

    @Synchronized
    fun setConcernsSummaryTimeFrameCache(value: String?) {
        if (value == null) {
            return
        }
        mmkv.putString("safe_surf_concern_summary_time_frame", value)
    }

    @Synchronized
    fun setConsumerAccountId(value: String?) {
        mmkv.putString("ConsumerAccountId", value)
    }

    @Synchronized
    fun setConsumerAccountIdByReferrer(value: String?) {
        mmkv.putString("CONSUMER_ACCOUNT_ID_REFERRER", value)
    }

    @Synchronized
    fun setCountSummaryCountCache(count: Int) {
        mmkv.putInt("safe_surf_count_summary_count", count)
    }

    @Synchronized
    fun setCountSummaryTimeFrameCache(value: String?) {
        if (value == null) {
            return
        }
        mmkv.putString("safe_surf_count_summary_time_frame", value)
    }

    @Synchronized
    fun setCredential(value: String?) {
        mmkv.putString("Credential", value)
    }

    @Synchronized
    fun setDisplayName(value: String?) {
        if (TextUtils.isEmpty(value)) {
            return
        }
        mmkv.putString("DisplayName", value)
    }

    @Synchronized
    fun setDontAskFindSeatAgain(dontAsk: Boolean) {
        mmkv.putBoolean("DontAskFindSeatAgain", dontAsk)
    }

    @Synchronized
    fun setEOL(isEOL: Boolean) {
        mmkv.putBoolean("EOLKEY", isEOL)
    }

    @Synchronized
    fun setEOS(isEOS: Boolean) {
        mmkv.putBoolean("EOSKEY", isEOS)
    }

    @Synchronized
    fun setEulaAccepted(value: Boolean) {
        Logger2.logInfo(TAG, "setEulaAccepted: $value")
        mmkv.putBoolean("EulaAccepted", value)
    }

    @Synchronized
    fun setEverClickHelpForLdpEos(value: Boolean) {
        mmkv.putBoolean("EVER_CHECK_HELP_FOR_LDP_EOS", value)
    }

    /**
     * Writes and notifies PaymentStatusWorker only when the value differs from the stored one,
     * which counts as 4 if absent. Example: nothing stored, set 4, so nothing happens; then set 6,
     * so 6 is stored and onIntervalChanged(6) runs.
     */
    @Synchronized
    fun setFetchLicenseIntervalForPaymentFailure(value: Int) {
        val intervalOptions = mmkv.getInt("FetchLicenseIntervalForPaymentFailure", 4)
        if (value != intervalOptions) {
            mmkv.putInt("FetchLicenseIntervalForPaymentFailure", value)
            PaymentStatusWorker.onIntervalChanged(value)
        }
    }

    @Synchronized
    fun setFinishRegister(value: Boolean) {
        Logger2.logInfo(TAG, "setFinishRegister:$value")
        mmkv.putBoolean("FinishRegister", value)
    }

    @Synchronized
    fun setGcmRegistrationID(value: String?) {
        mmkv.putString("GCM_REGISTRATION_ID", value)
    }

    /**
     * Stores the registration ID only when the given PID equals the stored one (default "MS20").
     * An ID obtained for another PID is dropped.
     */
    @Synchronized
    fun setGcmRegistrationIDWithPidCheck(value: String?, pid: String) {
        if (pid != pid()) return
        setGcmRegistrationID(value)
    }

    @Synchronized
    fun setGracePeriodEndDate(value: String?) {
        mmkv.putString("GracePeriodEndDate", value)
    }

    @Synchronized
    fun setHashedAccount(value: String?) {
        if (value == null) return
        mmkv.putString("HASHED_ACCOUNT_ID", value)
    }

    /**
     * With OIDC enabled the call does nothing at all. Otherwise a null or empty value is logged
     * and ignored, so an existing hash is never cleared here.
     */
    @Synchronized
    fun setHashedPassword(value: String?) {
        if (!AppAuthManager.isOidcEnabled()) {
            if (value == null || value.isEmpty()) {
                Logger2.logWarn(TAG, "setHashed null Password")
                return
            }
            mmkv.putString("HASHED_PASSWORD", value)
        }
    }

    @Synchronized
    fun setHaveIAPInBuyPage(value: Boolean) {
        mmkv.putBoolean("WebviewTitleControl", value)
    }

    /** The features that the server's feature set enables for this product. */
    @Synchronized
    fun setEnableFpsa(value: Boolean) {
        mmkv.putBoolean("EnableFpsa", value)
    }

    @Synchronized
    fun setEnableDataTheftScanner(value: Boolean) {
        mmkv.putBoolean("EnableDataTheftScanner", value)
    }

    @Synchronized
    fun setEnableSafeSurfing(value: Boolean) {
        mmkv.putBoolean("EnableSafeSurfing", value)
    }

    @Synchronized
    fun setEnableCallAndTextBlocking(value: Boolean) {
        mmkv.putBoolean("EnableCallAndTextBlocking", value)
    }

    @Synchronized
    fun setEnableLDP(value: Boolean) {
        mmkv.putBoolean("EnableLDP", value)
    }

    /** Lost device protection is offered until the feature set says otherwise. */
    @Synchronized
    fun isEnableLDP(): Boolean {
        return mmkv.getBoolean("EnableLDP", true)
    }

    @Synchronized
    fun setEnableBackupAndRestore(value: Boolean) {
        mmkv.putBoolean("EnableBackupAndRestore", value)
    }

    @Synchronized
    fun setHaveLDPPremiumService(value: Boolean) {
        mmkv.putBoolean("IsLDPPremiumService", value)
    }

    /**
     * Empty or null input does nothing. Otherwise the value is stored first, then pending payment
     * notifications are processed, then the value is tracked.
     */
    @Synchronized
    fun setIAPNotificationTypes(value: String?) {
        // The isEmpty check also excludes null, which is why the value!! further down cannot
        // throw.
        if (TextUtils.isEmpty(value)) return
        mmkv.putString("IAPNotificationType", value)
        PaymentStatusManager.processPendingNotifications()
        IapNotificationTracker.trackNotifications(value!!)
    }

    @Synchronized
    fun setInAppPurchase(value: String?) {
        mmkv.putString("InAppPurchase", value)
    }

    @Synchronized
    fun setIsLegalShield(value: Boolean) {
        mmkv.putBoolean("IsLegalShield", value)
    }

    @Synchronized
    fun setIsTelstra(value: Boolean) {
        mmkv.putBoolean("IsTelstra", value)
    }

    @Synchronized
    fun setIsTranserable(value: Boolean) {
        mmkv.putBoolean("isTransferable", value)
    }

    /**
     * Writes the pair that lastJobCallInfo reads back. Both keys derive from the same name, so the
     * same string must be used for reading and writing.
     */
    @Synchronized
    fun setLastJobCallInfo(info: String?, time: Long, times: Int) {
        mmkv.putLong("${info}_time", time)
        mmkv.putInt("${info}_times", times)
    }

    @Synchronized
    fun setLastPopupDate(value: String?) {
        mmkv.putString("LastPopupDate", value)
    }

    @Synchronized
    fun setLastPopupName(value: String?) {
        mmkv.putString("LastPopupName", value)
    }

    @Synchronized
    fun setLastRemoteLocateTime(value: Long) {
        mmkv.putLong("LastRemoteLocateTime", value)
    }

    @Synchronized
    fun setLatestAK(value: String?) {
        if (value == null) return
        mmkv.putString("LatestAK", value)
    }

    @Synchronized
    fun setLatestSerial(value: String?) {
        if (value == null) return
        mmkv.putString("LatestSerial", value)
    }

    /**
     * Storage, cache and side effects change only when there is no cached value or isEquals4Key
     * reports a difference. Each field is encrypted separately under its own key. The tracker
     * event and the LandeDorTimerTask scheduled 1000 ms later fire once per actual change, not
     * on repeated identical updates.
     */
    @Synchronized
    fun setLicenseStatus(newLicenseInformation: LicenseInformation?) {
        // newLicenseInformation must be non-null when no cache exists, because the !! throws. The
        // cache is replaced only after all four encrypted writes.
        if (sLicenseInformation == null || !sLicenseInformation!!.isEquals4Key(newLicenseInformation)) {
            mmkv.putString("LICENSE_STATUS", AesUtil.encryptToHex(aesKey, newLicenseInformation!!.licenseStatus))
            mmkv.putString("BIZ_TYPE", AesUtil.encryptToHex(aesKey, newLicenseInformation.bizType))
            mmkv.putString("EXPIREDATE", AesUtil.encryptToHex(aesKey, newLicenseInformation.expireDate))
            mmkv.putString("AUTORENEW", AesUtil.encryptToHex(aesKey, newLicenseInformation.autoRenew))
            sLicenseInformation = newLicenseInformation
            FireBaseTracker.getInstance(AppGlobals.appContext).trackLandedorEntryShow("LicenseUpdate")
            Timer().schedule(LandeDorTimerTask(1), 1000L)
        }
    }

    /**
     * Accepts only values containing "@". Example: "user" and "" are ignored, while "a@b" is
     * stored.
     */
    @Synchronized
    fun setMbrEmail(value: String?) {
        if (value == null || value == "" || !value.contains("@")) return
        mmkv.putString("MbrEmail", value)
    }

    @Synchronized
    fun setMeetNoRegInfoError(value: Boolean) {
        mmkv.putBoolean("MeetNoRegInfoError", value)
    }

    @Synchronized
    fun setModel(value: String?) {
        if (TextUtils.isEmpty(value)) {
            return
        }
        mmkv.putString("MODEL", value)
    }

    @Synchronized
    fun setNeedSyncKey(value: Boolean) {
        mmkv.putBoolean("NeedSyncKey", value)
    }

    @Synchronized
    fun setNoLicenseSelectPopup(value: Boolean) {
        mmkv.putBoolean("NoLicenseSelectPopup", value)
    }

    @Synchronized
    fun setOpenHelpInWebview(value: Boolean) {
        mmkv.putBoolean("OpenHscMethodControl", value)
    }

    @Synchronized
    fun setOriConsumerAccountId(value: String?) {
        mmkv.putString("OriConsumerAccountId", value)
    }

     /**
      * Rejects empty values and the literal string "null" in any case, such as "NULL", so a
      * serialized null cannot replace the stored PID.
      */
     @Synchronized
     fun setPID(value: String?) {
         if (!TextUtils.isEmpty(value) && !value.equals("null", true)) {
             mmkv.putString("PID", value)
         }
     }

    /**
     * Records the pair the feature set was fetched for. isFeatureContextChange compares it with
     * currentPidAndVidCombine.
     */
    @Synchronized
    fun setPidAndVidForLastFeatureSet(appId: String?, vid: String?) {
        mmkv.putString("LastCallFeatureSetPidAndVid", ServiceUtil.combinePidAndVid(appId, vid))
    }

    @Synchronized
    fun setPlatformVer(value: String?) {
        mmkv.putString("PlatformVer", value)
    }

    @Synchronized
    fun setPreEmail(value: String?) {
        if (value == null) return
        mmkv.putString("PreFillEmail", value)
    }

    @Synchronized
    fun setRefreshTokenByReferrer(value: String?) {
        mmkv.putString("REFRESH_TOKEN_BY_REFERRER", value)
    }

    @Synchronized
    fun setRequestFrequencyLimitEnabled(value: Boolean) {
        mmkv.putBoolean("isRequestFrequencyLimitEnabled", value)
    }

    @Synchronized
    fun setSafetynetAccessTokenByReferrer(value: String?) {
        mmkv.putString("SAFETYNET_TOKEN_BY_REFERRER", value)
    }

    @Synchronized
    fun setSafetynetId(value: String?) {
        mmkv.putString("SAFETYNET_ID", value)
    }

    @Synchronized
    fun setSafetynetLicense(value: String?) {
        mmkv.putString("SAFETYNET_LICENSE", value)
    }

    @Synchronized
    fun setShortcutRemovedForAndroid14(value: Boolean) {
        mmkv.putBoolean("shortcut_removed_14", value)
    }

    @Synchronized
    fun setShouldLeaveSafetynet(value: Boolean) {
        mmkv.putBoolean("SHOULD_LEAVE_SAFETYNET", value)
    }

    @Synchronized
    fun setShouldSafetynetAutoSignIn(value: Boolean) {
        mmkv.putBoolean("SHOULD_SAFETYNET_AUTO_SIGN_IN", value)
    }

    @Synchronized
    fun setShowSssLicenseFound(value: Boolean) {
        mmkv.putBoolean("SHOW_SSS_LICENSE_FOUND", value)
    }

    @Synchronized
    fun setSku(value: String?) {
        mmkv.putString("IAP_SKU", value)
    }

    @Synchronized
    fun setSubscriptionPlanID(value: String?) {
        mmkv.putString("SubscriptionPlanID", value)
    }

    /**
     * Always encrypts into the newer SUPERKEY_EX key. Null or empty input is logged and ignored.
     */
    @Synchronized
    fun setSuperKey(value: String?) {
        if (value == null || value.isEmpty()) {
            Logger2.logWarn(TAG, "set superKey is null")
            return
        }
        val cipher = AesUtil.encryptToHex(aesKey, value)
        mmkv.putString("SUPERKEY_EX", cipher)
    }

    @Synchronized
    fun setTmmsUpgradeVersion(value: String?) {
        mmkv.putString("TMMS_UPGRADE_VERSION", value)
    }

    @Synchronized
    fun setUploadAppVer(value: String?) {
        mmkv.putString("UploadAppVer", value)
    }

    @Synchronized
    fun setVersion(value: String?) {
        mmkv.putString("VERSION", value)
    }

    @Synchronized
    fun setupAccountCompeted(value: Boolean) {
        Logger2.logInfo(TAG, "Setup account completed:$value")
        mmkv.putBoolean("isSetupAccountCompleted", value)
    }

    @Synchronized
    fun shouldShowSssLicenseFound(): Boolean {
        return mmkv.getBoolean("SHOW_SSS_LICENSE_FOUND", false)
    }

    @Synchronized
    fun subscriptionPlanID(): String? {
        return mmkv.getString("SubscriptionPlanID", null)
    }

    /**
     * Prefers SUPERKEY_EX read with digest mode true. If that is empty, it reads the legacy
     * SUPERKEY with mode false.
     */
    @Synchronized
    fun superKey(): String {
        var auth = getDecryptString("SUPERKEY_EX", true)
        if (TextUtils.isEmpty(auth)) {
            auth = getDecryptString("SUPERKEY", false)
            // A non-empty legacy value is re-saved through setSuperKey, so later calls find it
            // under SUPERKEY_EX. The legacy key is left in place.
            if (!TextUtils.isEmpty(auth)) { //do upgrade for change hash mode
                setSuperKey(auth)
            }
        }
        return auth
    }

    /**
     * Returns null when no device ID is available. Otherwise it hashes the ID's bytes with "MD5"
     * through DigestUtil, using Kotlin's default UTF-8 encoding for toByteArray.
     */
    @Synchronized
    fun uid(): String? {
        var uuid = ViewFinder.deviceId(context!!.applicationContext)
        if (uuid != null) {
            uuid = DigestUtil.digestBytes("MD5", uuid.toByteArray())
        }
        return uuid
    }

    /**
     * Unlike setAuthKey, which skips only null, this also skips "". An existing auth key therefore
     * survives an empty update.
     */
    @Synchronized
    fun updateAuthKey(value: String?) {
        if (!TextUtils.isEmpty(value)) {
            setAuthKey(value)
        }
    }

    @Synchronized
    fun uploadAppVer(): String? {
        return mmkv.getString("UploadAppVer", "")
    }

    @Synchronized
    fun version(): String? {
        return mmkv.getString("VERSION", "")
    }
}
