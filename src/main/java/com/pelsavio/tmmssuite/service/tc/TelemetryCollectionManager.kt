/*
 * Turns app lifecycle and UI events into telemetry: each public method logs the event and passes a
 * fixed integer code to NetworkJobManager.startTelemetryReport, and many also call a matching
 * FireBaseTracker method or, for three onboarding steps, startPUMReport. The object keeps no
 * fields of its own beyond the log tag. The only shared state is in TelemetryCollectionKV: a
 * session-start timestamp that throttles sessionStart, one-shot flags that let the preInstallScan,
 * webGuard, wifiChecker and symeNix "On" events report once, and two first-permission flags that
 * are written here but not read. listenSessionStartEvent registers SessionStartFunction for
 * SessionStartEvent on the app event bus; until it runs, this object has registered no handler for
 * that event. wtpUrlChecked is the only method with parameters; it stores URL details in
 * WtpTelemetryData and reports them only for low scores.
 */
package com.pelsavio.tmmssuite.service.tc

import bridge.BridgeUtils
import app.coroutine.EventBusHolder
import app.event.SessionStartEvent
import app.log.AppGlobals
import app.log.Logger2
import app.telemetry.SessionStartFunction
import app.util.AppUtils
import com.pelsavio.tmmssuite.service.HTTPGetJob
import com.pelsavio.tmmssuite.service.NetworkJobManager
import com.pelsavio.tmmssuite.service.WtpTelemetryData
import com.pelsavio.tmmssuite.tracker.FireBaseTracker
import hub.config.HubFeatureFlags
import hub.config.HubPackages

object TelemetryCollectionManager {
    /**
     * Tag for every log line below except in sessionStart, which logs under HTTPGetJob.TAG; filter
     * on both to follow the full event trail.
     */
    private const val LOG_TAG = "TCLog"

    // Registers the session start handler on the app event bus.
    @JvmStatic
    fun listenSessionStartEvent() {
        // Nothing here guards against a second call, so the call sites decide how many times the
        // handler object is registered with EventBusHolder.
        EventBusHolder.getInstance().subscribe(
            eventClass = SessionStartEvent::class.java,
            handler = SessionStartFunction
        )
    }

    // Reports a session start at most once every 24 hours, once a serial is known.
    @JvmStatic
    fun sessionStart() {
        // When AppUtils.isReady returns false the method returns without touching the stored
        // timestamp, so a later call can still record the session.
        if (AppUtils.isReady(AppGlobals.appContext)) {
            // The serial is read on every call; a null or empty value blocks the report the same
            // way as the not-ready case, again leaving the timestamp unchanged.
            val latestSerial = NetworkJobManager.getInstance(AppGlobals.appContext)
                .latestSerial
            // Throttle check: with the last record at T, a call at T + 86,399,999 ms gives a
            // difference below 86,400,000 (24 × 60 × 60 × 1000) and is skipped, while a call at T
            // + 86,400,000 passes. If the device clock moves back before T the difference goes
            // negative, and nothing is sent until the clock again reaches T + 24 h.
            if (!latestSerial.isNullOrEmpty() && System.currentTimeMillis() - TelemetryCollectionKV.getLastTimeSessionStartRecorded() >= 86400000L) {
                Logger2.debug(HTTPGetJob.TAG, "log session start")
                // The timestamp is written before the report is started, so even if
                // startTelemetryReport throws, the next 24 hours are already blocked. The clock is
                // read again here, so the stored value can be slightly later than the one just
                // compared.
                TelemetryCollectionKV.setLastTimeSessionStartRecorded(System.currentTimeMillis())
                // Code 15 is sent only from this gated path in this object.
                NetworkJobManager.getInstance(AppGlobals.appContext)
                    .startTelemetryReport(15)
            }
        }
    }

    /**
     * Sends code 0 and the FireBaseTracker launch event on every call with no throttle, unlike
     * sessionStart, which is limited to once per 24 hours.
     */
    @JvmStatic
    fun launchAPP() {
        Logger2.debug(LOG_TAG, "launchAPP")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(0)
        FireBaseTracker.getInstance(AppGlobals.appContext).trackAppLaunch()
    }

