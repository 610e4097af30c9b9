/*
 * Handles several unrelated callbacks from one adapter class, and the constructor used decides
 * which ones work, because each callback casts `target` to the type it needs. The report dialog
 * callback moves a `ReportMainAdapter` through its protection setup modes. The switcher callback
 * drives either the secret snap settings page or the website filter screen, depending on `kind`.
 * The two VPN checks rate HTTPS domains and HTTP URLs, then either block them or record their
 * rating. They use `UrlChecker` first and fall back to `DomainChecker` or to a locally built
 * result checked against MDM and policy rules. Blocked HTTPS domains raise a notification,
 * throttled through the per-domain time map that the no-argument constructor creates.
 */
package app.compat2

import app.task2.UrlChecker
import app.callbacks2.DomainChecker
import app.callbacks2.DomainResultCache
import app.callbacks2.VpnUtil
import app.log.AppGlobals
import com.pelsavio.tmmssuite.core.sys.Logger
import app.dialog.LdpSettingsPage
import app.prefs.PrefsHolder
import app.task4.TaskExecutors
import app.license.LicenseUtils
import app.lock.ui.WebsiteFilterFragment
import app.locator.ServiceLocator
import app.dispatch2.InstanceIdStore
import com.pelsavio.vpn.utils.PermissionUtils
import category.CategorySelection
import app.rating.CheckOptions
import app.rating.RatingPipeline
import report.ReportUtils
import app.report.list.ReportMainAdapter
import app.report2.SelectionCallback
import app.util.FraudScamReminderMgr
import ui.callbacks.OnSwitcherChangedListener
import popup.TipCallback
import app.guide.FeaturesGuideCallback
import app.trust.TrustedDomains
import tls.platform.DeviceAdminHolder
import app.task2.WtpHelper
import reputation.ReputationInfo
import reputation.GzipResponseHandler
import reputation.ReputationDetail
import app.resources2.blockUrl
import app.resources2.rateUrl
import app.resources2.ResourceIds
import app.resources2.createOnlineBlockPage
import app.task2.BackgroundTask as WtpInitTask
import com.pelsavio.android.base.accessibility.TmA11yService
import com.pelsavio.mpa.MpaUtil
import com.pelsavio.socialprivacyscanner.core.controller.DispatchRunnable
import com.pelsavio.tmmssuite.consumer.TmmsBaseApplication
import com.pelsavio.tmmssuite.consumer.antitheft.ui.LostDeviceProtectionActivity
import com.pelsavio.tmmssuite.consumer.main.ui.guide.FeaturesGuideView
import com.pelsavio.tmmssuite.consumer.main.ui.guide.FirstTipActivity
import com.pelsavio.tmmssuite.consumer.main.ui.permission.AllowPermissionsActivity
import com.pelsavio.tmmssuite.consumer.parentalControls.page.ParentalControlsActivity
import com.pelsavio.tmmssuite.consumer.uicomponent.Switcher
import com.pelsavio.tmmssuite.consumer.wtp.common.WtpHistoryActivity
import com.pelsavio.tmmssuite.service.NetworkJobManager
import com.pelsavio.tmmssuite.tracker.ABTest
import com.pelsavio.tmmssuite.tracker.FireBaseTracker
import com.pelsavio.tmmssuite.tracker.TrackerUtils
import com.pelsavio.trendvpn.IBlockRecord
import com.pelsavio.trendvpn.inter.ITrendVpnConnectionChecker
import android.app.admin.DevicePolicyManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.view.View
import java.net.URL
import java.util.HashMap
import java.util.HashSet

/**
 * Callers must pair each callback with the matching constructor, because each method casts
 * `target` to its own type and a wrong pairing ends in a ClassCastException.
 */
class CheckerAdapter : TipCallback, FeaturesGuideCallback, ITrendVpnConnectionChecker, SelectionCallback, OnSwitcherChangedListener {

    /**
     * Only the switcher callback reads this: 1 selects the snap settings page branch, and any
     * other value selects the website filter branch. The no-argument and Context constructors set
     * 2 and 5, and the general constructor takes any value from its caller.
     */
    @JvmField
    val kind: Int

