/*
 * Builds the GET URL for one telemetry hit, chosen by an integer phase passed to the constructor.
 * The init block calls getTelemetryUrl, which looks the phase up in the PageEventHolder table to
 * get an encoded page and event pair. It then fills the instance fields: account id, guid, device
 * id and a URL-encoded JSON block whose contents are chosen by a per-phase if/else chain. Finally
 * it formats all of them into a base URL from resources and hands the result to setRequest. The
 * JSON builders share TClogBasicObject and read guid, so guid must be set before they run.
 * processResponseBody only logs the reply.
 */
package com.pelsavio.tmmssuite.service


import com.pelsavio.tmmspersonal.R
import app.crash2.AppAuthManager
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.google.common.util.concurrent.e_2
import category.CategorySelection
import com.tencent.mmkv.MMKV
import com.pelsavio.tmmssuite.service.tc.TelemetryCollectionKV
import app.log.AppGlobals
import app.log.DeviceUtil2
import app.log.DigestUtil
import com.pelsavio.tmmssuite.core.sys.Logger
import debug.DebugLog
import app.browserhistory.MpaNetworkUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import app.permission.util.SystemUtils
import app.sss.FeatureFlags
import app.appauth.webview.SignatureInfo
import app.prefs.PrefsHolder
import app.util.AppUtils
import java.net.URLEncoder
import java.util.Locale

/**
 * Each instance stands for one telemetry hit. The constructor forwards needModifyJson and its
 * negation to HTTPGetJob, so those two flags are always opposite. Because of the !!, a null
 * needModifyJson throws NullPointerException inside the superclass call, before any property of
 * this class is initialised. The three dotted strings, the empty string and serviceUrl are passed
 * through unchanged; what HTTPGetJob does with them is decided in that class, not here.
 */