    /**
     * Besides code 17 and the FireBaseTracker call, logs NetworkJobManager.isTrial at info level;
     * it is read after the report has been started, so the log shows the value at that moment.
     */
    @JvmStatic
    fun tokenSuccess() {
        Logger2.debug(LOG_TAG, "tokenSuccess")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(17)
        FireBaseTracker.getInstance(AppGlobals.appContext).trackTokenSuccess()
        Logger2.info(
            LOG_TAG,
            "after token success, check is trial = " + NetworkJobManager.getInstance(
                AppGlobals.appContext
            ).isTrial
        )
    }

    /**
     * Sends code 16 and the FireBaseTracker background event on every call; no flag or time window
     * limits repeats.
     */
    @JvmStatic
    fun enterBackground() {
        Logger2.debug(LOG_TAG, "enterBackground")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(16)
        FireBaseTracker.getInstance(AppGlobals.appContext).trackEnterBackground()
    }

    /**
     * The yearly and monthly variants differ only in their codes (7 and 6) and send no
     * FireBaseTracker event.
     */
    @JvmStatic
    fun ootActionYearly() {
        Logger2.debug(LOG_TAG, "ootActionYearly")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(7)
    }

    @JvmStatic
    fun ootActionMonthly() {
        Logger2.debug(LOG_TAG, "ootActionMonthly")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(6)
    }

    /**
     * activationAC and activationIAP pair codes 4 and 5 with their own FireBaseTracker calls, and
     * both fire on every call.
     */
    @JvmStatic
    fun activationAC() {
        Logger2.debug(LOG_TAG, "activationAC")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(4)
        FireBaseTracker.getInstance(AppGlobals.appContext).trackActivationAC()
    }

    @JvmStatic
    fun activationIAP() {
        Logger2.debug(LOG_TAG, "activationIAP")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(5)
        FireBaseTracker.getInstance(AppGlobals.appContext).trackActivationIAP()
    }

    /**
     * Sends only the telemetry report; the allow and skip handlers below also write flags.
     */
    @JvmStatic
    fun firstPermissionPageView() {
        Logger2.debug(LOG_TAG, "firstPermissionPageView")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(81)
    }

    /**
     * Sets the allow-now flag in TelemetryCollectionKV before reporting; the flag is not read in
     * this object and does not stop repeat reports of code 82.
     */
    @JvmStatic
    fun firstPermissionAllowNow() {
        Logger2.debug(LOG_TAG, "firstPermissionAllowNow")
        TelemetryCollectionKV.setFirstTimePermissionPageAllowNow(true)
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(82)
    }

    /**
     * Mirrors the allow-now path: it sets the skip flag, then sends code 83. Both flags can end up
     * true if both handlers run, because neither clears the other.
     */
    @JvmStatic
    fun firstPermissionSkip() {
        Logger2.debug(LOG_TAG, "firstPermissionSkip")
        TelemetryCollectionKV.setSkipFirstTimePermissionPage(true)
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(83)
    }

    /**
     * Sends two reports in order: telemetry code 1, then a PUM report named FirstOpen. acceptEula
     * and activationLogin follow the same two-call pattern with their own names.
     */
    @JvmStatic
    fun eulaPageView() {
        Logger2.debug(LOG_TAG, "eulaPageView")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(1)
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startPUMReport("FirstOpen")
    }

    /**
     * Sends code 2 plus the PUM report AcceptEula, with no FireBaseTracker call, unlike
     * activationLogin.
     */
    @JvmStatic
    fun acceptEula() {
        Logger2.debug(LOG_TAG, "acceptEula")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(2)
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startPUMReport("AcceptEula")
    }

    @JvmStatic
    fun mainUIPageView() {
        Logger2.debug(LOG_TAG, "mainUIPageView")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(3)
    }

    /**
     * The only method here that sends a telemetry code, a PUM report and a FireBaseTracker event,
     * in that order.
     */
    @JvmStatic
    fun activationLogin() {
        Logger2.debug(LOG_TAG, "activationLogin")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(13)
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startPUMReport("ActivationLogin")
        FireBaseTracker.getInstance(AppGlobals.appContext).trackActivationLogin()
    }

    /**
     * This page view sends only a telemetry code; the card click below adds a FireBaseTracker call
     * under a different code (18).
     */
    @JvmStatic
    fun securityScanPageView() {
        Logger2.debug(LOG_TAG, "securityScanPageView")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(19)
    }

