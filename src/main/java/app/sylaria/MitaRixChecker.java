/*
 * Counts the issues a user still has to fix by combining scan totals with per-feature statuses
 * from a MitaRixCheckResult kept in the MMKV store "things_to_fix_data". countIssues starts from
 * the virus count and adjusts it by scan settings. It then adds at most one for each feature whose
 * status marks a problem, and most features skip that increment when their "is_..._ignored" flag
 * in the same store is true. Partner onboarding turns off the parental control and LDP checks and
 * changes how the Facebook and Twitter statuses are read. setConcernsCountUpdate writes a single
 * boolean to that store.
 */
package app.sylaria;

import app.coroutine.EventBus;

import com.tencent.mmkv.MMKV;
import com.pelsavio.tmmssuite.consumer.mitarix.data.MitaRixCheckResult;
import com.pelsavio.tmmssuite.tracker.ABTest;

import app.crash2.AppAuthManager;

import app.scan7.ScanDataStore;
import app.scan7.ScanSettings;

public abstract class MitaRixChecker {
    public static boolean checking;
    public static boolean scanning;
    public static volatile boolean ready;
    public static boolean initialized;
    public static final MMKV store = MMKV.mmkvWithID("things_to_fix_data");
    public static final EventBus lock = new EventBus();

    /**
     * Each call builds a fresh default MitaRixCheckResult, passes it to the store's i call and
     * casts what comes back; countIssues calls this once per check, so every check reads the store
     * again.
     */
    public static final MitaRixCheckResult loadResult() {
        return (MitaRixCheckResult)store.i(new MitaRixCheckResult());
    }

