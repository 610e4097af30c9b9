/*
 * Sends analytics events to Firebase through one process-wide instance, which getInstance builds
 * from the first caller's context. The many trackX methods each pass a fixed event name and their
 * varargs to logEvent, which types the arguments into a Bundle by position and hands it to
 * sendAnalyticsEvent. That method is also called directly for named events and screen views; it
 * fetches FirebaseAnalytics on first use and logs runtime failures instead of throwing them.
 * Static helpers keep a shared map of screen-name overrides read by trackActivityStart, and derive
 * short labels from file paths and threat names.
 */
package com.pelsavio.tmmssuite.tracker;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's analytics tracker: each track call logs one Firebase Analytics event, named after the
 * call, with its arguments as the parameters p0, p1, ...
 */
public class FireBaseTracker {

    private static final String TAG = "FireBaseTracker";

    /**
     * Outcome codes 0 to 4 for a device check; passed to a track method, such a code arrives as an
     * Integer and logEvent stores it as a long parameter.
     */
    public static final int SAFETYNET_SAFE = 0;
    public static final int SAFETYNET_NOTBASIC = 1;
    public static final int SAFETYNET_NOTCTSMATCH = 2;
    public static final int SAFETYNET_ERROR = 3;
    public static final int SAFETYNET_TIMEOUT = 4;

    /**
     * Volatile so the unlocked read in getInstance sees a fully built tracker; it stays null until
     * the first getInstance call, which trackNonFetalException checks before sending.
     */
    private static volatile FireBaseTracker instance;
    /**
     * Maps an activity's simple class name to the screen name reported for it; shared across
     * threads and guarded by synchronizing on the map itself.
     */
    private static final Map<String, String> activityNames = new HashMap<>();

    private final Context context;
    /**
     * Fetched from Firebase on the first sendAnalyticsEvent and then kept; it stays null while
     * that fetch keeps failing, so each later event tries again.
     */
    private FirebaseAnalytics analytics;