    @JvmStatic
    fun securityScanCardClick() {
        Logger2.debug(LOG_TAG, "securityScanCardClick")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(18)
        FireBaseTracker.getInstance(AppGlobals.appContext).trackSecurityCardClick()
    }

    @JvmStatic
    fun openPreInstallScan() {
        Logger2.debug(LOG_TAG, "openPreInstallScan")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(20)
        FireBaseTracker.getInstance(AppGlobals.appContext).trackPreInstallScanOpen()
    }

    /**
     * One-shot event: the flag in TelemetryCollectionKV is checked, then set before the report,
     * and nothing in this object clears it. After the first call, later calls log nothing and send
     * nothing. webGuardOn, wifiCheckerOn and symeNixOn follow the same pattern with their own
     * flags.
     */
    @JvmStatic
    fun preInstallScanOn() {
        if (!TelemetryCollectionKV.getPreInstallScanOnRecorded()) {
            Logger2.debug(LOG_TAG, "preInstallScanOn")
            // Because the flag is set before startTelemetryReport and the FireBaseTracker call, a
            // failure in either still leaves the event counted as recorded.
            TelemetryCollectionKV.setPreInstallScanOnRecorded(true)
            NetworkJobManager.getInstance(AppGlobals.appContext)
                .startTelemetryReport(21)
            FireBaseTracker.getInstance(AppGlobals.appContext).trackPreInstallScanOn()
        }
    }

    @JvmStatic
    fun webGuardPageView() {
        Logger2.debug(LOG_TAG, "webGuardPageView")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(22)
    }

    @JvmStatic
    fun openWebGuard() {
        Logger2.debug(LOG_TAG, "openWebGuard")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(23)
        FireBaseTracker.getInstance(AppGlobals.appContext).trackWebGuardOpen()
    }

    /**
     * Uses its own flag, independent of the pre-install scan flag, so each feature reports its
     * first On once.
     */
    @JvmStatic
    fun webGuardOn() {
        if (!TelemetryCollectionKV.getWebGuardOnRecorded()) {
            Logger2.debug(LOG_TAG, "webGuardOn")
            TelemetryCollectionKV.setWebGuardOnRecorded(true)
            NetworkJobManager.getInstance(AppGlobals.appContext)
                .startTelemetryReport(24)
            FireBaseTracker.getInstance(AppGlobals.appContext).trackWebGuardOn()
        }
    }

    @JvmStatic
    fun wifiCheckerPageView() {
        Logger2.debug(LOG_TAG, "wifiCheckerPageView")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(25)
    }

    @JvmStatic
    fun openWifiChecker() {
        Logger2.debug(LOG_TAG, "openWifiChecker")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(26)
        FireBaseTracker.getInstance(AppGlobals.appContext).trackWifiCheckerOpen()
    }

    /**
     * Only this flag gates code 27; wifiCheckerIgnore below reports without reading or setting it.
     */
    @JvmStatic
    fun wifiCheckerOn() {
        if (!TelemetryCollectionKV.getWifiCheckerOnRecorded()) {
            Logger2.debug(LOG_TAG, "wifiCheckerOn")
            TelemetryCollectionKV.setWifiCheckerOnRecorded(true)
            NetworkJobManager.getInstance(AppGlobals.appContext)
                .startTelemetryReport(27)
            FireBaseTracker.getInstance(AppGlobals.appContext).trackWifiCheckerOn()
        }
    }

    /**
     * Tracks only through FireBaseTracker; no telemetry code is sent for this event.
     */
    @JvmStatic
    fun openCallblock() {
        Logger2.debug(LOG_TAG, "openCallblock")
        FireBaseTracker.getInstance(AppGlobals.appContext).trackCallblockOpen()
    }

    @JvmStatic
    fun symeNixPageView() {
        Logger2.debug(LOG_TAG, "symeNixPageView")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(28)
    }

    @JvmStatic
    fun openSymeNix() {
        Logger2.debug(LOG_TAG, "openSymeNix")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(29)
        FireBaseTracker.getInstance(AppGlobals.appContext).trackSymeNixOpen()
    }