    /**
     * The object each callback works on: a ReportMainAdapter, LdpSettingsPage,
     * WebsiteFilterFragment, FirstTipActivity or HashMap of last notification times, or the
     * application Context.
     */
    @JvmField
    val target: Any

    /**
     * Stores any object with any kind, so the caller decides which callbacks this instance can
     * serve.
     */
    constructor(obj1: Any, kind: Int) {
        this.kind = kind
        target = obj1
    }

    /**
     * Used by the VPN checks: the map holds the last block notification time per domain in
     * milliseconds. It starts empty, so the first block of any domain always notifies.
     */
    constructor() {
        kind = 2
        target = HashMap<String, Long>()
    }

    /**
     * Keeps the application context rather than the given one, so no reference to a passed
     * Activity is held.
     */
    constructor(context: Context) {
        kind = 5
        target = context.applicationContext
    }

    companion object {
        /**
         * True only when web protection or parental control is on, the accessibility service is
         * enabled and the license has not expired. Both VPN checks stop the VPN and let traffic
         * through when this is false.
         */
        @JvmStatic
        fun isProtectionReady(): Boolean {
            return (CategorySelection.isWebProtectionOn() || CategorySelection.isParentalControlOn()) &&
                    TmA11yService.isAccessibilityServiceEnabled(AppGlobals.appContext) &&
                    !LicenseUtils.isLicenseExpired(AppGlobals.appContext)
        }
    }

    /**
     * Dialog modes 3 to 6 (the browser, email, social and other cards) each turn web threat
     * protection on and then open the list dialog for their group, or show the result. Mode 6
     * advances to 9, not 7. Mode 7 (Wi-Fi checker) shows result 8 without turning protection on.
     * Message 2 is sent for every mode, including ones not listed.
     */
    override fun onSelectionChanged(items: HashSet<*>) {
        val at = target as ReportMainAdapter
        // The four card modes differ only in the list they test against `excludes`: 3 uses
        // pendingList, 4 selectedList, 5 hiddenList and 6 shownList.
        when (at.dialogMulti.mode) {
            3 -> {
                CategorySelection.setEnabled(true)
                FraudScamReminderMgr.checkReminders()
                if (com.google.common.util.concurrent.e_2.noneMatched(at.excludes as List<String>?, at.pendingList as List<String>?)) {
                    at.showListDialog(4, at.buildItems(at.pendingList))
                } else {
                    ReportUtils.showReportToast(4, at.activity)
                }
            }
            4 -> {
                CategorySelection.setEnabled(true)
                FraudScamReminderMgr.checkReminders()
                if (com.google.common.util.concurrent.e_2.noneMatched(at.excludes as List<String>?, at.selectedList as List<String>?)) {
                    at.showListDialog(5, at.buildItems(at.selectedList))
                } else {
                    ReportUtils.showReportToast(5, at.activity)
                }
            }
            5 -> {
                CategorySelection.setEnabled(true)
                FraudScamReminderMgr.checkReminders()
                if (com.google.common.util.concurrent.e_2.noneMatched(at.excludes as List<String>?, at.hiddenList as List<String>?)) {
                    at.showListDialog(6, at.buildItems(at.hiddenList))
                } else {
                    ReportUtils.showReportToast(6, at.activity)
                }
            }
            6 -> {
                CategorySelection.setEnabled(true)
                FraudScamReminderMgr.checkReminders()
                if (com.google.common.util.concurrent.e_2.noneMatched(at.excludes as List<String>?, at.shownList as List<String>?)) {
                    at.showListDialog(9, at.buildItems(at.shownList))
                } else {
                    ReportUtils.showReportToast(9, at.activity)
                }
            }
            7 -> {
                // The Wi-Fi checker flag goes to CategorySelection.prefs, while the promotion flag
                // goes to the separate PrefsHolder.store.
                CategorySelection.prefs.putBoolean("wificheckerstatus", true)
                if (TrackerUtils.isPwpPromotionEnabled()) {
                    PrefsHolder.store.putBoolean("wifi_result_pwp_promotion", true)
                }
                ReportUtils.showReportToast(8, at.activity)
            }
        }
        at.handler.sendEmptyMessage(2)
    }