    public static final int countIssues() {
        int count = ScanDataStore.getVirusCount();

        if (ScanSettings.isAppPrivacyScan()) {
            count += ScanDataStore.getPrivacyRiskTotal();
        }

        // With the PUA cleaner scan off, cleaner PUA items are taken out of the total; nothing
        // clamps the count, so it goes below zero when that count exceeds the virus and privacy
        // items added so far.
        boolean isScanCleaner = ScanSettings.isPuaCleanerScan();
        if (!isScanCleaner) {
            count -= ScanDataStore.getCleanerPuaCount();
        }

        MitaRixCheckResult protectionResult = MitaRixChecker.loadResult();
        // Protection, password manager, harmful app, device and safe web count on status 12 and
        // have no ignore flag; service and feature count on status 11.
        boolean hasProtectionIssue = protectionResult != null && protectionResult.protectionStatus == 12;
        if (hasProtectionIssue) {
            count++;
        }

        MitaRixCheckResult evriVoResult = MitaRixChecker.loadResult();
        // The test is inverted here: any status but 11 counts, including a null result, so a
        // missing result adds one unless is_pay_guard_ignored is set.
        boolean isEvriVoV2 = evriVoResult != null && evriVoResult.evriVoStatus == 11;
        if (!isEvriVoV2 && !store.decodeBool("is_pay_guard_ignored", false)) {
            count++;
        }

        MitaRixCheckResult passwordManagerResult = MitaRixChecker.loadResult();
        boolean isPasswordManagerV2 = passwordManagerResult != null && passwordManagerResult.passwordManagerStatus == 12;
        if (isPasswordManagerV2) {
            count++;
        }

        MitaRixCheckResult symeNixResult = MitaRixChecker.loadResult();
        // A null result is read as 21, the no-issue value, so only a stored status other than 21
        // counts; the wifi check below does the same with 10.
        int symeNixHeuristicV2 = (symeNixResult != null ? symeNixResult.symeNixStatus : 21) != 21 ? 1 : 0;
        if (symeNixHeuristicV2 != 0 && !store.decodeBool("is_fraud_buster_ignored", false)) {
            count++;
        }

        MitaRixCheckResult wifiCheckerResult = MitaRixChecker.loadResult();
        int wifiCheckerV2 = (wifiCheckerResult != null ? wifiCheckerResult.wifiCheckerStatus : 10) != 10 ? 1 : 0;
        if (wifiCheckerV2 != 0 && !store.decodeBool("is_wifi_checker_ignored", false)) {
            count++;
        }

        MitaRixCheckResult lockScreenResult = MitaRixChecker.loadResult();
        int lockScreenV2 = lockScreenResult != null && lockScreenResult.lockScreenStatus == 12 ? 1 : 0;
        if (lockScreenV2 != 0 && !store.decodeBool("is_lock_screen_ignored", false)) {
            count++;
        }

        MitaRixCheckResult unknownSourceResult = MitaRixChecker.loadResult();
        int unknownSourceV2 = unknownSourceResult != null && unknownSourceResult.unknownSourceStatus == 12 ? 1 : 0;
        if (unknownSourceV2 != 0 && !store.decodeBool("is_unknown_source_ignored", false)) {
            count++;
        }

        MitaRixCheckResult harmfulAppResult = MitaRixChecker.loadResult();
        int harmfulAppV2 = harmfulAppResult != null && harmfulAppResult.harmfulAppStatus == 12 ? 1 : 0;
        if (harmfulAppV2 != 0) {
            count++;
        }

        MitaRixCheckResult usbDebugResult = MitaRixChecker.loadResult();
        int usbDebugV2 = usbDebugResult != null && usbDebugResult.usbDebugStatus == 12 ? 1 : 0;
        if (usbDebugV2 != 0 && !store.decodeBool("is_usb_debug_ignored", false)) {
            count++;
        }

        // Parental control counts only when the user is not partner-onboarded; otherwise its
        // status is not even loaded.
        boolean suggestion = !AppAuthManager.isPartnerOnboard();
        MitaRixCheckResult parentControlResult = suggestion ? MitaRixChecker.loadResult() : null;
        int parentControlV2 = parentControlResult != null && parentControlResult.parentControlStatus == 12 ? 1 : 0;
        if (suggestion && parentControlV2 != 0 && !store.decodeBool("is_parent_control_ignored", false)) {
            count++;
        }

        if (!AppAuthManager.isPartnerOnboard()) {
            MitaRixCheckResult ldpResult = MitaRixChecker.loadResult();
            // LDP also needs the A/B test not to hide the feature.
            if (ldpResult != null && ldpResult.ldpStatus == 12 && !store.decodeBool("is_ldp_ignored", false) && !ABTest.shouldHideLDPFeature()) {
                count++;
            }
        }

        // With partner onboarding, a status of 21 means no Facebook privacy issue
        boolean facebookPartnerOnboard = AppAuthManager.isPartnerOnboard();
        MitaRixCheckResult facebookCheckResult = facebookPartnerOnboard ? MitaRixChecker.loadResult() : null;
        // Without partner onboarding this flag is always 0, so status 21 gives no exemption. For
        // example, a user who is not onboarded, with status 21 and no ignore flag, adds one.
        int facebookCheckResultV2 = facebookCheckResult != null && facebookCheckResult.facebookPrivacyStatus == 21 ? 1 : 0;
        if (facebookCheckResultV2 == 0) {
            MitaRixCheckResult facebookSuggestion = MitaRixChecker.loadResult();
            // Status 20 never counts; any other status, including a null result, counts unless the
            // ignore flag is set.
            int facebookSuggestionV2 = facebookSuggestion != null && facebookSuggestion.facebookPrivacyStatus == 20 ? 1 : 0;
            if (facebookSuggestionV2 == 0) {
                if (!store.decodeBool("is_facebook_privacy_ignored", false)) {
                    count++;
                } else {
                    // Even when Facebook privacy is ignored, status 22 still counts.
                    MitaRixCheckResult facebookIgnoredResult = MitaRixChecker.loadResult();
                    if (facebookIgnoredResult != null && facebookIgnoredResult.facebookPrivacyStatus == 22) {
                        count++;
                    }
                }
            }
        }

        // With partner onboarding, a status of 23 means no Twitter privacy issue
        boolean twitterPartnerOnboard = AppAuthManager.isPartnerOnboard();
        MitaRixCheckResult twitterCheckResult = twitterPartnerOnboard ? MitaRixChecker.loadResult() : null;
        // Twitter follows the Facebook logic, with 23 as the onboarded exemption and 24 as the
        // status that counts despite the ignore flag.
        int twitterCheckResultV2 = twitterCheckResult != null && twitterCheckResult.twitterPrivacyStatus == 23 ? 1 : 0;
        if (twitterCheckResultV2 == 0) {
            MitaRixCheckResult twitterSuggestion = MitaRixChecker.loadResult();
            int twitterSuggestionV2 = twitterSuggestion != null && twitterSuggestion.twitterPrivacyStatus == 20 ? 1 : 0;
            if (twitterSuggestionV2 == 0) {
                if (!store.decodeBool("is_twitter_privacy_ignored", false)) {
                    count++;
                } else {
                    MitaRixCheckResult twitterIgnoredResult = MitaRixChecker.loadResult();
                    if (twitterIgnoredResult != null && twitterIgnoredResult.twitterPrivacyStatus == 24) {
                        count++;
                    }
                }
            }
        }

        MitaRixCheckResult notificationResult = MitaRixChecker.loadResult();
        if (notificationResult != null && notificationResult.notificationPermissionStatus == 12 && !store.decodeBool("is_notification_permission_ignored", false)) {
            count++;
        }

        MitaRixCheckResult deviceResult = MitaRixChecker.loadResult();
        if (deviceResult != null && deviceResult.deviceStatus == 12) {
            count++;
        }

        MitaRixCheckResult serviceResult = MitaRixChecker.loadResult();
        if (serviceResult != null && serviceResult.serviceStatus == 11) {
            count++;
        }

        MitaRixCheckResult featureResult = MitaRixChecker.loadResult();
        if (featureResult != null && featureResult.featureStatus == 11) {
            count++;
        }

        MitaRixCheckResult safeWebResult = MitaRixChecker.loadResult();
        int safeWebThreatV2 = safeWebResult != null && safeWebResult.safeWebStatus == 12 ? 1 : 0;
        if (safeWebThreatV2 != 0) {
            count++;
        }

        // Each feature adds at most one, so the result is the adjusted scan total plus the number
        // of flagged features.
        return count;
    }

    /**
     * Stores the flag under should_last_scan_concerns_count_update; nothing in this class reads it
     * back.
     */
    public static final void setConcernsCountUpdate(boolean shouldUpdate) {
        store.encode("should_last_scan_concerns_count_update", shouldUpdate);
    }
}
