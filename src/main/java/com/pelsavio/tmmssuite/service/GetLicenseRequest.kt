/*
 * Builds the JSON body for the GetLicense service call and applies the server's license reply to
 * many local stores, flags and trackers. genRequestString reads the stored credentials and device
 * data into a key map and records the request time. processResponseBody parses the reply. On
 * response code "0" it checks for a cancelled subscription, may rewrite the trial expiry, stores
 * license and account fields, decodes the AccountEntitlement JSON three times for hub seats, NSS
 * package and SSS channel, then reports success. The isFromLogin flag picks the broadcast action
 * names and is handed to every credential getter and store helper.
 */
package com.pelsavio.tmmssuite.service

import android.text.TextUtils
import app.billing.BillingManager
import app.browserhistory.MpaNetworkUtils
import callblock.CallBlockEnabledEvent
import app.callblock3.CallBlockUtils
import app.callblock4.EmergencyContactStore
import org.greenrobot.eventbus.EventBus as UiEventBus
import app.coroutine.EventBus
import app.coroutine.EventBusHolder
import app.crash2.AccountCheckResult
import app.guard.SecurityHelper
import app.license.ValidDateTracker
import app.log.AppGlobals
import app.log.Logger2
import app.nss.NssStatus
import app.sss.FeatureFlags
import app.util.AppUtils
import app.util.FirstInstallStore
import app.util.FraudScamReminderMgr
import com.pelsavio.tmmssuite.service.localsurvey.SurveyManager
import com.pelsavio.tmmssuite.tracker.ABTest
import com.pelsavio.tmmssuite.tracker.FireBaseTracker
import com.pelsavio.tmmssuite.tracker.VidTracker
import debug.DebugLog
import events.LicenseRefreshEvent
import O9.StringUtils3
import app.prefs.PrefsHolder
import hub.config.HubFeatureFlags
import hub.config.HubPackages
import org.json.JSONArray
import org.json.JSONObject

class GetLicenseRequest : UniAPI {
    /**
     * Passed to the start tracker; after a successful response it enables vendor-channel tracking.
     */
    private var isFromMainUI: Boolean = false
    /**
     * Chooses which stored credentials are read and written, and which success/error action
     * strings are used; when true a successful response also queries purchases and completes
     * sign-in before onSuccess.
     */
    private var isFromLogin: Boolean = false
    /**
     * On success the first response records the original trial expiry; on an error response it
     * triggers an error broadcast with no payload.
     */
    private var isFakeSignIn: Boolean = false

    /**
     * Refresh variant that is never treated as login: it always uses the GetLicenseRequest success
     * and error action strings and passes the negation of showProgress as the second base
     * argument.
     */
    constructor(showProgress: Boolean, isFromMainUI: Boolean, requestJobId: String?) : super(
            showProgress,
            !showProgress,
            true,
            "com.pelsavio.tmmssuite.start.GetLicenseRequest",
            "com.pelsavio.tmmssuite.GetLicenseRequest.succ",
            "com.pelsavio.tmmssuite.GetLicenseRequest.erro",
            ServiceConfig.HTTP_UNI_URL + "GetLicense",
            requestJobId) {
        isFromLogin = false
        this.isFromMainUI = isFromMainUI
    }

    /**
     * Login-capable variant; when isFromLogin is true the result goes out under the
     * GetAuthKeyRequest success/error actions instead of the GetLicenseRequest ones.
     */
    constructor(showProgress: Boolean, isFromLogin: Boolean, isFromMainUI: Boolean,
                isFakeSignIn: Boolean, requestJobId: String?) : super(
            showProgress,
            !showProgress,
            true,
            "com.pelsavio.tmmssuite.start.GetLicenseRequest",
            if (isFromLogin) "com.pelsavio.tmmssuite.GetAuthKeyRequest.succ"
            else "com.pelsavio.tmmssuite.GetLicenseRequest.succ",
            if (isFromLogin) "com.pelsavio.tmmssuite.GetAuthKeyRequest.erro"
            else "com.pelsavio.tmmssuite.GetLicenseRequest.erro",
            ServiceConfig.HTTP_UNI_URL + "GetLicense",
            requestJobId) {
        this.isFromLogin = isFromLogin
        this.isFromMainUI = isFromMainUI
        this.isFakeSignIn = isFakeSignIn
    }