    override fun onSwitcherChanged(sw: Switcher, isChecked: Boolean, fromUser: Boolean) {
        val at = target
        when (kind) {
            1 -> {
                // The new state is saved before any check, so the stored value follows the switch
                // even when a check below returns early.
                PrefsHolder.store.putBoolean("snoop_camera_switch_status", isChecked)
                val page = at as LdpSettingsPage
                page.snapSettingsView.isEnabled = isChecked
                if (isChecked) {
                    // The checks run in order: camera permission, overlay permission from M on,
                    // device admin, then login. Each failure returns before refreshStatus and
                    // tracking run.
                    if (!PermissionUtils.isGranted(page.activity, "android.permission.CAMERA") ||
                        Build.VERSION.SDK_INT >= 23 && !PermissionUtils.canDrawOverlays(page.activity)
                    ) {
                        // A missing camera or overlay permission opens the permission screen. Only
                        // this path sets suppressSwitchSave; the device admin and login paths
                        // return without it.
                        page.hostActivity!!.openAllowPermissions()
                        page.suppressSwitchSave = true
                        return
                    }
                    val context: Context = page.hostActivity!!
                    // The policy manager is looked up once and kept in DeviceAdminHolder for later
                    // calls.
                    if (DeviceAdminHolder.devicePolicyManager == null) {
                        // The "device_policy" name is the system service name for
                        // DevicePolicyManager.
                        val systemService = context.applicationContext.getSystemService("device_policy")
                        DeviceAdminHolder.devicePolicyManager = systemService as DevicePolicyManager
                    }
                    val policyManager = DeviceAdminHolder.devicePolicyManager!!
                    // adminComponent must already be set in DeviceAdminHolder, or the non-null
                    // assertion throws here.
                    val adminComponent = DeviceAdminHolder.adminComponent!!
                    if (!policyManager.isAdminActive(adminComponent)) {
                        page.hostActivity!!.openAllowPermissions()
                        return
                    }
                    if (!NetworkJobManager.getInstance(page.hostActivity).isLogin()) {
                        MpaUtil.recordLoginTrigger(page.hostActivity!!, "fromLDP")
                        // Writes true again before the login flow starts; here it equals
                        // isChecked, which was already saved.
                        PrefsHolder.store.putBoolean("snoop_camera_switch_status", true)
                        page.hostActivity!!.startLoginFlow()
                        return
                    }
                }
                // Reached when the switch was turned off, or when it was turned on and every check
                // passed. Both cases refresh the page with the activity's current camera
                // permission flags.
                page.refreshStatus((page.activity as LostDeviceProtectionActivity).cameraPermissionFlags())
                if (isChecked) {
                    page.tipLayout.visibility = View.GONE
                    FireBaseTracker.getInstance(page.activity).trackClickEvent("EV_SecretSnap_On_Click")
                } else {
                    FireBaseTracker.getInstance(page.activity).trackClickEvent("EV_SecretSnap_Off_Click")
                }
            }
            else -> {
                // Every kind other than 1, including the 2 and 5 set by the other constructors, is
                // treated as the website filter fragment.
                val fragment = at as WebsiteFilterFragment
                if (isChecked) {
                    fragment.tutorialLayout.visibility = View.GONE
                    // Only the first unmet requirement is handled: accessibility first, then
                    // login, then the one-time first start step.
                    if (!TmA11yService.isAccessibilityServiceEnabled(TmmsBaseApplication.appContext)) {
                        val intent = Intent(fragment.activity, AllowPermissionsActivity::class.java)
                        intent.putExtra("is_source", "from_parental_control_app_lock")
                        fragment.startActivity(intent)
                    } else if (!NetworkJobManager.getInstance(fragment.activity).isLogin()) {
                        MpaUtil.recordLoginTrigger(fragment.activity!!.applicationContext, "fromParentalControl")
                        (fragment.activity as ParentalControlsActivity).startLoginFlow()
                    } else if (!PrefsHolder.store.getBoolean("website_filter_first_start", false)) {
                        // The first start work is posted 300 ms later on the lock overlay, and the
                        // flag written next makes it run only once.
                        fragment.lockOverlay.postDelayed(DispatchRunnable(fragment, "OnCreateView", 11), 300L)
                        PrefsHolder.store.putBoolean("website_filter_first_start", true)
                    }
                }
                // Whether the filter controls are enabled is decided again from the accessibility
                // state, whichever prompt was shown above. The controls are enabled only when the
                // switch is on and the service is enabled.
                if (isChecked) {
                    if (TmA11yService.isAccessibilityServiceEnabled(TmmsBaseApplication.appContext)) {
                        fragment.enableFilterControls()
                    } else {
                        fragment.disableFilterControls()
                    }
                } else {
                    fragment.disableFilterControls()
                }
                // The pcstatus write comes before isParentalControlOn is read and the level
                // selection is updated.
                CategorySelection.prefs.putBoolean("pcstatus", isChecked)
                val parentalOn = CategorySelection.isParentalControlOn()
                fragment.updateLevelSelection(CategorySelection.getFilterLevel(), parentalOn)
                val context = fragment.context
                val status = if (isChecked) "on" else "off"
                val map = HashMap<String, Any?>()
                map["status"] = status
                // Each change sends a pc_switch event whose status parameter is "on" or "off".
                TrackerUtils.sendEvent(context!!, "pc_switch", TrackerUtils.buildRequestParams(context, "pc_switch", map))
            }
        }
    }

