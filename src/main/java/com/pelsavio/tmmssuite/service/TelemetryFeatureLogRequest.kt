/*
 * Builds a one-shot telemetry GET request that reports which protection features are active on the
 * device. Construction runs the telemetryUrl getter. That getter fills the identity fields,
 * collects a fresh feature snapshot from featureSet, encodes the whole JSON document and formats
 * it into a URL template resource. The response is only logged. Either getter falls back to an
 * empty result on any exception, so construction itself does not throw from these steps.
 */
package com.pelsavio.tmmssuite.service


import com.pelsavio.tmmspersonal.R
import android.Manifest
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.os.Build
import app.util.AppUtils
import app.browserhistory.MpaNetworkUtils
import com.google.common.util.concurrent.e_2
import com.pelsavio.android.base.accessibility.TmA11yService
import com.pelsavio.mpa.MpaUtil
import com.pelsavio.socialprivacyscanner.view.FacebookLoginFragment
import com.pelsavio.socialprivacyscanner.view.TwitterLoginFragment
import com.pelsavio.tmmssuite.consumer.TmmsBaseApplication
import com.pelsavio.tmmssuite.tracker.UserPropertyTracker
import debug.DebugLog
import tls.platform.DeviceAdminHolder
import app.guard.SecurityHelper
import app.license.ValidDateTracker
import app.lock2.AppLockSettings
import app.log.AppGlobals
import app.log.DeviceUtil2
import app.log.Logger2
import org.json.JSONObject
import app.permission.util.SystemUtils
import app.prefs.PrefsHolder
import category.CategorySelection
import app.scan7.ScanSettings
import app.text2.EnumMappers

/**
 * The base job receives synchronous and its negation as its first two flags, so exactly one of
 * them is true; requestId is passed through unchanged.
 */