    /**
     * Returns the protocol request body; throws ServiceErrorException(1010) when either credential
     * is an empty string, so no request is built, tracked or timestamped.
     */
    override fun genRequestString(): String {
        val authKey = getAuthKey(isFromLogin)
        val accountID = getAccountId(isFromLogin)

        // NO auth key case
        if (authKey == "" || accountID == "") {
            Logger2.debug(TAG, "No authKey or accountID to check license!")
            throw ServiceErrorException(1010)
        }

        // Keys are the protocol field names; values may be null because several getters can return
        // null.
        val reqKeys: MutableMap<String, String?> = HashMap()
        reqKeys["AccountID"] = accountID
        reqKeys["AuthKey"] = authKey
        reqKeys["PID"] = getPid(isFromLogin)
        reqKeys["VID"] = getVid(isFromLogin)
        reqKeys["UniqueID"] = serviceDelegate.prefHelper.uid()
        reqKeys["Locale"] = serviceDelegate.prefHelper.locale()
        reqKeys["Model"] = serviceDelegate.prefHelper.model()
        reqKeys["APPVER"] = MpaNetworkUtils.getVersionName()
        // CID is a fixed value for every GetLicense request built here.
        reqKeys["CID"] = "InAppGL"

        reqKeys["IAPAccount"] = googleAccount
        reqKeys["ProjectCode"] = projectCode

        // genRequest receives this class so the parser can pick the request format for GetLicense.
        val reqContent = ProtocolJsonParser.genRequest(javaClass, reqKeys)
        Logger2.info(TAG, "Get license request is send!")

        // Start tracking and the last_get_license_time write happen only after the body was built,
        // so a missing-credential failure leaves the previous time in place.
        FireBaseTracker.getInstance(AppGlobals.appContext).trackGetLicenseStart(isFromMainUI)
        // set last time
        PrefsHolder.prefs.putLong("last_get_license_time", System.currentTimeMillis())
        return reqContent
    }

