/*
 * Keeps a static map from notification ID to an enabled flag. When the companion loads it stores
 * fixed values and then calls initFeatureFlags, which adds entries computed from feature gates,
 * surveys, promotion state, license state and MMKV storage. Those computed entries exist only when
 * an application context is available. An ID never written returns null from the map.
 */
package app.notification

import app.feature.FeatureGate
import app.license.LicenseUtils
import com.tencent.mmkv.MMKV
import app.log.AppGlobals
import promo.CrossPromoState
import com.pelsavio.tmmssuite.service.Notification4PMAC
import com.pelsavio.tmmssuite.service.localsurvey.SurveyManager
import com.pelsavio.tmmssuite.tracker.ABTest

/**
 * Table of notification IDs and whether each one is enabled.
 * Fixed entries are set when the class loads; [initFeatureFlags] then fills in the entries
 * that depend on the application context, feature availability, surveys and stored preferences.
 */
abstract class FeatureFlags {

    companion object {

        @JvmField
        val FEATURE_FLAGS = HashMap<Int, Boolean>()

        init {
            FEATURE_FLAGS[30583] = true
            FEATURE_FLAGS[52142] = true
            FEATURE_FLAGS[52136] = true
            FEATURE_FLAGS[8290] = true
            FEATURE_FLAGS[Notification4PMAC.PMAC_NOTIFICATION_ID] = true
            FEATURE_FLAGS[10233] = true
            FEATURE_FLAGS[34952] = true
            // initFeatureFlags overwrites this with the license-expiry result whenever a context
            // exists, so it stays true only when there is no context.
            FEATURE_FLAGS[32222] = true
            FEATURE_FLAGS[8035] = false
            FEATURE_FLAGS[9528] = false
            FEATURE_FLAGS[10234] = false
            FEATURE_FLAGS[32224] = false
            FEATURE_FLAGS[50000] = false
            FEATURE_FLAGS[26418] = false
            // Called last, so its context-based values replace any fixed value set above; if there
            // is no context yet, the map keeps only the fixed entries.
            initFeatureFlags()
        }

        @JvmStatic
        fun initFeatureFlags() {
            // Without a context every assignment below is skipped, so those IDs have no entry at
            // all rather than false.
            val context = AppGlobals.appContext ?: return

            // Each call recomputes every entry below, so calling again refreshes the flags from
            // current state.
            FEATURE_FLAGS[70001] = FeatureGate.isFeatureAvailable(5, context)
            FEATURE_FLAGS[8190] = FeatureGate.isFeatureAvailable(9, context)
            FEATURE_FLAGS[8195] = FeatureGate.isFeatureAvailable(9, context)
            // Same gate as 8190, but Web Guard must also be off.
            FEATURE_FLAGS[8180] = FeatureGate.isFeatureAvailable(9, context) && !category.CategorySelection.isWebGuardOn()
            FEATURE_FLAGS[50017] = FeatureGate.isFeatureAvailable(2, context)
            FEATURE_FLAGS[30584] = FeatureGate.isFeatureAvailable(11, context)
            FEATURE_FLAGS[62141] = FeatureGate.isFeatureAvailable(9, context)
            FEATURE_FLAGS[62142] = FeatureGate.isFeatureAvailable(11, context)
            FEATURE_FLAGS[62143] = FeatureGate.isFeatureAvailable(11, context)

            // True only when the A/B test does not hide the feature and gate 3 is available; when
            // the test hides it, the gate is not queried.
            FEATURE_FLAGS[40000] =
                !ABTest.shouldHideLDPFeature() && FeatureGate.isFeatureAvailable(3, context)
            FEATURE_FLAGS[34953] = SurveyManager.isCurrentSurveyPmac()
            FEATURE_FLAGS[34954] = SurveyManager.isCurrentSurveyNps()
            FEATURE_FLAGS[30585] = false
            FEATURE_FLAGS[30586] = false
            FEATURE_FLAGS[30587] = false
            // True while the remind-later count is 0, 1 or 2 and promotion is not done; a missing
            // count reads as 0, while a count of 3 or more gives false.
            FEATURE_FLAGS[34957] =
                CrossPromoState.prefs.getInt("promote_popup_remind_later_count", 0) < 3 &&
                    !CrossPromoState.isPromotionDone()
            FEATURE_FLAGS[32223] = LicenseUtils.isLicenseExpired(AppGlobals.appContext)
            // Gets the same value as 32223 and replaces the true set in the initializer.
            FEATURE_FLAGS[32222] = LicenseUtils.isLicenseExpired(AppGlobals.appContext)
            // True until isPaymentFixedNotified is stored as true in the payment_status MMKV
            // instance, including when that key has never been written.
            FEATURE_FLAGS[9529] =
                !MMKV.mmkvWithID("payment_status").getBoolean("isPaymentFixedNotified", false)
            // Set to true here rather than with the fixed entries, so it exists only when a
            // context is available.
            FEATURE_FLAGS[26419] = true
        }
    }
}
