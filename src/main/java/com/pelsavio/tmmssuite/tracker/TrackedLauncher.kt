/*
 * Acts as an invisible trampoline that notification and launcher clicks pass through: it reads an
 * integer "Trigger" extra, builds one target Intent for that source, records analytics and then
 * finishes without showing anything. dispatchTrigger first runs a click-tracking and
 * notification-cancel pass over the raw extras. A large when on the trigger then fills newIntent,
 * statusType and trackFeature. A shared tail forwards any SSS deep link, reports the feature
 * click, applies the setup-account gate held in checkSetupAccount, may defer to a payment status
 * popup, and starts the target. The companion map featureDemoActivities resolves a promotion
 * notification's demo type to a screen.
 */
package com.pelsavio.tmmssuite.tracker

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.PersistableBundle
import android.text.TextUtils
import android.util.Log
import app.util.NotificationTypeManager
import app.log.AppGlobals
import app.log.Logger2
import com.google.gson.Gson
import com.tencent.mmkv.MMKV
import com.pelsavio.appreport.activity.ReportMainActivity
import com.pelsavio.billingsecurity.ui.EvriVoActivity
import com.pelsavio.billingsecurity.ui.EvriVoResultActivity
import com.pelsavio.optimizer.ui.OptimizerMainEntry
import com.pelsavio.tmmssuite.consumer.antitheft.ui.Login4AntiThief
import com.pelsavio.tmmssuite.consumer.antitheft.ui.LostDeviceProtectionActivity
import com.pelsavio.tmmssuite.consumer.main.ui.MainActivity
import com.pelsavio.tmmssuite.consumer.main.ui.TmmsSuiteComMainEntry
import com.pelsavio.tmmssuite.consumer.main.ui.guide.SymeNixDemoActivity
import com.pelsavio.tmmssuite.consumer.main.ui.guide.PreInstallDemoActivity
import com.pelsavio.tmmssuite.consumer.main.ui.guide.WifiCheckerDemoActivity
import com.pelsavio.tmmssuite.consumer.scanner.DeviceScanActivity
import com.pelsavio.tmmssuite.consumer.scanner.scandevice.ScanningResultActivity
import com.pelsavio.tmmssuite.consumer.scanner.threat.ThreatScannerMain
import com.pelsavio.tmmssuite.consumer.scanner.threat.UpdateLog
import com.pelsavio.tmmssuite.consumer.sss.SssDeepLinkData
import com.pelsavio.tmmssuite.consumer.sss.SssWebViewActivity
import com.pelsavio.tmmssuite.consumer.mitarix.MitaRixActivity
import com.pelsavio.tmmssuite.consumer.wtp.contentshield.ContentShieldActivity
import com.pelsavio.tmmssuite.consumer.wtp.contentshield.WebGuardDemoActivity
import com.pelsavio.tmmssuite.consumer.wtp.symenix.ui.SymeNixActivity
import com.pelsavio.tmmssuite.service.NetworkJobManager
import com.pelsavio.tmmssuite.service.PreferenceHelper
import com.pelsavio.tmmssuite.service.localsurvey.SurveyManager
import com.pelsavio.tmmssuite.service.pmac.PmacMessage
import enums.ConstraintAnchorType
import crypto.AesUtil
import debug.DebugLog
import app.text2.EnumMappers
import app.feature.FeatureGate
import legacy.LegacyAppChecker
import app.license.PaymentStatusManager
import app.notification.NotificationDispatcher
import app.scan7.ScanManager
import sss.PendingSssMessage
import app.sss.SssHelper
import sss.SssMessageStore
import javax.crypto.BadPaddingException

/**
 * Activity with no layout of its own; every path through dispatchTrigger ends in finish(), so it
 * lives only long enough to redirect.
 */
class TrackedLauncher : Activity() {

    /**
     * Setup-account gate flag, true by default. Triggers 1, 21 and 13, and trigger 39 with a
     * non-empty URL, clear it so their target opens without first checking whether account setup
     * is completed. It is read once, near the end of dispatchTrigger.
     */
    var checkSetupAccount: Boolean = true

    /**
     * Standard creation path; dispatch runs immediately, so the redirect happens before any UI
     * would be drawn.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dispatchTrigger()
    }

    /**
     * Creation path used when the activity is declared with a persistable mode; it routes into the
     * same dispatch.
     */
    override fun onCreate(
        savedInstanceState: Bundle?,
        persistentState: PersistableBundle?
    ) {
        super.onCreate(savedInstanceState, persistentState)
        dispatchTrigger()
    }

