/*
 * Click handler for the main-screen feature cards. featureId picks which feature page, demo or
 * purchase flow a tap opens, and every branch except 8 then reports a card name through
 * FireBaseTracker. The Context is held only weakly. A second weak reference is kept only when that
 * Context is a TmmsSuiteComMainEntry, because it is needed for dialogs, activity results and the
 * app manager tab. A click after the Context has been collected is logged and dropped, and a
 * featureId with no branch does nothing.
 */
package com.pelsavio.tmmssuite.consumer.main.ui

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import java.lang.ref.WeakReference

import app.alert.ScanAlertHelper
import app.lock2.AppLockSettings
import app.log.Logger2
import app.browserhistory.MpaNetworkUtils
import app.feature.FeatureGate
import hub.config.HubFeatureFlags
import app.license.PaymentStatusManager
import app.prefs.PrefsHolder
import app.sss.SssHelper
import app.scan7.ScanManager
import app.permission.util.SystemUtils
import com.pelsavio.appmanager.ui.AppManagerActivity
import com.pelsavio.billingsecurity.ui.EvriVoActivity
import com.pelsavio.optimizer.ui.OptimizerMainEntry
import com.pelsavio.socialprivacyscanner.view.PrivacyScannerMainEntry
import com.pelsavio.tmmssuite.antimalware.scan.NetworkAlert4Cloud
import com.pelsavio.tmmspersonal.R
import com.pelsavio.tmmssuite.consumer.antitheft.ui.LostDeviceProtectionActivity
import com.pelsavio.tmmssuite.consumer.main.ui.guide.FeatureDemoMainActivity
import com.pelsavio.tmmssuite.consumer.main.ui.guide.SymeNixDemoActivity
import com.pelsavio.tmmssuite.consumer.main.ui.guide.WifiCheckerDemoActivity
import com.pelsavio.tmmssuite.consumer.parentalControls.page.ParentalControlsActivity
import com.pelsavio.tmmssuite.consumer.scanner.DeviceScanActivity
import com.pelsavio.tmmssuite.consumer.scanner.threat.FirstScanAlert
import com.pelsavio.tmmssuite.consumer.scanner.threat.ThreatScannerMain
import com.pelsavio.tmmssuite.consumer.wtp.contentshield.ContentShieldActivity
import com.pelsavio.tmmssuite.consumer.wtp.contentshield.WebGuardDemoActivity
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.ui.WtpWifiCheckerActivity
import com.pelsavio.tmmssuite.service.tc.TelemetryCollectionManager
import com.pelsavio.tmmssuite.tracker.ABTest
import com.pelsavio.tmmssuite.tracker.FireBaseTracker
import com.pelsavio.tmmssuite.tracker.PurchaseTracker

class MainClickListener(context: Context, private val featureId: Int) : View.OnClickListener {

    /**
     * The Context is held through a weak reference, so the listener does not keep it from being
     * collected. getContext returns null once the Context is gone.
     */
    private var contextRef: WeakReference<Context>? = null
    /**
     * This is set only when the constructor's context is a TmmsSuiteComMainEntry; otherwise
     * getActivity always returns null.
     */
    private var activityRef: WeakReference<TmmsSuiteComMainEntry>? = null

    init {
        contextRef = WeakReference(context)
        if (context is TmmsSuiteComMainEntry) {
            activityRef = WeakReference<TmmsSuiteComMainEntry>(context)
        }
    }

    private fun getActivity(): TmmsSuiteComMainEntry? {
        return activityRef?.get()
    }

    private fun getContext(): Context? {
        return contextRef?.get()
    }