    /**
     * Uses the same one-shot guard with the symeNix flag; symeNixIgnore does not touch it.
     */
    @JvmStatic
    fun symeNixOn() {
        if (!TelemetryCollectionKV.getSymeNixOnRecorded()) {
            Logger2.debug(LOG_TAG, "symeNixOn")
            TelemetryCollectionKV.setSymeNixOnRecorded(true)
            NetworkJobManager.getInstance(AppGlobals.appContext)
                .startTelemetryReport(30)
            FireBaseTracker.getInstance(AppGlobals.appContext).trackSymeNixOn()
        }
    }

    /**
     * The hub page, entry, share and contact events use codes 31, 32, 37 and 38; the install/open
     * handlers below use 33 to 36.
     */
    @JvmStatic
    fun hubPageView() {
        Logger2.debug(LOG_TAG, "hubPageView")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(31)
    }

    @JvmStatic
    fun hubEntryClick() {
        Logger2.debug(LOG_TAG, "hubEntryClick")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(32)
        FireBaseTracker.getInstance(AppGlobals.appContext).trackHubEntryClick()
    }

    @JvmStatic
    fun hubShareLink() {
        Logger2.debug(LOG_TAG, "hubShareLink")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(37)
        FireBaseTracker.getInstance(AppGlobals.appContext).trackHubShareLink()
    }

    @JvmStatic
    fun hubPremiumServiceContact() {
        Logger2.debug(LOG_TAG, "hubPremiumServiceContact")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(38)
        FireBaseTracker.getInstance(AppGlobals.appContext).trackHubServiceContact()
    }

    @JvmStatic
    fun hubPwmInstall() {
        if (HubFeatureFlags.isIncludingIdp()) {
            val pwmPackage = HubPackages.pwmPackage
        }
        // Logging, code 33 and the FireBaseTracker call run whether or not
        // HubFeatureFlags.isIncludingIdp returns true.
        Logger2.debug(LOG_TAG, "hubPwmInstall")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(33)
        FireBaseTracker.getInstance(AppGlobals.appContext).trackHubPwmInstall()
    }

    @JvmStatic
    fun hubPwmOpen() {
        if (HubFeatureFlags.isIncludingIdp()) {
            val pwmPackage = HubPackages.pwmPackage
        }
        // As in hubPwmInstall, the report and tracker call do not depend on the feature flag
        // result.
        Logger2.debug(LOG_TAG, "hubPwmOpen")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(34)
        FireBaseTracker.getInstance(AppGlobals.appContext).trackHubPwmOpen()
    }

    /**
     * Unlike the PWM pair, the PWP install and open handlers make no HubFeatureFlags check.
     */
    @JvmStatic
    fun hubPwpInstall() {
        Logger2.debug(LOG_TAG, "hubPwpInstall")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(35)
        FireBaseTracker.getInstance(AppGlobals.appContext).trackHubPwpInstall()
    }

    @JvmStatic
    fun hubPwpOpen() {
        Logger2.debug(LOG_TAG, "hubPwpOpen")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(36)
        FireBaseTracker.getInstance(AppGlobals.appContext).trackHubPwpOpen()
    }

    /**
     * The notification show events (PAD 40, Leak 41, Install 39) and click events (PAD 43, Leak
     * 44, Install 42) send telemetry only, with no FireBaseTracker call.
     */
    @JvmStatic
    fun hubNotificationPADShow() {
        Logger2.debug(LOG_TAG, "hubNotificationPADShow")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(40)
    }

    @JvmStatic
    fun hubNotificationLeakShow() {
        Logger2.debug(LOG_TAG, "hubNotificationLeakShow")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(41)
    }

    @JvmStatic
    fun hubNotificationInstallShow() {
        Logger2.debug(LOG_TAG, "hubNotificationInstallShow")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(39)
    }

    @JvmStatic
    fun hubNotificationPADClick() {
        Logger2.debug(LOG_TAG, "hubNotificationPADClick")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(43)
    }

    @JvmStatic
    fun hubNotificationLeakClick() {
        Logger2.debug(LOG_TAG, "hubNotificationLeakClick")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(44)
    }

    @JvmStatic
    fun hubNotificationInstallClick() {
        Logger2.debug(LOG_TAG, "hubNotificationInstallClick")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(42)
    }