    private FireBaseTracker(Context context) {
        // The application context is kept when there is one, so the process-wide instance does not
        // hold on to the activity or service that first asked for it; a context whose
        // getApplicationContext returns null is kept as it is.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Only the first call's context is used; later calls return the same tracker whatever context
     * they pass. The unlocked null check keeps the usual path free of locking, and the second
     * check inside the lock stops two threads that both saw null from building two trackers.
     */
    public static FireBaseTracker getInstance(Context context) {
        if (instance == null) {
            synchronized (FireBaseTracker.class) {
                if (instance == null) {
                    instance = new FireBaseTracker(context);
                }
            }
        }
        return instance;
    }

    /** Logs a caught exception that did not stop the app. */
    public static void trackNonFetalException(Throwable throwable) {
        // The exception always goes to logcat, but the analytics event is sent only if some code
        // has already called getInstance, since this static method has no context to build the
        // tracker with. p0 is the throwable's toString cut to 100 characters, e.g.
        // "java.lang.IllegalStateException: closed"; a null throwable is sent as "null".
        Log.w(TAG, "non-fatal exception", throwable);
        if (instance != null) {
            instance.logEvent("NonFatalException", new Object[]{String.valueOf(throwable)});
        }
    }

    /** Screen names reported for an activity instead of its class name. */
    public static void replaceActivityName(String activityName, String screenName) {
        synchronized (activityNames) {
            // A later call for the same activity name replaces the earlier screen name.
            activityNames.put(activityName, screenName);
        }
    }

    public static String getNameByActivity(String activityName) {
        synchronized (activityNames) {
            // A missing entry, or one mapped to null, falls back to the name passed in, so an
            // unregistered "MainActivity" is reported as "MainActivity".
            String name = activityNames.get(activityName);
            return name != null ? name : activityName;
        }
    }

    public static String getFileNameByPath(String path) {
        // A null path gives null rather than throwing.
        if (path == null) {
            return null;
        }
        // Keeps the text after the last slash: "/sdcard/dl/app.apk" gives "app.apk"; with no slash
        // lastIndexOf returns -1, the start becomes 0 and the whole string comes back; a path
        // ending in a slash gives an empty string.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** The kind of a detected threat: privacy risk, or the family prefix of its virus name. */
    public static String getThreatType(String virusName, int privacyLevel) {
        // Any positive privacy level wins over the virus name, so a named threat with level 1 is
        // still "Privacy"; zero or negative levels go on to the name.
        if (privacyLevel > 0) {
            return "Privacy";
        }
        // Reached only when the level is not positive, so a null or empty name then becomes
        // "Unknown".
        if (virusName == null || virusName.isEmpty()) {
            return "Unknown";
        }
        int end = virusName.length();
        // Cuts the name at the earliest of the first '_', the first '.' and the first '/'. Only
        // the first occurrence of each is checked, and one at index 0 is ignored, so a name can
        // come back whole. Example: "TROJ_AGENT.X" has '_' at 4 and '.' at 10, giving "TROJ";
        // "_a_b" has its only checked '_' at 0 and no '.' or '/', giving "_a_b"; a name with none
        // of them is returned unchanged.
        for (char c : new char[]{'_', '.', '/'}) {
            int i = virusName.indexOf(c);
            if (i > 0 && i < end) {
                end = i;
            }
        }
        return virusName.substring(0, end);
    }

    public void trackActivityStart(Activity activity, String activityName) {
        Bundle bundle = new Bundle();
        // The screen name goes through the override map, while the screen class is the activity's
        // runtime class name, so a remapped screen still reports its real class; with a null
        // activity the passed name is used as the class.
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, getNameByActivity(activityName));
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS,
                activity != null ? activity.getClass().getSimpleName() : activityName);
        // Sent under Firebase's standard screen_view event name through sendAnalyticsEvent, so a
        // missing Firebase setup only logs a warning.
        sendAnalyticsEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    /** Click events carry their own event name. */
    public void trackClickEvent(String eventName) {
        // No parameters are attached; a null or empty event name is dropped by sendAnalyticsEvent.
        sendAnalyticsEvent(eventName, new Bundle());
    }

    public void trackClick(String clickName) {
        // Unlike trackClickEvent, every click shares the event name "Click", and the click name
        // travels as the string parameter p0, cut to 100 characters.
        logEvent("Click", new Object[]{clickName});
    }

    public void sendAnalyticsEvent(String eventName, Bundle params) {
        // A null or empty name returns before logging or touching Firebase, so such an event
        // disappears without a trace.
        if (eventName == null || eventName.isEmpty()) {
            return;
        }
        // Logs the name and the Bundle's string form before sending, so events can be checked in
        // logcat even when Firebase is not available.
        Log.d(TAG, "event " + eventName + " " + params);
        try {
            // Fetched here rather than in the constructor, so building the tracker does not depend
            // on Firebase. This method is not synchronized: two threads sending their first events
            // together may both fetch the instance.
            if (analytics == null) {
                analytics = FirebaseAnalytics.getInstance(context);
            }
            // Runtime exceptions from either the fetch or this call are caught below; Errors and
            // other Throwables still reach the caller.
            analytics.logEvent(eventName, params);
        } catch (RuntimeException e) {
            // Firebase is not set up in this process (no google-services config): the event is only logged.
            Log.w(TAG, "analytics unavailable: " + e.getMessage());
        }
    }

    /**
     * Turns the arguments into parameters by position, choosing the Bundle type from each runtime
     * class. Example: (5, 2.5f, true, "abc") gives p0 = 5 as a long, p1 = 2.5 as a double, p2 =
     * "true" as a string and p3 = "abc". A null array and an empty array both give an empty
     * Bundle, and the event is still sent.
     */
    private void logEvent(String eventName, Object[] args) {
        Bundle bundle = new Bundle();
        if (args != null) {
            // The key follows the argument's position, counting positions taken by Bundle
            // arguments, so after a Bundle at index 1 the next argument is p2, not p1.
            for (int i = 0; i < args.length; i++) {
                Object arg = args[i];
                String key = "p" + i;
                // Whole-number boxes are widened to long; any other Number, such as Float, Double
                // or BigDecimal, goes in as a double, which can round very large or exact values.
                if (arg instanceof Integer || arg instanceof Long || arg instanceof Short || arg instanceof Byte) {
                    bundle.putLong(key, ((Number) arg).longValue());
                } else if (arg instanceof Number) {
                    bundle.putDouble(key, ((Number) arg).doubleValue());
                } else if (arg instanceof Boolean) {
                    // Booleans are stored as the strings "true" or "false", not as numbers.
                    bundle.putString(key, arg.toString());
                } else if (arg instanceof Bundle) {
                    // A Bundle argument is merged flat: its own keys land beside the pN keys and
                    // no pN is written for its position, so a key named like p0 in it can
                    // overwrite an earlier argument or be overwritten by a later one.
                    bundle.putAll((Bundle) arg);
                } else if (arg instanceof Context) {
                    // A Context, such as an activity, is reported only by its simple class name.
                    bundle.putString(key, arg.getClass().getSimpleName());
                } else {
                    // Everything else, null included, goes through String.valueOf, so null becomes
                    // "null"; values longer than 100 characters keep their first 100, e.g. a
                    // 150-character URL arrives cut to 100.
                    String value = String.valueOf(arg);
                    bundle.putString(key, value.length() > 100 ? value.substring(0, 100) : value);
                }
            }
        }
        sendAnalyticsEvent(eventName, bundle);
    }

    /**
     * The event methods from here on differ only in the fixed event name they pass, which matches
     * the method name without "track"; renaming an event means changing that string literal, since
     * the method name is not read. Calling one with no arguments sends the event with no
     * parameters.
     */
    public void trackA11yRealLost(Object... args) {
        logEvent("A11yRealLost", args);
    }

    public void trackAccessibilityDisconnected(Object... args) {
        logEvent("AccessibilityDisconnected", args);
    }

    public void trackActivationAC(Object... args) {
        logEvent("ActivationAC", args);
    }

    public void trackActivationIAP(Object... args) {
        logEvent("ActivationIAP", args);
    }

    public void trackActivationLogin(Object... args) {
        logEvent("ActivationLogin", args);
    }

    public void trackAiChatbotIconClick(Object... args) {
        logEvent("AiChatbotIconClick", args);
    }

    public void trackAiChatbotIconShown(Object... args) {
        logEvent("AiChatbotIconShown", args);
    }

    public void trackAiChatbotPopupClickOk(Object... args) {
        logEvent("AiChatbotPopupClickOk", args);
    }

    public void trackAiChatbotPopupShown(Object... args) {
        logEvent("AiChatbotPopupShown", args);
    }

    public void trackAppLaunch(Object... args) {
        logEvent("AppLaunch", args);
    }

    public void trackAuthMethodType(Object... args) {
        logEvent("AuthMethodType", args);
    }

    public void trackBillingCacheClear(Object... args) {
        logEvent("BillingCacheClear", args);
    }

    public void trackBillingCacheHit(Object... args) {
        logEvent("BillingCacheHit", args);
    }

    public void trackBillingCacheMiss(Object... args) {
        logEvent("BillingCacheMiss", args);
    }

    public void trackBillingSubsStatus(Object... args) {
        logEvent("BillingSubsStatus", args);
    }

    public void trackBoughtIntroToClassical(Object... args) {
        logEvent("BoughtIntroToClassical", args);
    }

    /**
     * A URL passed as a string longer than 100 characters is cut to its first 100 by logEvent.
     */
    public void trackBrowserUrlInfo(Object... args) {
        logEvent("BrowserUrlInfo", args);
    }

    public void trackCallblockDescClose(Object... args) {
        logEvent("CallblockDescClose", args);
    }

    public void trackCallblockDescShow(Object... args) {
        logEvent("CallblockDescShow", args);
    }

    public void trackCallblockHistoryReportSafe(Object... args) {
        logEvent("CallblockHistoryReportSafe", args);
    }

    public void trackCallblockHistoryReportScam(Object... args) {
        logEvent("CallblockHistoryReportScam", args);
    }

    public void trackCallblockNoSIM(Object... args) {
        logEvent("CallblockNoSIM", args);
    }

    public void trackCallblockOpen(Object... args) {
        logEvent("CallblockOpen", args);
    }

    public void trackCallblockReportDone(Object... args) {
        logEvent("CallblockReportDone", args);
    }

    public void trackCallblockShortcutPromote(Object... args) {
        logEvent("CallblockShortcutPromote", args);
    }

    public void trackCallblockSwitchClicked(Object... args) {
        logEvent("CallblockSwitchClicked", args);
    }

    public void trackCallblockTapAddShortcut(Object... args) {
        logEvent("CallblockTapAddShortcut", args);
    }

    public void trackCallblockTapAlertContact(Object... args) {
        logEvent("CallblockTapAlertContact", args);
    }

    public void trackCallblockTapCallScam(Object... args) {
        logEvent("CallblockTapCallScam", args);
    }

    public void trackCallblockTapContactDel(Object... args) {
        logEvent("CallblockTapContactDel", args);
    }

    public void trackCallblockTapDialer(Object... args) {
        logEvent("CallblockTapDialer", args);
    }

    public void trackCallblockTapHistory(Object... args) {
        logEvent("CallblockTapHistory", args);
    }

    public void trackCallblockTapHistoryReportCall(Object... args) {
        logEvent("CallblockTapHistoryReportCall", args);
    }

    public void trackCallblockTapHistoryReportSafe(Object... args) {
        logEvent("CallblockTapHistoryReportSafe", args);
    }

    public void trackCallblockTapHistoryReportScam(Object... args) {
        logEvent("CallblockTapHistoryReportScam", args);
    }

    public void trackCallblockTapShortcutNotNow(Object... args) {
        logEvent("CallblockTapShortcutNotNow", args);
    }

    public void trackCallblockTapTurnOnScam(Object... args) {
        logEvent("CallblockTapTurnOnScam", args);
    }

    public void trackCallblockTapTurnOnSpam(Object... args) {
        logEvent("CallblockTapTurnOnSpam", args);
    }

    public void trackCallblockViewCallScam(Object... args) {
        logEvent("CallblockViewCallScam", args);
    }

    public void trackClassicalPurchaseClick(Object... args) {
        logEvent("ClassicalPurchaseClick", args);
    }

    public void trackClassicalPurchaseShow(Object... args) {
        logEvent("ClassicalPurchaseShow", args);
    }

    public void trackClickPWPPromotion(Object... args) {
        logEvent("ClickPWPPromotion", args);
    }

    public void trackClosePWPPromotion(Object... args) {
        logEvent("ClosePWPPromotion", args);
    }

    public void trackComboPermissionShown(Object... args) {
        logEvent("ComboPermissionShown", args);
    }

    public void trackCrossPromoPopupBtnClick(Object... args) {
        logEvent("CrossPromoPopupBtnClick", args);
    }

    public void trackDailyTrafficUsage(Object... args) {
        logEvent("DailyTrafficUsage", args);
    }

    /**
     * Given one of the SAFETYNET_ codes, e.g. SAFETYNET_TIMEOUT, the event gets p0 = 4 as a long.
     */
    public void trackDeviceCheckResult(Object... args) {
        logEvent("DeviceCheckResult", args);
    }

    public void trackEasyActivateCancel(Object... args) {
        logEvent("EasyActivateCancel", args);
    }

    public void trackEasyActivateSignIn(Object... args) {
        logEvent("EasyActivateSignIn", args);
    }

    public void trackEasyActivation(Object... args) {
        logEvent("EasyActivation", args);
    }

    public void trackEndBuy(Object... args) {
        logEvent("EndBuy", args);
    }

    public void trackEnterBackground(Object... args) {
        logEvent("EnterBackground", args);
    }

    public void trackEulaAccept(Object... args) {
        logEvent("EulaAccept", args);
    }

    public void trackEvriVoAddApps(Object... args) {
        logEvent("EvriVoAddApps", args);
    }

    public void trackEvriVoAlert(Object... args) {
        logEvent("EvriVoAlert", args);
    }

    public void trackEvriVoAppAdd(Object... args) {
        logEvent("EvriVoAppAdd", args);
    }

    public void trackEvriVoDemoBtnClick(Object... args) {
        logEvent("EvriVoDemoBtnClick", args);
    }

    public void trackEvriVoOn(Object... args) {
        logEvent("EvriVoOn", args);
    }

    public void trackEvriVoOpen(Object... args) {
        logEvent("EvriVoOpen", args);
    }

    public void trackEvriVoOverlayToTrust(Object... args) {
        logEvent("EvriVoOverlayToTrust", args);
    }

    public void trackExpireNotificationShow(Object... args) {
        logEvent("ExpireNotificationShow", args);
    }

    public void trackFCMNotiClick(Object... args) {
        logEvent("FCMNotiClick", args);
    }

    public void trackFCMNotiReceive(Object... args) {
        logEvent("FCMNotiReceive", args);
    }

    public void trackFeatureDemoMainClick(Object... args) {
        logEvent("FeatureDemoMainClick", args);
    }

    public void trackFeatureNotiClick(Object... args) {
        logEvent("FeatureNotiClick", args);
    }

    public void trackFeatureNotiReceive(Object... args) {
        logEvent("FeatureNotiReceive", args);
    }

    public void trackFeaturesGuideViewClick(Object... args) {
        logEvent("FeaturesGuideViewClick", args);
    }

    public void trackFeelingCuriousDismiss(Object... args) {
        logEvent("FeelingCuriousDismiss", args);
    }

    public void trackFeelingCuriousIntroduceClick(Object... args) {
        logEvent("FeelingCuriousIntroduceClick", args);
    }

    public void trackFirstTipNext(Object... args) {
        logEvent("FirstTipNext", args);
    }

    public void trackForgotPatternContinueClick(Object... args) {
        logEvent("ForgotPatternContinueClick", args);
    }

    public void trackForgotPinContinueClick(Object... args) {
        logEvent("ForgotPinContinueClick", args);
    }

    public void trackGDPRAccept(Object... args) {
        logEvent("GDPRAccept", args);
    }

    public void trackGetLicenseEnd(Object... args) {
        logEvent("GetLicenseEnd", args);
    }

    public void trackGetLicenseStart(Object... args) {
        logEvent("GetLicenseStart", args);
    }

    public void trackGotoTMMSFromPermissionDescription(Object... args) {
        logEvent("GotoTMMSFromPermissionDescription", args);
    }

    public void trackHubEntryClick(Object... args) {
        logEvent("HubEntryClick", args);
    }

    public void trackHubPwmInstall(Object... args) {
        logEvent("HubPwmInstall", args);
    }

    public void trackHubPwmOpen(Object... args) {
        logEvent("HubPwmOpen", args);
    }

    public void trackHubPwpInstall(Object... args) {
        logEvent("HubPwpInstall", args);
    }

    public void trackHubPwpOpen(Object... args) {
        logEvent("HubPwpOpen", args);
    }

    public void trackHubServiceContact(Object... args) {
        logEvent("HubServiceContact", args);
    }

    public void trackHubShareLink(Object... args) {
        logEvent("HubShareLink", args);
    }

    public void trackHubView(Object... args) {
        logEvent("HubView", args);
    }

    public void trackIgnoreBatteryOptimizationsHintShow(Object... args) {
        logEvent("IgnoreBatteryOptimizationsHintShow", args);
    }

    public void trackImInfo(Object... args) {
        logEvent("ImInfo", args);
    }

    public void trackInAppReportBubbleClicked(Object... args) {
        logEvent("InAppReportBubbleClicked", args);
    }

    public void trackInAppReportOpen(Object... args) {
        logEvent("InAppReportOpen", args);
    }

    public void trackInAppReportProtectClicked(Object... args) {
        logEvent("InAppReportProtectClicked", args);
    }

    public void trackInAppUpdateStart(Object... args) {
        logEvent("InAppUpdateStart", args);
    }

    public void trackInputKeySuccess(Object... args) {
        logEvent("InputKeySuccess", args);
    }

    /**
     * Passing a Bundle here puts its keys straight into the event instead of under p0.
     */
    public void trackInstallReferrerParameters(Object... args) {
        logEvent("InstallReferrerParameters", args);
    }

    public void trackIntroPriceNotification(Object... args) {
        logEvent("IntroPriceNotification", args);
    }

    public void trackIntroPricePageShown(Object... args) {
        logEvent("IntroPricePageShown", args);
    }

    public void trackKeyActivation(Object... args) {
        logEvent("KeyActivation", args);
    }

    public void trackLDPForgetPassword(Object... args) {
        logEvent("LDPForgetPassword", args);
    }

    public void trackLDPSendSecurityKey(Object... args) {
        logEvent("LDPSendSecurityKey", args);
    }

    public void trackLandedorEntryShow(Object... args) {
        logEvent("LandedorEntryShow", args);
    }

    public void trackLandedorMainUI(Object... args) {
        logEvent("LandedorMainUI", args);
    }

    public void trackLandedorSessionStatus(Object... args) {
        logEvent("LandedorSessionStatus", args);
    }

    public void trackLoginSucc(Object... args) {
        logEvent("LoginSucc", args);
    }

    public void trackLoginTrigger(Object... args) {
        logEvent("LoginTrigger", args);
    }

    public void trackMOBPermissionComplete(Object... args) {
        logEvent("MOBPermissionComplete", args);
    }

    public void trackMOBPermissionDeny(Object... args) {
        logEvent("MOBPermissionDeny", args);
    }

    public void trackMOBPermissionRequestBtnClicked(Object... args) {
        logEvent("MOBPermissionRequestBtnClicked", args);
    }

    public void trackMainFeatureCardClick(Object... args) {
        logEvent("MainFeatureCardClick", args);
    }

    public void trackMainFooterDemoClick(Object... args) {
        logEvent("MainFooterDemoClick", args);
    }

    public void trackMainPageSidebarTapBuy(Object... args) {
        logEvent("MainPageSidebarTapBuy", args);
    }

    public void trackMainPageSidebarTapCrossPromotion(Object... args) {
        logEvent("MainPageSidebarTapCrossPromotion", args);
    }

    public void trackMainPageSidebarTapFeedback(Object... args) {
        logEvent("MainPageSidebarTapFeedback", args);
    }

    public void trackMainPageSidebarTapSettings(Object... args) {
        logEvent("MainPageSidebarTapSettings", args);
    }

    public void trackMainPageSidebarTapShare(Object... args) {
        logEvent("MainPageSidebarTapShare", args);
    }

    public void trackMainPageSidebarTapSupport(Object... args) {
        logEvent("MainPageSidebarTapSupport", args);
    }

    public void trackMainServiceStart(Object... args) {
        logEvent("MainServiceStart", args);
    }

    public void trackMainUIPGMClick(Object... args) {
        logEvent("MainUIPGMClick", args);
    }

    public void trackMitaRixActionClick(Object... args) {
        logEvent("MitaRixActionClick", args);
    }

    public void trackMitaRixIgnoreClick(Object... args) {
        logEvent("MitaRixIgnoreClick", args);
    }

    public void trackMpaFeedback(Object... args) {
        logEvent("MpaFeedback", args);
    }

    public void trackMpaStart(Object... args) {
        logEvent("MpaStart", args);
    }

    public void trackMpaStop(Object... args) {
        logEvent("MpaStop", args);
    }

    public void trackNewOnBoardingEnabledFeaturesShown(Object... args) {
        logEvent("NewOnBoardingEnabledFeaturesShown", args);
    }

    public void trackNewOnBoardingPermissionComplete(Object... args) {
        logEvent("NewOnBoardingPermissionComplete", args);
    }

    public void trackNewPurchasePageDisplayMode(Object... args) {
        logEvent("NewPurchasePageDisplayMode", args);
    }

    public void trackNotiAlertClearClick(Object... args) {
        logEvent("NotiAlertClearClick", args);
    }

    public void trackNotiAlertCloseClick(Object... args) {
        logEvent("NotiAlertCloseClick", args);
    }

    public void trackNotiCenterEntryClick(Object... args) {
        logEvent("NotiCenterEntryClick", args);
    }

    public void trackNotiCenterItemClick(Object... args) {
        logEvent("NotiCenterItemClick", args);
    }

    public void trackNotiCenterItemDeleteClick(Object... args) {
        logEvent("NotiCenterItemDeleteClick", args);
    }

    public void trackNotiCenterItemDeleteShow(Object... args) {
        logEvent("NotiCenterItemDeleteShow", args);
    }

    public void trackNotiCenterReadAllClick(Object... args) {
        logEvent("NotiCenterReadAllClick", args);
    }

    public void trackNotiClick(Object... args) {
        logEvent("NotiClick", args);
    }

    public void trackNotiDismiss(Object... args) {
        logEvent("NotiDismiss", args);
    }

    public void trackNotiScanPermissionClick(Object... args) {
        logEvent("NotiScanPermissionClick", args);
    }

    public void trackNotiScanSwitchClick(Object... args) {
        logEvent("NotiScanSwitchClick", args);
    }

    public void trackNotiShow(Object... args) {
        logEvent("NotiShow", args);
    }

    public void trackNotificationRelevant(Object... args) {
        logEvent("NotificationRelevant", args);
    }

    public void trackNssMainEntryClick(Object... args) {
        logEvent("NssMainEntryClick", args);
    }

    public void trackNssPADClick(Object... args) {
        logEvent("NssPADClick", args);
    }

    public void trackNssPurchaseClick(Object... args) {
        logEvent("NssPurchaseClick", args);
    }

    public void trackOAuthPageView(Object... args) {
        logEvent("OAuthPageView", args);
    }

    public void trackOAuthSuccess(Object... args) {
        logEvent("OAuthSuccess", args);
    }

    public void trackOIDCBrowser(Object... args) {
        logEvent("OIDCBrowser", args);
    }

    public void trackOIDCFailure(Object... args) {
        logEvent("OIDCFailure", args);
    }

    public void trackOOTAlreadyPurchase(Object... args) {
        logEvent("OOTAlreadyPurchase", args);
    }

    public void trackOOTNotNow(Object... args) {
        logEvent("OOTNotNow", args);
    }

    public void trackOOTPageOpen(Object... args) {
        logEvent("OOTPageOpen", args);
    }

    public void trackOOTPurchaseClick(Object... args) {
        logEvent("OOTPurchaseClick", args);
    }

    public void trackOOTPurchaseShow(Object... args) {
        logEvent("OOTPurchaseShow", args);
    }

    public void trackOOTStartTrial(Object... args) {
        logEvent("OOTStartTrial", args);
    }

    public void trackOptOutTrial(Object... args) {
        logEvent("OptOutTrial", args);
    }

    public void trackOverlayApp(Object... args) {
        logEvent("OverlayApp", args);
    }

    public void trackPMACNotiClick(Object... args) {
        logEvent("PMACNotiClick", args);
    }

    public void trackPMACNotiReceive(Object... args) {
        logEvent("PMACNotiReceive", args);
    }

    /**
     * Mixed arguments keep their own type per position, e.g. ("card", 402) gives p0 = "card" and
     * p1 = 402 as a long.
     */
    public void trackPaymentFailed(Object... args) {
        logEvent("PaymentFailed", args);
    }

    public void trackPaymentPurchased(Object... args) {
        logEvent("PaymentPurchased", args);
    }

    public void trackPaymentStatusNotificationClick(Object... args) {
        logEvent("PaymentStatusNotificationClick", args);
    }

    public void trackPaymentStatusNotificationShow(Object... args) {
        logEvent("PaymentStatusNotificationShow", args);
    }

    public void trackPaymentStatusPopupAction(Object... args) {
        logEvent("PaymentStatusPopupAction", args);
    }

    public void trackPaymentStatusPopupShow(Object... args) {
        logEvent("PaymentStatusPopupShow", args);
    }

    public void trackPaymentUserCancel(Object... args) {
        logEvent("PaymentUserCancel", args);
    }

    public void trackPermissionDescriptionShow(Object... args) {
        logEvent("PermissionDescriptionShow", args);
    }

    /**
     * A boolean argument reaches Firebase as the text "true" or "false".
     */
    public void trackPermissionOn(Object... args) {
        logEvent("PermissionOn", args);
    }

    public void trackPermissionSet(Object... args) {
        logEvent("PermissionSet", args);
    }

    public void trackPostSignOut(Object... args) {
        logEvent("PostSignOut", args);
    }

    public void trackPreInstallScanOn(Object... args) {
        logEvent("PreInstallScanOn", args);
    }

    public void trackPreInstallScanOpen(Object... args) {
        logEvent("PreInstallScanOpen", args);
    }

    public void trackPreInstallScanResultInfo(Object... args) {
        logEvent("PreInstallScanResultInfo", args);
    }

    public void trackPromotionNotiClick(Object... args) {
        logEvent("PromotionNotiClick", args);
    }

    public void trackPromotionNotiReceive(Object... args) {
        logEvent("PromotionNotiReceive", args);
    }

    public void trackPurchase(Object... args) {
        logEvent("Purchase", args);
    }

    public void trackPurchaseRenewal(Object... args) {
        logEvent("PurchaseRenewal", args);
    }

    public void trackPurchaseState(Object... args) {
        logEvent("PurchaseState", args);
    }

    public void trackPurchaseSucc(Object... args) {
        logEvent("PurchaseSucc", args);
    }

    public void trackPurchaseTrigger(Object... args) {
        logEvent("PurchaseTrigger", args);
    }

    public void trackPurchasedNotificationClicked(Object... args) {
        logEvent("PurchasedNotificationClicked", args);
    }

    public void trackRatingTrigger(Object... args) {
        logEvent("RatingTrigger", args);
    }

    public void trackReminderNotiClick(Object... args) {
        logEvent("ReminderNotiClick", args);
    }

    public void trackReminderNotiShown(Object... args) {
        logEvent("ReminderNotiShown", args);
    }

    public void trackRemovalRecommendDetailClicked(Object... args) {
        logEvent("RemovalRecommendDetailClicked", args);
    }

    public void trackReportMistakeSuccess(Object... args) {
        logEvent("ReportMistakeSuccess", args);
    }

    public void trackSNPScanResult(Object... args) {
        logEvent("SNPScanResult", args);
    }

    /**
     * An Integer or Long duration becomes a long parameter; a Float or Double becomes a double.
     */
    public void trackSNSConfigTimeCost(Object... args) {
        logEvent("SNSConfigTimeCost", args);
    }

    /**
     * Unlike trackNonFetalException, this needs an instance and writes no warning to logcat beyond
     * the debug event line; a Throwable argument is sent as its toString cut to 100 characters.
     */
    public void trackSNSException(Object... args) {
        logEvent("SNSException", args);
    }

    public void trackSNSScanTimeCost(Object... args) {
        logEvent("SNSScanTimeCost", args);
    }

    public void trackSSOCancel(Object... args) {
        logEvent("SSOCancel", args);
    }

    public void trackSSOComplete(Object... args) {
        logEvent("SSOComplete", args);
    }

    public void trackSSOFail(Object... args) {
        logEvent("SSOFail", args);
    }

    public void trackSSOPageEdit(Object... args) {
        logEvent("SSOPageEdit", args);
    }

    public void trackSafeSurfingAppAdd(Object... args) {
        logEvent("SafeSurfingAppAdd", args);
    }

    public void trackSecurityCardClick(Object... args) {
        logEvent("SecurityCardClick", args);
    }

    public void trackSecurityScanResultInfo(Object... args) {
        logEvent("SecurityScanResultInfo", args);
    }

    public void trackSecurityScanTrustInfo(Object... args) {
        logEvent("SecurityScanTrustInfo", args);
    }

    public void trackSetLicenseFailure(Object... args) {
        logEvent("SetLicenseFailure", args);
    }

    public void trackSetPatternClick(Object... args) {
        logEvent("SetPatternClick", args);
    }

    public void trackSetPinClick(Object... args) {
        logEvent("SetPinClick", args);
    }

    public void trackSettingPageTapHelp(Object... args) {
        logEvent("SettingPageTapHelp", args);
    }

    public void trackSettingPageTapSupport(Object... args) {
        logEvent("SettingPageTapSupport", args);
    }

    public void trackSettingsClick(Object... args) {
        logEvent("SettingsClick", args);
    }

    public void trackShowPWPPromotion(Object... args) {
        logEvent("ShowPWPPromotion", args);
    }

    public void trackSignOutEvent(Object... args) {
        logEvent("SignOutEvent", args);
    }

    public void trackSignStatus(Object... args) {
        logEvent("SignStatus", args);
    }

    public void trackSpecialIMStats(Object... args) {
        logEvent("SpecialIMStats", args);
    }

    public void trackStartBuy(Object... args) {
        logEvent("StartBuy", args);
    }

    public void trackSubscriptionCancelled(Object... args) {
        logEvent("SubscriptionCancelled", args);
    }

    public void trackSurveyBtnClick(Object... args) {
        logEvent("SurveyBtnClick", args);
    }

    public void trackSurveyComplete(Object... args) {
        logEvent("SurveyComplete", args);
    }

    public void trackSurveyNotiClick(Object... args) {
        logEvent("SurveyNotiClick", args);
    }

    public void trackSurveyNotiReceive(Object... args) {
        logEvent("SurveyNotiReceive", args);
    }

    public void trackSurveyUIShow(Object... args) {
        logEvent("SurveyUIShow", args);
    }

    public void trackSymeNixAlertClose(Object... args) {
        logEvent("SymeNixAlertClose", args);
    }

    public void trackSymeNixDCNAccept(Object... args) {
        logEvent("SymeNixDCNAccept", args);
    }

    public void trackSymeNixDCNBack(Object... args) {
        logEvent("SymeNixDCNBack", args);
    }

    public void trackSymeNixDCNReject(Object... args) {
        logEvent("SymeNixDCNReject", args);
    }

    public void trackSymeNixDCNShow(Object... args) {
        logEvent("SymeNixDCNShow", args);
    }

    public void trackSymeNixDemoBtnClick(Object... args) {
        logEvent("SymeNixDemoBtnClick", args);
    }

    public void trackSymeNixDescClose(Object... args) {
        logEvent("SymeNixDescClose", args);
    }

    public void trackSymeNixDescShow(Object... args) {
        logEvent("SymeNixDescShow", args);
    }

    public void trackSymeNixOn(Object... args) {
        logEvent("SymeNixOn", args);
    }

    public void trackSymeNixOpen(Object... args) {
        logEvent("SymeNixOpen", args);
    }

    public void trackSymeNixPermissionClick(Object... args) {
        logEvent("SymeNixPermissionClick", args);
    }

    public void trackSymeNixReport(Object... args) {
        logEvent("SymeNixReport", args);
    }

    public void trackSymeNixSwitchClicked(Object... args) {
        logEvent("SymeNixSwitchClicked", args);
    }

    public void trackSymeNixSwitchReport(Object... args) {
        logEvent("SymeNixSwitchReport", args);
    }

    /**
     * Passing an Object[] as the only argument spreads it into p0, p1, ... rather than one p0; a
     * lone (Object[]) null gives an event with no parameters, while a lone (Object) null gives p0
     * = "null".
     */
    public void trackSystemTunerAppFreeze(Object... args) {
        logEvent("SystemTunerAppFreeze", args);
    }

    public void trackSystemTunerOptimize(Object... args) {
        logEvent("SystemTunerOptimize", args);
    }

    public void trackSystemTunerShortCutOpt(Object... args) {
        logEvent("SystemTunerShortCutOpt", args);
    }

    public void trackTMMSShortCutClick(Object... args) {
        logEvent("TMMSShortCutClick", args);
    }

    public void trackThreatScanAction(Object... args) {
        logEvent("ThreatScanAction", args);
    }

    public void trackThreatScanDetected(Object... args) {
        logEvent("ThreatScanDetected", args);
    }

    public void trackTokenFail(Object... args) {
        logEvent("TokenFail", args);
    }

    public void trackTokenSuccess(Object... args) {
        logEvent("TokenSuccess", args);
    }

    public void trackTransferSuccess(Object... args) {
        logEvent("TransferSuccess", args);
    }

    public void trackTrialValid(Object... args) {
        logEvent("TrialValid", args);
    }

    public void trackTutorialCardClick(Object... args) {
        logEvent("TutorialCardClick", args);
    }

    public void trackUninstallClick(Object... args) {
        logEvent("UninstallClick", args);
    }

    public void trackVendorChannel(Object... args) {
        logEvent("VendorChannel", args);
    }

    public void trackVpnClientHelloInfo(Object... args) {
        logEvent("VpnClientHelloInfo", args);
    }

    public void trackVpnStateQuery(Object... args) {
        logEvent("VpnStateQuery", args);
    }

    /**
     * As with trackBrowserUrlInfo, string arguments over 100 characters are cut to their first
     * 100.
     */
    public void trackVpnUrlInfo(Object... args) {
        logEvent("VpnUrlInfo", args);
    }

    public void trackWebGuardOn(Object... args) {
        logEvent("WebGuardOn", args);
    }

    public void trackWebGuardOpen(Object... args) {
        logEvent("WebGuardOpen", args);
    }

    public void trackWelcomeIntroBtnClick(Object... args) {
        logEvent("WelcomeIntroBtnClick", args);
    }

    public void trackWelcomeIntroPageShown(Object... args) {
        logEvent("WelcomeIntroPageShown", args);
    }

    public void trackWelcomeLicenseTransferPopupAction(Object... args) {
        logEvent("WelcomeLicenseTransferPopupAction", args);
    }

    public void trackWelcomeLicenseTransferPopupShown(Object... args) {
        logEvent("WelcomeLicenseTransferPopupShown", args);
    }

    /**
     * A Context such as the showing activity, if passed, appears as its simple class name.
     */
    public void trackWhatsNewDialogShow(Object... args) {
        logEvent("WhatsNewDialogShow", args);
    }

    public void trackWhatsNewLandedorDialogShow(Object... args) {
        logEvent("WhatsNewLandedorDialogShow", args);
    }

    public void trackWifiCheckerOn(Object... args) {
        logEvent("WifiCheckerOn", args);
    }

    public void trackWifiCheckerOpen(Object... args) {
        logEvent("WifiCheckerOpen", args);
    }
}
