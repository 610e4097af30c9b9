/*
 * Turns Firebase Cloud Messaging payloads into notifications and routes taps on them to app
 * screens. A foreground message goes through handleRemoteMessage, which posts a notification whose
 * tap intent carries the action id and URL to FCMHandlingActivity. A background message's launch
 * extras are stored in availableBundle; handleBackgroundMsg later takes them once and passes a
 * copy to dispatchActions, which picks a screen or purchase flow from the action id, feature
 * gates, license state and trial mode. The availableBundle setter also records the action id,
 * which shouldNotCheckLicenseInMainEntry reads and clears against the list that initialize fills,
 * so initialize must run before that check.
 */
package com.pelsavio.tmmssuite.service.fcm

import android.annotation.SuppressLint
import android.app.Activity
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle

import androidx.core.app.NotificationCompat

import app.lock2.AppLockSettings
import app.log.AppGlobals
import app.log.Logger2
import app.feature.FeatureGate
import hub.config.HubFeatureFlags
import app.license.LicenseUtils
import app.browserhistory.MpaNetworkUtils
import app.notification.NotificationDispatcher
import app.sss.SssHelper
import app.background.RemoteConfigManager2
import app.permission.util.SystemUtils
import app.util.AppUtils

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.firebase.messaging.RemoteMessage
import com.pelsavio.appreport.activity.ReportMainActivity
import com.pelsavio.billingsecurity.ui.EvriVoActivity
import com.pelsavio.optimizer.ui.OptimizerMainEntry
import com.pelsavio.socialprivacyscanner.view.PrivacyScannerMainEntry
import com.pelsavio.tmmspersonal.R
import com.pelsavio.tmmssuite.consumer.main.ui.PremiumFeaturesActivity
import com.pelsavio.tmmssuite.consumer.main.ui.RateDialogActivity
import com.pelsavio.tmmssuite.consumer.main.ui.SettingsActivity
import com.pelsavio.tmmssuite.consumer.main.ui.TrialCredentialHelper
import com.pelsavio.tmmssuite.consumer.main.ui.WebGuardHowActivity
import com.pelsavio.tmmssuite.consumer.main.ui.WifiCheckerHowActivity
import com.pelsavio.tmmssuite.consumer.main.ui.guide.FeatureDemoMainActivity
import com.pelsavio.tmmssuite.consumer.parentalControls.page.ParentalControlsActivity
import com.pelsavio.tmmssuite.consumer.scanner.threat.ThreatScannerMain
import com.pelsavio.tmmssuite.consumer.wtp.contentshield.ContentShieldActivity
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.ui.WtpWifiCheckerActivity
import com.pelsavio.tmmssuite.service.NetworkJobManager
import com.pelsavio.tmmssuite.tracker.ABTest
import com.pelsavio.tmmssuite.tracker.FireBaseTracker

import java.util.ArrayList

/**
 * Accept FCM message and show notification
 */
object CloudMessageManager {

    private const val TAG = "CloudMessageManager"

    /**
     * Serves as both the notification id and the PendingIntent request code, so each new message
     * replaces the previous notification, and FLAG_UPDATE_CURRENT swaps in the new extras.
     */
    const val NOTIFICATION_ID = 10233

    /**
     * Same key in three places: the FCM data payload, the tap intent extras and the stored
     * background bundle.
     */
    const val KEY_ACTION_ID = "id"

    private const val KEY_URL = "url"
    /**
     * Set by the availableBundle setter and consumed by shouldNotCheckLicenseInMainEntry; an empty
     * string means no action is pending.
     */
    private var actionId: String = ""
    /**
     * Action ids whose launch skips the license check in the main entry; it stays empty until
     * initialize runs.
     */
    private val jumpGetLicenseIDList: MutableList<String> = ArrayList()

    private fun isHandlingAvailable(): Boolean {
        return true
    }

    /**
     * True when the extras hold either key that FCM puts into a launch intent; a null intent or
     * missing extras gives false.
     */
    @JvmStatic
    fun isCloudMessageReceived(intent: Intent?): Boolean {
        return intent?.extras?.let { extra ->
            extra.containsKey("google.message_id") || extra.containsKey("google.sent_time")
        } ?: false
    }

    /**
     * Setting a non-null bundle also copies its action id into actionId, or "" when the id is
     * missing. Setting null leaves actionId as it was, so the clear in handleBackgroundMsg does
     * not reset the license-check state.
     */
    @JvmStatic
    var availableBundle: Bundle? = null
        set(value) {
            field = value
            value?.let {
                actionId = it.getString(KEY_ACTION_ID, "")
            }
        }