    /**
     * The page view uses code 46; the card click below uses 45 and also calls FireBaseTracker.
     */
    @JvmStatic
    fun tutorialPageView() {
        Logger2.debug(LOG_TAG, "tutorialPageView")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(46)
    }

    @JvmStatic
    fun tutorialCardClick() {
        Logger2.debug(LOG_TAG, "tutorialCardClick")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(45)
        FireBaseTracker.getInstance(AppGlobals.appContext).trackTutorialCardClick()
    }

    /**
     * The SSO flow reports the page view (48) without FireBaseTracker, while complete, cancel and
     * fail (49, 50, 51) each add a FireBaseTracker event.
     */
    @JvmStatic
    fun ssoPageView() {
        Logger2.debug(LOG_TAG, "ssoPageView")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(48)
    }

    /**
     * The failure counterpart of tokenSuccess: code 47 and a FireBaseTracker event, without the
     * isTrial log line.
     */
    @JvmStatic
    fun tokenFail() {
        Logger2.debug(LOG_TAG, "tokenFail")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(47)
        FireBaseTracker.getInstance(AppGlobals.appContext).trackTokenFail()
    }

    @JvmStatic
    fun ssoComplete() {
        Logger2.debug(LOG_TAG, "ssoComplete")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(49)
        FireBaseTracker.getInstance(AppGlobals.appContext).trackSSOComplete()
    }

    @JvmStatic
    fun ssoCancel() {
        Logger2.debug(LOG_TAG, "ssoCancel")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(50)
        FireBaseTracker.getInstance(AppGlobals.appContext).trackSSOCancel()
    }

    @JvmStatic
    fun ssoFail() {
        Logger2.debug(LOG_TAG, "ssoFail")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(51)
        FireBaseTracker.getInstance(AppGlobals.appContext).trackSSOFail()
    }

    /**
     * Only the success event (53) below adds a FireBaseTracker call; the page view sends code 52
     * alone.
     */
    @JvmStatic
    fun transferPageView() {
        Logger2.debug(LOG_TAG, "transferPageView")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(52)
    }

    @JvmStatic
    fun transferSuccess() {
        Logger2.debug(LOG_TAG, "transferSuccess")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(53)
        FireBaseTracker.getInstance(AppGlobals.appContext).trackTransferSuccess()
    }

    @JvmStatic
    fun purchasePageView() {
        Logger2.debug(LOG_TAG, "purchasePageView")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(54)
    }

    /**
     * As with transfer, the page view sends only code 55, and the success handler adds the
     * FireBaseTracker event.
     */
    @JvmStatic
    fun inputKeyPageView() {
        Logger2.debug(LOG_TAG, "inputKeyPageView")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(55)
    }

    @JvmStatic
    fun inputKeySuccess() {
        Logger2.debug(LOG_TAG, "inputKeySuccess")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(56)
        FireBaseTracker.getInstance(AppGlobals.appContext).trackInputKeySuccess()
    }

    /**
     * Unlike most page views in this object, the OAuth page view also calls FireBaseTracker.
     */
    @JvmStatic
    fun oauthPageView() {
        Logger2.debug(LOG_TAG, "oauthPageView")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(57)
        FireBaseTracker.getInstance(AppGlobals.appContext).trackOAuthPageView()
    }

    @JvmStatic
    fun oauthSuccess() {
        Logger2.debug(LOG_TAG, "oauthSuccess")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(58)
        FireBaseTracker.getInstance(AppGlobals.appContext).trackOAuthSuccess()
    }

    @JvmStatic
    fun evriVoPageView() {
        Logger2.debug(LOG_TAG, "evriVoPageView")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(59)
    }

    @JvmStatic
    fun things2fixPageView() {
        Logger2.debug(LOG_TAG, "things2fixPageView")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(62)
    }

    @JvmStatic
    fun openEvriVo() {
        Logger2.debug(LOG_TAG, "openEvriVo")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(60)
        FireBaseTracker.getInstance(AppGlobals.appContext).trackEvriVoOpen()
    }