    /**
     * Reads the launching intent and redirects to the screen matching its Trigger extra. Order
     * matters: notification tracking and cancelling happen before routing, and the when block only
     * decides the target and its flags. Only the tail starts the target, so a branch that leaves
     * newIntent null launches nothing there. A launch with no extras ends in finish() with no
     * redirect.
     */
    fun dispatchTrigger() {
        Logger2.debug(TAG, "TrackedLauncher begin dispatch")
        val i: Intent = intent
        val b: Bundle? = i.extras
        Logger2.info(TAG, "bundle is null? " + (b == null))
        // Notification bookkeeping pass: reads the click metadata the notification put into its
        // extras, using defaults of -1, false and empty strings when a key is absent.
        run {
            val deliveryIntent: Intent? = intent
            if (deliveryIntent != null) {
                val deliveryExtras: Bundle? = deliveryIntent.extras
                if (deliveryExtras != null) {
                    val notiId: Int? = deliveryExtras.getInt("key_notification_id", -1)
                    val needTrack: Boolean? = deliveryExtras.getBoolean("key_notification_clicked", false)
                    val title: String? = deliveryExtras.getString("key_notification_title", "")
                    val content: String? = deliveryExtras.getString("key_notification_content", "")
                    val clickSource: String? = deliveryExtras.getString("key_notification_click_source", "")
                    // Clicks whose click source is "source_center" are not reported here; every
                    // other tracked click is sent to FireBaseTracker with its id, title and
                    // content.
                    if (needTrack == true && "source_center" != clickSource) {
                        notiId?.let {
                            title?.let { it1 ->
                                content?.let { it2 ->
                                    FireBaseTracker.getInstance(this).trackNotiClick(it, it1,
                                        it2
                                    )
                                }
                            }
                        }
                    }
                    // The notification is removed only for tracked clicks that carried a real id;
                    // the -1 default means no id was sent, so nothing is cancelled.
                    if (needTrack == true && notiId != -1) {
                        notiId?.let {
                            NotificationDispatcher.cancelNotification(
                                it
                            )
                        }
                    }
                }
            }
        }
        // Without extras there is no Trigger to route on, so the activity just closes in the else
        // branch.
        if (b != null) {
            // getInt returns 0 when the key is missing, and 0 matches no branch, so newIntent
            // stays null and only the setup-account gate below can still start an activity.
            // Example: extras present but no Trigger, with setup not completed: the main entry is
            // started, then finish().
            val trigger: Int = b.getInt("Trigger")
            Logger2.debug(TAG, "TrackedLauncher from " + trigger)
            // Target built by the branch below; null means nothing is launched after the switch.
            var newIntent: Intent? = null
            // Set when the target screen may be replaced by a payment status popup
            var statusType = false
            // Feature name reported by trackFeatureNotiClick after the switch; left null for
            // branches that are not counted as feature notifications.
            var trackFeature: String? = null
            when (trigger) {
                // Launcher start: the whole incoming extras set is copied onto the main entry
                // intent, and the setup check is skipped.
                1 -> {
                    Logger2.debug(TAG, "Trigger from launcher")
                    checkSetupAccount = false
                    newIntent = Intent()
                    newIntent.putExtras(i)
                    newIntent.setClass(
                        this,
                        TmmsSuiteComMainEntry::class.java
                    )
                }
                // Retention entry behaves exactly like the launcher trigger, including skipping
                // the setup check.
                21 -> {
                    Logger2.debug(TAG, "Trigger from retention")
                    checkSetupAccount = false
                    newIntent = Intent()
                    newIntent.putExtras(i)
                    newIntent.setClass(
                        this,
                        TmmsSuiteComMainEntry::class.java
                    )
                }
                7 -> {
                    Logger2.debug(TAG, "Trigger from ongoing notification")
                    newIntent = Intent()
                    // showtype 1 always leads to DeviceScanActivity; only when no scan is running
                    // is display_type forwarded as well. Any other showtype opens the main entry.
                    // Example: showtype 1, ScanManager idle, display_type 2 gives
                    // DeviceScanActivity with display_type 2.
                    if (b.getInt("showtype") == 1) if (ScanManager.isScanning()) newIntent.setClass(
                        this,
                        DeviceScanActivity::class.java
                    ) else {
                        newIntent.setClass(
                            this,
                            DeviceScanActivity::class.java
                        )
                        newIntent.putExtra("display_type", b.getInt("display_type"))
                    } else newIntent.setClass(
                        this,
                        TmmsSuiteComMainEntry::class.java
                    )
                    // Assigning flags replaces any set earlier, leaving only CLEAR_TOP, so an
                    // existing instance of the target in the task is reused and the activities
                    // above it are removed.
                    newIntent.flags =
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
                }
                5 -> {
                    Logger2.debug(TAG, "Trigger from expired alert")
                    newIntent = Intent()
                    // showtype chooses between the scan screen (1) and a purchase screen (any
                    // other value); the same value is then stored via trySetNotificationType.
                    val type: Int = b.getInt("showtype")
                    Logger2.debug(
                        TAG,
                        "type is $type, then set the type to ServiceNotification4PatternScanLicense"
                    )
                    if (type == 1) {
                        newIntent.setClass(
                            this,
                            DeviceScanActivity::class.java
                        )
                        statusType = false
                    } else {
                        // The purchase intent is used only for its component class name; its own
                        // extras and flags are not carried over, and newIntent keeps the from
                        // extra and flags set below.
                        val subIntent: Intent? = SssHelper.createPurchaseIntent(
                            this,
                            "tracked_launcher_expired_alert", false
                        )
                        // A null purchase intent or component raises NullPointerException here,
                        // which is caught and logged just like a class that cannot be loaded.
                        try {
                            newIntent.setClass(
                                this,
                                Class.forName(subIntent!!.component!!.className)
                            )
                        } catch (e: ClassNotFoundException) {
                            e.printStackTrace()
                        } catch (e: NullPointerException) {
                            e.printStackTrace()
                        }
                        PurchaseTracker.triggerPurchaseTrack(this, "fromExpiredNtn")
                        // Marks this target as one the payment status popup may replace in the
                        // tail of dispatchTrigger.
                        statusType = true
                    }
                    newIntent.putExtra("from", "expire_noti")
                    newIntent.flags =
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
                    // Clears the posted notification and records the showtype just handled.
                    NotificationTypeManager.clearNotification(applicationContext)
                    NotificationTypeManager.trySetNotificationType(type, applicationContext)
                    trackFeature = "ExpiredAlert"
                }
                6 -> {
                    Logger2.debug(TAG, "Trigger from update")
                    // The update log is opened with the MAIN action and LAUNCHER category, and the
                    // stored notification type is reset to 0.
                    newIntent = Intent()
                    newIntent.setClass(
                        this,
                        UpdateLog::class.java
                    )
                    newIntent.addCategory(Intent.CATEGORY_LAUNCHER)
                    newIntent.action = Intent.ACTION_MAIN
                    NotificationTypeManager.clearNotification(applicationContext)
                    NotificationTypeManager.trySetNotificationType(0, applicationContext)
                }
                8 -> {
                    Logger2.debug(TAG, "Trigger from manual scan notification")
                    newIntent = Intent()
                    // While a scan is running, the user returns to the live scan screen; otherwise
                    // the result screen opens. SINGLE_TOP with CLEAR_TOP lets an existing instance
                    // receive the intent instead of being recreated.
                    if (ScanManager.isScanning()) {
                        newIntent.setClass(
                            this,
                            DeviceScanActivity::class.java
                        )
                        newIntent.flags =
                            Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    } else {
                        newIntent.setClass(
                            this,
                            ScanningResultActivity::class.java
                        )
                        newIntent.flags =
                            Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                        // Only result notifications (result_type true on the incoming intent)
                        // clear the posted notification and reset its type to 0.
                        if (i.getBooleanExtra("result_type", false)) {
                            NotificationTypeManager.clearNotification(applicationContext)
                            NotificationTypeManager.trySetNotificationType(0, applicationContext)
                        }
                    }
                }
                9 -> {
                    Logger2.debug(TAG, "Trigger from LDP notification")
                    newIntent = Intent()
                    // Users who are not logged in get the anti-theft login screen, tagged with
                    // fromWhichNtn 1; logged-in users go straight to lost device protection.
                    if (!NetworkJobManager.getInstance(this)
                            .isLogin()
                    ) {
                        newIntent.setClass(
                            this,
                            Login4AntiThief::class.java
                        )
                        newIntent.putExtra("fromWhichNtn", 1)
                    } else {
                        newIntent.setClass(
                            this,
                            LostDeviceProtectionActivity::class.java
                        )
                    }
                }
                // Low battery, low memory and combined notifications all open the optimizer and
                // are reported under the same feature name. Only OptimizerTriggerFrom differs: 1
                // for battery, 2 for memory, 4 for both.
                10 -> {
                    Logger2.debug(TAG, "Trigger from Low Battery notification")
                    newIntent = Intent()
                    newIntent.setClass(
                        this,
                        OptimizerMainEntry::class.java
                    )
                    newIntent.putExtra(
                        "OptimizerTriggerFrom",
                        1
                    )
                    trackFeature = "LowMemoryBattery"
                }
                11 -> {
                    Logger2.debug(TAG, "Trigger from Low Memory notification")
                    newIntent = Intent()
                    newIntent.setClass(
                        this,
                        OptimizerMainEntry::class.java
                    )
                    newIntent.putExtra(
                        "OptimizerTriggerFrom",
                        2
                    )
                    trackFeature = "LowMemoryBattery"
                }
                14 -> {
                    Logger2.debug(TAG, "Trigger from Low Battery & Memory notification")
                    newIntent = Intent()
                    newIntent.setClass(
                        this,
                        OptimizerMainEntry::class.java
                    )
                    newIntent.putExtra(
                        "OptimizerTriggerFrom",
                        4
                    )
                    trackFeature = "LowMemoryBattery"
                }
                15 -> {
                    Logger2.debug(TAG, "Trigger from promotion notification")
                    newIntent = Intent()
                    // Same showtype rule as the expired alert: 1 opens the scan screen, and other
                    // values try a feature demo first, falling back to a purchase screen.
                    val type: Int = b.getInt("showtype")
                    Logger2.debug(
                        TAG,
                        "type is $type, then set the type to ServiceNotification4PatternScanLicense"
                    )
                    if (type == 1) {
                        newIntent.setClass(
                            this,
                            DeviceScanActivity::class.java
                        )
                        statusType = false
                    } else {
                        // feature_demo_type defaults to -1, which has no entry in
                        // featureDemoActivities and so falls through to the purchase path.
                        // Example: type2 0 gives WebGuardDemoActivity; type2 3 gives the purchase
                        // screen, since only keys 0 to 2 are registered.
                        val type2: Int = b.getInt("feature_demo_type", -1)
                        val activityClass: Class<*>? = featureDemoActivities.get(type2)
                        if (activityClass != null) {
                            newIntent.setClass(this, activityClass)
                            statusType = false
                        } else {
                            // Only the purchase fallback sets statusType, so demo screens are
                            // never replaced by the payment popup.
                            val subIntent: Intent? = SssHelper.createPurchaseIntent(
                                this,
                                "tracked_launcher_promotion_ntn", false
                            )
                            try {
                                newIntent.setClass(
                                    this,
                                    Class.forName(subIntent!!.component!!.className)
                                )
                            } catch (e: ClassNotFoundException) {
                                e.printStackTrace()
                            } catch (e: NullPointerException) {
                                e.printStackTrace()
                            }
                            PurchaseTracker.triggerPurchaseTrack(this, "FromPromotNtn")
                            statusType = true
                        }
                        // The demo type is reported for both the demo and the purchase outcome,
                        // including -1 when the extra was absent.
                        FireBaseTracker.getInstance(this).trackPromotionNotiClick(type2)
                    }
                    newIntent.putExtra("from", "promotion_noti")
                    newIntent.flags =
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
                    NotificationTypeManager.clearNotification(applicationContext)
                    NotificationTypeManager.trySetNotificationType(type, applicationContext)
                }
                // Trigger 22 opens the content shield screen with no logging or feature tracking.
                22 -> {
                    newIntent = Intent()
                    newIntent.setClass(
                        this,
                        ContentShieldActivity::class.java
                    )
                    newIntent.flags =
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
                }
                24 -> {
                    Logger2.debug(TAG, "Trigger from Permission check notification")
                    newIntent = Intent()
                    newIntent.setClass(
                        this,
                        TmmsSuiteComMainEntry::class.java
                    )
                    // The permission-check notification opens the main entry with is_source set to
                    // from_feature_demo and is reported as SafeSurfingDemo.
                    newIntent.putExtra("is_source", "from_feature_demo")
                    trackFeature = "SafeSurfingDemo"
                }
                // The IAP check notification opens the main entry and skips the setup-account
                // check.
                13 -> {
                    Logger2.debug(TAG, "Trigger from IAP check notification")
                    checkSetupAccount = false
                    newIntent = Intent()
                    newIntent.setClass(
                        this,
                        TmmsSuiteComMainEntry::class.java
                    )
                    newIntent.flags =
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
                }
                // PMAC notifications: nothing happens without a NOTIFICATION_ACTION extra;
                // otherwise feedback is sent first, and then the action decides the target.
                20 -> {
                    val action: String? = i.getStringExtra("NOTIFICATION_ACTION")
                    if (!TextUtils.isEmpty(action)) {
                        val feedBackData: String? = i.getStringExtra(
                            "FEEDBACK_URL_CLICK"
                        )
                        // The feedback URL arrives encrypted with PmacMessage.encryptKey. Only a
                        // non-empty decrypted value starts the feedback job, and a padding failure
                        // just skips it without affecting routing.
                        if (!TextUtils.isEmpty(feedBackData)) {
                            var feedBack: String? = null
                            try {
                                feedBack = AesUtil.decrypt(PmacMessage.encryptKey, feedBackData, true)
                                if (!TextUtils.isEmpty(feedBack)) {
                                    NetworkJobManager.getInstance(applicationContext)
                                        .startPmacFeedback(feedBack)
                                }
                            } catch (e: BadPaddingException) {
                                e.printStackTrace()
                            }
                        }
                        // Actions not listed below leave newIntent null, but both click analytics
                        // calls after the when still run.
                        val actionEnum: PmacMessage.Action = PmacMessage.getAction(action)
                        var url: String?
                        when (actionEnum) {
                            PmacMessage.Action.INAPPBUY -> {
                                // The IAP action reuses the standard purchase intent and marks it
                                // as coming from pmac; statusType stays false, so the payment
                                // popup check is not applied.
                                newIntent = SssHelper.createPurchaseIntent(this, "tracked_launcher_iap", false)
                                newIntent.putExtra("from", "pmac")
                            }
                            PmacMessage.Action.GOTOURL, PmacMessage.Action.SURVEY, PmacMessage.Action.RENEW -> {
                                url = i.getStringExtra("URL")
                                if (!TextUtils.isEmpty(url)) {
                                    try {
                                        // The URL extra is decrypted with the same key as the
                                        // feedback. Any exception, including a decryption failure,
                                        // resets newIntent to null, so nothing opens.
                                        url = AesUtil.decrypt(PmacMessage.encryptKey, url, true)
                                        if (!url.isNullOrEmpty()) {
                                            // Ordinary URLs open in a browser in a new task; URLs
                                            // that SurveyManager recognises as a PMAC survey go to
                                            // the in-app main entry with from_page 116.
                                            if (!SurveyManager.isUrlPmacSurvey(
                                                    url
                                                )
                                            ) {
                                                newIntent =
                                                    Intent(Intent.ACTION_VIEW).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setData(
                                                        Uri.parse(url)
                                                    )
                                                        .addCategory(
                                                            Intent.CATEGORY_BROWSABLE
                                                        )
                                            } else {
                                                newIntent = Intent(
                                                    this,
                                                    TmmsSuiteComMainEntry::class.java
                                                )
                                                newIntent.putExtra(
                                                    "from_page",
                                                    116
                                                )
                                                newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                            }
                                        }
                                    } catch (e: Exception) {
                                        newIntent = null
                                        e.printStackTrace()
                                    }
                                }
                            }
                            // The app update action opens the threat scanner with updateOnStart
                            // only when FeatureGate.isEnabled(1, this) is true; otherwise it only
                            // logs and newIntent stays null.
                            PmacMessage.Action.APPUPD -> if (!FeatureGate.isEnabled(
                                    1,
                                    this
                                )
                            ) {
                                Logger2.debug(TAG, "not show since threat scan is disabled")
                            } else {
                                // EXCLUDE_FROM_RECENTS keeps the scanner task opened from this
                                // notification out of the recents list.
                                newIntent = Intent(
                                    this,
                                    ThreatScannerMain::class.java
                                )
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    .addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                                    .putExtra("updateOnStart", true)
                            }
                            else -> {}
                        }
                        FireBaseTracker.getInstance(this)
                            .trackPMACNotiClick(PmacMessage.getActionString(actionEnum))
                        // Every PMAC click with an action is also counted as a survey notification
                        // click with source pmac, whatever the action.
                        FireBaseTracker.getInstance(this).trackSurveyNotiClick("pmac")
                    }
                }
                // Survey notification: opens the main entry with from_page 118. The click is
                // tracked only when SurveyManager still reports a current source.
                29 -> {
                    newIntent = Intent(this, TmmsSuiteComMainEntry::class.java)
                    newIntent.putExtra(
                        "from_page",
                        118
                    )
                    newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    val source: String? = SurveyManager.getCurrentSurveySource()
                    if (source != null) {
                        FireBaseTracker.getInstance(this).trackSurveyNotiClick(source)
                    }
                }
                30 -> {
                    Logger2.debug(TAG, "Trigger from things to fix notification")
                    // The things-to-fix screen is reused if already in the task, thanks to
                    // CLEAR_TOP with SINGLE_TOP.
                    newIntent = Intent()
                    newIntent.setClass(
                        this,
                        MitaRixActivity::class.java
                    )
                    newIntent.flags =
                        Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                }
                25 -> {
                    newIntent = Intent()
                    newIntent.setClass(
                        this,
                        EvriVoResultActivity::class.java
                    )
                    newIntent.flags =
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
                }
                // Triggers 31, 33, 34, 35 and 37 differ only in the from_page value passed to the
                // main entry (119 to 122 and 124); only 31 is also reported as CrossPromote.
                31 -> {
                    newIntent = Intent(this, TmmsSuiteComMainEntry::class.java)
                    newIntent.putExtra("from_page", 119)
                    newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    trackFeature = "CrossPromote"
                }
                32 -> {
                    newIntent = Intent(this, ReportMainActivity::class.java)
                    newIntent.flags =
                        Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    trackFeature = "MonthlyReport"
                }
                28 -> {
                    // If the ISP full app is found, the system uninstall prompt for that package
                    // opens. Otherwise the JP app is checked the same way, and if neither is found
                    // the main entry opens. Only the first match is offered per click.
                    if (!TextUtils.isEmpty(LegacyAppChecker.findIspFullApp(this))) {
                        val uri = Uri.parse("package:com.pelsavio.tmmspersonal.isp.full")
                        newIntent = Intent(Intent.ACTION_DELETE, uri)
                    } else if (!TextUtils.isEmpty(LegacyAppChecker.findJpApp(this))) {
                        val uri = Uri.parse("package:com.pelsavio.tmmspersonal.jp")
                        newIntent = Intent(Intent.ACTION_DELETE, uri)
                    } else {
                        newIntent = Intent()
                        newIntent.setClass(
                            this,
                            TmmsSuiteComMainEntry::class.java
                        )
                        newIntent.flags =
                            Intent.FLAG_ACTIVITY_CLEAR_TOP
                    }
                }
                33 -> {
                    newIntent = Intent(this, TmmsSuiteComMainEntry::class.java)
                    newIntent.putExtra("from_page", 120)
                    newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                34 -> {
                    newIntent = Intent(this, TmmsSuiteComMainEntry::class.java)
                    newIntent.putExtra("from_page", 121)
                    newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                35 -> {
                    newIntent = Intent(this, TmmsSuiteComMainEntry::class.java)
                    newIntent.putExtra("from_page", 122)
                    newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                36 -> {
                    // Clicking this notification clears the pending fixed-payment popup flag
                    // before routing, and the click is tracked as "fixed".
                    PaymentStatusManager.setPaymentFixedPopPending(false)
                    newIntent = Intent(this, TmmsSuiteComMainEntry::class.java)
                    newIntent.putExtra("from_page", 123)
                    newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    FireBaseTracker.getInstance(AppGlobals.appContext)
                        .trackPaymentStatusNotificationClick("fixed")
                }
                37 -> {
                    newIntent = Intent(this, TmmsSuiteComMainEntry::class.java)
                    newIntent.putExtra("from_page", 124)
                    newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                38 -> {
                    newIntent = Intent()
                    newIntent.setClass(
                        this,
                        ContentShieldActivity::class.java
                    )
                    newIntent.flags =
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
                    // Opens the same screen as trigger 22 but is reported as VpnLost.
                    trackFeature = "VpnLost"
                }
                39 -> {
                    // A missing or empty notification_url leaves newIntent null and keeps the
                    // setup check active; a non-empty one opens in the browser and bypasses the
                    // setup check.
                    val jumpUrl: String? = b.getString("notification_url", "")
                    if (!TextUtils.isEmpty(jumpUrl)) {
                        newIntent = Intent(Intent.ACTION_VIEW, Uri.parse(jumpUrl))
                            .addCategory(Intent.CATEGORY_BROWSABLE)
                        checkSetupAccount = false
                    }
                }
                40 -> {
                    Logger2.debug(TAG, "Trigger from SSS message")
                    val msgId: String? = i.getStringExtra("key_sss_msg_id")
                    // Opens the SSS web view with key_source 3 and the message id, which may be
                    // null if the extra was absent.
                    newIntent = Intent(this, SssWebViewActivity::class.java)
                    newIntent.putExtra(
                        "key_source",
                        3
                    )
                    newIntent.putExtra("key_sss_msg_id", msgId)
                    newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    // Assigning flags here replaces the NEW_TASK flag added just above, so the
                    // intent carries only CLEAR_TOP and SINGLE_TOP.
                    newIntent.flags =
                        Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    // The pending-message store is touched only for a non-empty id. Saved JSON is
                    // parsed with Gson into PendingSssMessage entries, and an absent or empty
                    // value is treated as an empty array.
                    if (msgId != null && msgId.length != 0) {
                        val storage: MMKV = SssMessageStore.mmkv
                        val savedJson: String? = storage.decodeString("pending_msgs")
                        val msgs: Array<PendingSssMessage> =
                            if (savedJson != null && savedJson.length != 0) {
                                Gson().fromJson(savedJson, Array<PendingSssMessage>::class.java)
                            } else {
                                arrayOf()
                            }
                        val currentMessages: MutableList<PendingSssMessage?> = ArrayList()
                        // Stored messages cannot be carried over; only an empty list is written back
                        if (msgs.size > 0) {
                            throw NullPointerException()
                        }
                        storage.encode("pending_msgs", Gson().toJson(currentMessages))
                    }
                }
                41 -> {
                    Logger2.debug(TAG, "Trigger from purchased ABTest")
                    var action: Int
                    // An action extra that cannot be parsed falls back to action 1, and the error
                    // is logged.
                    try {
                        action = EnumMappers.parseAction(
                            i.getStringExtra(
                                "com.pelsavio.notificationcenter.model.PurchasedNotificationModel.EXTRA_ACTION"
                            )
                        )
                    } catch (e: Exception) {
                        Log.e("c", "processIntent get action extra error : " + e.message)
                        action = 1
                    }
                    var actionUrl: String? = ""
                    try {
                        actionUrl = i.getStringExtra(
                            "com.pelsavio.notificationcenter.model.PurchasedNotificationModel.EXTRA_URL"
                        )
                    } catch (e: Exception) {
                        Log.e("c", "processIntent get url extra error : " + e.message)
                    }
                    var needTriggerSssLicense = false
                    // A non-empty URL takes priority over the action: it opens in the browser, and
                    // the action is used only when no URL was sent.
                    if (!actionUrl.isNullOrEmpty()) {
                        Log.i("c", "processIntent with url : $actionUrl")
                        newIntent = Intent(Intent.ACTION_VIEW)
                        newIntent.setData(Uri.parse(actionUrl))
                        newIntent.addCategory(Intent.CATEGORY_BROWSABLE)
                    } else {
                        Log.i(
                            "c",
                            "processIntent with action : " + EnumMappers.toActionName(action)
                        )
                        // ConstraintAnchorType.ordinal maps the parsed action to a branch number;
                        // values outside 1 to 8 leave newIntent null.
                        when (ConstraintAnchorType.ordinal(action)) {
                            1 -> newIntent =
                                Intent(
                                    this,
                                    ReportMainActivity::class.java
                                )
                            2 -> newIntent =
                                Intent(
                                    this,
                                    ContentShieldActivity::class.java
                                )
                            3 -> newIntent =
                                Intent(
                                    this,
                                    SymeNixActivity::class.java
                                )
                            4 -> newIntent =
                                Intent(
                                    this,
                                    ThreatScannerMain::class.java
                                )
                            5 -> newIntent =
                                Intent(
                                    this,
                                    EvriVoActivity::class.java
                                )
                            6 -> {
                                newIntent = Intent(
                                    this,
                                    MainActivity::class.java
                                )
                                // MainActivity is the only target that sets needTriggerSssLicense,
                                // which selects different flags below.
                                needTriggerSssLicense = true
                            }
                            7 -> newIntent =
                                Intent(
                                    this,
                                    MitaRixActivity::class.java
                                )
                            8 -> {
                                Log.i("c", "processIntent with url : $actionUrl")
                                newIntent = Intent(Intent.ACTION_VIEW)
                                newIntent.setData(Uri.parse(actionUrl))
                                newIntent.addCategory(Intent.CATEGORY_BROWSABLE)
                            }
                            else -> {
                                newIntent = null
                            }
                        }
                        if (newIntent != null) {
                            // NEW_TASK with CLEAR_TASK clears the existing task so MainActivity
                            // becomes its root; the other targets reuse an existing instance
                            // through CLEAR_TOP and SINGLE_TOP.
                            if (needTriggerSssLicense) {
                                newIntent.flags =
                                    Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                            } else {
                                newIntent.flags =
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                            }
                        }
                    }
                    // The purchased notification click is reported whether or not a target was
                    // resolved.
                    FireBaseTracker.getInstance(applicationContext).trackPurchasedNotificationClicked()
                }
                else -> {
                }
            }
            // Forwards an SSS deep link parcel from the incoming intent to whatever target was
            // chosen. The Throwable catch keeps a failing parcel read from stopping the launch.
            try {
                if (newIntent != null && i.hasExtra(
                        "key_sss_deep_link"
                    )
                ) {
                    newIntent.putExtra(
                        "key_sss_deep_link",
                        i.getParcelableExtra<SssDeepLinkData>("key_sss_deep_link")
                    )
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            // Feature click analytics run before the setup gate, so they are recorded even when
            // the target itself is not started.
            if (trackFeature != null) {
                FireBaseTracker.getInstance(applicationContext)
                    .trackFeatureNotiClick(trackFeature)
            }
            var completed = true
            // When the gate is active and account setup is not completed, the main entry is
            // started first with CLEAR_TOP.
            if (checkSetupAccount) {
                val bGetup = PreferenceHelper.getInstance(this).isSetupAccountCompleted()
                DebugLog.logBoolean("Check need show Setup account:", TAG, bGetup)
                if (!bGetup) {
                    val mintent = Intent(this, TmmsSuiteComMainEntry::class.java)
                    mintent.flags =
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
                    startActivity(mintent)
                }
                // completed is false only when setup is incomplete and the trigger is not 41.
                // Example: trigger 7 with setup incomplete opens only the main entry; trigger 41
                // with setup incomplete starts both the main entry and the purchased-notification
                // target.
                completed = !(!bGetup && trigger != 41)
            }
            DebugLog.logBoolean("Is iap completed:", TAG, completed)
            if (completed && newIntent != null) {
                // statusType targets are started only when showStatusPopupIfNeeded returns false;
                // a true result means the target is not started. Other targets launch directly.
                if (statusType) {
                    if (!PaymentStatusManager.showStatusPopupIfNeeded(this)) {
                        // Trigger is added again so the target can tell which source launched it.
                        newIntent.putExtra("Trigger", trigger)
                        startActivity(newIntent)
                    }
                } else {
                    newIntent.putExtra("Trigger", trigger)
                    startActivity(newIntent)
                }
            }
            // The trampoline always closes itself after routing, whether or not anything was
            // started.
            finish()
        } else {
            finish()
        }
    }

    companion object {
        /**
         * Maps feature_demo_type values from promotion notifications to demo screens; get returns
         * null for any key not registered in init.
         */
        @JvmField
        val featureDemoActivities: HashMap<Int, Class<*>> = HashMap()

        /**
         * Log tag derived by Logger2 from this class and shared by every log call in
         * dispatchTrigger.
         */
        @JvmField
        val TAG: String = Logger2.tagOf(
            TrackedLauncher::class.java
        )

        init {
            val allFeatureDemos = HashMap<Int, Class<*>>()
            allFeatureDemos.put(1, WebGuardDemoActivity::class.java)
            allFeatureDemos.put(2, PreInstallDemoActivity::class.java)
            allFeatureDemos.put(3, SymeNixDemoActivity::class.java)
            allFeatureDemos.put(4, WifiCheckerDemoActivity::class.java)
            // featureDemoActivities receives keys 0, 1 and 2; these are the only demo types the
            // promotion branch can resolve.
            featureDemoActivities.put(0, WebGuardDemoActivity::class.java)
            featureDemoActivities.put(
                1,
                PreInstallDemoActivity::class.java
            )
            featureDemoActivities.put(
                2,
                SymeNixDemoActivity::class.java
            )
        }
    }
}