    override fun onClick(view: View) {
        Logger2.info(TAG, "onClick $featureId")
        val context: Context = getContext() ?: run {
            Logger2.warn(TAG, "onClick $featureId, context is null")
            return
        }
        // Each branch is chosen by featureId. Ids with no branch, such as 2 or 4, fall through
        // with no navigation and no tracking.
        when (featureId) {
            1 -> {
                val intent = Intent()
                // A running scan, or the first_scan_alart preference being true, sends the user
                // straight to ThreatScannerMain. Only when both are false is FirstScanAlert shown
                // first.
                if (ScanManager.isScanning()) {
                    intent.setClass(context, ThreatScannerMain::class.java)
                } else if (PrefsHolder.prefs.getBoolean("first_scan_alart", false)) {
                    intent.setClass(context, ThreatScannerMain::class.java)
                } else {
                    intent.setClass(context, FirstScanAlert::class.java)
                }
                context.startActivity(intent)
                // Besides the card tracker, TelemetryCollectionManager records its own security
                // scan card event.
                FireBaseTracker.getInstance(context).trackMainFeatureCardClick("scan")
                TelemetryCollectionManager.securityScanCardClick()
            }
            3 -> {
                val intent = Intent(context, WtpWifiCheckerActivity::class.java)
                context.startActivity(intent)
                FireBaseTracker.getInstance(context).trackMainFeatureCardClick("wifi_checker")
            }
            5 -> {
                // The self-lock-disabled flag is cleared before LostDeviceProtectionActivity
                // opens; case 23 does the same before parental controls.
                AppLockSettings.setSelfLockDisabled(false)
                val intent = Intent(context, LostDeviceProtectionActivity::class.java)
                context.startActivity(intent)
                FireBaseTracker.getInstance(context).trackMainFeatureCardClick("ldp")
            }
            7 -> {
                PrivacyScannerMainEntry.show(context, 0)
                FireBaseTracker.getInstance(context).trackMainFeatureCardClick("privacy_scanner")
            }
            8 -> {
                // When feature 1 is not enabled, dialog 1008 is shown on the main entry activity
                // and nothing else runs. The !! here requires that this listener was built with a
                // TmmsSuiteComMainEntry context.
                if (!FeatureGate.isFeatureEnabled(1, context.applicationContext)) {
                    getActivity()!!.showDialog(1008)
                    return
                }
                // A scan that is already in progress blocks the manual scan, and a conflict dialog
                // is shown instead.
                if (ScanAlertHelper.isScanInProgress()) {
                    Logger2.info(TAG, "Yes,ManualScanConflictWithAU.")
                    ScanAlertHelper.showConflictDialog(context)
                    return
                }
                val mgr =
                    context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val info = mgr.activeNetworkInfo
                // A connected or connecting active network opens DeviceScanActivity and sets
                // SystemUtils.notifyMode to 1. With no network, NetworkAlert4Cloud is started for
                // a result with alert_type 2, but only when the activity reference is set;
                // otherwise nothing opens.
                if (info != null && info.isConnectedOrConnecting) {
                    val intent = Intent(context, DeviceScanActivity::class.java)
                    context.startActivity(intent)
                    SystemUtils.notifyMode = 1
                } else {
                    val intent = Intent(context.applicationContext, NetworkAlert4Cloud::class.java)
                    intent.putExtra("alert_type", 2)
                    getActivity()?.startActivityForResult(intent, 0)
                }
            }
            17 -> {
                // The tab falls back to 0 when no main entry activity is held.
                val selectedTab = getActivity()?.appManagerTab ?: 0
                val intent = Intent(context, AppManagerActivity::class.java)
                intent.putExtra("tab_tag", selectedTab)
                context.startActivity(intent)
                FireBaseTracker.getInstance(context).trackMainFeatureCardClick("app_manager")
            }
            14 -> {
                OptimizerMainEntry.launch(0, context)
                FireBaseTracker.getInstance(context).trackMainFeatureCardClick("optimizer")
            }
            22 -> {
                val intent = Intent(context, ContentShieldActivity::class.java)
                context.startActivity(intent)
                FireBaseTracker.getInstance(context).trackMainFeatureCardClick("web_guard")
            }
            11 -> {
                // A card_value_tv_id text view marks a feature card. Its text is compared with the
                // card value strings to pick two labels: fromTag for PurchaseTracker and from for
                // the intent extra. When the view has no such text view, the tap is taken as the
                // action-required entry.
                val tagView = view.findViewById<TextView>(R.id.card_value_tv_id)
                val value: String?
                var fromTag: String? = null
                val from: String
                val next: Intent
                val bStartPremiumFeaturesActivity: Boolean
                if (tagView != null) {
                    val tag = tagView.text.toString()
                    if (tag == context.resources.getString(2131887982)) {
                        fromTag = "fromVirusScanner"
                    } else if (tag == context.resources.getString(R.string.card_value_wifi_checker)) {
                        fromTag = "fromSafeSurfing"
                    } else if (tag == context.resources.getString(R.string.card_value_ldp)) {
                        fromTag = "fromLDP"
                    } else if (tag == context.resources.getString(R.string.card_value_sns)) {
                        fromTag = "fromFacebookScanner"
                    } else if (tag == context.resources.getString(R.string.card_value_system_tuner)) {
                        fromTag = "fromSystemTuner"
                    } else if (tag == context.resources.getString(R.string.card_value_fraud_buster)) {
                        fromTag = "FromSymeNix"
                    } else {
                        Logger2.info(
                            TAG,
                            " nothing"
                        )
                    }
                    // For example, text equal to card_value_wifi_checker gives fromTag
                    // fromSafeSurfing and from wifi_checker. Text matching no string gives an
                    // empty from.
                    from = if (tag == context.resources.getString(R.string.card_value_scan)) {
                        "scan"
                    } else if (tag == context.resources.getString(R.string.card_value_web_guard)) {
                        "web_guard"
                    } else if (tag == context.resources.getString(R.string.card_value_wifi_checker)) {
                        "wifi_checker"
                    } else if (tag == context.resources.getString(R.string.card_value_fraud_buster)) {
                        "fraud_buster"
                    } else if (tag == context.resources.getString(R.string.card_value_evrivo)) {
                        "evrivo"
                    } else if (tag == context.resources.getString(R.string.card_value_system_tuner)) {
                        "system_tuner"
                    } else if (tag == context.resources.getString(R.string.card_value_app_manager)) {
                        "app_manager"
                    } else if (tag == context.resources.getString(R.string.card_value_parental_control)) {
                        "parental_control"
                    } else if (tag == context.resources.getString(R.string.card_value_sns)) {
                        "sns"
                    } else if (tag == context.resources.getString(R.string.card_value_ldp)) {
                        "ldp"
                    } else {
                        ""
                    }
                    // Only texts matched in the first chain send purchase tracking; any other text
                    // leaves fromTag null, so nothing is sent.
                    if (fromTag != null) {
                        PurchaseTracker.triggerPurchaseTrack(
                            context, fromTag
                        )
                    }
                    value = tag
                    // In opt-trial mode, the SssHelper purchase intent is used and marked as not
                    // being the premium features page. Otherwise PremiumFeaturesActivity receives
                    // the card text as intent_extra_from.
                    if (ABTest.isOptTrialMode(context)) {
                        next = SssHelper.createPurchaseIntent(
                            context,
                            "mainui_cards",
                            false
                        )
                        bStartPremiumFeaturesActivity = false
                    } else {
                        next = Intent(context, PremiumFeaturesActivity::class.java)
                        next.putExtra("intent_extra_from", value)
                        bStartPremiumFeaturesActivity = true
                    }
                } else {
                    Logger2.info(
                        TAG,
                        "LICENSE_ACTION triggered by Action required"
                    )
                    from = "main_action_required"
                    if (ABTest.isOptTrialMode(context)) {
                        next = SssHelper.createPurchaseIntent(
                            context,
                            "mainui_cards",
                            false
                        )
                    } else {
                        next = SssHelper.createPurchaseIntent(
                            context,
                            "mainui_cards",
                            false
                        )
                    }
                    bStartPremiumFeaturesActivity = false
                }
                // from is added to whichever intent was built, including the SssHelper purchase
                // intent.
                next.putExtra("from", from)
                // The purchase page is only opened when no payment status popup is shown instead
                if (!bStartPremiumFeaturesActivity) {
                    if (!PaymentStatusManager.showStatusPopupIfNeeded(context)) {
                        context.startActivity(next)
                    }
                } else {
                    // PremiumFeaturesActivity opens without checking whether a payment status
                    // popup is needed.
                    context.startActivity(next)
                }
                // The purchase card click is tracked even when a status popup took the place of
                // the purchase page.
                FireBaseTracker.getInstance(context).trackMainFeatureCardClick("purchase")
            }

            23 -> {
                AppLockSettings.setSelfLockDisabled(false)
                val intent = Intent(context, ParentalControlsActivity::class.java)
                context.startActivity(intent)
                FireBaseTracker.getInstance(context).trackMainFeatureCardClick("parental_control")
            }
            28 -> {
                MpaNetworkUtils.openSymeNixTab(context, 0)
                FireBaseTracker.getInstance(context).trackMainFeatureCardClick("fraud_buster")
            }
            29, 32 -> {
                // Cases 29 and 32 open the same demo. page_index is 1 when HubFeatureFlags
                // includes call block, otherwise 0.
                val pageIndex = if (HubFeatureFlags.isIncludingCallBlock()) 1 else 0
                val intent = Intent(context, SymeNixDemoActivity::class.java)
                intent.putExtra("page_index", pageIndex)
                context.startActivity(intent)
                FireBaseTracker.getInstance(context).trackMainFeatureCardClick("demo_fb")
            }
            30 -> {
                val intent = Intent(context, WebGuardDemoActivity::class.java)
                context.startActivity(intent)
                FireBaseTracker.getInstance(context).trackMainFeatureCardClick("demo_wg")
            }
            31 -> {
                val intent = Intent(context, WifiCheckerDemoActivity::class.java)
                context.startActivity(intent)
                FireBaseTracker.getInstance(context).trackMainFeatureCardClick("demo_wc")
            }
            25 -> {
                // Cases 25 and 26 report the same tracker names, demo_wg and demo_wc, as demo
                // cases 30 and 31, even though they open the how-to pages.
                val intent = Intent(context, WebGuardHowActivity::class.java)
                context.startActivity(intent)
                FireBaseTracker.getInstance(context).trackMainFeatureCardClick("demo_wg")
            }
            26 -> {
                val intent = Intent(context, WifiCheckerHowActivity::class.java)
                context.startActivity(intent)
                FireBaseTracker.getInstance(context).trackMainFeatureCardClick("demo_wc")
            }
            27 -> {
                val intent = Intent(context, FeatureDemoMainActivity::class.java)
                context.startActivity(intent)
                FireBaseTracker.getInstance(context).trackMainFeatureCardClick("demo_feature")
                // The user_has_click_feature_card preference is set to true, and the tutorial card
                // click is also sent to TelemetryCollectionManager.
                PrefsHolder.prefs.putBoolean("user_has_click_feature_card", true)
                TelemetryCollectionManager.tutorialCardClick()
            }
            24 -> {
                // Case 24 sends two events: trackMainUIPGMClick before the activity starts, and
                // the pay_guard card click after it.
                FireBaseTracker.getInstance(context).trackMainUIPGMClick()
                val intent = Intent(context, EvriVoActivity::class.java)
                context.startActivity(intent)
                FireBaseTracker.getInstance(context).trackMainFeatureCardClick("pay_guard")
            }
        }
    }

    companion object {
        private const val TAG = "MainClickListener"
    }
}