    /**
     * No TelemetryCollectionKV flag gates this On event, so unlike webGuardOn or symeNixOn it
     * sends code 61 and the FireBaseTracker event on every call.
     */
    @JvmStatic
    fun evriVoOn() {
        Logger2.debug(LOG_TAG, "evriVoOn")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(61)
        FireBaseTracker.getInstance(AppGlobals.appContext).trackEvriVoOn()
    }

    /**
     * The three ignore events (evriVo 63, wifiChecker 64, symeNix 65) send telemetry only and
     * leave the one-shot flags untouched.
     */
    @JvmStatic
    fun evriVoIgnore() {
        Logger2.debug(LOG_TAG, "evriVoIgnore")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(63)
    }

    @JvmStatic
    fun wifiCheckerIgnore() {
        Logger2.debug(LOG_TAG, "wifiCheckerIgnore")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(64)
    }

    @JvmStatic
    fun symeNixIgnore() {
        Logger2.debug(LOG_TAG, "symeNixIgnore")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(65)
    }

    /**
     * permissionSet (66) and permissionOn (67) both add FireBaseTracker events and neither reads
     * nor writes the first-permission flags.
     */
    @JvmStatic
    fun permissionSet() {
        Logger2.debug(LOG_TAG, "permissionSet")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(66)
        FireBaseTracker.getInstance(AppGlobals.appContext).trackPermissionSet()
    }

    @JvmStatic
    fun permissionOn() {
        Logger2.debug(LOG_TAG, "permissionOn")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(67)
        FireBaseTracker.getInstance(AppGlobals.appContext).trackPermissionOn()
    }

    /**
     * The four cross-promotion placements (menu, main, popup, things2fix) use consecutive codes 68
     * to 71 and send telemetry only.
     */
    @JvmStatic
    fun crossPromotionMenu() {
        Logger2.debug(LOG_TAG, "crossPromotionMenu")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(68)
    }

    @JvmStatic
    fun crossPromotionMain() {
        Logger2.debug(LOG_TAG, "crossPromotionMain")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(69)
    }

    @JvmStatic
    fun crossPromotionPopup() {
        Logger2.debug(LOG_TAG, "crossPromotionPopup")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(70)
    }

    @JvmStatic
    fun crossPromotionThings2fix() {
        Logger2.debug(LOG_TAG, "crossPromotionThings2fix")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(71)
    }

    /**
     * Calls BridgeUtils.checkBridge before the report and uses no result from it; if that call
     * throws, code 72 is not sent. The two variants below do the same before codes 73 and 74.
     */
    @JvmStatic
    fun promotePWPInReport() {
        Logger2.debug(LOG_TAG, "promotePWPInReport")
        BridgeUtils.checkBridge()
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(72)
    }

    @JvmStatic
    fun promotePWPInReportWifi() {
        Logger2.debug(LOG_TAG, "promotePWPInReportWifi")
        BridgeUtils.checkBridge()
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(73)
    }

    @JvmStatic
    fun promotePWPInWifiResult() {
        Logger2.debug(LOG_TAG, "promotePWPInWifiResult")
        BridgeUtils.checkBridge()
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(74)
    }

    /**
     * The nss events (renew 79, main entry 78, PAD 80) send telemetry only.
     */
    @JvmStatic
    fun nssRenew() {
        Logger2.debug(LOG_TAG, "nssRenew")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(79)
    }

    @JvmStatic
    fun nssMainEntry() {
        Logger2.debug(LOG_TAG, "nssMainEntry")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(78)
    }

    @JvmStatic
    fun nssPad() {
        Logger2.debug(LOG_TAG, "nssPad")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(80)
    }

    /**
     * The sss events run on codes 84 to 94 in declaration order, and none of them calls
     * FireBaseTracker or touches TelemetryCollectionKV.
     */
    @JvmStatic
    fun sssBoyClick() {
        Logger2.debug(LOG_TAG, "sssBoyClick")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(84)
    }

    @JvmStatic
    fun sssGotItClick() {
        Logger2.debug(LOG_TAG, "sssGotItClick")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(85)
    }

    @JvmStatic
    fun sssIconClick() {
        Logger2.debug(LOG_TAG, "sssIconClick")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(86)
    }

    @JvmStatic
    fun sssPopupIDSShow() {
        Logger2.debug(LOG_TAG, "sssPopupIDSShow")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(87)
    }