    /**
     * Needs both a notification payload and an action id in the data map. A data-only message, or
     * one without an id, returns false and shows nothing; true means a notification was built.
     */
    @JvmStatic
    fun handleRemoteMessage(message: RemoteMessage?): Boolean {
        if (isHandlingAvailable() && message != null && message.notification != null && message
                .data.containsKey(KEY_ACTION_ID)
        ) {
            Logger2.debug(TAG, "valid message received - FOREGROUND")
            val payload = message.notification
            val title = payload?.title
            val body = payload?.body
            // Null when the payload has no image, which makes showNotification skip the Glide load
            // and post right away.
            val imageUrl = payload?.imageUrl?.toString()
            var uri: Uri? = null
            if (imageUrl != null) {
                uri = Uri.parse(imageUrl)
            }

            // The URL comes from the data map and may be null; it is only used later by the
            // browser_open_url action.
            showNotification(title, body, message.data[KEY_ACTION_ID], uri, message.data[KEY_URL])
            return true
        }
        return false
    }

    /**
     * Copies the stored bundle and clears the field before dispatching, so a second call does
     * nothing and the same message is not acted on twice.
     */
    @JvmStatic
    fun handleBackgroundMsg(activity: Activity) {
        if (isHandlingAvailable()) {
            val originalBundle = availableBundle
            if (originalBundle != null) {
                val newBundle = Bundle()
                newBundle.putAll(originalBundle)
                availableBundle = null
                dispatchActions(activity, newBundle)
            }
        }
    }

