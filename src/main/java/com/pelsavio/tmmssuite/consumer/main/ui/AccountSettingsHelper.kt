/*
 * Keeps the account section of a settings screen in step with the login and license state read
 * from networkJobManager. Each refresh method reads that state and then adds, removes or retitles
 * one entry in settingsCategory. The categories, pkgExpirePreference and networkJobManager are
 * lateinit, and licenseInfo is asserted non-null, so the owner must assign them before calling the
 * refreshes that use them. refreshTask turns broadcasts into refreshAccountPreference calls posted
 * through mainHandler. refreshUiForSignOut chains the sign-out entry toggle with the account and
 * expiry refreshes, and FeatureFlags.isEnabled() overrides the text chosen in several methods.
 */
package com.pelsavio.tmmssuite.consumer.main.ui

import com.pelsavio.tmmspersonal.R

import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.preference.Preference
import android.preference.PreferenceCategory
import android.text.TextUtils
import android.text.format.DateFormat
import app.crash2.AppAuthManager
import com.bumptech.glide.c_2
import app.util2.AppUtils
import app.sss.FeatureFlags
import app.license.LicenseUtils
import app.license.PaymentStatusManager
import app.log.AppGlobals
import com.pelsavio.tmmssuite.core.sys.Logger
import com.pelsavio.tmmssuite.service.NetworkJobManager
import com.pelsavio.tmmssuite.service.PreferenceHelper
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job

class AccountSettingsHelper(val activity: SettingsActivity) {
    lateinit var settingsCategory: PreferenceCategory
    lateinit var secondaryCategory: PreferenceCategory

    /**
     * Sign-out entry supplied by the owner; refreshUiForSignOut shows it only while signed in and
     * leaves the category alone when it is null.
     */
    var mupPreference: Preference? = null
    var licenseTransferPreference: Preference? = null
    var premiumPreference: Preference? = null
    /**
     * Must be assigned before refreshPackageExpireInfo, which re-adds it on every call and
     * overwrites its summary with the package name before it chooses a title.
     */
    lateinit var pkgExpirePreference: Preference
    var akPreference: Preference? = null
    /**
     * Code last read by refreshAkPreference from networkJobManager.latestAK; an empty string hides
     * akPreference.
     */
    var akCode: String? = null

    lateinit var networkJobManager: NetworkJobManager

    var progressDialog: ProgressDialog? = null
    var pendingRefresh = false;
    var pendingKey:String? =null;


    val job: CompletableJob = Job()
    /**
     * Bound to the main looper so anything posted here, such as refreshTask's refresh, runs on the UI thread
     * where preferences may be changed.
     */
    val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Dereferenced with !! by refreshNextPaymentPreference and by the non-auto-renew path of
     * refreshPackageExpireInfo, so it must be assigned before those run; a bizType of "T" selects
     * the trial wording.
     */
    var licenseInfo: NetworkJobManager.LicenseInformation? = null