class TelemetryCollectionRequest(needModifyJson: Boolean?, phase: Int?, serviceUrl: String?) :
    HTTPGetJob(
        needModifyJson,
        !needModifyJson!!,
        true,
        "com.pelsavio.tmmssuite.start.TelemetryCollectionRequest",
        "com.pelsavio.tmmssuite.TelemetryCollectionRequest.succ",
        "com.pelsavio.tmmssuite.TelemetryCollectionRequest.erro",
        "",
        serviceUrl
    ) {
    /**
     * Holds the JSON built by TClogAdditionalInfoBasic for the current request. getTelemetryUrl
     * creates it anew on every call and passes it to the phase-specific builder. That builder adds
     * keys to this same object before it is serialised and URL-encoded into additionalInfo.
     */
    private var TClogBasicObject: JSONObject? = null

    /**
     * First value passed to String.format in getTelemetryUrl. It is the only query field here that
     * starts with a non-empty value, and nothing in this class reassigns it, so every request
     * carries it unchanged.
     */
    private var moduleId: String = "MS8HF501"

    /**
     * page and event are filled from the key and the value of the KeyValuePair found for the
     * phase. Both are already in the DigestUtil.toHex form that PageEventHolder stored when it
     * built its map, so no further encoding is applied to them.
     */
    private var page: String = ""

    private var event: String = ""

    /**
     * getTelemetryUrl always resets this to the empty string, so its slot in the formatted URL is
     * always empty.
     */
    private var fingerprint: String = ""

    /**
     * Set in getTelemetryUrl to PreferenceHelper's oriConsumerAccountId. When that is null or
     * empty, it is instead getConsumerAccountId, a dot and a Signature claim, where the claim part
     * is empty if no claim is found.
     */
    private var caid: String = ""

    /**
     * Copied from PreferenceHelper.latestSerial() in getTelemetryUrl and inserted into the URL
     * without URL encoding.
     */
    private var sn: String = ""

    /**
     * Holds either AppGlobals.name or the empty string, decided per phase by the EULA rule in
     * getTelemetryUrl. It must be assigned before the additional-info builders run, because
     * getAdditionalInfoForAiChatbot5 and getAdditionalInfoForAiChatbot7 copy it into the
     * userAccount field.
     */
    private var guid: String = ""

    /**
     * Like fingerprint, this is reset to the empty string on every call of getTelemetryUrl.
     */
    private var environment: String = ""

    /**
     * Holds URL-encoded JSON text. It is the only query value that goes through URLEncoder. It
     * falls back to the empty string if building or encoding the JSON throws anything.
     */
    private var additionalInfo: String = ""

    /**
     * Holds DeviceUtil2.getDeviceId, or the empty string when that is null or empty, so a null
     * never reaches String.format.
     */
    private var moduleUuid: String = ""

    /**
     * Read from the PrefsHolder preference tracking_install_custom_id. A missing, null or empty
     * value becomes the empty string.
     */
    private var socialId: String = ""


    /**
     * Kotlin runs property initialisers and init blocks in the order they are written. Every field
     * above therefore already holds its default when getTelemetryUrl overwrites it. A property
     * with an initialiser moved below this block would reset the value getTelemetryUrl had just
     * set. A null phase throws NullPointerException here, and so does any phase with no entry in
     * PageEventHolder's map.
     */
    init {
        val url = getTelemetryUrl(phase!!)
        // The URL reaches the HTTPGetJob side only after every field has been filled. If
        // getTelemetryUrl throws, the exception leaves the constructor and setRequest is never
        // reached.
        setRequest(url)
    }

    /**
     * Static lookup table from phase number to the encoded page and event pair, plus the list of
     * EULA-gated phases. Its const vals are compile-time constants that Kotlin inlines where they
     * are used, so reading a PHASE_ or PAGE_ constant does not run the init block. The table is
     * built on the first call to pageEventMapping or getNeedEulaInvolvedPhases, once per process.
     */
    object PageEventHolder {
        /**
         * Holds the phases whose guid depends on EULA acceptance. It is filled only at the end of
         * the init block, and getTelemetryUrl reads it with contains.
         */
        private val NEED_EULA_INVOLVED_PHASE: MutableList<Int?> = ArrayList<Int?>()

        /**
         * Keyed by phase. A second put with the same key silently replaces the first pair. A phase
         * missing here makes getTelemetryUrl throw at its !! lookup. The map is written only
         * inside the init block and only read afterwards.
         */
        private val pageEventMap: HashMap<Int, KeyValuePair> = HashMap<Int, KeyValuePair>()
        /**
         * The event descriptions below are raw text. Only their encoded form reaches the URL,
         * through the map. EVENT_PAGE_VIEW_DESC is shared by every page-view phase, so page views
         * are told apart only by the page half of the pair.
         */
        const val EVENT_PAGE_VIEW_DESC: String = "PageView"
        const val EVENT_LAUNCH_DESC: String = "AppLaunch"
        const val EVENT_EULA_CLICK_DESC: String = "AcceptEula"
        const val EVENT_SESSION_START: String = "active"
        const val EVENT_ENTER_BACKGROUND: String = "EnterBackground"
        const val EVENT_HUB_NOTIFICATION_PAD_SHOW: String = "ApplyMoreSeatsShow"
        const val EVENT_HUB_NOTIFICATION_PAD_CLICK: String = "ApplyMoreSeatsClick"
        const val EVENT_HUB_NOTIFICATION_INSTALL_SHOW: String = "InstallAppShow"
        const val EVENT_HUB_NOTIFICATION_INSTALL_CLICK: String = "InstallAppClick"
        const val EVENT_HUB_NOTIFICATION_LEAK_SHOW: String = "DataLeakFoundShow"
        const val EVENT_HUB_NOTIFICATION_LEAK_CLICK: String = "DataLeakFoundClick"
        const val EVENT_TUTORIAL_CARD_CLICK: String = "TutorialsCardClick"
        const val EVENT_SSO_CANCEL: String = "SSOCancel"
        const val EVENT_TRANSFER_SUCCESS: String = "TransferSuccess"
        const val EVENT_ACTIVATION_LOGIN: String = "ActivationLogin"
        const val EVENT_OAUTH_SUCCESS: String = "OAuthSuccess"

        const val EVENT_HUB_ENTRY_CLICK: String = "HubEntryClick"
        const val EVENT_APP_SCAN_CARD_CLICK: String = "SecurityScanCardClick"
        const val EVENT_OOT_ACTION: String = "OOTAction"
        /**
         * These carry the same SubscriptionPlan key and values that getTelemetryUrl writes into
         * the JSON for PHASE_OOT_MONTHLY and PHASE_OOT_YEARLY.
         */
        const val OOT_MONTHLY_ADDITIONAL_INFO: String = "{\"SubscriptionPlan\":\"Monthly\"}"
        const val OOT_YEARLY_ADDITIONAL_INFO: String = "{\"SubscriptionPlan\":\"Yearly\"}"
        const val EVENT_FIRST_TIME_PERMISSION_ALLOW_NOW: String = "first_time_permission_allow_now"
        const val EVENT_FIRST_TIME_PERMISSION_SKIP: String = "first_time_permission_skip"

        const val EVENT_SSS_ICON_CLICK: String = "ClickSSSIcon"
        const val EVENT_SSS_POPUP_IDS_REVIEW_NOW: String = "ClickSSSMsgReviewNow"
        const val EVENT_SSS_POPUP_IDS_MAYBE_LATER: String = "ClickSSSMsgMaybeLater"
        const val EVENT_SSS_POPUP_DONE_OK: String = "ClickSSSMsgOK"
        const val EVENT_SSS_DASHBOARD_CANCEL: String = "ClickCancelWebSite"
        const val EVENT_INPUT_KEY_SUCCESS: String = "InputSuccess"

        const val EVENT_SSS_GOT_IT_CLICK: String = "click_sss_got_it"
        const val EVENT_SSS_BOY_CLICK: String = "click_sss_boy"
        const val EVENT_SSS_PAD: String = "SSSPAD"
        const val EVENT_WIFI_CHECKER_OPEN: String = "WifiCheckerOpen"
        const val EVENT_WIFI_CHECKER_ON: String = "WifiCheckerOn"
        const val EVENT_WEB_GUARD_OPEN: String = "WebGuardOpen"
        const val EVENT_WEB_GUARD_ON: String = "WebGuardOn"
        const val EVENT_FRAUD_BUSTER_OPEN: String = "SymeNixOpen"
        const val EVENT_FRAUD_BUSTER_ON: String = "SymeNixOn"
        const val EVENT_PAY_GUARD_OPEN: String = "EvriVoOpen"
        const val EVENT_PAY_GUARD_ON: String = "EvriVoOn"
        const val EVENT_TOKEN_SUCCESS: String = "TokenSuccess"
        const val EVENT_WIFI_CHECKER_IGNORE: String = "WifiCheckerIgnore"
        const val EVENT_FRAUD_BUSTER_IGNORE: String = "SymeNixIgnore"
        const val EVENT_PAY_GUARD_IGNORE: String = "EvriVoIgnore"

        const val EVENT_PRE_INSTALL_OPEN: String = "PreinstallOpen"
        const val EVENT_PRE_INSTALL_ON: String = "PreinstallOn"
        const val EVENT_PERMISSION_SET: String = "PermissionSet"
        const val EVENT_PERMISSION_ON: String = "PermissionOn"

        const val EVENT_ACTIVATION_AC: String = "ActivationAC"
        const val EVENT_ACTIVATION_IAP: String = "ActivationIAP"
        const val EVENT_TOKEN_FAIL: String = "TokenFail"
        const val EVENT_SSO_COMPLETE: String = "SSOComplete"
        const val EVENT_SSO_FAIL: String = "SSOFail"
        const val EVENT_CROSS_PROMOTION: String = "click_promotion_ALL"


        const val EVENT_HUB_IDP_OPEN: String = "IDPOpen"
        const val EVENT_HUB_IDP_INSTALL: String = "IDPInstall"

        const val EVENT_HUB_PWM_OPEN: String = "PWMOpen"
        const val EVENT_HUB_PWM_INSTALL: String = "PWMInstall"

        const val EVENT_HUB_PWP_OPEN: String = "PWPOpen"
        const val EVENT_HUB_PWP_INSTALL: String = "PWPInstall"

        const val EVENT_HUB_SHARE_LINK: String = "ShareLinkOpen"

        const val EVENT_HUB_PREMIUM_SERVICE_CONTACT: String = "PremiumContactOpen"

        const val EVENT_PROMOTE_PWP: String = "click_promotion_VPN_Proxy_One"
        const val EVENT_PROMOTE_PWP_JP: String = "click_promotion_PWP_JP"

        const val EVENT_NSS_MAIN_CLICK: String = "click_nss_main"
        const val EVENT_NSS_RENEW_CLICK: String = "click_nss_renew"
        const val EVENT_NSS_PAD_CLICK: String = "click_nss_pad"

        /**
         * Used as the page half for phases that have no screen of their own in the map:
         * PHASE_ENTER_BACKGROUND and PHASE_NSS_RENEW.
         */
        const val PAGE_NA: String = "N/A"
        const val PAGE_LAUNCH_DESC: String = "Launch"
        const val PAGE_FIRST_OPEN: String = "FirstOpen"
        const val PAGE_EULA_DESC: String = "EULA"
        const val PAGE_MAIN_DESC: String = "MainUI"
        const val PAGE_INPUT_KEY: String = "InputPage"
        const val PAGE_ACTIVATION: String = "Activation"
        const val PAGE_SESSION_START: String = "session"
        const val PAGE_TRANSFER_LICENSE: String = "TransferLicense"
        const val PAGE_IN_APP_REPORT: String = "InAppReport"

        const val PAGE_APP_SCAN: String = "SecurityScan"
        const val PAGE_WEB_GUARD: String = "WebGuard"
        const val PAGE_PRE_INSTALL_SCAN: String = "PreinstallScan"
        const val PAGE_HUB: String = "Hub"
        const val PAGE_WIFI_CHECKER: String = "WifiChecker"
        const val PAGE_FRAUD_BUSTER: String = "SymeNix"
        const val PAGE_TUTORIAL: String = "TutorialsPage"
        const val PAGE_NOTIFICATION: String = "Notification"
        const val PAGE_SSO: String = "SSOPage"
        const val PAGE_TRANSFER: String = "TransferPage"
        const val PAGE_PURCHASE: String = "BuyPage"
        const val PAGE_OAUTH: String = "OAuth"
        const val PAGE_PAY_GUARD: String = "EvriVo"
        const val PAGE_THINGS_TO_FIX: String = "MitaRix"
        const val PAGE_MENU: String = "Menu"

        const val PAGE_WIFI_CHECKER_RESULT: String = "WifiCheckerResult"
        const val PAGE_IN_APP_REPORT_WIFI: String = "InAppReportWifi"
        const val PAGE_CROSS_PROMOTION_POPUP: String = "CrossPromotionPopup"
        const val PAGE_SSS: String = "SSS"
        const val PAGE_SSS_POPUP_IDS: String = "SSSPopupIDS"
        const val PAGE_SSS_POPUP_DONE: String = "SSSPopup"
        const val PAGE_OOT: String = "OOTPage"
        const val PAGE_SSS_DASHBOARD: String = "MyDashboard"
        const val PAGE_FIRST_TIME_PERMISSION: String = "FirstTimePermission"
        const val PAGE_SETTINGS: String = "Settings"

        const val PAGE_WTP_URL: String = "WTPUrl"


        /**
         * Phase numbers are the map keys and also the selector that getTelemetryUrl branches on.
         * They are neither contiguous nor sorted in the source: 8 to 12, 14 and 101 are not
         * declared, 106 appears after 111, and 200 appears before 95. Before picking a new number,
         * check that it is not already a key, because a second put replaces the earlier pair
         * without any error.
         */
        const val PHASE_LAUNCH: Int = 0
        const val PHASE_EULA_VIEW: Int = 1
        const val PHASE_EULA_CLICK: Int = 2
        const val PHASE_MAIN_VIEW: Int = 3

        const val PHASE_ACTIVATION_AC: Int = 4
        const val PHASE_ACTIVATION_IAP: Int = 5
        /**
         * Both OOT phases map to the same PAGE_OOT and EVENT_OOT_ACTION pair. The plan is told
         * apart only by the SubscriptionPlan key that getTelemetryUrl adds to the additional info.
         */
        const val PHASE_OOT_MONTHLY: Int = 6
        const val PHASE_OOT_YEARLY: Int = 7

        /**
         * The pair for this phase uses PAGE_TRANSFER_LICENSE, not PAGE_ACTIVATION. It is one of
         * the five EULA-gated phases. It is also one of the four phases (13, 2, 82 and 83) that
         * get the full source block from getAdditionalInfo.
         */
        const val PHASH_ACTIVATION_LOGIN: Int = 13
        const val PHASE_SESSION_START: Int = 15
        const val PHASE_ENTER_BACKGROUND: Int = 16

        const val PHASE_TOKEN_SUCCESS: Int = 17
        const val PHASE_APP_SCAN_CARD_CLICK: Int = 18
        /**
         * Phase 18 is the card click, reported from the main page. Phase 19 is the page view on
         * PAGE_APP_SCAN. Both fall through to the default branch of getTelemetryUrl.
         */
        const val PHASE_APP_SCAN_VIEW: Int = 19

        const val PHASE_PRE_INSTALL_SCAN_OPEN: Int = 20
        const val PHASE_PRE_INSTALL_SCAN_ON: Int = 21
        const val PHASE_WEB_GUARD_PAGE_VIEW: Int = 22

        const val PHASE_WEB_GUARD_OPEN: Int = 23
        const val PHASE_WEB_GUARD_ON: Int = 24
        const val PHASE_WIFI_CHECKER_PAGE_VIEW: Int = 25

        const val PHASE_WIFI_CHECKER_OPEN: Int = 26
        const val PHASE_WIFI_CHECKER_ON: Int = 27
        const val PHASE_FRAUD_BUSTER_PAGE_VIEW: Int = 28

        const val PHASE_FRAUD_BUSTER_OPEN: Int = 29
        const val PHASE_FRAUD_BUSTER_ON: Int = 30
        const val PHASE_HUB_PAGE_VIEW: Int = 31
        const val PHASE_HUB_ENTRY_CLICK: Int = 32
        const val PHASE_HUB_PWM_INSTALL: Int = 33
        const val PHASE_HUB_PWM_OPEN: Int = 34
        const val PHASE_HUB_PWP_INSTALL: Int = 35

        const val PHASE_HUB_PWP_OPEN: Int = 36
        const val PHASE_HUB_SHARE_LINK: Int = 37
        const val PHASE_HUB_PREMIUM_SERVICE_CONTACT: Int = 38
        const val PHASE_HUB_NOTIFICATION_INSTALL: Int = 39
        const val PHASE_HUB_NOTIFICATION_PAD: Int = 40
        const val PHASE_HUB_NOTIFICATION_LEAK: Int = 41
        const val PHASE_HUB_NOTIFICATION_INSTALL_CLICK: Int = 42
        const val PHASE_HUB_NOTIFICATION_PAD_CLICK: Int = 43
        const val PHASE_HUB_NOTIFICATION_LEAK_CLICK: Int = 44

        const val PHASE_TUTORIAL_CARD_CLICK: Int = 45
        const val PHASE_TUTORIAL_PAGE_VIEW: Int = 46
        const val PHASE_TOKEN_FAIL: Int = 47
        const val PHASE_SSO_PAGE_VIEW: Int = 48
        const val PHASE_SSO_COMPLETE: Int = 49
        const val PHASE_SSO_CANCEL: Int = 50
        const val PHASE_SSO_FAIL: Int = 51
        const val PHASE_TRANSFER_PAGE_VIEW: Int = 52
        const val PHASE_TRANSFER_SUCCESS: Int = 53
        const val PHASE_PURCHASE_PAGE_VIEW: Int = 54
        const val PHASE_INPUT_KEY_PAGE_VIEW: Int = 55
        const val PHASE_INPUT_KEY_SUCCESS: Int = 56
        const val PHASE_OAUTH_PAGE_VIEW: Int = 57
        const val PHASE_OAUTH_SUCCESS: Int = 58
        const val PHASE_PAY_GUARD_PAGE_VIEW: Int = 59
        const val PHASE_PAY_GUARD_OPEN: Int = 60
        const val PHASE_PAY_GUARD_ON: Int = 61
        const val PHASE_THINGS_TO_FIX_PAGE_VIEW: Int = 62
        const val PHASE_PAY_GUARD_IGNORE: Int = 63
        const val PHASE_WIFI_CHECKER_IGNORE: Int = 64
        const val PHASE_FRAUD_BUSTER_IGNORE: Int = 65
        const val PHASE_PERMISSION_SET: Int = 66
        const val PHASE_PERMISSION_ON: Int = 67
        const val PHASE_CROSS_PROMOTION_MENU: Int = 68
        const val PHASE_CROSS_PROMOTION_MAIN: Int = 69
        const val PHASE_CROSS_PROMOTION_POPUP: Int = 70
        const val PHASE_CROSS_PROMOTION_THINGS_TO_FIX: Int = 71
        const val PHASE_PROMOTE_PWP_IN_REPORT: Int = 72
        const val PHASE_PROMOTE_PWP_IN_REPORT_WIFI: Int = 73
        const val PHASE_PROMOTE_PWP_IN_WIFI_RESULT: Int = 74
        const val PHASE_PROMOTE_PWP_IN_REPORT_JP: Int = 75
        const val PHASE_PROMOTE_PWP_IN_REPORT_WIFI_JP: Int = 76
        const val PHASE_PROMOTE_PWP_IN_WIFI_RESULT_JP: Int = 77

        const val PHASE_NSS_MAIN_ENTRY: Int = 78
        const val PHASE_NSS_RENEW: Int = 79
        const val PHASE_NSS_PAD: Int = 80
        const val PHASE_FIRST_TIME_PERMISSION_PAGE_VIEW: Int = 81
        const val PHASE_FIRST_TIME_PERMISSION_ALLOW_NOW: Int = 82
        const val PHASE_FIRST_TIME_PERMISSION_SKIP: Int = 83

        /**
         * getTelemetryUrl sends every phase from 84 through 94 inclusive to
         * getAdditionalInfoForSSS by a range test, not by name. Keeping these eleven values
         * contiguous matters. A new constant numbered inside the range is routed there too, while
         * one outside it, such as 95 just below, is not.
         */
        const val PHASE_SSS_BOY_CLICK: Int = 84
        const val PHASE_SSS_GOT_IT_CLICK: Int = 85
        const val PHASE_SSS_ICON_CLICK: Int = 86
        const val PHASE_SSS_POPUP_IDS_PAGE_VIEW: Int = 87
        const val PHASE_SSS_POPUP_REVIEW_NOW_CLICK: Int = 88
        const val PHASE_SSS_POPUP_MAYBE_LATER_CLICK: Int = 89
        const val PHASE_SSS_POPUP_DONE_PAGE_VIEW: Int = 90
        const val PHASE_SSS_POPUP_DONE_OK_CLICK: Int = 91
        const val PHASE_SSS_DASHBOARD_PAGE_VIEW: Int = 92
        const val PHASE_SSS_DASHBOARD_CANCEL_CLICK: Int = 93
        const val PHASE_SSS_PAD_CLICK: Int = 94

        /**
         * Handled only by getAdditionalInfoForWtp. Its pair is built from literal strings in the
         * init block rather than from the PAGE_ and EVENT_ constants.
         */
        const val PHASE_WTP_URL_CHECKED: Int = 200

        /**
         * Phases 95 to 98 match no branch in getTelemetryUrl, so they carry only the basic UTM
         * JSON.
         */
        const val PHASE_AI_CHATBOT_ICON_VIEW: Int = 95
        const val PHASE_AI_CHATBOT_ICON_CLICK: Int = 96
        const val PHASE_AI_CHATBOT_POPUP_VIEW: Int = 97
        const val PHASE_AI_CHATBOT_POPUP_CLIK_OK: Int = 98

        /**
         * The sidebar and settings phases here also fall through to the default branch and carry
         * only the basic UTM JSON. Their event names are literals in the init block, not EVENT_
         * constants.
         */
        const val PHASE_MAIN_PAGE_SIDEBAR_CLICK_SETTINGS: Int = 99
        const val PHASE_MAIN_PAGE_SIDEBAR_CLICK_BUY: Int = 100
        const val PHASE_MAIN_PAGE_SIDEBAR_CLICK_SUPPORT: Int = 102
        const val PHASE_MAIN_PAGE_SIDEBAR_CLICK_CROSS_PROMOTION: Int = 103
        const val PHASE_MAIN_PAGE_SIDEBAR_CLICK_SHARE: Int = 104
        const val PHASE_MAIN_PAGE_SIDEBAR_CLICK_FEEDBACK: Int = 105
        const val PHASE_SETTING_PAGE_CLICK_HELP: Int = 107
        const val PHASE_SETTING_PAGE_CLICK_SUPPORT: Int = 108
        /**
         * Eight phases (109, 111, and 112 to 117) all map to the same TechBench and ask_support
         * pair. 110 and 106 use the AIChatbot page instead. The eight shared-pair phases are told
         * apart only by the _techBenchObj that the matching getAdditionalInfoForAiChatbot method
         * adds.
         */
        const val PHASE_LAUNCH_AI_CHATBOT: Int = 109
        const val PHASE_AI_CHATBOT_PAGE_VIEW: Int = 110
        const val PHASE_CLOSE_AI_CHATBOT: Int = 111
        const val PHASE_AI_CHATBOT_CLICK_BACK: Int = 106

        const val PHASE_LAUNCH_HELP_CENTER: Int = 112
        const val PHASE_CLOSE_HELP_CENTER: Int = 113
        const val PHASE_LAUNCH_AIR_SUPPORT: Int = 114
        const val PHASE_CLOSE_AIR_SUPPORT: Int = 115

        /**
         * All three SafetyNet phases share the SafetyNet page and receive the same safetynet_id
         * and safetynet_license block. Only their event text differs.
         */
        const val PHASE_ENTER_SAFETYNET: Int = 120
        const val PHASE_EXIT_SAFETYNET_FOR_RECOVER: Int = 121
        const val PHASE_EXIT_SAFETYNET_FOR_TOKEN_EXPIRE: Int = 122

        /**
         * Both use the TechBench pair. getAdditionalInfoForAiChatbot13 labels 116 with
         * supportChannel message, and getAdditionalInfoForAiChatbot14 labels 117 with
         * supportChannel line.
         */
        const val PHASE_LAUNCH_FACEBOOK_MESSENGER: Int = 116
        const val PHASE_LAUNCH_LINE: Int = 117

        /**
         * Declared last, but put into the map between the PWM and PWP entries. Map order has no
         * effect on lookup.
         */
        const val PHASE_HUB_IDP_INSTALL: Int = 118
        const val PHASE_HUB_IDP_OPEN: Int = 119



        /**
         * Builds each entry by turning the page text and the event text into UTF-8 bytes
         * separately and passing each through DigestUtil.toHex. Everything runs inside one try. An
         * exception in any put stops all remaining puts, including the EULA list at the end, and
         * is only printed. Later lookups for the skipped phases then return null.
         */
        init {
            try {
                // KeyValuePair's key is the encoded page and its value is the encoded event.
                // getTelemetryUrl reads them back in that order into page and event.
                pageEventMap.put(
                    PHASE_LAUNCH,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_LAUNCH_DESC.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(
                            EVENT_LAUNCH_DESC.toByteArray(charset("UTF-8"))
                        )
                    )
                )
                pageEventMap.put(
                    PHASE_EULA_VIEW,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_EULA_DESC.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(
                            EVENT_PAGE_VIEW_DESC.toByteArray(charset("UTF-8"))
                        )
                    )
                )
                pageEventMap.put(
                    PHASE_EULA_CLICK,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_EULA_DESC.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(
                            EVENT_EULA_CLICK_DESC.toByteArray(charset("UTF-8"))
                        )
                    )
                )
                pageEventMap.put(
                    PHASE_MAIN_VIEW,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_MAIN_DESC.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(
                            EVENT_PAGE_VIEW_DESC.toByteArray(charset("UTF-8"))
                        )
                    )
                )
                pageEventMap.put(
                    PHASE_ACTIVATION_AC,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_ACTIVATION.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(
                            EVENT_ACTIVATION_AC.toByteArray(charset("UTF-8"))
                        )
                    )
                )
                pageEventMap.put(
                    PHASE_ACTIVATION_IAP,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_ACTIVATION.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(
                            EVENT_ACTIVATION_IAP.toByteArray(charset("UTF-8"))
                        )
                    )
                )
                // Same pair as the PHASE_OOT_YEARLY entry below. The two phases differ only in the
                // SubscriptionPlan value that getTelemetryUrl adds.
                pageEventMap.put(
                    PHASE_OOT_MONTHLY,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_OOT.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(
                            EVENT_OOT_ACTION.toByteArray(charset("UTF-8"))
                        )
                    )
                )
                pageEventMap.put(
                    PHASE_OOT_YEARLY,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_OOT.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(
                            EVENT_OOT_ACTION.toByteArray(charset("UTF-8"))
                        )
                    )
                )
                pageEventMap.put(
                    PHASH_ACTIVATION_LOGIN,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_TRANSFER_LICENSE.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(
                            EVENT_ACTIVATION_LOGIN.toByteArray(charset("UTF-8"))
                        )
                    )
                )
                // Phases 0, 13, 15, 16 and 1 are the ones later added to the EULA-gated list. This
                // session entry is one of them, so its guid can be empty before acceptance.
                pageEventMap.put(
                    PHASE_SESSION_START,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_SESSION_START.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(EVENT_SESSION_START.toByteArray(charset("UTF-8")))
                    )
                )
                // PHASE_ENTER_BACKGROUND takes PAGE_NA as its page half.
                pageEventMap.put(
                    PHASE_ENTER_BACKGROUND,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_NA.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(EVENT_ENTER_BACKGROUND.toByteArray(charset("UTF-8")))
                    )
                )
                // Phase 17 is reported under PAGE_MAIN_DESC. It is the phase whose JSON comes from
                // getLicenseTypeAdditionalInfo.
                pageEventMap.put(
                    PHASE_TOKEN_SUCCESS,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_MAIN_DESC.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(EVENT_TOKEN_SUCCESS.toByteArray(charset("UTF-8")))
                    )
                )
                pageEventMap.put(
                    PHASE_APP_SCAN_CARD_CLICK,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_MAIN_DESC.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(
                            EVENT_APP_SCAN_CARD_CLICK.toByteArray(
                                charset(
                                    "UTF-8"
                                )
                            )
                        )
                    )
                )
                pageEventMap.put(
                    PHASE_APP_SCAN_VIEW,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_APP_SCAN.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(
                            EVENT_PAGE_VIEW_DESC.toByteArray(charset("UTF-8"))
                        )
                    )
                )
                pageEventMap.put(
                    PHASE_PRE_INSTALL_SCAN_OPEN,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_PRE_INSTALL_SCAN.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(
                            EVENT_PRE_INSTALL_OPEN.toByteArray(charset("UTF-8"))
                        )
                    )
                )
                pageEventMap.put(
                    PHASE_PRE_INSTALL_SCAN_ON,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_PRE_INSTALL_SCAN.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(
                            EVENT_PRE_INSTALL_ON.toByteArray(charset("UTF-8"))
                        )
                    )
                )
                pageEventMap.put(
                    PHASE_WEB_GUARD_PAGE_VIEW,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_WEB_GUARD.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(
                            EVENT_PAGE_VIEW_DESC.toByteArray(charset("UTF-8"))
                        )
                    )
                )
                pageEventMap.put(
                    PHASE_WEB_GUARD_OPEN,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_WEB_GUARD.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(
                            EVENT_WEB_GUARD_OPEN.toByteArray(charset("UTF-8"))
                        )
                    )
                )
                pageEventMap.put(
                    PHASE_WEB_GUARD_ON,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_WEB_GUARD.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(EVENT_WEB_GUARD_ON.toByteArray(charset("UTF-8")))
                    )
                )
                pageEventMap.put(
                    PHASE_WIFI_CHECKER_PAGE_VIEW,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_WIFI_CHECKER.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(
                            EVENT_PAGE_VIEW_DESC.toByteArray(charset("UTF-8"))
                        )
                    )
                )
                pageEventMap.put(
                    PHASE_WIFI_CHECKER_OPEN,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_WIFI_CHECKER.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(
                            EVENT_WIFI_CHECKER_OPEN.toByteArray(charset("UTF-8"))
                        )
                    )
                )
                pageEventMap.put(
                    PHASE_WIFI_CHECKER_ON,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_WIFI_CHECKER.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(EVENT_WIFI_CHECKER_ON.toByteArray(charset("UTF-8")))
                    )
                )
                pageEventMap.put(
                    PHASE_FRAUD_BUSTER_PAGE_VIEW,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_FRAUD_BUSTER.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(
                            EVENT_PAGE_VIEW_DESC.toByteArray(charset("UTF-8"))
                        )
                    )
                )
                pageEventMap.put(
                    PHASE_FRAUD_BUSTER_OPEN,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_FRAUD_BUSTER.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(
                            EVENT_FRAUD_BUSTER_OPEN.toByteArray(charset("UTF-8"))
                        )
                    )
                )
                pageEventMap.put(
                    PHASE_FRAUD_BUSTER_ON,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_FRAUD_BUSTER.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(EVENT_FRAUD_BUSTER_ON.toByteArray(charset("UTF-8")))
                    )
                )
                pageEventMap.put(
                    PHASE_HUB_PAGE_VIEW,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_HUB.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(
                            EVENT_PAGE_VIEW_DESC.toByteArray(charset("UTF-8"))
                        )
                    )
                )
                // The hub entry click is recorded against the main page, while the hub's own
                // actions below use PAGE_HUB.
                pageEventMap.put(
                    PHASE_HUB_ENTRY_CLICK,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_MAIN_DESC.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(EVENT_HUB_ENTRY_CLICK.toByteArray(charset("UTF-8")))
                    )
                )
                pageEventMap.put(
                    PHASE_HUB_PWM_INSTALL,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_HUB.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(EVENT_HUB_PWM_INSTALL.toByteArray(charset("UTF-8")))
                    )
                )
                pageEventMap.put(
                    PHASE_HUB_PWM_OPEN,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_HUB.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(EVENT_HUB_PWM_OPEN.toByteArray(charset("UTF-8")))
                    )
                )

                // The IDP install and open entries follow the same PAGE_HUB pattern as the PWM and
                // PWP entries around them.
                pageEventMap.put(
                    PHASE_HUB_IDP_INSTALL,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_HUB.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(EVENT_HUB_IDP_INSTALL.toByteArray(charset("UTF-8")))
                    )
                )

                pageEventMap.put(
                    PHASE_HUB_IDP_OPEN,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_HUB.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(EVENT_HUB_IDP_OPEN.toByteArray(charset("UTF-8")))
                    )
                )
                pageEventMap.put(
                    PHASE_HUB_PWP_INSTALL,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_HUB.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(EVENT_HUB_PWP_INSTALL.toByteArray(charset("UTF-8")))
                    )
                )
                pageEventMap.put(
                    PHASE_HUB_PWP_OPEN,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_HUB.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(EVENT_HUB_PWP_OPEN.toByteArray(charset("UTF-8")))
                    )
                )
                pageEventMap.put(
                    PHASE_HUB_SHARE_LINK,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_HUB.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(EVENT_HUB_SHARE_LINK.toByteArray(charset("UTF-8")))
                    )
                )
                pageEventMap.put(
                    PHASE_HUB_PREMIUM_SERVICE_CONTACT,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_HUB.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(
                            EVENT_HUB_PREMIUM_SERVICE_CONTACT.toByteArray(
                                charset(
                                    "UTF-8"
                                )
                            )
                        )
                    )
                )
                // The six hub notification phases, 39 to 44, all use PAGE_NOTIFICATION. Each
                // notification type has a separate Show and Click event.
                pageEventMap.put(
                    PHASE_HUB_NOTIFICATION_INSTALL,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_NOTIFICATION.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(
                            EVENT_HUB_NOTIFICATION_INSTALL_SHOW.toByteArray(
                                charset(
                                    "UTF-8"
                                )
                            )
                        )
                    )
                )
                pageEventMap.put(
                    PHASE_HUB_NOTIFICATION_PAD,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_NOTIFICATION.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(
                            EVENT_HUB_NOTIFICATION_PAD_SHOW.toByteArray(
                                charset(
                                    "UTF-8"
                                )
                            )
                        )
                    )
                )
                pageEventMap.put(
                    PHASE_HUB_NOTIFICATION_LEAK,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_NOTIFICATION.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(
                            EVENT_HUB_NOTIFICATION_LEAK_SHOW.toByteArray(
                                charset(
                                    "UTF-8"
                                )
                            )
                        )
                    )
                )
                pageEventMap.put(
                    PHASE_HUB_NOTIFICATION_INSTALL_CLICK,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_NOTIFICATION.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(
                            EVENT_HUB_NOTIFICATION_INSTALL_CLICK.toByteArray(
                                charset(
                                    "UTF-8"
                                )
                            )
                        )
                    )
                )
                pageEventMap.put(
                    PHASE_HUB_NOTIFICATION_PAD_CLICK,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_NOTIFICATION.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(
                            EVENT_HUB_NOTIFICATION_PAD_CLICK.toByteArray(
                                charset(
                                    "UTF-8"
                                )
                            )
                        )
                    )
                )
                pageEventMap.put(
                    PHASE_HUB_NOTIFICATION_LEAK_CLICK,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_NOTIFICATION.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(
                            EVENT_HUB_NOTIFICATION_LEAK_CLICK.toByteArray(
                                charset(
                                    "UTF-8"
                                )
                            )
                        )
                    )
                )
                // The tutorial card click is logged on the main page. The tutorial page view two
                // entries below uses PAGE_TUTORIAL.
                pageEventMap.put(
                    PHASE_TUTORIAL_CARD_CLICK,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_MAIN_DESC.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(
                            EVENT_TUTORIAL_CARD_CLICK.toByteArray(
                                charset(
                                    "UTF-8"
                                )
                            )
                        )
                    )
                )
                pageEventMap.put(
                    PHASE_TUTORIAL_PAGE_VIEW,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_TUTORIAL.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(
                            EVENT_PAGE_VIEW_DESC.toByteArray(charset("UTF-8"))
                        )
                    )
                )
                pageEventMap.put(
                    PHASE_TOKEN_FAIL,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_MAIN_DESC.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(EVENT_TOKEN_FAIL.toByteArray(charset("UTF-8")))
                    )
                )
                pageEventMap.put(
                    PHASE_SSO_PAGE_VIEW,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_SSO.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(EVENT_PAGE_VIEW_DESC.toByteArray(charset("UTF-8")))
                    )
                )
                pageEventMap.put(
                    PHASE_SSO_COMPLETE,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_SSO.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(
                            EVENT_SSO_COMPLETE.toByteArray(charset("UTF-8"))
                        )
                    )
                )
                pageEventMap.put(
                    PHASE_SSO_CANCEL,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_SSO.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(EVENT_SSO_CANCEL.toByteArray(charset("UTF-8")))
                    )
                )
                pageEventMap.put(
                    PHASE_SSO_FAIL,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_SSO.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(EVENT_SSO_FAIL.toByteArray(charset("UTF-8")))
                    )
                )
                pageEventMap.put(
                    PHASE_TRANSFER_PAGE_VIEW,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_TRANSFER.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(EVENT_PAGE_VIEW_DESC.toByteArray(charset("UTF-8")))
                    )
                )
                pageEventMap.put(
                    PHASE_TRANSFER_SUCCESS,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_TRANSFER.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(
                            EVENT_TRANSFER_SUCCESS.toByteArray(charset("UTF-8"))
                        )
                    )
                )
                pageEventMap.put(
                    PHASE_PURCHASE_PAGE_VIEW,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_PURCHASE.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(EVENT_PAGE_VIEW_DESC.toByteArray(charset("UTF-8")))
                    )
                )
                pageEventMap.put(
                    PHASE_INPUT_KEY_PAGE_VIEW,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_INPUT_KEY.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(EVENT_PAGE_VIEW_DESC.toByteArray(charset("UTF-8")))
                    )
                )
                pageEventMap.put(
                    PHASE_INPUT_KEY_SUCCESS,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_INPUT_KEY.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(
                            EVENT_INPUT_KEY_SUCCESS.toByteArray(charset("UTF-8"))
                        )
                    )
                )
                pageEventMap.put(
                    PHASE_OAUTH_PAGE_VIEW,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_OAUTH.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(EVENT_PAGE_VIEW_DESC.toByteArray(charset("UTF-8")))
                    )
                )
                pageEventMap.put(
                    PHASE_OAUTH_SUCCESS,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_OAUTH.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(EVENT_OAUTH_SUCCESS.toByteArray(charset("UTF-8")))
                    )
                )
                pageEventMap.put(
                    PHASE_PAY_GUARD_PAGE_VIEW,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_PAY_GUARD.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(EVENT_PAGE_VIEW_DESC.toByteArray(charset("UTF-8")))
                    )
                )
                pageEventMap.put(
                    PHASE_PAY_GUARD_OPEN,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_PAY_GUARD.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(EVENT_PAY_GUARD_OPEN.toByteArray(charset("UTF-8")))
                    )
                )
                pageEventMap.put(
                    PHASE_PAY_GUARD_ON,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_PAY_GUARD.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(EVENT_PAY_GUARD_ON.toByteArray(charset("UTF-8")))
                    )
                )
                pageEventMap.put(
                    PHASE_THINGS_TO_FIX_PAGE_VIEW,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_THINGS_TO_FIX.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(EVENT_PAGE_VIEW_DESC.toByteArray(charset("UTF-8")))
                    )
                )
                // The ignore, permission and cross-promotion actions from this screen share
                // PAGE_THINGS_TO_FIX as their page half.
                pageEventMap.put(
                    PHASE_PAY_GUARD_IGNORE,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_THINGS_TO_FIX.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(EVENT_PAY_GUARD_IGNORE.toByteArray(charset("UTF-8")))
                    )
                )
                pageEventMap.put(
                    PHASE_WIFI_CHECKER_IGNORE,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_THINGS_TO_FIX.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(
                            EVENT_WIFI_CHECKER_IGNORE.toByteArray(charset("UTF-8"))
                        )
                    )
                )
                pageEventMap.put(
                    PHASE_FRAUD_BUSTER_IGNORE,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_THINGS_TO_FIX.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(
                            EVENT_FRAUD_BUSTER_IGNORE.toByteArray(charset("UTF-8"))
                        )
                    )
                )
                pageEventMap.put(
                    PHASE_PERMISSION_SET,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_THINGS_TO_FIX.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(
                            EVENT_PERMISSION_SET.toByteArray(charset("UTF-8"))
                        )
                    )
                )
                pageEventMap.put(
                    PHASE_PERMISSION_ON,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_THINGS_TO_FIX.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(
                            EVENT_PERMISSION_ON.toByteArray(charset("UTF-8"))
                        )
                    )
                )
                // EVENT_CROSS_PROMOTION is used by four phases, 68 to 71. They differ only in the
                // page half: Menu, MainUI, CrossPromotionPopup and PAGE_THINGS_TO_FIX.
                pageEventMap.put(
                    PHASE_CROSS_PROMOTION_MENU,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_MENU.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(EVENT_CROSS_PROMOTION.toByteArray(charset("UTF-8")))
                    )
                )
                pageEventMap.put(
                    PHASE_CROSS_PROMOTION_MAIN,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_MAIN_DESC.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(EVENT_CROSS_PROMOTION.toByteArray(charset("UTF-8")))
                    )
                )
                pageEventMap.put(
                    PHASE_CROSS_PROMOTION_POPUP,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_CROSS_PROMOTION_POPUP.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(
                            EVENT_CROSS_PROMOTION.toByteArray(
                                charset(
                                    "UTF-8"
                                )
                            )
                        )
                    )
                )
                pageEventMap.put(
                    PHASE_CROSS_PROMOTION_THINGS_TO_FIX,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_THINGS_TO_FIX.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(EVENT_CROSS_PROMOTION.toByteArray(charset("UTF-8")))
                    )
                )



                // IN-APP REPORT
                pageEventMap.put(
                    PHASE_PROMOTE_PWP_IN_REPORT,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_IN_APP_REPORT.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(EVENT_PROMOTE_PWP.toByteArray(charset("UTF-8")))
                    )
                )
                // Phases 72 to 74 share EVENT_PROMOTE_PWP and differ only in their page:
                // InAppReport, InAppReportWifi and WifiCheckerResult.
                pageEventMap.put(
                    PHASE_PROMOTE_PWP_IN_REPORT_WIFI,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_IN_APP_REPORT_WIFI.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(EVENT_PROMOTE_PWP.toByteArray(charset("UTF-8")))
                    )
                )
                pageEventMap.put(
                    PHASE_PROMOTE_PWP_IN_WIFI_RESULT,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_WIFI_CHECKER_RESULT.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(EVENT_PROMOTE_PWP.toByteArray(charset("UTF-8")))
                    )
                )
                pageEventMap.put(
                    PHASE_PROMOTE_PWP_IN_REPORT_JP,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_WIFI_CHECKER_RESULT.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(EVENT_PROMOTE_PWP_JP.toByteArray(charset("UTF-8")))
                    )
                )
                pageEventMap.put(
                    PHASE_PROMOTE_PWP_IN_REPORT_WIFI_JP,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_WIFI_CHECKER_RESULT.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(EVENT_PROMOTE_PWP_JP.toByteArray(charset("UTF-8")))
                    )
                )
                pageEventMap.put(
                    PHASE_PROMOTE_PWP_IN_WIFI_RESULT_JP,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_WIFI_CHECKER_RESULT.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(EVENT_PROMOTE_PWP_JP.toByteArray(charset("UTF-8")))
                    )
                )

                pageEventMap.put(
                    PHASE_NSS_MAIN_ENTRY,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_MAIN_DESC.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(EVENT_NSS_MAIN_CLICK.toByteArray(charset("UTF-8")))
                    )
                )
                // PHASE_NSS_RENEW takes PAGE_NA as its page half, like PHASE_ENTER_BACKGROUND.
                pageEventMap.put(
                    PHASE_NSS_RENEW,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_NA.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(
                            EVENT_NSS_RENEW_CLICK.toByteArray(charset("UTF-8"))
                        )
                    )
                )
                // Both the NSS pad click and the SSS pad click are recorded with PAGE_SETTINGS as
                // the page half.
                pageEventMap.put(
                    PHASE_NSS_PAD,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_SETTINGS.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(EVENT_NSS_PAD_CLICK.toByteArray(charset("UTF-8")))
                    )
                )
                // Phase 81 gets its JSON from getFirstPermissionPageAdditionalInfo. Phases 82 and
                // 83, the two entries after this one, get it from getAdditionalInfo.
                pageEventMap.put(
                    PHASE_FIRST_TIME_PERMISSION_PAGE_VIEW,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_FIRST_TIME_PERMISSION.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(EVENT_PAGE_VIEW_DESC.toByteArray(charset("UTF-8")))
                    )
                )
                pageEventMap.put(
                    PHASE_FIRST_TIME_PERMISSION_ALLOW_NOW,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_FIRST_TIME_PERMISSION.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(
                            EVENT_FIRST_TIME_PERMISSION_ALLOW_NOW.toByteArray(
                                charset(
                                    "UTF-8"
                                )
                            )
                        )
                    )
                )
                pageEventMap.put(
                    PHASE_FIRST_TIME_PERMISSION_SKIP,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_FIRST_TIME_PERMISSION.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(
                            EVENT_FIRST_TIME_PERMISSION_SKIP.toByteArray(charset("UTF-8"))
                        )
                    )
                )

                // All eleven SSS entries from here to PHASE_SSS_PAD_CLICK lie in the 84 to 94
                // range, so each gets the SSS additional info, whatever its page.
                pageEventMap.put(
                    PHASE_SSS_BOY_CLICK,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_SSS.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(
                            EVENT_SSS_BOY_CLICK.toByteArray(charset("UTF-8"))
                        )
                    )
                )
                pageEventMap.put(
                    PHASE_SSS_GOT_IT_CLICK,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_SSS.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(
                            EVENT_SSS_GOT_IT_CLICK.toByteArray(charset("UTF-8"))
                        )
                    )
                )
                // Logged on the main page, but phase 86 is inside the SSS range, so it still
                // carries the isSSSLicense JSON.
                pageEventMap.put(
                    PHASE_SSS_ICON_CLICK,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_MAIN_DESC.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(EVENT_SSS_ICON_CLICK.toByteArray(charset("UTF-8")))
                    )
                )
                pageEventMap.put(
                    PHASE_SSS_POPUP_IDS_PAGE_VIEW,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_SSS_POPUP_IDS.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(EVENT_PAGE_VIEW_DESC.toByteArray(charset("UTF-8")))
                    )
                )
                pageEventMap.put(
                    PHASE_SSS_POPUP_REVIEW_NOW_CLICK,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_SSS_POPUP_IDS.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(
                            EVENT_SSS_POPUP_IDS_REVIEW_NOW.toByteArray(
                                charset(
                                    "UTF-8"
                                )
                            )
                        )
                    )
                )
                pageEventMap.put(
                    PHASE_SSS_POPUP_MAYBE_LATER_CLICK,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_SSS_POPUP_IDS.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(
                            EVENT_SSS_POPUP_IDS_MAYBE_LATER.toByteArray(
                                charset(
                                    "UTF-8"
                                )
                            )
                        )
                    )
                )
                pageEventMap.put(
                    PHASE_SSS_POPUP_DONE_PAGE_VIEW,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_SSS_POPUP_DONE.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(EVENT_PAGE_VIEW_DESC.toByteArray(charset("UTF-8")))
                    )
                )
                pageEventMap.put(
                    PHASE_SSS_POPUP_DONE_OK_CLICK,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_SSS_POPUP_DONE.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(EVENT_SSS_POPUP_DONE_OK.toByteArray(charset("UTF-8")))
                    )
                )
                pageEventMap.put(
                    PHASE_SSS_DASHBOARD_PAGE_VIEW,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_SSS_DASHBOARD.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(
                            EVENT_PAGE_VIEW_DESC.toByteArray(charset("UTF-8"))
                        )
                    )
                )
                pageEventMap.put(
                    PHASE_SSS_DASHBOARD_CANCEL_CLICK,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_SSS_DASHBOARD.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(
                            EVENT_SSS_DASHBOARD_CANCEL.toByteArray(
                                charset(
                                    "UTF-8"
                                )
                            )
                        )
                    )
                )
                pageEventMap.put(
                    PHASE_SSS_PAD_CLICK,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_SETTINGS.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(
                            EVENT_SSS_PAD.toByteArray(charset("UTF-8"))
                        )
                    )
                )

                // The sidebar event names are literals, not EVENT_ constants. Renaming an event
                // therefore means editing the text here.
                pageEventMap.put(
                    PHASE_MAIN_PAGE_SIDEBAR_CLICK_SETTINGS,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_MAIN_DESC.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(
                            "SidebarClickSettings".toByteArray(charset("UTF-8"))
                        )
                    )
                )
                pageEventMap.put(
                    PHASE_MAIN_PAGE_SIDEBAR_CLICK_BUY,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_MAIN_DESC.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(
                            "SidebarClickBuy".toByteArray(charset("UTF-8"))
                        )
                    )
                )
                pageEventMap.put(
                    PHASE_MAIN_PAGE_SIDEBAR_CLICK_SUPPORT,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_MAIN_DESC.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(
                            "SidebarClickSupport".toByteArray(charset("UTF-8"))
                        )
                    )
                )
                pageEventMap.put(
                    PHASE_MAIN_PAGE_SIDEBAR_CLICK_CROSS_PROMOTION,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_MAIN_DESC.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(
                            "SidebarClickPromotion".toByteArray(charset("UTF-8"))
                        )
                    )
                )
                pageEventMap.put(
                    PHASE_MAIN_PAGE_SIDEBAR_CLICK_SHARE,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_MAIN_DESC.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(
                            "SidebarClickShare".toByteArray(charset("UTF-8"))
                        )
                    )
                )
                pageEventMap.put(
                    PHASE_MAIN_PAGE_SIDEBAR_CLICK_FEEDBACK,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_MAIN_DESC.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(
                            "SidebarClickFeedback".toByteArray(charset("UTF-8"))
                        )
                    )
                )

                // setting
                pageEventMap.put(
                    PHASE_SETTING_PAGE_CLICK_HELP,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_SETTINGS.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(
                            "clickHelp".toByteArray(charset("UTF-8"))
                        )
                    )
                )
                // Support clicks from settings use a different phase (108) and page from the
                // sidebar support click (102), so the two are reported separately.
                pageEventMap.put(
                    PHASE_SETTING_PAGE_CLICK_SUPPORT,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_SETTINGS.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(
                            "clickSupport".toByteArray(charset("UTF-8"))
                        )
                    )
                )

                // Both halves of the WTP pair are literal strings. This is the only entry whose
                // key lies above 122.
                pageEventMap.put(
                    PHASE_WTP_URL_CHECKED,
                    KeyValuePair(
                        DigestUtil.toHex(
                            "EV_WebGuard".toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(
                            "EV_WebGuard_FeedbackURL".toByteArray(charset("UTF-8"))
                        )
                    )
                )
                pageEventMap.put(
                    PHASE_AI_CHATBOT_ICON_VIEW,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_MAIN_DESC.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(
                            "ViewAIChatbotIcon".toByteArray(charset("UTF-8"))
                        )
                    )
                )
                pageEventMap.put(
                    PHASE_AI_CHATBOT_ICON_CLICK,
                    KeyValuePair(
                        DigestUtil.toHex(
                            PAGE_MAIN_DESC.toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(
                            "ClickAIChatbotIcon".toByteArray(charset("UTF-8"))
                        )
                    )
                )
                // The popup view and its OK click share the literal page AIChatbotPopUp and differ
                // in the event half.
                pageEventMap.put(
                    PHASE_AI_CHATBOT_POPUP_VIEW,
                    KeyValuePair(
                        DigestUtil.toHex(
                            "AIChatbotPopUp".toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(
                            EVENT_PAGE_VIEW_DESC.toByteArray(charset("UTF-8"))
                        )
                    )
                )

                pageEventMap.put(
                    PHASE_AI_CHATBOT_POPUP_CLIK_OK,
                    KeyValuePair(
                        DigestUtil.toHex(
                            "AIChatbotPopUp".toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(
                            "ClickAIChatbotOK".toByteArray(charset("UTF-8"))
                        )
                    )
                )

                // Launching and closing the AI chatbot (109 and 111) share this pair. So do the
                // help center, air support, LINE and messenger phases below. The action and
                // supportChannel inside _techBenchObj tell them apart.
                pageEventMap.put(
                    PHASE_LAUNCH_AI_CHATBOT,
                    KeyValuePair(
                        DigestUtil.toHex(
                            "TechBench".toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(
                            "ask_support".toByteArray(charset("UTF-8"))
                        )
                    )
                )

                // The AI chatbot page view pairs a literal page name with the shared
                // EVENT_PAGE_VIEW_DESC. The back click (106) uses the same page with its own
                // event.
                pageEventMap.put(
                    PHASE_AI_CHATBOT_PAGE_VIEW,
                    KeyValuePair(
                        DigestUtil.toHex(
                            "AIChatbot".toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(
                            EVENT_PAGE_VIEW_DESC.toByteArray(charset("UTF-8"))
                        )
                    )
                )
                pageEventMap.put(
                    PHASE_CLOSE_AI_CHATBOT,
                    KeyValuePair(
                        DigestUtil.toHex(
                            "TechBench".toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(
                            "ask_support".toByteArray(charset("UTF-8"))
                        )
                    )
                )
                pageEventMap.put(
                    PHASE_AI_CHATBOT_CLICK_BACK,
                    KeyValuePair(
                        DigestUtil.toHex(
                            "AIChatbot".toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(
                            "ClickAIChatbotBack".toByteArray(charset("UTF-8"))
                        )
                    )
                )

                pageEventMap.put(
                    PHASE_LAUNCH_HELP_CENTER,
                    KeyValuePair(
                        DigestUtil.toHex(
                            "TechBench".toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(
                            "ask_support".toByteArray(charset("UTF-8"))
                        )
                    )
                )
                pageEventMap.put(
                    PHASE_CLOSE_HELP_CENTER,
                    KeyValuePair(
                        DigestUtil.toHex(
                            "TechBench".toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(
                            "ask_support".toByteArray(charset("UTF-8"))
                        )
                    )
                )

                pageEventMap.put(
                    PHASE_LAUNCH_LINE,
                    KeyValuePair(
                        DigestUtil.toHex(
                            "TechBench".toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(
                            "ask_support".toByteArray(charset("UTF-8"))
                        )
                    )
                )
                pageEventMap.put(
                    PHASE_LAUNCH_AIR_SUPPORT,
                    KeyValuePair(
                        DigestUtil.toHex(
                            "TechBench".toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(
                            "ask_support".toByteArray(charset("UTF-8"))
                        )
                    )
                )
                pageEventMap.put(
                    PHASE_CLOSE_AIR_SUPPORT,
                    KeyValuePair(
                        DigestUtil.toHex(
                            "TechBench".toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(
                            "ask_support".toByteArray(charset("UTF-8"))
                        )
                    )
                )
                pageEventMap.put(
                    PHASE_LAUNCH_FACEBOOK_MESSENGER,
                    KeyValuePair(
                        DigestUtil.toHex(
                            "TechBench".toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(
                            "ask_support".toByteArray(charset("UTF-8"))
                        )
                    )
                )

                // The SafetyNet page is written as a literal here and in the two entries below.
                pageEventMap.put(
                    PHASE_ENTER_SAFETYNET,
                    KeyValuePair(
                        DigestUtil.toHex(
                            "SafetyNet".toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(
                            "EnterSafetyNet".toByteArray(charset("UTF-8"))
                        )
                    )
                )

                pageEventMap.put(
                    PHASE_EXIT_SAFETYNET_FOR_RECOVER,
                    KeyValuePair(
                        DigestUtil.toHex(
                            "SafetyNet".toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(
                            "ExitSafetyNetForRecover".toByteArray(charset("UTF-8"))
                        )
                    )
                )

                pageEventMap.put(
                    PHASE_EXIT_SAFETYNET_FOR_TOKEN_EXPIRE,
                    KeyValuePair(
                        DigestUtil.toHex(
                            "SafetyNet".toByteArray(charset("UTF-8"))
                        ), DigestUtil.toHex(
                            "ExitSafetyNetForTokenExpired".toByteArray(charset("UTF-8"))
                        )
                    )
                )


                // Five phases are gated: 0, 13, 15, 16 and 1. For these, getTelemetryUrl sends an
                // empty guid until PrefsHolder reports the EULA as accepted. Every other phase
                // sends AppGlobals.name whenever it is non-empty.
                NEED_EULA_INVOLVED_PHASE.add(PHASE_LAUNCH)
                NEED_EULA_INVOLVED_PHASE.add(PHASH_ACTIVATION_LOGIN)
                NEED_EULA_INVOLVED_PHASE.add(PHASE_SESSION_START)
                NEED_EULA_INVOLVED_PHASE.add(PHASE_ENTER_BACKGROUND)
                NEED_EULA_INVOLVED_PHASE.add(PHASE_EULA_VIEW)
            } catch (e: Exception) {
                // Only the stack trace is printed. The object still finishes initialising with
                // whatever entries were put before the failure, and it is not built again.
                e.printStackTrace()
            }
        }

        @JvmStatic
        fun pageEventMapping(phase: Int): KeyValuePair? {
            return pageEventMap.get(phase)
        }

        /**
         * Returns the list itself, not a copy, so anything a caller adds or removes changes the
         * EULA rule for every later request in the process.
         */
        @JvmStatic
        fun getNeedEulaInvolvedPhases(): MutableList<Int?> {
            return NEED_EULA_INVOLVED_PHASE
        }
    }

    /**
     * Starts the additional info for every request. UtmSource is added only when
     * PrefsHolder.getUtmSource() is neither null nor empty, and UtmMedium only when the MMKV key
     * __utm_medium is neither. For example, source store with no medium gives
     * {"UtmSource":"store"}, and with neither set the result is {}. Any exception leaves the
     * object as filled so far, and that object is still returned.
     */
    private fun TClogAdditionalInfoBasic(): JSONObject {
        // UTM content
        val objUtm = JSONObject()
        try {
            if (PrefsHolder.getUtmSource() != null && PrefsHolder.getUtmSource() != "") {
                objUtm.put("UtmSource", PrefsHolder.getUtmSource())
            }

            // Each getter is called again for the put, so the value written comes from a second
            // read of the same key.
            val instance: MMKV = PrefsHolder.mmkv
            if (instance.getString("__utm_medium", null) != null && instance.getString(
                    "__utm_medium",
                    null
                ) != ""
            ) {
                objUtm.put("UtmMedium", instance.getString("__utm_medium", null))
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return objUtm
    }

    /**
     * Used for phases 13, 2, 82 and 83. It adds Source and seven values read from MMKV keys. In
     * org.json, putting a null value removes the key instead of storing null, so missing
     * preferences simply do not appear. For example, with UtmSource store and only __locale set to
     * en_US, the result has just the keys UtmSource, Source and LOCALE.
     */
    private fun getAdditionalInfo(objUtm: JSONObject?): String {
        val instance: MMKV = PrefsHolder.mmkv
        if (objUtm != null) {
            try {
                // add source info
                objUtm.put("Source", PrefsHolder.getUtmSource())
                objUtm.put("s", instance.getString("__s", null))
                objUtm.put("c", instance.getString("__c", null))
                objUtm.put("LOCALE", instance.getString("__locale", null))
                objUtm.put("v", instance.getString("__v", null))
                objUtm.put("g", instance.getString("__g", null))
                objUtm.put("FROM", instance.getString("__from", null))
                objUtm.put("pkgVID", instance.getString("__pkg_vid", null))
                objUtm.put("pkgVID", instance.getString("__pkg_vid", null))
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        return objUtm.toString()
    }

    /**
     * Builds the fields common to every _techBenchObj. It catches only JSONException. Other
     * exceptions, for example from NetworkJobManager, propagate to getTelemetryUrl's catch, which
     * then sends an empty additionalInfo.
     */
    private fun getAdditionalInfoForAiChatbotBasic(): JSONObject {
        val objUtm = JSONObject()

        val locale: Locale = Locale.getDefault()

        try {
            // bizType T becomes trial and F becomes full. Any other value, including one this code
            // does not know, leaves the literal text null in licenseType.
            val licenseStatus =
                NetworkJobManager.getInstance(AppGlobals.appContext).getLicenseStatus().bizType
            var type = "null"

            if (licenseStatus.equals("T")) {
                type = "trial"
            } else if (licenseStatus.equals("F")) {
                type = "full"
            }

            // Milliseconds since the epoch, written as a decimal string rather than a JSON number.
            val timeMs = System.currentTimeMillis()
            val timeStamp = timeMs.toString()

            val version = MpaNetworkUtils.getVersionName()

            // The returned value is prefixed with the label, so the PID field holds both the text
            // PID = and the value.
            val pid =
                "PID = " + NetworkJobManager.getInstance(AppGlobals.appContext).pid()

            objUtm.put("counter", "1")
            objUtm.put("triggerTimestamp", timeStamp)
            objUtm.put("PID", pid)
            objUtm.put("licenseType", type)
            // Takes the country of the default locale. This can be the empty string when the
            // locale has no country part.
            objUtm.put("locale", locale.getCountry())
            objUtm.put("deviceType", "mobile")
            objUtm.put("platform", "android")
            objUtm.put("productVersion", version)
            objUtm.put("techBenchDataVersion", "v1.0")
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return objUtm
    }

    /**
     * Used for PHASE_LAUNCH_AI_CHATBOT (109). It adds the conversation fields, action launch and
     * counter 1, which replaces the 1 already set by the basic builder. userAccount is the guid
     * already chosen in getTelemetryUrl, so it is empty for a gated phase before EULA acceptance.
     */
    private fun getAdditionalInfoForAiChatbot5(objUtm: JSONObject?): String {
        val obj = getAdditionalInfoForAiChatbotBasic()

        try {
            val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(
                AppGlobals.appContext
            )

            // Reads the default SharedPreferences key tomo_conversationId, with the empty string
            // when the key is missing.
            obj.put("conversationId", prefs.getString("tomo_conversationId", ""))
            obj.put("botSource", "TMMS_MainConsole")
            obj.put("userAccount", guid)
            obj.put("supportChannel", "tomo_chatbot")
            obj.put("action", "launch")
            obj.put("counter", "1")

            // The chatbot object is nested, not merged. The outer JSON keeps its UTM keys and
            // gains a single _techBenchObj key that holds all the chatbot fields.
            objUtm!!.put("_techBenchObj", obj)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return objUtm.toString()
    }

    /**
     * Used for PHASE_CLOSE_AI_CHATBOT (111). The fields are the same as for launch, except that
     * action is close and counter is overwritten to 2.
     */
    private fun getAdditionalInfoForAiChatbot7(objUtm: JSONObject?): String {
        val obj = getAdditionalInfoForAiChatbotBasic()

        try {
            val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(
                AppGlobals.appContext
            )

            obj.put("conversationId", prefs.getString("tomo_conversationId", ""))
            obj.put("botSource", "TMMS_MainConsole")
            obj.put("userAccount", guid)
            obj.put("supportChannel", "tomo_chatbot")
            obj.put("action", "close")
            obj.put("counter", "2")

            objUtm!!.put("_techBenchObj", obj)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return objUtm.toString()
    }

    /**
     * Used for PHASE_LAUNCH_HELP_CENTER (112). Only supportChannel, action and counter are added
     * on top of the basic fields. There is no conversationId, botSource or userAccount. The result
     * looks like
     * {"_techBenchObj":{"supportChannel":"help_center","action":"launch","counter":"1",...}} next
     * to any UTM keys.
     */
    private fun getAdditionalInfoForAiChatbot9(objUtm: JSONObject?): String {
        val obj = getAdditionalInfoForAiChatbotBasic()

        try {
            obj.put("supportChannel", "help_center")
            obj.put("action", "launch")
            obj.put("counter", "1")

            objUtm!!.put("_techBenchObj", obj)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return objUtm.toString()
    }

    /**
     * Used for PHASE_CLOSE_HELP_CENTER (113), with action close and counter 2.
     */
    private fun getAdditionalInfoForAiChatbot10(objUtm: JSONObject?): String {
        val obj = getAdditionalInfoForAiChatbotBasic()

        try {
            obj.put("supportChannel", "help_center")
            obj.put("action", "close")
            obj.put("counter", "2")

            objUtm!!.put("_techBenchObj", obj)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return objUtm.toString()
    }

    /**
     * Used for PHASE_LAUNCH_AIR_SUPPORT (114), with supportChannel landedor_plus, action launch
     * and counter 1.
     */
    private fun getAdditionalInfoForAiChatbot11(objUtm: JSONObject?): String {
        val obj = getAdditionalInfoForAiChatbotBasic()

        try {
            obj.put("supportChannel", "landedor_plus")
            obj.put("action", "launch")
            obj.put("counter", "1")

            objUtm!!.put("_techBenchObj", obj)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return objUtm.toString()
    }

    /**
     * Used for PHASE_CLOSE_AIR_SUPPORT (115), with supportChannel landedor_plus, action close and
     * counter 2.
     */
    private fun getAdditionalInfoForAiChatbot12(objUtm: JSONObject?): String {
        val obj = getAdditionalInfoForAiChatbotBasic()

        try {
            obj.put("supportChannel", "landedor_plus")
            obj.put("action", "close")
            obj.put("counter", "2")

            objUtm!!.put("_techBenchObj", obj)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return objUtm.toString()
    }

    /**
     * Used for PHASE_LAUNCH_FACEBOOK_MESSENGER (116), with supportChannel message. Only launch is
     * reported for this channel.
     */
    private fun getAdditionalInfoForAiChatbot13(objUtm: JSONObject?): String {
        val obj = getAdditionalInfoForAiChatbotBasic()

        try {
            obj.put("supportChannel", "message")
            obj.put("action", "launch")
            obj.put("counter", "1")

            objUtm!!.put("_techBenchObj", obj)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return objUtm.toString()
    }

    /**
     * Used for PHASE_LAUNCH_LINE (117), with supportChannel line. Only launch is reported for this
     * channel.
     */
    private fun getAdditionalInfoForAiChatbot14(objUtm: JSONObject?): String {
        val obj = getAdditionalInfoForAiChatbotBasic()

        try {
            obj.put("supportChannel", "line")
            obj.put("action", "launch")
            obj.put("counter", "1")

            objUtm!!.put("_techBenchObj", obj)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return objUtm.toString()
    }

    /**
     * Used for every phase from 84 to 94. It adds Source, which is dropped by org.json when
     * getUtmSource returns null. It also adds isSSSLicense, which string concatenation turns into
     * text, so the JSON holds "true" or "false" rather than a boolean.
     */
    private fun getAdditionalInfoForSSS(objUtm: JSONObject?): String {
        try {
            if (objUtm != null) {
                objUtm.put("Source", PrefsHolder.getUtmSource())
                objUtm.put("isSSSLicense", "" + FeatureFlags.isSssLicense())
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return objUtm.toString()
    }

    /**
     * Used for all three SafetyNet phases, 120 to 122. It adds the id and license held by
     * PreferenceHelper. A null from either getter removes that key instead of storing null.
     */
    private fun getAdditionalInfoForSafetynet(objUtm: JSONObject?): String {
        try {
            if (objUtm != null) {
                objUtm.put("safetynet_id", PreferenceHelper.getInstance(AppGlobals.appContext).getSafetynetId())
                objUtm.put("safetynet_license", PreferenceHelper.getInstance(AppGlobals.appContext).getSafetynetLicense())
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return objUtm.toString()
    }

    /**
     * Used for PHASE_MAIN_VIEW (3). It adds license_type only for trial licenses, then a one-shot
     * first-visit flag, the permission choice, six ON or OFF feature states and the source fields.
     * A JSONException part way through stops the remaining puts, but the keys already added are
     * still returned and sent.
     */
    private fun getFeatureStatusAdditionalInfo(objUtm: JSONObject?): String {
        if (NetworkJobManager.getInstance(AppGlobals.appContext).isTrial()) {
            Logger.debug("TCLog", "license type is trial, add into additional info")

            try {
                objUtm!!.put("license_type", "trial")
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        // The flag is read first and then cleared through setFirstTimeMainPageView(false), so this
        // call consumes it. If the two steps were reversed, the flag would always be reported as
        // false.
        try {
            objUtm!!.put(
                "FirstTimeAccessMainUI", TelemetryCollectionKV.getFirstTimeMainPageView()
            )
            TelemetryCollectionKV.setFirstTimeMainPageView(false)

            // Skip wins over Allow Now. When neither flag is set, AllowPermission is sent as the
            // empty string.
            objUtm.put(
                "AllowPermission",
                if (TelemetryCollectionKV.getSkipFirstTimePermissionPage()) "Skip" else if (
                    TelemetryCollectionKV.getFirstTimePermissionPageAllowNow()
                ) "Allow Now" else ""
            )

            // When the battery-optimisation request is not available, only the notification
            // listener decides the result. Otherwise both must hold. For example, with a request
            // available, battery optimisation ignored and no listener enabled, the result is OFF.
            var isOtherPermissionEnabled: Boolean = if (!SystemUtils.canRequestIgnoreBatteryOptimizations(
                    AppGlobals.appContext
                )
            ) {
                SystemUtils.isNotificationListenerEnabled(
                    AppGlobals.appContext
                )
            } else {
                (SystemUtils.isIgnoringBatteryOptimizations(AppGlobals.appContext) &&
                    SystemUtils.isNotificationListenerEnabled(AppGlobals.appContext))
            }

            // Each feature check is reduced to the text ON or OFF, so the server never receives a
            // raw boolean for these keys.
            objUtm.put(
                "SecurityScan",
                if (e_2.isAccessibilityServiceReady(AppGlobals.appContext)) "ON" else "OFF"
            )
            objUtm.put("SymeNix",
                if (e_2.isSmsAndAccessibilityEnabled(AppGlobals.appContext)) "ON" else "OFF"
            )
            objUtm.put("WebGuard", if (CategorySelection.isWebGuardOn()) "ON" else "OFF")
            objUtm.put(
                "WifiChecker",
                if (e_2.isWifiCheckerEnabled(AppGlobals.appContext)) "ON" else "OFF"
            )
            objUtm.put(
                "EvriVo",
                if (app.billing2.AppUtils.canRunProtection(AppGlobals.appContext)) "ON" else "OFF"
            )
            objUtm.put("OtherPermission", if (isOtherPermissionEnabled) "ON" else "OFF")

            // add source info
            val source = PrefsHolder.getUtmSource()
            // Unlike getAdditionalInfo, a null source is sent here as the empty string, so the
            // Source key is always present.
            objUtm.put("Source", if (source != null) source else "")
            objUtm.put("isSSSLicense", "" + FeatureFlags.isSssLicense())
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return objUtm.toString()
    }

    /**
     * Used for PHASE_FIRST_TIME_PERMISSION_PAGE_VIEW (81). It reports the first-view flag, then
     * clears it. The clear sits outside the try, so it runs even when a put fails. The next page
     * view therefore reports the cleared value.
     */
    private fun getFirstPermissionPageAdditionalInfo(objUtm: JSONObject?): String {
        try {
            objUtm!!.put(
                "FirstPermissionPageView",
                TelemetryCollectionKV.getFirstTimePermissionPageView()
            )

            // add source info
            objUtm.put("Source", PrefsHolder.getUtmSource())
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        TelemetryCollectionKV.setFirstTimePermissionPageView(false)

        return objUtm.toString()
    }

    /**
     * Used for PHASE_TOKEN_SUCCESS (17). For a non-trial license, the basic UTM JSON is returned
     * unchanged.
     */
    private fun getLicenseTypeAdditionalInfo(objUtm: JSONObject?): String {
        if (NetworkJobManager.getInstance(AppGlobals.appContext).isTrial()) {
            Logger.debug("TCLog", "license type is trial, add into additional info")

            try {
                objUtm!!.put("license_type", "trial")
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        return objUtm.toString()
    }

    /**
     * Used for PHASE_WTP_URL_CHECKED (200). It copies the URL, categories and score from
     * WtpTelemetryData into a nested attr object next to eventName url. The WTP data is cleared
     * whether or not objUtm is null, so each stored result is sent at most once.
     */
    private fun getAdditionalInfoForWtp(objUtm: JSONObject?): String {

        val url = WtpTelemetryData.getUrl()
        val wcsCategories: MutableList<Int> = WtpTelemetryData.getWcsCategories()
        val wcsScore = WtpTelemetryData.getWcsScore()
        val padlockStatus = WtpTelemetryData.getPadlockStatus()
        Logger.info(LOG_TAG, "getAdditionalInfoForWtp: url=$url, wcsCategories=$wcsCategories, wcsScore=$wcsScore, padlockStatus=$padlockStatus")

        if(objUtm != null) {
            try {
                objUtm.put("eventName", "url")
                val attrObj = JSONObject()
                attrObj.put("url", url)

                // Convert wcsCategories to JSONArray
                val categoriesArray = JSONArray()
                // Each category becomes a JSON number. For example, categories 3 and 7 give
                // "wcsCategories":[3,7], and an empty list gives [].
                for (category in wcsCategories) {
                    categoriesArray.put(category)
                }
                attrObj.put("wcsCategories", categoriesArray)
                attrObj.put("wcsScore", wcsScore)

                objUtm.put("attr", attrObj)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        // Clear WTP data after processing
        WtpTelemetryData.clear()
        Logger.info(LOG_TAG, "WTP telemetry data cleared after processing")

        return objUtm.toString()
    }

    /**
     * Logs the body under LOG_TAG and returns null. The response content is not parsed, and
     * nothing in this method throws either declared exception.
     */
    @Throws(ResponseDecodingException::class, ServiceErrorException::class)
    override fun processResponseBody(responseBody: String?): String? {
        DebugLog.logPair("responseBody = ", responseBody, LOG_TAG)
        return null
    }

    /**
     * Fills every query field for the phase and returns the formatted URL. The account fields come
     * first, then guid, then the JSON block, then the device and social ids. The JSON builders
     * read guid, so it must be set before them. An exception outside the JSON try block, such as
     * an unknown phase, propagates to the constructor.
     */
    private fun getTelemetryUrl(pageEvent: Int): String {
        val context = AppGlobals.appContext

        // The resource string must hold eleven placeholders, in the order of the arguments passed
        // to String.format below.
        val baseUrl = context.getResources().getString(R.string.base_url_telemetry_collection)


        // Throws NullPointerException for a phase that has no map entry, before any field of this
        // request has been changed.
        val mappingValue: KeyValuePair =
            PageEventHolder.pageEventMapping(pageEvent)!!

        page = mappingValue.key
        event = mappingValue.value
        fingerprint = ""

        var consumerAccountId =
            PreferenceHelper.getInstance(AppGlobals.appContext).oriConsumerAccountId()
        // The stored id wins whenever it is non-empty. Only an empty or null value triggers the
        // rebuild from AppAuthManager.
        if (consumerAccountId == null || consumerAccountId.isEmpty()) {
            // For example, account id 12345 with no Signature claim gives 12345 followed by a dot.
            // Any exception while reading the tokens leaves the same trailing-dot form.
            consumerAccountId =
                AppAuthManager.getConsumerAccountId() + "." +
                        try {
                            // The Signature claim is taken from the parsed ID token first. The
                            // access token's claims are used only when that gives null.
                            val signatureInfo = AppAuthManager.loadAuthState()!!.parsedIdToken
                            signatureInfo?.additionalClaims?.get("Signature")?.toString()
                                ?: SignatureInfo.fromToken(
                                    AppAuthManager.loadAuthState()!!.accessToken
                                ).claims.get("Signature")?.toString() ?: ""
                        } catch (e: Exception) {
                            ""
                        }
        }
        caid = consumerAccountId
        sn = PreferenceHelper.getInstance(AppGlobals.appContext).latestSerial()
        if (AppGlobals.name != null && !AppGlobals.name.isEmpty()) {
            // guid is "" when AppGlobals.name is null or empty. It is also "" when the phase is
            // consent-gated and the EULA is not accepted yet.
            if (PageEventHolder.getNeedEulaInvolvedPhases().contains(pageEvent)) {
                // For example, phase 0 before acceptance sends an empty guid, while phase 3 sends
                // AppGlobals.name whether or not the EULA was accepted.
                if (PrefsHolder.isEulaAccepted()) {
                    guid = AppGlobals.name!!
                } else {
                    guid = ""
                }
            } else {
                guid = AppGlobals.name!!
            }
        } else {
            guid = ""
        }
        environment = ""

        // Catches any exception, not only JSONException. A NullPointerException from a builder's
        // !!, or an encoding failure, therefore leaves additionalInfo empty, while page, event and
        // the account fields are still sent.
        try {
            // A fresh object is built for each call, so keys from an earlier request on this
            // instance never carry over.
            TClogBasicObject = TClogAdditionalInfoBasic()

            // The branches are checked in order and the first match wins. Each phase gets exactly
            // one builder, and a phase matched by no branch uses the default at the end.
            if (pageEvent == PageEventHolder.PHASE_OOT_MONTHLY) {
                TClogBasicObject!!.put("SubscriptionPlan", "Monthly")
                // URLEncoder uses form encoding. For example, {"SubscriptionPlan":"Monthly"} with
                // no UTM keys becomes %7B%22SubscriptionPlan%22%3A%22Monthly%22%7D, and any spaces
                // in values become plus signs.
                additionalInfo = URLEncoder.encode(TClogBasicObject.toString(), "UTF-8")
            } else if (pageEvent == PageEventHolder.PHASE_OOT_YEARLY) {
                TClogBasicObject!!.put("SubscriptionPlan", "Yearly")
                additionalInfo = URLEncoder.encode(TClogBasicObject.toString(), "UTF-8")
            } else if (pageEvent == PageEventHolder.PHASH_ACTIVATION_LOGIN
                || pageEvent == PageEventHolder.PHASE_EULA_CLICK
                || pageEvent == PageEventHolder.PHASE_FIRST_TIME_PERMISSION_ALLOW_NOW
                || pageEvent == PageEventHolder.PHASE_FIRST_TIME_PERMISSION_SKIP
            ) {
                additionalInfo =
                    URLEncoder.encode(getAdditionalInfo(TClogBasicObject), "UTF-8")
            } else if (pageEvent == PageEventHolder.PHASE_TOKEN_SUCCESS) {
                additionalInfo =
                    URLEncoder.encode(getLicenseTypeAdditionalInfo(TClogBasicObject), "UTF-8")
            } else if (pageEvent == PageEventHolder.PHASE_MAIN_VIEW) {
                additionalInfo =
                    URLEncoder.encode(getFeatureStatusAdditionalInfo(TClogBasicObject), "UTF-8")
            } else if (pageEvent == PageEventHolder.PHASE_FIRST_TIME_PERMISSION_PAGE_VIEW) {
                additionalInfo = URLEncoder.encode(
                    getFirstPermissionPageAdditionalInfo(TClogBasicObject), "UTF-8"
                )
            } else if (pageEvent >= PageEventHolder.PHASE_SSS_BOY_CLICK
                && pageEvent <= PageEventHolder.PHASE_SSS_PAD_CLICK
            ) {
                additionalInfo =
                    URLEncoder.encode(getAdditionalInfoForSSS(TClogBasicObject), "UTF-8")
            } else if (pageEvent == PageEventHolder.PHASE_LAUNCH_AI_CHATBOT) {
                additionalInfo =
                    URLEncoder.encode(getAdditionalInfoForAiChatbot5(TClogBasicObject), "UTF-8")
            } else if (pageEvent == PageEventHolder.PHASE_CLOSE_AI_CHATBOT) {
                additionalInfo =
                    URLEncoder.encode(getAdditionalInfoForAiChatbot7(TClogBasicObject), "UTF-8")
            } else if (pageEvent == PageEventHolder.PHASE_LAUNCH_HELP_CENTER) {
                additionalInfo =
                    URLEncoder.encode(getAdditionalInfoForAiChatbot9(TClogBasicObject), "UTF-8")
            } else if (pageEvent == PageEventHolder.PHASE_CLOSE_HELP_CENTER) {
                additionalInfo =
                    URLEncoder.encode(getAdditionalInfoForAiChatbot10(TClogBasicObject), "UTF-8")
            } else if (pageEvent == PageEventHolder.PHASE_LAUNCH_AIR_SUPPORT) {
                additionalInfo =
                    URLEncoder.encode(getAdditionalInfoForAiChatbot11(TClogBasicObject), "UTF-8")
            } else if (pageEvent == PageEventHolder.PHASE_CLOSE_AIR_SUPPORT) {
                additionalInfo =
                    URLEncoder.encode(getAdditionalInfoForAiChatbot12(TClogBasicObject), "UTF-8")
            } else if (pageEvent == PageEventHolder.PHASE_LAUNCH_FACEBOOK_MESSENGER) {
                additionalInfo =
                    URLEncoder.encode(getAdditionalInfoForAiChatbot13(TClogBasicObject), "UTF-8")
            } else if (pageEvent == PageEventHolder.PHASE_LAUNCH_LINE) {
                additionalInfo =
                    URLEncoder.encode(getAdditionalInfoForAiChatbot14(TClogBasicObject), "UTF-8")
            } else if (pageEvent == PageEventHolder.PHASE_ENTER_SAFETYNET) {
                additionalInfo =
                    URLEncoder.encode(getAdditionalInfoForSafetynet(TClogBasicObject), "UTF-8")
            } else if (pageEvent == PageEventHolder.PHASE_EXIT_SAFETYNET_FOR_RECOVER) {
                additionalInfo =
                    URLEncoder.encode(getAdditionalInfoForSafetynet(TClogBasicObject), "UTF-8")
            } else if (pageEvent == PageEventHolder.PHASE_EXIT_SAFETYNET_FOR_TOKEN_EXPIRE) {
                additionalInfo =
                    URLEncoder.encode(getAdditionalInfoForSafetynet(TClogBasicObject), "UTF-8")
            } else if (pageEvent == PageEventHolder.PHASE_WTP_URL_CHECKED) {
                additionalInfo =
                    URLEncoder.encode(getAdditionalInfoForWtp(TClogBasicObject), "UTF-8")
            } else {
                // Covers every phase not matched above, such as page views and hub clicks. These
                // send only the UTM keys from TClogAdditionalInfoBasic, which may be {}.
                additionalInfo = URLEncoder.encode(TClogBasicObject.toString(), "UTF-8")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // The request still goes out, with an empty additional-info slot.
            additionalInfo = ""
        }

        val tempDeviceId = DeviceUtil2.getDeviceId(AppGlobals.appContext)
        if (tempDeviceId != null && !tempDeviceId.isEmpty()) {
            moduleUuid = tempDeviceId
        } else {
            moduleUuid = ""
        }

        // The empty-string default keeps a missing preference from reaching the URL as the text
        // null.
        val tempSocialId = PrefsHolder.prefs.getString("tracking_install_custom_id", "")
        if (tempSocialId != null && !tempSocialId.isEmpty()) {
            socialId = tempSocialId
        } else {
            socialId = ""
        }

        // Arguments are matched to placeholders by position. If the resource has more placeholders
        // than arguments, String.format throws MissingFormatArgumentException out of the
        // constructor. Extra arguments beyond the placeholders are ignored.
        val requestUrl = String.format(
            baseUrl, moduleId,
            page,
            event,
            fingerprint,
            caid,
            sn,
            guid,
            environment,
            additionalInfo,
            moduleUuid,
            socialId
        )

        // Logs the complete URL, including the account and device fields, at info level under
        // LOG_TAG.
        Logger.info(LOG_TAG, "telemetry url = " + requestUrl)
        return requestUrl
    }

    companion object {
        /**
         * The same tag is used by getAdditionalInfoForWtp, processResponseBody and
         * getTelemetryUrl, so this class's log lines can be filtered together.
         */
        private const val LOG_TAG: String = "TelemetryCollectionRequest"
    }
}