    @JvmStatic
    fun sssPopupIDSReviewNow() {
        Logger2.debug(LOG_TAG, "sssPopupIDSReviewNow")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(88)
    }

    @JvmStatic
    fun sssPopupIDSMaybeLater() {
        Logger2.debug(LOG_TAG, "sssPopupIDSMaybeLater")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(89)
    }

    @JvmStatic
    fun sssPopupDoneShow() {
        Logger2.debug(LOG_TAG, "sssPopupDoneShow")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(90)
    }

    @JvmStatic
    fun sssPopupDoneOK() {
        Logger2.debug(LOG_TAG, "sssPopupDoneOK")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(91)
    }

    @JvmStatic
    fun sssDashboardShow() {
        Logger2.debug(LOG_TAG, "sssDashboardShow")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(92)
    }

    @JvmStatic
    fun sssDashboardCancel() {
        Logger2.debug(LOG_TAG, "sssDashboardCancel")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(93)
    }

    @JvmStatic
    fun sssPAD() {
        Logger2.debug(LOG_TAG, "sssPAD")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(94)
    }

    /**
     * Each sidebar tap pairs a telemetry code with its own FireBaseTracker method. The codes are
     * 100, 99, 102, 103, 104 and 105, and code 101 is not used anywhere in this object.
     */
    @JvmStatic
    fun mainPageSidebarTapBuy() {
        Logger2.debug(LOG_TAG, "mainPageSidebarTapBuy")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(100)
        FireBaseTracker.getInstance(AppGlobals.appContext).trackMainPageSidebarTapBuy()
    }

    @JvmStatic
    fun mainPageSidebarTapSettings() {
        Logger2.debug(LOG_TAG, "mainPageSidebarTapSettings")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(99)
        FireBaseTracker.getInstance(AppGlobals.appContext).trackMainPageSidebarTapSettings()
    }

    @JvmStatic
    fun mainPageSidebarTapSupport() {
        Logger2.debug(LOG_TAG, "mainPageSidebarTapSupport")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(102)
        FireBaseTracker.getInstance(AppGlobals.appContext).trackMainPageSidebarTapSupport()
    }

    @JvmStatic
    fun mainPageSidebarTapCrossPromotion() {
        Logger2.debug(LOG_TAG, "mainPageSidebarTapCrossPromotion")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(103)
        FireBaseTracker.getInstance(AppGlobals.appContext)
            .trackMainPageSidebarTapCrossPromotion()
    }

    @JvmStatic
    fun mainPageSidebarTapShare() {
        Logger2.debug(LOG_TAG, "mainPageSidebarTapShare")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(104)
        FireBaseTracker.getInstance(AppGlobals.appContext).trackMainPageSidebarTapShare()
    }

    @JvmStatic
    fun mainPageSidebarTapFeedback() {
        Logger2.debug(LOG_TAG, "mainPageSidebarTapFeedback")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(105)
        FireBaseTracker.getInstance(AppGlobals.appContext).trackMainPageSidebarTapFeedback()
    }

    /**
     * The AI chatbot icon and popup events (95 to 98) pair telemetry with FireBaseTracker, while
     * the chatbot session events further down (106, 109 to 113) send telemetry only.
     */
    @JvmStatic
    fun aiChatbotIconMainPageView() {
        Logger2.debug(LOG_TAG, "firstPermissionPageView")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(95)
        FireBaseTracker.getInstance(AppGlobals.appContext).trackAiChatbotIconShown()
    }

    @JvmStatic
    fun aiChatbotIconClick() {
        Logger2.debug(LOG_TAG, "aiChatbotIconClick")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(96)
        FireBaseTracker.getInstance(AppGlobals.appContext).trackAiChatbotIconClick()
    }

    @JvmStatic
    fun aiChatbotPopupView() {
        Logger2.debug(LOG_TAG, "aiChatbotPopupView")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(97)
        FireBaseTracker.getInstance(AppGlobals.appContext).trackAiChatbotPopupShown()
    }

    @JvmStatic
    fun aiChatbotPopupClickOk() {
        Logger2.debug(LOG_TAG, "aiChatbotPopupClickOk")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(98)
        FireBaseTracker.getInstance(AppGlobals.appContext).trackAiChatbotPopupClickOk()
    }