    /**
     * Returns the response code string; "0" applies the whole success path, any other code throws
     * ServiceErrorException except 95000507, which returns normally without touching stored
     * license data.
     */
    override fun processResponseBody(responseBody: String?): String? {
        val resp = ProtocolJsonParser.parseResponse(ProtocolJsonParser.GetLicenseResponse::class.java, responseBody)
        // check internal error
        val errCode = resp.responseCode
        if (errCode == "0") {
            val context = serviceDelegate.applicationContext
            var networkJobManager = NetworkJobManager.getInstance(context)
            // Cancellation check: the local plan is not NONE, matches the server's
            // SubscriptionPlanID, local auto-renew is on and the server reports it off; it runs
            // before any field of this response is stored, so it compares old local state with new
            // server state.
            if (networkJobManager.getSubscription() != NetworkJobManager.SubscriptionType.NONE &&
                    networkJobManager.getSubscription() == NetworkJobManager.convertSubscriptionType(resp.SubscriptionPlanID) &&
                    networkJobManager.isAutoRenew() && !NetworkJobManager.convertAutoRenew(resp.AutoRenew)) {
                Logger2.warning(TAG, "Subscription " + networkJobManager.getSubscription() + " is cancelled, sku: " +
                        networkJobManager.getSku())
                val tracker = FireBaseTracker.getInstance(context)
                tracker.trackSubscriptionCancelled(networkJobManager.getSubscription().toString(),
                        networkJobManager.getSku())
            }

            Logger2.info("TrialInfo", "get license response, OOT=" + ABTest.isOptOutTrial())
            // Records ori_device_trial_after only while it is still 0, so only the first fake
            // sign-in response writes it; is_first_time_install is true only with the global promo
            // on and expiry at least 7 days (604,800,000 ms) away, e.g. 10 days ahead gives true,
            // 3 days gives false.
            if (isFakeSignIn) {
                val kv = FirstInstallStore.firstInstallKv
                val oriDeviceTrialAfter = kv.getLong("ori_device_trial_after", 0L)
                if (oriDeviceTrialAfter == 0L) {
                    val exp = AppUtils.parseTimestamp(resp.ExpireDate)
                    kv.putLong("ori_device_trial_after", exp)

                    //isFirstTimeInstall
                    if (!SecurityHelper.isGlobalPromoEnabled()) {
                        kv.putBoolean("is_first_time_install", false)
                    } else {
                        kv.putBoolean("is_first_time_install",
                                (exp - System.currentTimeMillis()) >= 7 * 24 * 60 * 60 * 1000L)
                    }
                }
            }

            // Opt-out-trial adjustment applies only to new users when the SKU display mode is not
            // 2, the business type is "T" and isValidDate rejects ExpireDate.
            if (ABTest.isOptOutTrial()) {
                val isNewUser: Boolean = PrefsHolder.prefs.getBoolean("tmms_new_user", false)
                if (isNewUser && ABTest.getPurchaseSkusDisplayMode() != 2) {
                    Logger2.info("TrialInfo", "get license response, is OOT & is new user")
                    if (resp.BizType.equals("T") && !AppUtils.isValidDate(resp.ExpireDate)) {
                        val trialTill = resp.ExpireDate
                        DebugLog.log("isTrialInNormalMode, trial till:", trialTill, "TrialInfo")
                        if (trialTill != null && !trialTill.equals("")) {
                            // an expire date that cannot be parsed leaves the license info unchanged
                            val lExpireTime: Long? = try {
                                AppUtils.parseTimestamp(trialTill).also {
                                    Logger2.info("TrialInfo", "isTrialInNormalMode, lExpireTime:" + it)
                                }
                            } catch (e: Exception) {
                                null
                            }
                            if (lExpireTime != null) {
                                var isNormalTrial = false //a week

                                if (lExpireTime - System.currentTimeMillis() <= 7 * 24 * 60 * 60 * 1000L) {
                                    isNormalTrial = true
                                }
                                Logger2.info("TrialInfo", "isTrialInNormalMode, isNormalTrial:$isNormalTrial")

                                // Threshold is 8 days, 691,200,000 ms; e.g. a trial ending in 5
                                // days has ExpireDate replaced by current epoch seconds minus
                                // 86,400, a day in the past, while one ending in 10 days is left
                                // as sent.
                                if (lExpireTime - System.currentTimeMillis() <= (7 + 1) * 24 * 60 * 60 * 1000L) {
                                    Logger2.info("TrialInfo", "get license response, is normal trial mode, turn to OOT")
                                    resp.ExpireDate = ((System.currentTimeMillis() / 1000) - 24 * 60 * 60).toString()
                                }
                            }
                        }
                    }
                }
            }

            // Built after the possible rewrite, so the adjusted ExpireDate is what gets stored and
            // returned to listeners.
            val info = NetworkJobManager.LicenseInformation(
                    resp.LicenseStatus, resp.BizType, resp.ExpireDate, resp.AutoRenew)
            storeLicenseInfo(isFromLogin, info)
            // Delivered through onSuccess further down, after entitlements and channel flags are
            // written.
            val jobResult = JobResult<NetworkJobManager.LicenseInformation>()
            jobResult.result = info
            storeIsTransferable(isFromLogin, resp.IsTransferable)
            // Both end-of flags are cleared on every successful response.
            serviceDelegate.prefHelper.setEOL(false)
            serviceDelegate.prefHelper.setEOS(false)
            storeInAppPurchase(isFromLogin, resp.InAppPurchase)
            // The remaining store calls each take isFromLogin, so a login response is written
            // through the same flag-selected helpers used for the credentials read in
            // genRequestString.
            updateAuthKey(isFromLogin, resp.UpdatedAuthKey)
            // Serial No.
            storeSerial(isFromLogin, resp.AvailableTMMSLicense, resp.AvailableTiLicense)
            storeAccount(isFromLogin, resp.Account)
            storeLastAk(isFromLogin, resp.LatestAK)
            storeLastSerial(isFromLogin, resp.Serial)

            Logger2.debug(TAG, "sn = " + resp.Serial)

            storePid(isFromLogin, resp.UpdatedPID)
            storeVid(isFromLogin, resp.UpdatedVID)
            storeGracePeriodEndDate(isFromLogin, resp.GracePeriodEndDate)

            storeIsHaveLDPPremiumService(isFromLogin, resp.PremiumService)

            storeSubscriptionPlanID(isFromLogin, resp.SubscriptionPlanID)
            storeActivateCodeType(isFromLogin, resp.ActivateCodeType)
            storeDisplayName(isFromLogin, resp.DisplayName)

            // multi seats
            if (resp.AccountEntitlement != null && resp.AccountEntitlement.length != 0) {
                try {
                    val ae_json: JSONObject? = JSONObject(resp.AccountEntitlement)
                    val featureSets: JSONArray? = ae_json!!.getJSONArray("allowed_products")
                    var isMultipleSeat = false
                    var hasAvailableSeatsForPAD = false
                    var hasMultipleSeats = 0
                    var hasAvailableSeats = 0
                    val products: MutableSet<String> = HashSet()
                    // Reset before the loop so the IDP flag reflects only this response's
                    // products.
                    HubFeatureFlags.store.putBoolean("is_including_idp", false)
                    // Seat totals add up every entry, e.g. entries (max 5, available 3) and (max
                    // 0, available 0) give totals 5 and 3 and set the PAD flag because one max is
                    // 0.
                    for (i in 0 until featureSets!!.length()) {
                        val prod = featureSets!!.getJSONObject(i)
                        val productFamily = prod.getString("product_family")
                        val maxSeats = prod.getInt("max_seats")
                        val availableSeats = prod.getInt("avaliable_seats")
                        Logger2.debug("hub", "productName: $productFamily," + " maxSeats:$maxSeats, availableSeats:$availableSeats")
                        hasMultipleSeats += maxSeats
                        hasAvailableSeats += availableSeats
                        // Entries with an empty family still count toward the seat totals but are
                        // left out of the product set and the zero-max check.
                        if (productFamily == null || productFamily.length == 0) {
                            continue
                        }
                        products.add(productFamily)

                        // Only the first matching branch runs; an scm entry also marks PWM as
                        // included and switches the hub package names to the IDProtection ones.
                        if (StringUtils3.contains(productFamily, "pwp", false)) {
                            HubFeatureFlags.store.putBoolean("is_including_pwp", true)
                            HubFeatureFlags.store.putInt("pwp_max_seats", maxSeats)
                        } else if (StringUtils3.contains(productFamily, "pwm", false)) {
                            HubFeatureFlags.store.putInt("pwm_max_seats", maxSeats)
                            HubFeatureFlags.store.putBoolean("is_including_pwm", true)
                        } else if (StringUtils3.contains(productFamily, "scm", false)) {
                            HubFeatureFlags.store.putBoolean("is_including_idp", true)
                            HubPackages.pwmPackageJp = "com.pelsavio.mobile.IDProtection.jp"
                            HubPackages.pwmPackage = "com.pelsavio.mobile.IDProtection"
                            HubFeatureFlags.store.putInt("pwm_max_seats", maxSeats)
                            HubFeatureFlags.store.putBoolean("is_including_pwm", true)
                        }
                        Logger2.debug("hub", "isIncludingIdp " + HubFeatureFlags.isIncludingIdp())
                        Logger2.debug("hub", "PWM_PKG_JP " + HubPackages.pwmPackageJp)
                        if (maxSeats == 0) {
                            hasAvailableSeatsForPAD = true
                        }
                    }
                    // True when any product has zero max seats or the summed max seats exceed 0.
                    isMultipleSeat = hasAvailableSeatsForPAD || hasMultipleSeats > 0

                    HubFeatureFlags.store.putBoolean("multiple_seat", isMultipleSeat)
                    HubFeatureFlags.store.putBoolean("has_available_seats_for_pad", hasAvailableSeatsForPAD || hasAvailableSeats > 0)
                    // Suite license needs more than one distinct non-empty family; duplicate
                    // families collapse in the set.
                    HubFeatureFlags.store.putBoolean("suite_license", products.size > 1)
                    Logger2.debug("hub", "isMultipleSeat: "
                            + HubFeatureFlags.store.getBoolean("multiple_seat", false)
                            + ", hasAvailableSeatsForPAD:"
                            + HubFeatureFlags.store.getBoolean("has_available_seats_for_pad", false)
                            + ", isSuiteLicense:" + HubFeatureFlags.store.getBoolean("suite_license", false))

                    // Premium service is reset to false and set true only if some feature set name
                    // contains PREMIUM_SERVICE.
                    val featureSetsForCSP = ae_json.getJSONArray("feature_sets")
                    HubFeatureFlags.store.putBoolean("is_including_premium_service", false)
                    val len = featureSetsForCSP.length()
                    var hasCallBlock = false
                    var hasFSA = false
                    for (i in 0 until len) {
                        val fsetName = featureSetsForCSP.getJSONObject(i).getString("feature_set_name")
                        Logger2.debug("hub", "feature_set_name: $fsetName")
                        if (StringUtils3.contains(fsetName, "PREMIUM_SERVICE", false)) {
                            HubFeatureFlags.store.putBoolean("is_including_premium_service", true)
                        }
                        if (StringUtils3.contains(fsetName, "CALL_BLOCK", false)) {
                            hasCallBlock = true
                        }
                        if (StringUtils3.contains(fsetName, "FRAUD_MONITOR_ALERT_SERVICE", false)) {
                            hasFSA = true
                        }

                    }
                    // Call blocking is enabled once: it needs both CALL_BLOCK and
                    // FRAUD_MONITOR_ALERT_SERVICE sets and the flag still off; patterns and yellow
                    // book download only when no BLOCK_block pattern date exists yet.
                    if (hasCallBlock && hasFSA && !HubFeatureFlags.isIncludingCallBlock()) {
                        UiEventBus.getDefault().post(CallBlockEnabledEvent())
                        HubFeatureFlags.store.putBoolean("is_including_callblock", true)
                        if (TextUtils.isEmpty(EmergencyContactStore.getLastPatternDate("BLOCK_block"))) {
                            NetworkJobManager.getInstance(AppGlobals.appContext).downloadPhonePattern("BLOCK", "block")
                            NetworkJobManager.getInstance(AppGlobals.appContext).downloadYellowBook()
                        }
                        NetworkJobManager.getInstance(AppGlobals.appContext).getSagaContacts()
                    }

                    // getString throws when channel_sku_id is absent, which lands in the catch
                    // after all earlier hub flags were already written.
                    val channelSkuId = ae_json.getString("channel_sku_id")
                    if (TextUtils.equals(channelSkuId, "1000001008")
                            || TextUtils.equals(channelSkuId, "1000001009")
                            || TextUtils.equals(channelSkuId, "1000001011")) {
                        HubFeatureFlags.store.putBoolean("is_saga", true)
                    }
                } catch (e: Exception) {
                    Logger2.debug("hub", "retrieve account entitlement failed!")
                    HubFeatureFlags.store.putBoolean("is_including_premium_service", false)
                    HubFeatureFlags.store.putBoolean("suite_license", false)
                    HubFeatureFlags.store.putBoolean("multiple_seat", false)
                    HubFeatureFlags.store.putBoolean("is_including_pwm", false)
                    HubFeatureFlags.store.putBoolean("is_including_pwp", false)
                    e.printStackTrace()
                }

            }
            // NSS section parses the same entitlement again; an empty entitlement clears only
            // package_id, and a failure on package_name leaves the newly written package_id in
            // place.
            val nssJson = resp.AccountEntitlement
            if (nssJson == null || nssJson.length == 0) {
                NssStatus.NSS_DATA_MMKV.encode("package_id", null as String?)
            } else {
                try {
                    val ae_json: JSONObject? = JSONObject(nssJson)
                    val packageId = ae_json!!.getString("package_id")
                    NssStatus.NSS_DATA_MMKV.encode("package_id", packageId)
                    val packageName = ae_json.getString("package_name")
                    NssStatus.NSS_DATA_MMKV.encode("package_name", packageName)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // SSS channel: JP-SSS or JP-SSSP enables it directly; otherwise the package id is
            // looked up, and product type 1 maps to JP-SSS, 2 to JP-SSSP.
            val jp_sss_json = resp.AccountEntitlement
            if (jp_sss_json == null || jp_sss_json.length == 0) {
                FeatureFlags.setSssEnabled(false)
                FeatureFlags.setChannelSku("")
                Logger2.debug("TMMS_SSS", "entitlement - null")
            } else {
                try {
                    val ae_json: JSONObject? = JSONObject(jp_sss_json)
                    val channelSkuId = ae_json!!.getString("channel_sku_id")
                    FeatureFlags.setChannelSku(channelSkuId)
                    val packageId = ae_json.getString("package_id")
                    Logger2.debug("TMMS_SSS", "entitlement channel_sku_id: " + FeatureFlags.getChannelSku() +
                            ", package_id: " + packageId)

                    if (FeatureFlags.getChannelSku() == "JP-SSS" || FeatureFlags.getChannelSku() == "JP-SSSP") {
                        FeatureFlags.setSssEnabled(true)
                        FeatureFlags.applySss()
                    } else {
                        val sssPkg = CallBlockUtils.findProductInfo(packageId)
                        if (sssPkg != null) {
                            FeatureFlags.setSssEnabled(true)
                            // For any other type the thrown exception is caught below after SSS
                            // was already enabled, so the channel SKU keeps the JSON value and
                            // applySss is not called.
                            FeatureFlags.setChannelSku(when (sssPkg.type) {
                                1 -> "JP-SSS"
                                2 -> "JP-SSSP"
                                else -> throw NullPointerException()
                            })
                            FeatureFlags.applySss()
                        } else {
                            FeatureFlags.setSssEnabled(false)
                            FeatureFlags.setChannelSku("")
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            Logger2.debug("sss_logging", "get license, sss? " + FeatureFlags.isSssEnabled())

            // The first field is true only when BizType is "F"; jobID lets receivers match the
            // result to this job.
            EventBus.post(EventBusHolder.get(), AccountCheckResult(
                    "F".equals(resp.BizType),
                    resp.IsTransferable,
                    this@GetLicenseRequest.jobID,
                    resp.AvailableTMMSLicense,
                    resp.AvailableTiLicense
            ))

            // Telstra
            if (("Y".equals(resp.IsFlexibleLicense))
                    && ("Telstra".equals(resp.Channel))) {
                serviceDelegate.prefHelper.setIsTelstra(true)
            } else {
                serviceDelegate.prefHelper.setIsTelstra(false)
            }

            // LegalShield
            if (("Y".equals(resp.IsFlexibleLicense))
                    && ("ISP_LegalShield".equals(resp.Channel))) {
                serviceDelegate.prefHelper.setIsLegalShield(true)
            } else {
                serviceDelegate.prefHelper.setIsLegalShield(false)
            }

            // Stored raw; the vendor-channel tracking below reads it back.
            serviceDelegate.prefHelper.setChannel(resp.Channel)

            //update iap notification type
            serviceDelegate.prefHelper.setIAPNotificationTypes(resp.IAPNotificationType)

            // Survey work runs only when isPmacMatchExpired reports true.
            if (SurveyManager.isPmacMatchExpired()) {
                SurveyManager.tryAddPmacSurvey()
                SurveyManager.tryShowNotification(false)
            }

            FireBaseTracker.getInstance(context).trackGetLicenseEnd(resp.BizType, resp.ExpireDate)

            // Login path: a non-fake account triggers a purchase query tagged "get-license", then
            // registration is marked finished and sign-in completes before onSuccess; both paths
            // delete the job afterwards.
            if (isFromLogin) {
                Logger2.info(TAG, "job " + this@GetLicenseRequest.jobID + ", for login: " + isFromLogin)
                // Check if the google account is a fake one?
                if (!ServiceUtil.isFakeAccount(resp.Account)) {
                    Logger2.info(TAG, "Sign with normal account, After sign in success, call set license request")
                    BillingManager.queryPurchases("get-license")
                }
                storeIsFinishRegister(isFromLogin, true)
                ServiceUtil.afterSignIn(serviceDelegate.prefHelper, serviceDelegate.applicationContext)

                onSuccess(jobResult)
                serviceDelegate.jobStore.deleteJob(jobID)
            } else {
                onSuccess(jobResult)
                serviceDelegate.jobStore.deleteJob(jobID)
            }

            // Vendor channel priority for main-UI requests: the Telstra flag first, then any
            // stored channel, then a VID equal to "PelsaVio-Vodafone".
            if (isFromMainUI) {
                if (serviceDelegate.prefHelper.isTelstra()) {
                    run {
                        FireBaseTracker.getInstance(context).trackVendorChannel("Telstra")

                    }
                } else if (!TextUtils.isEmpty(serviceDelegate.prefHelper.getChannel())) {
                    FireBaseTracker.getInstance(context).trackVendorChannel(serviceDelegate.prefHelper.getChannel())
                } else if ("PelsaVio-Vodafone".equals(VidTracker.getVid())) {
                    FireBaseTracker.getInstance(context).trackVendorChannel("PelsaVio-Vodafone")
                }

            }

            Logger2.info(TAG, "finished getlicense")

            // These run after onSuccess and the job deletion, so listeners of LicenseRefreshEvent
            // see the stored license data.
            ValidDateTracker.recordValidTimestamp()
            EventBus.post(EventBusHolder.get(), LicenseRefreshEvent())
            FraudScamReminderMgr.checkReminders()

        } else {
            // A non-numeric code makes toInt throw NumberFormatException; e.g. "95000507" returns
            // the code string while "1234" throws ServiceErrorException(1234).
            Logger2.debug(TAG, "Get license error! $errCode ${resp.responseError}")
            if (isFakeSignIn) {
                sendErrorBroadCast(null)
            }
            // error 95000507 is not reported as a failure
            val errorCode = errCode.toInt()
            if (errorCode != 95000507) {
                throw ServiceErrorException(errorCode)
            }
        }
        return errCode
    }

    companion object {
        @JvmField
        val TAG: String = ServiceConfig.makeLogTag(GetLicenseRequest::class.java)
    }
}