    /** Registered for the sign-in and account broadcasts; each one posts an account entry refresh. */
    val refreshTask = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Posting instead of calling directly defers the refresh to the main looper until
            // after onReceive returns.
            mainHandler.post { refreshAccountPreference() }
        }
    }

    /**
     * Decides whether premiumPreference is shown. Signed-out users always get false. For signed-in
     * users the feature flag is checked first, then an "Entitlement" activate code type forces
     * false, and otherwise only a GK user with pid MS20, MS21 or MS27 gets true. Example: signed
     * in, flag off, type not Entitlement, GK user with pid MS21 gives true, while the same user
     * with pid MS22 gives false.
     */
    fun isFeatureEnabled():Boolean{
        val pid: String? = networkJobManager.pid()

        if(networkJobManager.isLogin()) {
            val isMSUser: Boolean = PreferenceHelper.getInstance(AppGlobals.appContext).activateCodeType().equals("Entitlement");
            val enable:Boolean = FeatureFlags.isEnabled()
            if(enable){
                return  true;
            }

            if(isMSUser){
                return false
            }

            // A null pid matches none of the three values, because Kotlin's equals on a nullable
            // String receiver returns false instead of throwing.
            if(networkJobManager.isGKUser() && (pid.equals("MS20") || pid.equals("MS21") || pid.equals("MS27")) ){
                return  true
            }
        }

        return false
    }

    /**
     * Shows or hides the code entry based on networkJobManager.latestAK and titles it by
     * activation type. The entry is created only once, with the key ak_preference, and reused
     * afterwards; addPreference runs on each refresh that has a code.
     */
    fun refreshAkPreference() {
        Logger.d(TAG, "refreshAKAccount")
        akCode = networkJobManager.latestAK
        // Only a non-empty code is masked as ***; an empty or null value is logged as it is.
        Logger.d(TAG, "AK = " + (if (TextUtils.isEmpty(akCode)) akCode else "***"))
        if ("" == akCode) {
            Logger.d(TAG, "no AK, remove akPreference")
            if (akPreference != null) {
                settingsCategory.removePreference(akPreference)
            }
        } else {
            Logger.d(TAG, "has AK, add akPreference")
            if (akPreference == null) {
                akPreference = MultiLineTitlePreference(activity)
                akPreference!!.key = "ak_preference"
                akPreference!!.setTitle(R.string.code)
            }
            settingsCategory.addPreference(akPreference)

            val akSummary = akCode

            akPreference!!.summary = akSummary
            // Title precedence: bridge mode shows the code title, then GK shows the serial number
            // title, then AK or IAP show the code title; any other type keeps the entry's current
            // title.
            if (AppUtils.isBridgeActive()) {
                akPreference!!.setTitle(
                    activity.getString(
                        R.string.code
                    )
                )
            } else if (networkJobManager.getActivateCodeType() === NetworkJobManager.ActivateCodeType.GK) {
                Logger.d(TAG, "is GK, show Serial Number")
                akPreference!!.setTitle(
                    activity.getString(
                        R.string.serial_number
                    )
                )
            } else if (networkJobManager.getActivateCodeType() === NetworkJobManager.ActivateCodeType.AK || networkJobManager.getActivateCodeType() === NetworkJobManager.ActivateCodeType.IAP) {
                Logger.d(TAG, "is AK, show Activiate Code")
                akPreference!!.setTitle(
                    activity.getString(
                        R.string.code
                    )
                )
            }

        }
    }

    /**
     * Requires an entry with key account_preference in settingsCategory, because the !! assertion
     * throws if it is missing. When signed in, the title is signed_in and the summary is the
     * account name. With OIDC enabled, the value from c_2.e() is used when it is non-empty, and
     * networkJobManager.getAccount() is the fallback when it is null or empty.
     */
    fun refreshAccountPreference() {
        Logger.d(TAG, "refreshAccountPreference")
        val signInPref: Preference? = settingsCategory?.findPreference(KEY_ACCOUNT_PREFERENCE)
        if (networkJobManager.isLogin()) {

            signInPref!!.setTitle(R.string.signed_in)

            if (AppAuthManager.isOidcEnabled()) {
                val remoteAccount = c_2.e()
                val displayAccount: String?
                displayAccount = if (TextUtils.isEmpty(remoteAccount)) {
                    networkJobManager.getAccount()
                } else {
                    remoteAccount
                }
                signInPref.setSummary(displayAccount)
            } else {
                signInPref.setSummary(networkJobManager.getAccount())
            }
            Logger.d(TAG, "has login, refresh signPreference")
        } else {
            signInPref!!.setTitle(R.string.pref_account_not_sign)
            signInPref!!.setSummary(R.string.pref_from_msp)
            Logger.d(TAG, "no login or has signed out, refresh signPreference")
        }
    }

    /**
     * Runs up to three passes over the buy/renew entry, and each pass can overwrite the one
     * before. The base pass hides the entry when auto-renew is on and the license is not expired,
     * and otherwise sets its summary and title. The bridge pass re-adds it and hides it again only
     * when signed in with auto-renew. The feature-flag pass hides it on auto-renew and returns,
     * and otherwise forces the renew title. Nothing happens when the entry is absent.
     */
    fun refreshBuyRenewPreference() {
        Logger.d(TAG, "refreshBuyRenewPreference")
        val buyPref: Preference? = settingsCategory.findPreference(KEY_BUY_RENEW_PREFERENCE)
        if (buyPref != null) {
            val autoRenew: Boolean = NetworkJobManager.getInstance(activity).isAutoRenew()
            var summaryBuy: String? = activity.getString(R.string.buy)
            // Free licenses say upgrade instead of buy, and that word fills the buy_or_renew
            // format string; for example, a free license outside bridge mode gets buy_or_renew
            // formatted with the upgrade text.
            if (LicenseUtils.isFreeLicense(networkJobManager)) {
                summaryBuy = activity.getString(R.string.upgrade)
            }
            if (autoRenew && !LicenseUtils.isLicenseExpired(activity)) {
                settingsCategory.removePreference(buyPref)
            } else {
                summaryBuy =
                    if (AppUtils.isBridgeActive()) activity.getString(R.string.utility_clean_bond_active) else String.format(
                        activity.getString(R.string.buy_or_renew),
                        summaryBuy
                    )
                buyPref!!.summary = summaryBuy
                // Trial licenses get a buy title (action_buy in bridge mode, buy_license
                // otherwise); every other license gets renew.
                if (NetworkJobManager.getInstance(activity).isTrial()) {
                    if (AppUtils.isBridgeActive()) buyPref.setTitle(R.string.action_buy)
                    else buyPref.setTitle(R.string.buy_license)
                } else {
                    buyPref.setTitle(R.string.renew)
                }
            }

            if (AppUtils.isBridgeActive()) {
                Logger.d(
                    TAG, "ISPVersion: login?" + networkJobManager.isLogin()
                            + " autoRenew?" + networkJobManager.isAutoRenew()
                )
                // Added back here because the base pass may already have removed it.
                settingsCategory.addPreference(buyPref)
                if (networkJobManager.isLogin() && networkJobManager.isAutoRenew()) { // remove the renew
                    settingsCategory.removePreference(buyPref)
                } else {
                    buyPref.setTitle(activity.getString(R.string.action_buy))
                    buyPref.setSummary(activity.getString(R.string.bridge_leverage_experience))
                }
            }
            if(FeatureFlags.isEnabled()){
                if (networkJobManager.isAutoRenew()) {
                    settingsCategory.removePreference(buyPref);
                    return;
                }
                var summaryBuy:String = activity.getString(R.string.buy);
                if (LicenseUtils.isFreeLicense(networkJobManager)) {
                    summaryBuy = activity.getString(R.string.upgrade);
                }
                summaryBuy = if (AppUtils.isBridgeActive()) activity.getString(R.string.utility_clean_bond_active) else String.format(
                    activity.getString(R.string.buy_or_renew),
                    summaryBuy
                );
                buyPref.summary = summaryBuy;
                buyPref.setTitle(R.string.renew);
            }
        }
    }

    /**
     * Shows a manage-subscription entry only for signed-in users whose activation code type is
     * IAP, and creates it once with its key. A click opens the Play Store subscriptions page
     * through ACTION_VIEW. The click listener is set again on every refresh, including for an
     * entry that was already in the category. In any other state the entry is removed if present.
     */
    fun refreshManageSubsPreference() {
        var manageSubsPref: Preference? = settingsCategory.findPreference(KEY_MANAGE_SUBS_PREFERENCE)
        val context: Context = activity
        if (NetworkJobManager.getInstance(context).isLogin() &&
            NetworkJobManager.getInstance(context)
                .activateCodeType === NetworkJobManager.ActivateCodeType.IAP
        ) {
            if (manageSubsPref == null) {
                manageSubsPref =
                    MultiLineTitlePreference(context) // use custom preference to support multiline title
                manageSubsPref.setKey(KEY_MANAGE_SUBS_PREFERENCE)
                manageSubsPref.setTitle(R.string.pref_subs_managed)
                manageSubsPref.setSummary(R.string.cancel_subscription)
                settingsCategory.addPreference(manageSubsPref)
            }
            manageSubsPref.setOnPreferenceClickListener {
                activity.startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions"))
                )
                true
            }
        } else {
            if (manageSubsPref != null) {
                settingsCategory.removePreference(manageSubsPref)
            }
        }
    }


    /**
     * When the entry is present, every path removes it. licenseInfo is still dereferenced first,
     * so it must be non-null whenever the entry exists.
     */
    fun refreshNextPaymentPreference() {

        Logger.d(TAG, "refreshNextPayment")

        val nextPrice = settingsCategory.findPreference(KEY_NEXT_PAYMENT_PREFERENCE)

        if (nextPrice != null) {
            if (licenseInfo!!.bizType == "F"
                        && NetworkJobManager.getInstance(activity).isAutoRenew()
            ) {
                settingsCategory.removePreference(nextPrice)
            } else {
                settingsCategory.removePreference(nextPrice)
            }
            if (AppUtils.isBridgeActive() && NetworkJobManager.getInstance(activity)
                    .isAutoRenew()
            ) {
                settingsCategory.removePreference(nextPrice)
            }
        }
    }


    /**
     * Refreshes the package expire information
     */
    fun refreshPackageExpireInfo() {

        Logger.d(TAG, "refreshPkgExpireInfo")

        // The entry is re-added and given the package name as summary on every call; for users
        // with neither a real nor a fake login, this is all it shows.
        settingsCategory.addPreference(pkgExpirePreference)
        pkgExpirePreference!!.summary = activity.getPackageName()

        if (networkJobManager.isLogin() || networkJobManager.isLoginWithFakeAccount()) {

            // Without auto-renew the title is a prefix plus the expiry date; with auto-renew it
            // reflects payment status and subscription type instead.
            if (!(networkJobManager.isAutoRenew())) {

                var expireDate = DateFormat.getDateFormat(activity)
                    .format(LicenseUtils.getExpireDate(activity, networkJobManager))

                // When the PreferenceHelper flag read here is set, the locale's date format is
                // replaced: German locales get day, month and four-digit year separated by dots,
                // and all other locales get the same order separated by dashes.
                val isTelstra = PreferenceHelper.getInstance(activity).isTelstra()
                if (isTelstra) {

                    val isDeLocale = "de" == Locale.getDefault().language

                    val sdf =
                        if (isDeLocale) SimpleDateFormat("dd.MM.yyyy") else SimpleDateFormat("dd-MM-yyyy")
                    expireDate = sdf.format(LicenseUtils.getExpireDate(activity, networkJobManager))

                }

                var expireTxt: String = ""

                // Any bizType other than "T", including null, uses the standard expired/expires
                // wording, and under the flag above an unexpired license switches to
                // shelter_expire.
                if (licenseInfo!!.bizType == "T") {

                    Logger.d(TAG, "is trail Expires")

                    val isExpired = LicenseUtils.isLicenseExpired(activity)
                    expireTxt = activity.getString(
                        if (isExpired) R.string.trail_expired_on else R.string.trail_expires_on
                    )
                } else {

                    val isExpired = LicenseUtils.isLicenseExpired(activity)

                    expireTxt = activity.getString(if (isExpired) R.string.expired_on else R.string.expires_on)

                    if (isTelstra) {
                        if (!isExpired) {
                            expireTxt = activity.getString(R.string.shelter_expire)
                        }
                    }

                }
                // With the feature flag on, the cis_expiration format string filled with the date
                // replaces the prefix-plus-date title built above.
                if(FeatureFlags.isEnabled()){
                    pkgExpirePreference.title = activity.getString(R.string.cis_expiration,expireDate)
                }else{
                    pkgExpirePreference.setTitle(expireTxt + " " + expireDate)
                }
                Logger.d(TAG, "expire date is " + expireDate)

            } else {
                // With auto-renew on, a non-CESSP account whose payment status is on hold, paused,
                // revoked, expired or canceled gets an expired title with the date. The method
                // then returns before the subscription titles and the feature-flag block.
                val paymentStatus = PaymentStatusManager.getPriorityNotificationType()
                if (!networkJobManager.isCESSP() &&
                    ("SUBSCRIPTION_ON_HOLD" == paymentStatus
                            || "SUBSCRIPTION_PAUSED" == paymentStatus

                            || "SUBSCRIPTION_REVOKED" == paymentStatus
                            || "SUBSCRIPTION_EXPIRED" == paymentStatus

                            || "SUBSCRIPTION_CANCELED" == paymentStatus)
                ) {
                    Logger.i(
                        "License-Not-Valid",
                        "settings-current: $paymentStatus"
                    )
                    val expireDate =
                        DateFormat.getDateFormat(activity)
                            .format(LicenseUtils.getExpireDate(activity, networkJobManager))
                    val expireTxt = activity.getString(R.string.expired_on)
                    pkgExpirePreference.setTitle(expireTxt + " " + expireDate)
                    return
                }


                // Bridge mode or any non-empty channel shows auto_renew_on. Otherwise monthly and
                // yearly subscriptions get their own titles, and any other type leaves the title
                // unchanged and calls AppUtils.checkBridge().
                if (AppUtils.isBridgeActive() ||
                    !TextUtils.isEmpty(
                        PreferenceHelper.getInstance(AppGlobals.appContext).getChannel()
                    )
                ) {
                    pkgExpirePreference.setTitle(activity.getString(R.string.auto_renew_on))
                } else {
                    if (networkJobManager.getSubscription() === NetworkJobManager.SubscriptionType.MONTHLY) {
                        Logger.d(TAG, "is monthly subscription")
                        pkgExpirePreference.setTitle(
                            activity.getString(R.string.monthly_subscription_on)
                        )
                    } else if (networkJobManager.getSubscription() === NetworkJobManager.SubscriptionType.YEARLY) {

                        Logger.d(TAG, "is yearly subscription")
                        pkgExpirePreference.setTitle(
                            activity.getString(R.string.yearly_subscription_on)
                        )
                    } else {
                        AppUtils.checkBridge()
                    }
                }

                // Under the feature flag the title becomes auto_renew_title and the summary
                // becomes the formatted expiry date. A failure while reading or formatting the
                // date is caught and printed, which leaves the package-name summary in place.
                if(FeatureFlags.isEnabled()){
                    pkgExpirePreference.setTitle(R.string.auto_renew_title);
                    try{
                        val expireDate =
                            DateFormat.getDateFormat(activity)
                                .format(LicenseUtils.getExpireDate(activity, networkJobManager));

                        pkgExpirePreference.summary = expireDate
                    }catch (e: Throwable){
                        e.printStackTrace()
                    }
                }

            }

        }
    }


    /**
     * refresh UI e.g. logout/signIn button status and account information.
     */
    fun refreshUiForSignOut() {
        // Both follow-up refreshes need settingsCategory, the account entry and
        // pkgExpirePreference to be ready before this is called.
        Logger.d(TAG, "refreshUI4SignOut")

        val logoutPref = mupPreference

        if (!networkJobManager.isLogin()) {
            if (logoutPref != null) {
                Logger.d(TAG, "is not sign in, no mupPrefHelper")
                settingsCategory.removePreference(logoutPref)
            }
        } else {
            if (logoutPref != null) {
                Logger.d(TAG, "has sign in, add mupPrefHelper")
                settingsCategory.addPreference(logoutPref)
            }
        }

        refreshAccountPreference()
        refreshPackageExpireInfo()
    }

    /**
     * Refreshes the UI of the category for Secondary License Transfer
     */
    fun refreshLicenseTransferUi() {
        // refresh license transfer UI
        Logger.i(TAG, "refreshUI4TransferLicense, isTranserable: "+networkJobManager.isTranserable())
        // The transfer entry is shown only when signed in with a transferable license. The premium
        // entry follows isFeatureEnabled and is left alone when it is null.
        if (networkJobManager.isLogin() && networkJobManager.isTranserable()) {
            Logger.d(TAG, "license update, add licenseTransferPreference")
            settingsCategory.addPreference(licenseTransferPreference)
        } else {
            Logger.d(TAG, "license update, remove licenseTransferPreference")
            if (licenseTransferPreference != null) {
                settingsCategory.removePreference(licenseTransferPreference)
            }
        }

        if (premiumPreference != null) {
            if (isFeatureEnabled()) {
                settingsCategory.addPreference(premiumPreference)
            }
            else{
                settingsCategory!!.removePreference(premiumPreference)
            }
        }
    }

    /**
     * Refreshes find entries by these keys, so the keys must match the entries placed in
     * settingsCategory; TAG is the log tag for every message here.
     */
    companion object {
        private const val TAG = "CustomizedSettings"
        private const val KEY_ACCOUNT_PREFERENCE = "account_preference"
        private const val KEY_BUY_RENEW_PREFERENCE = "buy_renew_preference"
        private const val KEY_MANAGE_SUBS_PREFERENCE = "manage_subs_preference"
        private const val KEY_NEXT_PAYMENT_PREFERENCE = "next_payment_preference"
    }
}