    /**
     * Returns true when the connection to the domain should be blocked. It rates the domain as an
     * HTTPS URL, blocks or records the rating, and may post a throttled notification.
     */
    override fun checkNeedBlockConnection(uid: Int, ip: String, port: Int, domain: String, connectionType: Int): Boolean {
        Log.v("VpnConnectionChecker", "checkHttpsNeedBlock: $uid --> $domain")
        val currentTimeMillis = System.currentTimeMillis()
        if (!isProtectionReady()) {
            VpnUtil.stopVpn(AppGlobals.appContext)
            return false
        }
        // An empty domain is allowed through. Port 80 is left to checkHttpBlockPage, which in turn
        // skips port 443.
        if (domain.length == 0 || port == 80) {
            return false
        }
        // Schedules a WtpInitTask on the background executor for every connection that reaches
        // this point.
        TaskExecutors.getInstance().backgroundExecutor.execute(WtpInitTask(AppGlobals.appContext, 2))
        var result: ReputationDetail?
        if (!TextUtils.isEmpty(domain) && (domain.contains(".") || domain.contains("]"))) {
            // The URL is the port 443 prefix followed by the bare domain, with no path.
            val url = VpnUtil.getUrlPrefix(443) + domain
            // A domain is trusted when it or one of its parent domains is on the trusted list
            val trusted = synchronized(TrustedDomains::class.java) {
                val domains = TrustedDomains.domains
                // A missing or empty trusted list means not trusted. A domain ending in
                // ".vendor.example", containing ".vendor.example." or listed exactly is trusted
                // straight away.
                if (domains == null || domains.size == 0 || TextUtils.isEmpty(domain)) {
                    false
                } else if (!domain.endsWith(".vendor.example") && !domain.contains(".vendor.example.") &&
                    !domains.contains(domain)
                ) {
                    var parent = domain
                    var dot = 0
                    var found = false
                    // Strips one leading label per pass. For example, "a.b.example.com" tests
                    // "b.example.com", then "example.com", then "com", and stops once no dot is
                    // left.
                    while (dot >= 0) {
                        dot = parent.indexOf(".")
                        if (dot >= 0) {
                            parent = parent.substring(dot + 1)
                            if (domains.contains(parent)) {
                                found = true
                                break
                            }
                        }
                    }
                    found
                } else {
                    true
                }
            }
            // A trusted domain gets the UrlChecker rating alone, with none of the rate limit,
            // cache or fallback handling below.
            if (trusted) {
                ServiceLocator.helperProvider.getInstance() as WtpHelper
                result = UrlChecker.checkUrlReputation(
                    url,
                    VpnUtil.systemUid,
                    false,
                    443,
                    true,
                    VpnUtil.getSchemeType(443),
                    VpnUtil.getPackageForUid(uid)!!,
                    false
                )
            } else {
                // The untrusted path makes the same UrlChecker call as the trusted one. It differs
                // only in what happens when that rating was not a cache hit.
                val bypass = DomainResultCache.isRateLimited(uid)
                val checkA11y = !bypass
                if (bypass) {
                    Log.i("VpnConnectionChecker", "bypass $domain:443")
                }
                val cached = DomainResultCache.getResult(domain)
                // DomainChecker is used only when the uid is not rate limited and
                // DomainResultCache has no entry for the domain. A cached entry or a rate limit
                // leads to the locally built result instead.
                val useA11y = if (cached != null) false else checkA11y
                ServiceLocator.helperProvider.getInstance() as WtpHelper
                result = UrlChecker.checkUrlReputation(
                    url,
                    VpnUtil.systemUid,
                    false,
                    443,
                    true,
                    VpnUtil.getSchemeType(443),
                    VpnUtil.getPackageForUid(uid)!!,
                    false
                )
                if (!result!!.cacheHit) {
                    if (useA11y) {
                        result = DomainChecker.acquire(uid, domain)
                        // A fresh answer is cached only when both score and category are nonzero,
                        // so empty answers are asked for again next time.
                        if (result != null && result.score != 0 && result.category != 0) {
                            DomainResultCache.putResult(domain, ReputationInfo(result))
                        }
                    } else {
                        // cached may be null here. A block level of -1 means not blocked, because
                        // blocking is tested as blockedType >= 0.
                        val baseResult = ReputationDetail(cached)
                        result = baseResult
                        baseResult.blockedType = -1
                        baseResult.pcException = false
                        baseResult.wrsException = false
                        baseResult.source = ""
                        baseResult.cacheHit = false
                        baseResult.tag = ""
                        baseResult.engineName = "unknown"
                        baseResult.detectionSource = "Accessibility"
                        baseResult.blockedType = -1
                        baseResult.pcException = false
                        baseResult.wrsException = false
                        // The request object carries only the URL, in taskQueue, for the MDM and
                        // policy checks below.
                        val request = GzipResponseHandler()
                        request.taskQueue = url
                        // When mdm_priority is 2, MDM rules run before the policy check. Any other
                        // value, with 0 as the default, runs the policy check first.
                        val mdmPriority = CategorySelection.prefs.getInt("mdm_priority", 0)
                        val policyChecker = RatingPipeline.policyChecker
                        run baseCheck@{
                            if (mdmPriority == 2) {
                                // MDM rules are checked before the policy rules
                                val requestUrl = request.taskQueue as String?
                                val mdmVerdict: Int
                                if (!TextUtils.isEmpty(requestUrl)) {
                                    if (CategorySelection.isWebProtectionOn()) {
                                        val rules = InstanceIdStore.getInstance()
                                        // MDM rules are consulted only for a non-empty URL while
                                        // web protection is on. A match in group 10 sets the WRS
                                        // exception, and a match in group 12 sets block level 2
                                        // unless that exception is set.
                                        if (rules.matchesAny(10, requestUrl, null)) {
                                            baseResult.wrsException = true
                                            Logger.info("MDM WRS exception: $requestUrl")
                                        }
                                        if (!baseResult.wrsException && rules.matchesAny(12, requestUrl, null)) {
                                            baseResult.blockedType = 2
                                        }
                                    }
                                    // Verdict 1 means an MDM exception, which clears the block and
                                    // leaves baseCheck without saving the rating.
                                    mdmVerdict = if (baseResult.wrsException) 1 else 2
                                } else {
                                    mdmVerdict = 2
                                }
                                if (mdmVerdict == 1) {
                                    baseResult.blockedType = -1
                                    return@baseCheck
                                }
                                // A policy result of 1 clears the block and ends baseCheck before
                                // the MDM rules are consulted.
                                if (policyChecker.check(request, baseResult, CheckOptions(false, 255)) == 1) {
                                    baseResult.blockedType = -1
                                    return@baseCheck
                                }
                            } else {
                                if (policyChecker.check(request, baseResult, CheckOptions(false, 255)) == 1) {
                                    baseResult.blockedType = -1
                                    return@baseCheck
                                }
                                val requestUrl = request.taskQueue as String?
                                val mdmVerdict: Int
                                if (!TextUtils.isEmpty(requestUrl)) {
                                    if (CategorySelection.isWebProtectionOn()) {
                                        val rules = InstanceIdStore.getInstance()
                                        if (rules.matchesAny(10, requestUrl, null)) {
                                            baseResult.wrsException = true
                                            Logger.info("MDM WRS exception: $requestUrl")
                                        }
                                        if (!baseResult.wrsException && rules.matchesAny(12, requestUrl, null)) {
                                            baseResult.blockedType = 2
                                        }
                                    }
                                    mdmVerdict = if (baseResult.wrsException) 1 else 2
                                } else {
                                    mdmVerdict = 2
                                }
                                if (mdmVerdict == 1) {
                                    baseResult.blockedType = -1
                                    return@baseCheck
                                }
                            }
                            // Reached only when neither the MDM rules nor the policy check ended
                            // baseCheck. The rating is saved first, and a verdict of 2 then clears
                            // the block.
                            RatingPipeline.ratingStore.save(url, 443, true, baseResult)
                            if (RatingPipeline.verdictChecker.check(null, baseResult, CheckOptions(true, 223)) == 2) {
                                baseResult.blockedType = -1
                            }
                        }
                        Log.i(
                            "VpnConnectionChecker",
                            "base result for " + domain + ", blocked: " + (baseResult.blockedType >= 0) + ", " + baseResult
                        )
                    }
                }
            }
            // Both ratings above return a detail, so result is set here.
            if (result != null && result.blockedType >= 0) {
                // A block level of 0 or more goes to blockUrl; any other rating is only recorded
                // through rateUrl.
                blockUrl(AppGlobals.appContext, true, VpnUtil.getPackageForUid(uid)!!, url, result)
            } else {
                rateUrl(result!!, VpnUtil.getPackageForUid(uid)!!, url, true)
            }
        } else {
            result = null
        }
        // The null result from a domain without a dot or bracket counts as not blocked.
        val blocked = result != null && result.blockedType >= 0
        if (blocked) {
            // Notify at most once every 15 seconds per domain
            val now = System.currentTimeMillis()
            @Suppress("UNCHECKED_CAST")
            val lastNotified = target as HashMap<String, Long>
            val last = lastNotified[domain]
            // A domain with no entry counts as last notified at 0. For example, last 10000 and now
            // 20000 gives a gap of 10000, so no notification; at now 26000 the gap of 16000
            // passes.
            if (now - (last ?: 0L) > 15000L) {
                lastNotified[domain] = System.currentTimeMillis()
                val context = AppGlobals.appContext
                val blockedUrl = VpnUtil.getUrlPrefix(443) + domain
                val rating = result!!
                var category = rating.risk
                // Clamps the risk into 0..3 before it is used as an index into styleIds.
                if (category < 0 || category >= 4) {
                    category = 0
                }
                val level = rating.blockedType
                // Levels 1 and 3 give history type 1, and every other level gives 0.
                val historyType = if (level != 1 && level != 3) 0 else 1
                val titleIds = ResourceIds.styleIds
                // Levels 1, 2 and 3 use the fixed title id, and every other level uses the
                // category's entry. For example, level 2 gives the fixed id and level 0 gives
                // styleIds[category].
                val titleId = if (historyType == 0 && level != 3 && level != 2) titleIds[category] else 2131888715
                val logLevel = rating.blockedType
                Logger.debug(
                    "VpnUtil",
                    "setBlockedNotification: " + context.getString(
                        if (logLevel != 1 && logLevel != 3 && (logLevel != 3 && logLevel != 2)) titleIds[category] else 2131888715
                    ) + ": " + blockedUrl
                )
                val intent = Intent(context.applicationContext, WtpHistoryActivity::class.java)
                val intentLevel = rating.blockedType
                // The history screen gets the same 0 or 1 type as historyType above.
                intent.putExtra("WtpHistoryType", if (intentLevel != 1 && intentLevel != 3) 0 else 1)
                // The text argument gets a ": " prefix unless titleId is -1.
                com.bumptech.glide.e_2.m(
                    context,
                    8195,
                    2131888708,
                    titleId,
                    false,
                    if (titleId != -1) ": " + blockedUrl else blockedUrl,
                    intent
                )
            }
        }
        Log.d(
            "VpnConnectionChecker",
            "checkHttpsNeedBlock, uid: $uid --> domain: $domain, block: $blocked" +
                    ", cost: " + (System.currentTimeMillis() - currentTimeMillis)
        )
        return blocked
    }