class TelemetryFeatureLogRequest(
    synchronous: Boolean,
    requestId: String
) : HTTPGetJob(
    synchronous,
    !synchronous,
    true,
    "com.pelsavio.tmmssuite.start.TelemetryFeatureLogRequest",
    "com.pelsavio.tmmssuite.TelemetryFeatureLogRequest.succ",
    "com.pelsavio.tmmssuite.TelemetryFeatureLogRequest.erro",
    "",
    requestId
) {
    /**
     * Fixed module identifier. The four fields below start empty and are overwritten by
     * telemetryUrl.
     */
    private var moduleId: String = "MS8HF501"
    private var sn: String = ""
    private var guid: String = ""
    private var environment: String = ""
    private var moduleUuid: String = ""

    /**
     * This init block must stay below the field declarations. Kotlin runs initializers in
     * declaration order, so any field declared after it would have its default re-applied over the
     * value telemetryUrl just wrote.
     */
    init {
        setRequest(this.telemetryUrl)
    }

    /**
     * Recomputed on every access with no caching. Each FER_ flag is 0 or 1, and a flag is 1 only
     * when all of its prerequisites hold. A missing app context or any thrown exception yields an
     * empty object rather than a partial one.
     */
    private val featureSet: JSONObject
        get() {
            try {
                val context = AppGlobals.appContext ?: return JSONObject()
                val json = JSONObject()
                val sdkVer = Build.VERSION.SDK_INT
                var pisIsEnabled = 0
                // From Android O upward, PIS also needs overlay permission. If the accessibility
                // checks pass but the preference is off, the value stays at its initial 0.
                if (sdkVer > Build.VERSION_CODES.N) {
                    if (!TmA11yService.isAccessibilityServiceEnabled(TmmsBaseApplication.application)
                        || !SystemUtils.canDrawOverlays(context)
                    ) {
                        pisIsEnabled = 0
                    } else if (PrefsHolder.isPisEnabled()) {
                        pisIsEnabled = 1
                    }
                } else {
                    if (!TmA11yService.isAccessibilityServiceEnabled(TmmsBaseApplication.application)) {
                        pisIsEnabled = 0
                    } else if (PrefsHolder.isPisEnabled()) {
                        pisIsEnabled = 1
                    }
                }
                json.put("FER_SecurityScan_PIS", pisIsEnabled)

                // On Android 10 or later, a third check applies. Below 10, the short-circuit skips
                // canUseSafeSurfing entirely.
                val safeSurfingIsEnabled =
                    CategorySelection.isSafeSurfingEnabled() &&
                        TmA11yService.isAccessibilityServiceEnabled(TmmsBaseApplication.application) &&
                        (!DeviceUtil2.isAndroid10OrLater() || Logger2.canUseSafeSurfing(context))
                json.put("FER_SafeSurfing", if (safeSurfingIsEnabled) 1 else 0)

                // VPN depends on the Safe Surfing result, so safe surfing false forces this flag
                // to 0 whatever the VPN setting is.
                val vpnIsEnable = safeSurfingIsEnabled && CategorySelection.isVpnEnabled()
                json.put("FER_SafeSurfing_VPN", if (vpnIsEnable) 1 else 0)
                // The refresh runs only below Android O, or when fine location is granted. It runs
                // before the WiFiC value is read on the next line.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || SystemUtils.hasPermission(
                        context,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    )
                ) {
                    CategorySelection.refreshState()
                }
                json.put("FER_SafeSurfing_WiFiC", MpaUtil.buildTagPrefix())

                val smsIsEnabled =
                    e_2.isSmsAndAccessibilityEnabled(context)
                json.put("FER_SymeNix_SMS", if (smsIsEnabled) 1 else 0)
                val notiIsEnabled = e_2.isNotificationStatusOn(context)
                json.put("FER_SymeNix_Noti", if (notiIsEnabled) 1 else 0)

                // App lock counts only with usage-stats access plus either overlay permission or
                // the alert-window exemption. Without those, the stored app-lock setting is
                // ignored.
                val appProtect = SystemUtils.hasUsageStatsAccess(context) &&
                    (SystemUtils.canDrawOverlays(context) || Logger2.isAlertWindowExempt())
                val appLockIsEnabled = if (appProtect) {
                    if (AppLockSettings.isAppLockEnabled()) 1 else 0
                } else 0
                json.put("FER_ParentalControl_AP", appLockIsEnabled)

                // Wi-Fi parental control requires login, the Wi-Fi parental setting and
                // accessibility together.
                val wifiParentalControlEnable =
                    if ((NetworkJobManager.getInstance(context).isLogin && CategorySelection.isWifiParentalEnabled()) &&
                        TmA11yService.isAccessibilityServiceEnabled(TmmsBaseApplication.application)
                    ) 1 else 0
                json.put("FER_ParentalControl_WF", wifiParentalControlEnable)

                // Find-my-device requires device-admin readiness, login and the locate setting
                // together.
                val lddIsEnabled = if (SystemUtils.isDeviceAdminReady(context) &&
                    NetworkJobManager.getInstance(context)
                        .isLogin && SecurityHelper.isLocateEnabled()
                ) 1 else 0
                json.put("FER_LDP_FindMyAndroid", lddIsEnabled)

                var secretSnapIsEnabled = 0
                if (SystemUtils.hasStorageAccess(context) && SystemUtils.hasPermission(
                        context,
                        Manifest.permission.CAMERA
                    )
                ) {
                    // Lazily creates the DevicePolicyManager and stores it in the shared holder,
                    // so later callers reuse this instance. If adminComponent is null, the !!
                    // below throws, and the outer catch then replaces the whole feature set with
                    // an empty object.
                    if (DeviceAdminHolder.devicePolicyManager == null) {
                        DeviceAdminHolder.devicePolicyManager =
                            context.applicationContext
                                .getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
                    }
                    val mDevicePolicyManager: DevicePolicyManager =
                        DeviceAdminHolder.devicePolicyManager!!
                    val componentName: ComponentName = DeviceAdminHolder.adminComponent!!
                    secretSnapIsEnabled = if ((mDevicePolicyManager.isAdminActive(componentName) &&
                            NetworkJobManager.getInstance(context).isLogin)
                    ) {
                        if (PrefsHolder.isSecretSnapEnabled()) 1 else 0
                    } else 0
                }
                json.put("FER_LDP_SecretSnap", secretSnapIsEnabled)

                val fbIsEnabled = if (FacebookLoginFragment.isFbUserLoginIn()) 1 else 0
                json.put("FER_SNS_Facebook", fbIsEnabled)

                val twIsEnabled = if (TwitterLoginFragment.isTwUserLoginIn()) 1 else 0
                json.put("FER_SNS_Twitter", twIsEnabled)

                val evriVoIsEnabled = if (app.billing2.AppUtils.canRunProtection(context)) 1 else 0
                json.put("FER_EvriVo", evriVoIsEnabled)
                val networkJobManager =
                    NetworkJobManager.getInstance(context.applicationContext)

                // The retention suffix is appended directly to the license type string with no
                // separator.
                json.put(
                    "LicenseType",
                    networkJobManager.getLicenseType() + ValidDateTracker.getRetentionSuffix()
                )
                // SubscriptionStatus 仅当订阅类型不为None时才添加
                if (NetworkJobManager.SubscriptionType.NONE != networkJobManager.getSubscription()) {
                    // The status is the subscription's string form plus "_valid" when auto-renew
                    // is on, or "_cancelled" otherwise. For example, a subscription whose toString
                    // is S with auto-renew off gives "S_cancelled".
                    val expireType =
                        if (networkJobManager.isAutoRenew()) "_valid" else "_cancelled"
                    json.put(
                        "SubscriptionStatus",
                        networkJobManager.getSubscription().toString() + expireType
                    )
                }
                json.put("PID", networkJobManager.pid())
                json.put("VID", ServiceConfig.getVID(context))
                json.put(
                    "FER_SecurityScan_PS", UserPropertyTracker.levelName(
                        EnumMappers.toSmallLevel(ScanSettings.getProtectionLevel())
                    )
                )
                // The stored safe-surfing level is inverted before naming. A stored 0 is named as
                // level 3, and a stored 3 as level 0.
                json.put(
                    "FER_SafeSurfing_PS",
                    UserPropertyTracker.levelName(3 - CategorySelection.getSafeSurfingLevel())
                )
                val wfpLevel = CategorySelection.getParentalControlLevel()
                // Only 0, 1 and 2 have fixed names. Any other level, such as 3 or -1, reports
                // "custom".
                val wfpMode: String? = when (wfpLevel) {
                    2 -> "child"
                    1 -> "pre-teen"
                    0 -> "teen"
                    else -> "custom"
                }
                json.put(
                    "FER_ParentalControl_WFP", wfpMode
                )

                return json
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return JSONObject()
        }

    /**
     * Has side effects: it assigns sn, guid, environment and moduleUuid while building the
     * payload. Any failure, including a null app context hitting the !!, returns an empty string,
     * and init then passes that empty string to setRequest.
     */
    private val telemetryUrl: String
        get() {
            try {
                val context = AppGlobals.appContext
                val templateUrl =  context!!.resources.getString(R.string.tmms_telemetry_url)
                val dataInfo = JSONObject()
                sn = PreferenceHelper.getInstance(AppGlobals.appContext!!).latestSerial()
                val build = "build"

                // A null or empty name is sent as an empty guid rather than being omitted.
                guid = if (!AppGlobals.name.isNullOrEmpty()) {
                    AppGlobals.name
                } else {
                    ""
                }

                environment = ""

                val versionInfo = JSONObject()
                versionInfo.put(build, MpaNetworkUtils.getVersionName())

                val deviceId = DeviceUtil2.getDeviceId(AppGlobals.appContext!!)
                moduleUuid = if (!deviceId.isNullOrEmpty()) {
                    deviceId
                } else {
                    ""
                }
                dataInfo.put("module_id", moduleId)
                dataInfo.put("sn", sn)
                dataInfo.put("guid", guid)
                // featureSet is evaluated here, so the feature snapshot reflects device state at
                // the moment of construction.
                dataInfo.put("feature_set", featureSet)
                dataInfo.put("additional_info", versionInfo)
                dataInfo.put("module_uuid", moduleUuid)
                dataInfo.put("environment", environment)
                // The JSON text is converted to UTF-8 bytes, Kotlin's default for toByteArray,
                // before encoding. The encoded text becomes the single argument substituted into
                // the template's format specifier.
                val bodyText: String = Logger2.encodeBytes(dataInfo.toString().toByteArray())

                val url = String.format(templateUrl, bodyText)
                // The full URL, including the encoded payload, goes to the debug log.
                Logger2.logDebug(LOG_TAG, "telemetry url = $url")
                return url
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return ""
        }

    /**
     * Returning null means the response body yields no parsed result; its content is only written
     * to the log.
     */
    override fun processResponseBody(response: String): String? {
        DebugLog.logResponse("responseBody = ", response, LOG_TAG)
        return null
    }

    companion object {
        private const val LOG_TAG = "TelemetryFeatureLogRequest"
        const val FEATURE_LOG_LAST_TIME: String = "LastTimeFeatureLog"
        const val FEATURE_LOG_RANDOM_HOUR: String = "RandomHourFeatureLog"
        const val FEATURE_LOG_RANDOM_MINUTE: String = "RandomMinuteFeatureLog"
    }
}