    @SuppressLint("WrongConstant")
    private fun showNotification(title: String?, body: String?, actionId: String?, imageUrl: Uri?, url: String?) {
        // Without an application context nothing is posted and the method returns quietly.
        val context = AppGlobals.appContext ?: return
        val notificationManager = context
            .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val intent = Intent()
        // NEW_TASK is needed because the activity is started from the notification, outside any
        // existing task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra(KEY_ACTION_ID, actionId)
        intent.putExtra(KEY_URL, url)
        intent.setClassName(
            context,
            "com.pelsavio.tmmssuite.service.fcm.FCMHandlingActivity"
        )
        // Extras are added before the PendingIntent is created so that the tapped intent carries
        // them.
        SystemUtils.putNotificationExtras(NOTIFICATION_ID, title, body, intent)
        // FLAG_IMMUTABLE exists only from API 23, so it is added only there; FLAG_UPDATE_CURRENT
        // refreshes extras on an existing PendingIntent with the same request code.
        var pendingFlag = PendingIntent.FLAG_UPDATE_CURRENT
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingFlag = pendingFlag or PendingIntent.FLAG_IMMUTABLE
        }
        val contentIntent = PendingIntent.getActivity(
            context,
            NOTIFICATION_ID,
            intent,
            pendingFlag
        )
        // On Android 8 and later the notification appears only if a channel with this id has been
        // created.
        val builder: NotificationCompat.Builder = NotificationCompat.Builder(
            context,
            "TMMS_FCM_MESSAGING_CHANNEL_SHOW_BADGE"
        )
        builder.setContentTitle(title)
        builder.setContentText(body)
        builder.setAutoCancel(true)
        builder.setSmallIcon(R.drawable.svg_notification_button_view)
        builder.setContentIntent(contentIntent)
        // With an image, every posting step runs inside onResourceReady, so the notification
        // appears only after Glide has delivered the bitmap.
        if (imageUrl != null) {
            Logger2.debug(TAG, "GCM load imageUrl : $imageUrl")
            val requestBuilder = Glide.with(context)
                .asBitmap()
                .load(imageUrl)
            requestBuilder.into(object : CustomTarget<Bitmap?>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap?>?) {
                    builder.setLargeIcon(resource)
                    val style = NotificationCompat.BigPictureStyle()
                    style.bigPicture(resource)
                    // Clearing the large icon in the expanded view keeps the picture from showing
                    // twice, once as the icon and once as the big picture.
                    style.bigLargeIcon(null as Bitmap?)
                    builder.setStyle(style)
                    SystemUtils.applyDeleteIntent(NOTIFICATION_ID, title, body, builder)
                    AppUtils.applyNotificationStyle(1, builder, context)
                    val notification = builder.build()
                    notificationManager.notify(NOTIFICATION_ID, notification)
                    // The receipt is tracked only when an action id came with the message.
                    if (actionId != null && actionId.isNotEmpty()) {
                        FireBaseTracker.getInstance(context)
                            .trackFCMNotiReceive(actionId)
                    }
                    // && binds tighter than ||, so this holds if either text is non-empty; for
                    // example title null and body "Hi" passes, and both empty or null fails.
                    if (title != null && title.length > 0 || body != null && body.length > 0) {
                        // The same tap intent is also handed to the dispatcher, with null texts
                        // replaced by "".
                        NotificationDispatcher.showNotification(
                            NOTIFICATION_ID, -1, title ?: "", body ?: "",
                            true, true,
                            false,
                            false,
                            "",
                            "",
                            intent,
                            true,
                            3
                        )
                    }
                }

                // Empty, because the bitmap is only handed to the builder and is not kept here.
                override fun onLoadCleared(placeholder: Drawable?) {}
            })
        } else {
            // Same steps as the image callback, minus the picture style, run at once because there
            // is nothing to load.
            SystemUtils.applyDeleteIntent(NOTIFICATION_ID, title, body, builder)
            AppUtils.applyNotificationStyle(1, builder, context)
            val notification = builder.build()
            notificationManager.notify(NOTIFICATION_ID, notification)
            if (actionId != null && actionId.isNotEmpty()) {
                FireBaseTracker.getInstance(context).trackFCMNotiReceive(actionId)
            }
            if (title != null && title.length > 0 || body != null && body.length > 0) {
                NotificationDispatcher.showNotification(
                    NOTIFICATION_ID,
                    -1,
                    title ?: "",
                    body ?: "",
                    true,
                    true,
                    false,
                    false,
                    "",
                    "",
                    intent,
                    true,
                    3
                )
            }
        }
    }

    /**
     * Tags a launched intent with the source action id and a cloud-message flag for the screen
     * that receives it.
     */
    private fun addInfoIntoIntent(intent: Intent, actionId: String) {
        intent.putExtra("from", actionId)
        intent.putExtra("is_from_cloud_msg", true)
    }

    /**
     * A null or empty action id returns before the click is tracked. Otherwise the click is
     * tracked and the id is matched; an id with no branch here tracks the click and opens nothing.
     */
    @JvmStatic
    fun dispatchActions(activity: Activity, bundle: Bundle) {
        Logger2.log("GCM Handling: 0, " + bundle.getString(KEY_ACTION_ID))
        val actionId = bundle.getString(KEY_ACTION_ID)
        if (actionId.isNullOrEmpty()) {
            return
        }

        FireBaseTracker.getInstance(activity).trackFCMNotiClick(actionId)

        when (actionId) {
            "app_features" -> {
                activity.startActivity(Intent(activity, FeatureDemoMainActivity::class.java))
            }

            "app_report" -> {
                activity.startActivity(Intent(activity, ReportMainActivity::class.java))
            }

            "app_snsprivacy" -> if (!FeatureGate.isFeatureEnabled(4, AppGlobals.appContext)) {
                val intent =
                    Intent(activity, PremiumFeaturesActivity::class.java)
                intent.putExtra(
                    "intent_extra_from",
                    activity.getString(R.string.sns_privacy_scanner_name)
                )
                addInfoIntoIntent(intent, "app_snsprivacy")
                activity.startActivity(intent)
            } else {
                PrivacyScannerMainEntry.show(activity, 0)
            }

            "app_securityscan" -> if (!FeatureGate.isFeatureEnabled(1, AppGlobals.appContext)) {
                val intent =
                    Intent(activity, PremiumFeaturesActivity::class.java)
                intent.putExtra(
                    "intent_extra_from",
                    activity.getString(R.string.popup_dialog_001_title)
                )
                addInfoIntoIntent(intent, "app_securityscan")
                activity.startActivity(intent)
            } else {
                activity.startActivity(
                    Intent(
                        activity,
                        ThreatScannerMain::class.java
                    )
                )
            }

            "app_rating" -> {
                val ratingIntent = Intent(activity, RateDialogActivity::class.java)
                // CLEAR_TOP clears activities above an existing rating screen in the task instead
                // of stacking a second copy.
                ratingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                ratingIntent.putExtra("rate_extra_from", "FromAuto")
                activity.startActivity(ratingIntent)
            }

            "app_systemtuner" -> {
                // Both gated branches open the same purchase intent; only the non-trial one adds
                // the feature name as intent_extra_from.
                if (!FeatureGate.isFeatureEnabled(5, AppGlobals.appContext)) {
                    if (ABTest.isOptTrialMode(AppGlobals.appContext)) {
                        val trialLocalIntent: Intent = SssHelper.createPurchaseIntent(
                            activity, "fcm_system_tuner", false
                        )
                        addInfoIntoIntent(trialLocalIntent, "app_systemtuner")
                        activity.startActivity(trialLocalIntent)
                    } else {
                        val nonTrialLocal: Intent = SssHelper.createPurchaseIntent(
                            activity, "fcm_system_tuner", false
                        )
                        nonTrialLocal.putExtra(
                            "intent_extra_from",
                            activity.getString(R.string.optimizer_name))
                        addInfoIntoIntent(nonTrialLocal, "app_systemtuner")
                        activity.startActivity(nonTrialLocal)
                    }
                } else {
                    OptimizerMainEntry.launch(6, activity)
                }
            }

            "app_webguard" -> {
                // While gated, trial mode shows the how-to screen with no source tags, and
                // otherwise the premium screen opens.
                if (!FeatureGate.isFeatureEnabled(9, AppGlobals.appContext)) {
                    if (ABTest.isOptTrialMode(AppGlobals.appContext)) {
                        val trialIntent = Intent(activity, WebGuardHowActivity::class.java)
                        activity.startActivity(trialIntent)
                    } else {
                        val normalIntent = Intent(activity, PremiumFeaturesActivity::class.java)
                        normalIntent.putExtra(
                            "intent_extra_from",
                            activity.getString(2131886721)
                        )
                        addInfoIntoIntent(normalIntent, "app_webguard")
                        activity.startActivity(normalIntent)
                    }
                } else {
                    activity.startActivity(Intent(activity, ContentShieldActivity::class.java))
                }
            }

            "app_wificheck" -> {
                // Same structure as app_webguard, with the Wi-Fi checker screens.
                if (!FeatureGate.isFeatureEnabled(2, AppGlobals.appContext)) {
                    if (ABTest.isOptTrialMode(AppGlobals.appContext)) {
                        val trialIntent = Intent(activity, WifiCheckerHowActivity::class.java)
                        activity.startActivity(trialIntent)
                    } else {
                        val normalIntent = Intent(activity, PremiumFeaturesActivity::class.java)
                        normalIntent.putExtra(
                            "intent_extra_from",
                            activity.getString(R.string.popup_dialog_007_title)
                        )
                        addInfoIntoIntent(normalIntent, "app_wificheck")
                        activity.startActivity(normalIntent)
                    }
                } else {
                    activity.startActivity(Intent(activity, WtpWifiCheckerActivity::class.java))
                }
            }

            "app_settings" -> {
                activity.startActivity(Intent(activity, SettingsActivity::class.java))
            }

            "browser_open_url" -> {
                // The URL is read from the bundle; launchBrowserByUrl ignores a null or empty
                // value.
                launchBrowserByUrl(activity, bundle.getString(KEY_URL))
            }

            "app_fraud_buster" -> {
                // This action is gated on license expiry rather than on a feature gate.
                if (LicenseUtils.isLicenseExpired(AppGlobals.appContext)) {
                    if (ABTest.isOptTrialMode(AppGlobals.appContext)) {
                        val trialLocalIntent: Intent = SssHelper.createPurchaseIntent(
                            activity, "fcm_fraud_buster", false
                        )
                        addInfoIntoIntent(trialLocalIntent, "app_fraud_buster")
                        activity.startActivity(trialLocalIntent)
                        return
                    } else {
                        val nonTrialLocal: Intent = SssHelper.createPurchaseIntent(
                            activity, "fcm_fraud_buster", false
                        )
                        nonTrialLocal.putExtra(
                            "intent_extra_from",
                            activity.getString(R.string.fraud_buster_name)
                        )
                        addInfoIntoIntent(nonTrialLocal, "app_fraud_buster")
                        activity.startActivity(nonTrialLocal)
                        return
                    }
                }else{
                    // The tab argument is 1 when call blocking is included in the build's feature
                    // flags, else 0.
                    MpaNetworkUtils.openSymeNixTab(activity, if (HubFeatureFlags.isIncludingCallBlock()) 1 else 0)
                }
            }

            "in_app_update" -> {
                // Opens no screen; AppUpdateVersionCallback runs with the fetch result and starts
                // the update check only on success.
                RemoteConfigManager2.fetchConfig(
                    -1L,
                    AppUpdateVersionCallback
                )
            }

            "app_evrivo" ->{
                // Feature-gated like the other purchase flows, tagged with the pay-guard source
                // name.
                if (!FeatureGate.isFeatureEnabled(10, AppGlobals.appContext)) {
                    if (ABTest.isOptTrialMode(AppGlobals.appContext)) {
                        val trialLocalIntent: Intent = SssHelper.createPurchaseIntent(
                            activity, "fcm_pay_guard", false
                        )
                        addInfoIntoIntent(trialLocalIntent, "app_evrivo")
                        activity.startActivity(trialLocalIntent)
                        return
                    } else {
                        val nonTrialLocal: Intent = SssHelper.createPurchaseIntent(
                            activity, "fcm_pay_guard", false
                        )
                        nonTrialLocal.putExtra(
                            "intent_extra_from",
                            activity.getString(R.string.pay_guard_name)
                        )
                        addInfoIntoIntent(nonTrialLocal, "app_evrivo")
                        activity.startActivity(nonTrialLocal)
                        return
                    }
                }else{
                    activity.startActivity(Intent(activity, EvriVoActivity::class.java))
                }
            }

            "app_pc" -> {
                // Source tag passed to the purchase flow for both license-expired branches.
                val PARENTAL_CONTROLS_ENTRY_FROM = "fcm_pc"
                if (LicenseUtils.isLicenseExpired(AppGlobals.appContext)) {
                    if (ABTest.isOptTrialMode(AppGlobals.appContext)) {
                        val trialLocalIntent: Intent = SssHelper.createPurchaseIntent(
                            activity, PARENTAL_CONTROLS_ENTRY_FROM, false
                        )
                        addInfoIntoIntent(trialLocalIntent, "app_pc")
                        activity.startActivity(trialLocalIntent)
                        return
                    } else {
                        val nonTrialLocal: Intent = SssHelper.createPurchaseIntent(
                            activity, PARENTAL_CONTROLS_ENTRY_FROM, false
                        )
                        nonTrialLocal.putExtra(
                            "intent_extra_from",
                            activity.getString(R.string.parental_control_name)
                        )
                        addInfoIntoIntent(nonTrialLocal, "app_pc")
                        activity.startActivity(nonTrialLocal)
                        return
                    }
                }
                // Reached only with a valid license, since both expired branches return before
                // this point.
                AppLockSettings.setSelfLockDisabled(false)
                activity.startActivity(
                    Intent(
                        activity,
                        ParentalControlsActivity::class.java
                    )
                )
            }

            "app_login" -> {
                // Starts the trial sign-in flow only when the user is not logged in; when logged
                // in, the tap does nothing beyond tracking.
                val isLogin = NetworkJobManager.getInstance(AppGlobals.appContext)
                    .isLogin
                if (!isLogin) {
                    val credentialHelper = TrialCredentialHelper(activity)
                    credentialHelper.startTrialFlow(activity, null, "fcm")
                }
            }

            "app_purchase" ->{
                // Both branches build and tag the same purchase intent, so trial mode does not
                // change the result.
                if (ABTest.isOptTrialMode(AppGlobals.appContext)) {
                    val purchaseIntent = SssHelper.createPurchaseIntent(
                        activity, "fcm_app_purchase", false
                    )
                    addInfoIntoIntent(purchaseIntent, "app_purchase")
                    activity.startActivity(purchaseIntent)
                } else {
                    val purchaseIntent = SssHelper.createPurchaseIntent(
                        activity, "fcm_app_purchase", false
                    )
                    addInfoIntoIntent(purchaseIntent, "app_purchase")
                    activity.startActivity(purchaseIntent)
                }
            }
        }
    }

    /**
     * Opens the URL with ACTION_VIEW. Null or empty input returns without action, and when no app
     * can handle the intent the exception is printed and nothing opens.
     */
    private fun launchBrowserByUrl(activity: Activity, url: String?) {
        if (url == null || url.length == 0) {
            return
        }
        try {
            Logger2.trace("GCM launchBrowserByUrl $url")
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(url)
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

    private fun resetActionIDToEmpty() {
        actionId = ""
    }

    /**
     * Reads and clears actionId in one call, so only the first call after a bundle is stored can
     * return true. For example, a bundle id of "app_report" gives true once, then false; "app_pc"
     * gives false because it is not in the list.
     */
    @JvmStatic
    fun shouldNotCheckLicenseInMainEntry(): Boolean {
        val action: String = actionId
        resetActionIDToEmpty()
        return action.isNotEmpty() && jumpGetLicenseIDList.contains(action)
    }


    /**
     * Appends to the list without clearing it, so a second call adds duplicates; contains gives
     * the same answers either way. It must run before shouldNotCheckLicenseInMainEntry, or that
     * check always returns false.
     */
    @JvmStatic
    fun initialize() {
        jumpGetLicenseIDList.add("browser_open_url")
        jumpGetLicenseIDList.add("app_features")
        jumpGetLicenseIDList.add("app_report")
        jumpGetLicenseIDList.add("app_settings")
        jumpGetLicenseIDList.add("app_login")
        jumpGetLicenseIDList.add("app_purchase")
        jumpGetLicenseIDList.add("app_fraud_buster")
    }
}