    /**
     * The settings taps (107, 108) each add a FireBaseTracker call.
     */
    @JvmStatic
    fun settingPageTapHelp() {
        Logger2.debug(LOG_TAG, "settingPageTapHelp")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(107)
        FireBaseTracker.getInstance(AppGlobals.appContext).trackSettingPageTapHelp()
    }

    @JvmStatic
    fun settingPageTapSupport() {
        Logger2.debug(LOG_TAG, "settingPageTapSupport")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(108)
        FireBaseTracker.getInstance(AppGlobals.appContext).trackSettingPageTapSupport()
    }

    @JvmStatic
    fun aiChatbotLaunch() {
        Logger2.debug(LOG_TAG, "aiChatbotLaunch")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(109)
    }

    @JvmStatic
    fun aiChatbotPageView() {
        Logger2.debug(LOG_TAG, "aiChatbotPageView")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(110)
    }

    /**
     * Back uses code 106 although it sits among 109 to 113; each code is fixed per method, not
     * derived from its position.
     */
    @JvmStatic
    fun aiChatbotClickBack() {
        Logger2.debug(LOG_TAG, "aiChatbotClickBack")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(106)
    }

    @JvmStatic
    fun aiChatbotClose() {
        Logger2.debug(LOG_TAG, "aiChatbotClose")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(111)
    }

    @JvmStatic
    fun aiChatbotLaunchHelp() {
        Logger2.debug(LOG_TAG, "aiChatbotLaunchHelp")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(112)
    }

    @JvmStatic
    fun aiChatbotCloseHelp() {
        Logger2.debug(LOG_TAG, "aiChatbotCloseHelp")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(113)
    }

    /**
     * launchLandeDor, closeLandeDor, launchFbMessenger and launchLine send consecutive codes 114
     * to 117 with no other tracking.
     */
    @JvmStatic
    fun launchLandeDor() {
        Logger2.debug(LOG_TAG, "launchLandeDor")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(114)
    }

    @JvmStatic
    fun closeLandeDor() {
        Logger2.debug(LOG_TAG, "closeLandeDor")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(115)
    }

    @JvmStatic
    fun launchFbMessenger() {
        Logger2.debug(LOG_TAG, "launchFbMessenger")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(116)
    }

    @JvmStatic
    fun launchLine() {
        Logger2.debug(LOG_TAG, "launchLine")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(117)
    }

    /**
     * Entering Safetynet sends 120; the two exit paths use separate codes, 121 for recover and 122
     * for token expiry.
     */
    @JvmStatic
    fun enterSafetynet() {
        Logger2.debug(LOG_TAG, "enterSafetynet")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(120)
    }

    @JvmStatic
    fun exitSafetynetForRecover() {
        Logger2.debug(LOG_TAG, "exitSafetynetForRecover")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(121)
    }

    @JvmStatic
    fun exitSafetynetForTokenExpire() {
        Logger2.debug(LOG_TAG, "exitSafetynetForTokenExpire")
        NetworkJobManager.getInstance(AppGlobals.appContext)
            .startTelemetryReport(122)
    }

    // Only URLs scoring below 49 are reported.
    @JvmStatic
    fun wtpUrlChecked(url: String, category: Int, score: Int, padlockStatus: Int) {
        // The full URL goes into the debug log on every call, whether or not it is reported.
        Logger2.debug(
            LOG_TAG,
            "wtpUrlChecked: url=" + url + ", category=" + category + ", score=" + score + ", padlockStatus=" + padlockStatus
        )
        // The comparison is strict: a score of 48 is reported and 49 is skipped; negative scores
        // also pass. category and padlockStatus play no part in the decision.
        if (score < 49) {
            Logger2.debug(LOG_TAG, "Score $score < 49, sending TC log,  url=$url,")
            // The URL details are stored in WtpTelemetryData before code 200 is started, and this
            // object never clears them afterwards.
            WtpTelemetryData.setData(url, category, score, padlockStatus)
            NetworkJobManager.getInstance(AppGlobals.appContext)
                .startTelemetryReport(200)
        } else {
            // Skipped URLs are only logged: no report is started and WtpTelemetryData is not
            // updated.
            Logger2.debug(LOG_TAG, "Score $score >= 49, skipping TC log")
        }
    }
}