    /**
     * Returns a record that redirects to an online block page when the URL is blocked, and null
     * otherwise. URL parsing runs before the readiness check, so a malformed urlStr throws
     * MalformedURLException.
     */
    override fun checkHttpBlockPage(uid: Int, urlStr: String, ip: String, port: Int): IBlockRecord? {
        val host = URL(urlStr).host
        Log.v("VpnConnectionChecker", "checkHttpNeedRedirectUrl: " + uid + " --> " + urlStr)
        if (!isProtectionReady()) {
            VpnUtil.stopVpn(AppGlobals.appContext)
            return null
        }
        // Port 443 and hosts containing ".vendor.example" are neither rated nor blocked here.
        if (port != 443 && !host.contains(".vendor.example")) {
            TaskExecutors.getInstance().backgroundExecutor.execute(WtpInitTask(AppGlobals.appContext, 2))
            val currentTimeMillis = System.currentTimeMillis()
            val bypass = DomainResultCache.isRateLimited(uid)
            if (bypass) Log.i("VpnConnectionChecker", "bypass $urlStr")
            ServiceLocator.helperProvider.getInstance() as WtpHelper
            val result = UrlChecker.checkUrlReputation(
                urlStr,
                VpnUtil.systemUid,
                !bypass,
                80,
                true,
                "http://",
                VpnUtil.getPackageForUid(uid)!!,
                false
            )
            val hasBlock = result.blockedType >= 0
            Log.d(
                "VpnConnectionChecker",
                "checkHttpRating, uid: $uid, url: $urlStr, block: $hasBlock" +
                        ", cost: " + (System.currentTimeMillis() - currentTimeMillis)
            )
            if (hasBlock) {
                blockUrl(AppGlobals.appContext, true, VpnUtil.getPackageForUid(uid)!!, urlStr, result)
                val context = AppGlobals.appContext
                // The map's REDIRECT_URL_TO_BE_REPLACE entry holds the block page built from this
                // URL and its rating.
                return IBlockRecord(
                    true,
                    WtpHelper.blockAction,
                    HashMap<String, String>().apply {
                        put("REDIRECT_URL_TO_BE_REPLACE", createOnlineBlockPage(context, urlStr, result))
                    }
                )
            }
            // An unblocked URL has its rating recorded, and the method returns null so the request
            // goes through.
            rateUrl(result, VpnUtil.getPackageForUid(uid)!!, urlStr, true)
        }
        return null
    }

    fun close() {
        // Step 4 is stored first. Tip mode 3 then resets the step to 1 and shows the first tip step
        // instead of finishing.
        PrefsHolder.setTipStep(4)
        val tip = ABTest.getClassicTipMode()
        // target must be the FirstTipActivity.
        val activity = target as FirstTipActivity
        if (tip == 3) {
            val binding = activity.binding
            (binding.guideView as FeaturesGuideView).visibility = View.GONE
            PrefsHolder.setTipStep(1)
            activity.showFirstStep()
            return
        }
        // Any tip mode other than 3 marks the tips finished and closes the activity.
        PrefsHolder.finishTips()
        activity.finish()
    }

}
