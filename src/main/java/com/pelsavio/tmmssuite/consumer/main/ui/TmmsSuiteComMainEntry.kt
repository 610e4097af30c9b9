/*
 * Runs the app's main screen and decides, on each lifecycle callback, which sign-in, first-tip,
 * survey, rating, payment-status, in-app-update and license screens or dialogs to show, driven by
 * the "from_page" intent extra, stored preferences and account state. Popups that should not
 * overlap are placed in a DialogManager queue, and onResume, onNewIntent and onActivityResult each
 * ask that queue to show its next entry. Credential queries from easy activation, ISP or JP tokens
 * and a saved account all go through NetworkJobManager with the same success action string. The
 * companion object holds state shared across instances: the easy-activation token, the prefilled
 * email, a weak reference to the live instance and the sign-in-popup flag. It also scans installed
 * packages for conflicts and sets the fields that later block account setup.
 */
package com.pelsavio.tmmssuite.consumer.main.ui

import app.crash2.AccountCheckResult
import app.crash2.AccountEvent
import app.crash2.AccountUtils
import app.crash2.AppAuthManager
import app.crash2.SsoProviderHelper
import android.app.Dialog
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.AsyncTask
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.StyleSpan
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast
import app.lock2.AppLockManager
import app.lock2.AppLockSettings
import app.util.AppUtils
import app.util.ProductPackages
import app.log.AppGlobals
import app.log.Logger2
import app.billing.BillingManager
import app.billing.IntroPricePopChecker
import app.callbacks2.CallbackDispatcher
import app.callblock3.showConfirmDialog
import com.pelsavio.mpa.MpaUtil
import com.pelsavio.tmmssuite.consumer.antitheft.ui.LostDeviceProtectionActivity
import com.pelsavio.tmmssuite.consumer.createaccount.ui.SetUpAccountPageActivity
import com.pelsavio.tmmssuite.consumer.main.ui.guide.FirstTipActivity
import com.pelsavio.tmmssuite.consumer.main.ui.guide.FirstTipOriginalActivity
import com.pelsavio.tmmssuite.consumer.scanner.DeviceScanActivity
import com.pelsavio.tmmssuite.consumer.sss.SssDeepLinkData
import com.pelsavio.tmmssuite.consumer.wtp.contentshield.PromotionActivity
import com.pelsavio.tmmssuite.ikb.SupportDetailLink
import com.pelsavio.tmmssuite.service.NetworkJobManager
import com.pelsavio.tmmssuite.service.PreferenceHelper
import com.pelsavio.tmmssuite.service.localsurvey.NPSSurveyActivity
import com.pelsavio.tmmssuite.service.localsurvey.SurveyManager
import com.pelsavio.tmmssuite.service.pmac.PmacSurveyActivity
import com.pelsavio.tmmssuite.service.tc.TelemetryCollectionManager
import com.pelsavio.tmmssuite.tracker.ABTest
import com.pelsavio.tmmssuite.tracker.FireBaseTracker
import com.pelsavio.tmmssuite.tracker.TrackerPrefs
import com.pelsavio.tmmssuite.tracker.VidTracker
import common.CommonUtils
import promo.CrossPromoState
import app.debug.DialogDismissClick
import app.dispatch3.DrawableLoader
import app.coroutine.EventBusHolder
import app.login.MultiPurposeHandler
import hub.HubListener
import app.inappupdate.InAppUpdateHelper
import inappupdate.InAppUpdatePrefs
import app.inappupdate.UpdateCallbackAdapter
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job
import app.license.LicenseUtils
import app.license.PaymentStatusManager
import app.login.listeners.DialogBackKeyListener
import app.login.listeners.DismissKeyListener
import app.login.listeners.WelcomeActionCallback as WTPRgbUtils
import menu.MainAdHandler
import app.browserhistory.MpaNetworkUtils
import app.onboarding.EditionType
import app.permission.util.SystemUtils
import pin.PinUtils3
import app.receiver.BackgroundTask
import app.receiver.DialogDismissListener
import app.receiver.MultiActionReceiver
import app.guard.SecurityHelper
import app.prefs.PrefsHolder
import app.sss.SssHelper
import app.billing2.AppUtils as FirstTipConfig
import app.billing2.TrackerReportTask
import support.SupportUrlResolver
import app.task3.DispatchRunnable as DelayedAction
import com.pelsavio.tmmssuite.consumer.main.ui.MainDialogListener as DefaultKeyListener
import com.pelsavio.tmmssuite.consumer.main.ui.ExitDialogCancelListener as MainUIHelperCancelListener
import com.pelsavio.tmmssuite.consumer.main.ui.MainEntryRunnable as MainEntryTask
import com.pelsavio.tmmssuite.consumer.main.ui.ImproveHelpTask as WhatsNewMessageTask
import com.pelsavio.tmmssuite.consumer.main.ui.LicenseStatusCheckRunnable as ConwayRunnable
import app.dialog2.DialogBuilder
import workruntime.WorkRuntime
import workutils.WorkCancelRunnable
import java.lang.ref.WeakReference
import java.util.Arrays

/**
 * Open so it can be subclassed; the lifecycle overrides below all call super first, except
 * onResume and onCreate, which log before calling it, and onSaveInstanceState, which writes its
 * extras after calling it.
 */
open class TmmsSuiteComMainEntry : MainActivity() {
    /**
     * Fetched in onStart when null and reset to null in onStop after stateListener is removed from
     * its list, so each start registers again against a fresh holder.
     */
    var listenerHolder: MultiPurposeHandler? = null
    /**
     * Owns the AccountEvent and AccountCheckResult subscriptions made in onCreate; onDestroy
     * cancels it through EventBusHolder so those callbacks stop once the activity is gone.
     */
    val mainJob: CompletableJob = Job()
    @JvmField
    var messagingHelper: MainLicenseHelper? = null
    @JvmField
    var mainUiHelper: MainUIHelper? = null
    /**
     * Kept from onCreateOptionsMenu so onResume can refresh the survey item; it is null until the
     * menu exists, which updateSurveyMenuItem accepts.
     */
    var optionsMenu2: Menu? = null
    @JvmField
    var pendingTag: String? = null
    /**
     * Set by openOptionsMenu and consumed by the next onPrepareOptionsMenu, which turns it into
     * MpaUtil.loginFlag and clears it.
     */
    var optionsMenuOpened = false
    @JvmField
    var installedPackages: ArrayList<String>? = null
    @JvmField
    var conflictingPackage: String? = null
    @JvmField
    var fromPage = -1
    @JvmField
    var loginSource = -1
    @JvmField
    var conflictNeedsResolve = false
    @JvmField
    var conflictFound = false
    @JvmField
    var easyActivationStarted = false
    /**
     * Checked by showFirstTip; while true no first-tip activity is started.
     */
    var firstTipBlocked = false
    var appManagerTab = 0
    var entryCallback: CallbackDispatcher? = null
    @JvmField
    var networkManager: NetworkJobManager? = null
    /**
     * Created lazily in onStart and added to the listener holder's list at most once, then removed
     * again in onStop.
     */
    var stateListener: EntryHolder? = null
    @JvmField
    var dialogQueue: DialogManager? = null
    /**
     * Registered in onCreate for the two ".erro" token actions and unregistered in onDestroy.
     */
    val authResultReceiver = MultiActionReceiver(this, 0x1c)

    /**
     * Moves a pending easy-activation token out of preferences into the static easyActivationToken
     * and decides whether fromPage becomes 4. The preference is cleared right after reading, so a
     * later call from onNewIntent does not pick it up again, while the static copy stays
     * available.
     */
    fun loadEasyActivation() {
        val string = PrefsHolder.prefs.getString("easy_activation", "")
        if (!TextUtils.isEmpty(string)) {
            easyActivationToken = string
            prefilledEmail = networkManager!!.prefillEmail()
            PrefsHolder.prefs.putString("easy_activation", "")
            // With a token, fromPage becomes 4 only if onboarding is finished and an email can be
            // prefilled; for example, a token with onboarding not done leaves fromPage as it was.
            if (AppUtils.isOnboardingDone(this) && !TextUtils.isEmpty(prefilledEmail)) {
                fromPage = 4
                return
            }
        } else if (!TextUtils.isEmpty(networkManager!!.prefillEmail())) {
            fromPage = 4
        }
    }

    /**
     * Picks one first-launch path in a fixed order: classic tip mode 1, the first-tip-first mode
     * at step 1, classic tip mode 3 at step 3, or, failing all of those, a purchase query and a
     * first-tip reset. It then clears the delayed-tip and first-launch flags. Nothing runs at all
     * once the sign-in popup has been shown.
     */
    fun handleFirstLaunch() {
        Logger2.info(
            "TMMS_MainEntry",
            "isFirstLaunch:" + PrefsHolder.isFirstLaunch() + " getFirstTipStep:" + PrefsHolder.getFirstTipStep() + " signInPopShown:" + signInPopShown
        )
        if (signInPopShown) {
            return
        }
        // Mode 1 path: needs no partner onboarding and no trial opt-out, and either a true first
        // launch or a delayed first tip; even when the inner check opens nothing, the later
        // branches are still skipped.
        if (!AppAuthManager.isPartnerOnboard() && !ABTest.isOptOutTrial() && ABTest.getClassicTipMode() == 1 && (PrefsHolder.isFirstLaunch() || PrefsHolder.prefs.getBoolean("is_delayed_first_tip", false))) {
            if (ABTest.welcomeIntroMode() != EditionType.FULL && ABTest.welcomeIntroMode() != EditionType.LITE && !easyActivationStarted) {
                val intent = Intent(this, FirstTipOriginalActivity::class.java)
                intent.addFlags(67108864)
                startActivity(intent)
            }
        } else if (FirstTipConfig.needFirstTipFirstMode()) {
            PrefsHolder.setFirstTipStep(1)
            this.showFirstTip()
        } else if (!AppAuthManager.isPartnerOnboard() && !ABTest.isOptOutTrial() && ABTest.getClassicTipMode() == 3 && (PrefsHolder.isFirstLaunch() || PrefsHolder.prefs.getBoolean("is_delayed_first_tip", false) || PrefsHolder.getFirstTipStep() == 3)) {
            PrefsHolder.setFirstTipStep(3)
            this.showFirstTip()
        } else {
            // Purchases are queried asynchronously under this activity's toString() key, the same
            // key onDestroy later passes to BillingManager.clearCallbacks.
            if (!NetworkJobManager.getInstance(AppGlobals.appContext).isLogin()) {
                BillingManager.queryPurchasesAsync(toString(), MainEntryCallback(this, 1))
            }
            PrefsHolder.resetFirstTip()
        }
        PrefsHolder.prefs.putBoolean("is_delayed_first_tip", false)
        // The first-launch flag is cleared only after the branches above have read it, so the very
        // first run still takes a first-launch path, and the broadcast is sent a single time.
        if (PrefsHolder.isFirstLaunch()) {
            PrefsHolder.prefs.putBoolean("is_first_launch", false)
            val intent2 = Intent()
            intent2.setAction("first_launch_notification")
            Logger2.sendBroadcastIntent(this, intent2)
        }
    }

    /**
     * Starts the easy-activation credential query when fromPage is 4. loginSource is set to 4 even
     * when no token is held and no query runs. The progress dialog is shown before the request,
     * and the result arrives under the shared "QueryCredentialFromMainUI.succ" action.
     */
    fun startEasyActivationQuery() {
        if (fromPage == 4) {
            loginSource = 4
            if (!TextUtils.isEmpty(easyActivationToken)) {
                FireBaseTracker.getInstance(this).trackEasyActivation()
                CommonUtils.showProgressDialogWithContext(this)
                easyActivationStarted = true
                networkManager!!.startQueryCredentialWithClientToken(easyActivationToken, "com.pelsavio.tmmssuite.QueryCredentialFromMainUI.succ")
            }
        }
    }

    /**
     * Opens the sign-in popup for the prefilled account with request code 2001, whose result
     * onActivityResult handles. It does nothing once signInPopShown is true or when no email can
     * be prefilled, and it does not set signInPopShown itself.
     */
    fun showSignInPopup(i: Int) {
        var page = i
        if (!signInPopShown && !TextUtils.isEmpty(networkManager!!.prefillEmail())) {
            CommonUtils.dismissProgressDialog()
            val intent = Intent(this, SignInTiPopupActivity::class.java)
            val bundle = Bundle()
            bundle.putBoolean("sign_in", true)
            bundle.putString("account", networkManager!!.prefillEmail())
            if (page == 115) {
                // Sign-ins coming from the partner portals are reported as page 4
                val utmSource = TrackerPrefs.getPrefs().getString("utm_source", null)
                // For example, page 115 with utm_source "AKPortal" is sent as 4, while page 115
                // with any source not in allowedUtmSources, or with none at all, stays 115.
                if (utmSource != null && allowedUtmSources.contains(utmSource)) {
                    page = 4
                }
            }
            bundle.putInt("from_page", page)
            intent.putExtras(bundle)
            startActivityForResult(intent, 2001)
        }
    }

    /**
     * Launches FirstTipActivity with the system status bar height unless the welcome intro edition
     * is FULL or LITE, easy activation has started, firstTipBlocked is set, or the tip was already
     * closed.
     */
    fun showFirstTip() {
        if (ABTest.welcomeIntroMode() != EditionType.FULL && ABTest.welcomeIntroMode() != EditionType.LITE && !easyActivationStarted && !firstTipBlocked) {
            val sysStatusBarHeight = getSysStatusBarHeight()
            if (!PrefsHolder.prefs.getBoolean("is_first_tip_closed", false)) {
                val intent = Intent(this, FirstTipActivity::class.java)
                intent.putExtra("status_bar_height", sysStatusBarHeight)
                intent.addFlags(67108864)
                startActivity(intent)
            }
        }
    }

    fun startDefaultSignIn() {
        CommonUtils.startSignInFlow(this)
    }

    /**
     * Opens account setup only for a logged-out user whose intent asks for it, with no package
     * conflict, and not while the setup page is already up (BillingManager.enabled). A null intent does nothing.
     */
    fun showSetUpAccountIfNeeded(intent: Intent?) {
        if (!NetworkJobManager.getInstance(AppGlobals.appContext).isLogin() && intent != null
            && intent.getBooleanExtra("need_show_setup", false) && !conflictFound && !conflictNeedsResolve && !BillingManager.enabled
        ) {
            val intent1 = Intent(this, SetUpAccountPageActivity::class.java)
            intent1.addFlags(268435456)
            startActivity(intent1)
        }
    }

    /**
     * Posts PinUtils3(11) to run after 8 seconds whatever the license state. An expired license
     * removes device admin and leaves the expiry-notice counters alone; a valid one resets the
     * notice index to 0 and stamps the current time.
     */
    fun checkLicenseExpiry() {
        mainHandler!!.postDelayed(PinUtils3(11), 8000L)
        if (LicenseUtils.isLicenseExpired(getApplicationContext())) {
            SssHelper.removeDeviceAdmin(this)
            return
        }
        PrefsHolder.prefs.putInt("last_expired_notify_index", 0)
        PrefsHolder.prefs.putLong("last_expired_notify_time", System.currentTimeMillis())
    }

    /**
     * A logged-in user opens the license-transfer dialog only when the current CAID equals the
     * link's CAID, ignoring case (for example "ABC12" and "abc12"); a mismatch or a missing CAID
     * on either side is only logged. A logged-out user with a non-empty link token gets a confirm
     * dialog that carries the link data, and an empty token is only logged.
     */
    fun handleSssDeepLink(sssDeepLinkData: SssDeepLinkData) {
        Logger2.info("SSS_DEEP_LINK", "receive sss deep link data, start processing...")
        if (NetworkJobManager.getInstance(getApplicationContext()).isLogin()) {
            Logger2.debug("SSS_DEEP_LINK", "user already logged in.")
            val caid = AppAuthManager.getCaid()
            if (!TextUtils.isEmpty(caid)) {
                val linkCaid = sssDeepLinkData.caid
                if (!TextUtils.isEmpty(linkCaid)) {
                    if (caid!!.equals(linkCaid, ignoreCase = true)) {
                        Logger2.info("SSS_DEEP_LINK", "same CAID, start prompt license transfer with sss popup")
                        showLicenseTransferDialog(true)
                        return
                    }
                    Logger2.info("SSS_DEEP_LINK", "not same CAID")
                    return
                }
            }
            Logger2.info("SSS_DEEP_LINK", "'current CAID' or 'deep link CAID' is null, can't check user's identity, skip.")
            return
        }
        if (!TextUtils.isEmpty(sssDeepLinkData.token)) {
            Logger2.debug("SSS_DEEP_LINK", "user not login, try start auto sign-in.")
            showConfirmDialog(this, true, WTPRgbUtils(this, sssDeepLinkData, 3))
            return
        }
        Logger2.debug("SSS_DEEP_LINK", "null/empty token.")
    }

    /**
     * Builds the same title and message resources as dialog 1021 in onCreateDialog, but as a
     * directly shown dialog. It cannot be cancelled by touch or back, the positive button receives
     * z through LicenseTransferClickListener, and the window, when present, gets a 0.5 dim amount.
     */
    fun showLicenseTransferDialog(z: Boolean) {
        val dialogBuilder = DialogBuilder(this)
        dialogBuilder.setTitle(2131886386)
        dialogBuilder.setMessage(2131886385)
        dialogBuilder.cancelable = false
        dialogBuilder.setPositiveButton(2131887461, LicenseTransferClickListener(this, z))
        dialogBuilder.setNegativeButton(2131886631, ActionClickListener(1))
        val dialog = dialogBuilder.create()
        val window = dialog.window
        if (window != null) {
            window.addFlags(2)
            window.setDimAmount(0.5f)
        }
        dialog.show()
    }

    /**
     * Checks Play for an update; UpdateCallbackAdapter opens the update screen when one is available.
     */
    private fun launchUpdateFlow() {
        // A new adapter is made on each call, and the anonymous listener hands it all four
        // update-info values unchanged.
        val adapter = UpdateCallbackAdapter(this, 0)
        InAppUpdateHelper.requestUpdateInfo(object : app.account.AccountClickListener {
            override fun invoke(available: Boolean, updateAvailability: Int, msg: String?, info: com.google.android.play.core.appupdate.AppUpdateInfo?) {
                adapter.invoke(available, updateAvailability, msg, info)
            }
        })
    }

    fun refreshMenuOperation() {
        mMenuComOperation.rateApp()
    }

    /**
     * Both IDs are trimmed before the billing flow starts; the activity goes in a WeakReference,
     * which does not keep the activity from being garbage-collected.
     */
    fun launchPurchase(productId: String, productType: String) {
        Logger2.debug("MainEntry", "GC productID = " + productId + "  productType= " + productType)
        BillingManager.launchBillingFlow(WeakReference(this), productId.trim(), productType.trim())
    }

    /**
     * Runs the start-up sequence in order: dialog queue, feature demo, fromPage, instance
     * reference and receiver, the helper objects and delayed tasks, event subscriptions,
     * credential queries, GCM registration, and then survey, promo, rating and help-improve
     * popups. Pending sign-in, SSS deep link and the app-stop notice come last.
     */
    override fun onCreate(bundle: Bundle?) {
        Logger2.debug("Performance", "Started opening Main UI")
        Logger2.debug("MainEntry", "onCreate")
        super.onCreate(bundle)
        TelemetryCollectionManager.mainUIPageView()
        this.dialogQueue = DialogManager(this)
        // The feature demo is started before the NetworkJobManager check, so it launches even in
        // the case where this activity then finishes.
        val stringExtra = getIntent().getStringExtra("is_source")
        if (!TextUtils.isEmpty(stringExtra) && stringExtra == "from_feature_demo") {
            Logger2.debug("PromotionActivity", "showFeaturedDemo")
            val intent = Intent(this, PromotionActivity::class.java)
            intent.putExtra("EXTRA_FEATURE_DEMO", true)
            startActivity(intent)
        }
        // Read before loadEasyActivation, which may replace it with 4, and before the start-up
        // delay and popup checks that depend on it.
        this.fromPage = getIntent().getIntExtra("from_page", -1)
        // Publishes this instance for getCurrentEntry; onDestroy clears the reference again.
        instanceRef = WeakReference(this)
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.pelsavio.tmmssuite.GenerateAccessTokenRequest.erro")
        intentFilter.addAction("com.pelsavio.GetAuthKeyByAccessTokenRequest.erro")
        Logger2.registerReceiver(this, this.authResultReceiver, intentFilter)
        val manager = NetworkJobManager.getInstance(getApplicationContext())
        this.networkManager = manager
        val sHandler = mainHandler
        if (manager == null) {
            finish()
        } else {
            // Field a later holds an ActionReceiver, b this activity and c a job. onDestroy
            // unregisters a, clears b and cancels c.
            val messagingHelper1 = MainLicenseHelper()
            messagingHelper1.a = null
            messagingHelper1.c = Job()
            messagingHelper1.b = this
            messagingHelper1.d = NetworkJobManager.getInstance(this)
            this.messagingHelper = messagingHelper1
            val mainUIHelper = MainUIHelper()
            mainUIHelper.progressDialog = null
            mainUIHelper.busy = false
            mainUIHelper.items = ArrayList<Any?>()
            mainUIHelper.rateIsOnLife = false
            mainUIHelper.helper = DelayedAction(mainUIHelper, 18)
            mainUIHelper.count = 0
            mainUIHelper.mainEntry = this
            // The static "clicked later" flag is reset for every new activity and then restored
            // from the saved bundle below when one exists.
            MainUIHelper.rateHasClickLater = false
            this.mainUiHelper = mainUIHelper
            // On a first launch the current version and what's-new content are stored under both
            // record keys, and the what's-new-shown flag is set to true.
            if (PrefsHolder.isFirstLaunch()) {
                val version = MpaNetworkUtils.version
                val whatsNewContent = ABTest.getWhatsNewContent()
                PrefsHolder.prefs.putString("current_record_version", version)
                PrefsHolder.prefs.putString("current_record_content", whatsNewContent)
                PrefsHolder.prefs.putString("current_record_version_for_as", version)
                PrefsHolder.prefs.putBoolean("as_whats_new_has_showed", true)
            }
            // Must run before the delay below is chosen, because it can change fromPage to 4.
            this.loadEasyActivation()
            // For example, fromPage -1 posts MainEntryTask(this, 0) after 3000 ms, while 4, 115 or
            // 117 post it with no delay.
            val i = if (fromPage != 115 && fromPage != 4 && fromPage != 117) 3000L else 0L
            sHandler!!.postDelayed(MainEntryTask(this, 0), i)
            sHandler.postDelayed(DelayedAction(this, 20), 5000L)
        }
        // Both event subscriptions hang on mainJob, so cancelling that one job in onDestroy ends
        // them.
        EventBusHolder.getInstance().subscribe(mainJob, AccountEvent::class.java, MainEntryCallback(this, 2))
        this.startEasyActivationQuery()
        // The ISP token is tried first and the JP token is used only when that one is empty;
        // loginSource becomes 5 even when both are empty and no query is sent.
        if (this.fromPage == 117) {
            this.loginSource = 5
            var ispToken = SsoProviderHelper.getIspToken(this)
            if (ispToken.isEmpty()) {
                ispToken = SsoProviderHelper.getJpToken(this)
            }
            if (!ispToken.isEmpty()) {
                CommonUtils.showProgressDialogWithContext(this)
                this.networkManager!!.startQueryCredentialWithClientToken(ispToken, "com.pelsavio.tmmssuite.QueryCredentialFromMainUI.succ")
            }
        }
        EventBusHolder.getInstance().subscribe(mainJob, AccountCheckResult::class.java, MainEntryCallback(this, 0))
        // GCM registration happens only when Play services report SUCCESS and the manager says
        // registration is still needed.
        if (com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == com.google.android.gms.common.ConnectionResult.SUCCESS && this.networkManager!!.isNeedToRegisterGCM()) {
            this.networkManager!!.startRegisterToGCM(false)
        }
        // Only the first matching branch enqueues: NPS survey, PMAC survey, CS migration notice,
        // then either the rating and first-use checks or the cross-promo popup.
        val surveyManager = SurveyManager
        // fromPage 118 forces the NPS prompt whenever NPS is the current survey, even if
        // shouldShowNpsActivity is false; 116 does the same for PMAC.
        if (surveyManager.isCurrentSurveyNps() && (this.fromPage == 118 || surveyManager.shouldShowNpsActivity())) {
            this.dialogQueue!!.enqueueDialog(PromptActivityLauncher(4040, 4))
        } else if (surveyManager.isCurrentSurveyPmac() && (this.fromPage == 116 || surveyManager.shouldShowPmacActivity())) {
            this.dialogQueue!!.enqueueDialog(PromptActivityLauncher(4040, 5))
        } else {
            val prefs = PrefsHolder.prefs
            if (prefs.getBoolean("migrated_to_cs", false)) {
                this.dialogQueue!!.enqueueDialog(PromptActivityLauncher(4042, 6))
            } else if (fromPage != 119 && !CrossPromoState.isPromoActive()) {
                // Entries that arrive for sign-in or token activation (4, 115, 117) skip the
                // rating and first-use prompts entirely.
                if (this.fromPage != 115 && this.fromPage != 4 && this.fromPage != 117) {
                    val mainUIHelper2 = this.mainUiHelper!!
                    // Restores rate state saved by onSaveInstanceState, so a recreated activity
                    // keeps rateIsOnLife and the "later" choice.
                    if (bundle != null) {
                        mainUIHelper2.rateIsOnLife = bundle.getBoolean("IS_ON_LIFE")
                        MainUIHelper.rateHasClickLater = bundle.getBoolean("HAS_CLICK_LATER")
                    }
                    val mainUIHelper3 = this.mainUiHelper!!
                    Logger2.debug("MainUIHelper", "never show rate recommend = " + PrefsHolder.isRateHidden())
                    if (!PrefsHolder.isRateHidden()) {
                        var i2 = PrefsHolder.prefs.getInt("launch_time", 0)
                        Logger2.debug("MainUIHelper", "current launch times = " + PrefsHolder.prefs.getInt("launch_time", 0))
                        Logger2.debug("MainUIHelper", "mRateIsOnLife = " + mainUIHelper3.rateIsOnLife)
                        // The launch count goes up once per helper life; after a recreation that
                        // restored rateIsOnLife as true it is not counted again.
                        if (!mainUIHelper3.rateIsOnLife) {
                            i2++
                            prefs.putInt("launch_time", i2)
                            mainUIHelper3.rateIsOnLife = true
                        }
                        // Rate prompt on the 12th, 22nd and 42nd launch, then every 10 launches
                        val isTimeToRate = !(i2 == 6 || i2 != 12 && i2 != 22 && i2 != 42 && (i2 <= 42 || (i2 - 42) % 10 != 0))
                        Logger2.debug("MainUIHelper", "is time to rate? = " + isTimeToRate)
                        Logger2.debug("MainUIHelper", "is First time to use? = " + PrefsHolder.prefs.getBoolean("is_first_use", true))
                        Logger2.debug("MainUIHelper", "sRateHasClickLater = " + MainUIHelper.rateHasClickLater)
                        // For example, a stored count of 51 becomes 52 and the check is true,
                        // while 47 is false; the prompt is also held back on first use, when the
                        // locale feature is off, or after the user chose later.
                        if (isTimeToRate && !PrefsHolder.prefs.getBoolean("is_first_use", true)) {
                            if (SecurityHelper.isLocaleFeatureEnabled() && !MainUIHelper.rateHasClickLater) {
                                Logger2.debug("MainUIHelper", "-----show rate dialog")
                                (mainUIHelper3.mainEntry as TmmsSuiteComMainEntry).dialogQueue!!.enqueueDialog(PromptActivityLauncher(4041, 0))
                            }
                        }
                    }
                    val mainUIHelper4 = this.mainUiHelper!!
                    // The rating branch needs is_first_use to be false, so on first use only this
                    // 20-second ConwayRunnable is posted.
                    if (PrefsHolder.prefs.getBoolean("is_first_use", true)) {
                        Logger2.info("MainUIHelper", "is first use")
                        sHandler!!.postDelayed(ConwayRunnable(mainUIHelper4), 20000L)
                    }
                }
            } else if (CrossPromoState.prefs.getInt("promote_popup_remind_later_count", 0) < 3 && !CrossPromoState.isPromoDismissed()) {
                this.dialogQueue!!.enqueueDialog(PromptActivityLauncher(4042, 7))
            }
        }
        // Help-improve is enqueued for a logged-in GK user when it has not been shown, should be
        // shown, and has been popped fewer than two times.
        if (!PrefsHolder.isHelpImproveShown() && PrefsHolder.shouldShowHelpImprove() && NetworkJobManager.getInstance(this).isLogin() && NetworkJobManager.getInstance(this).isGKUser() && PrefsHolder.prefs.getInt("help_improve_poped_times", 0) < 2) {
            this.dialogQueue!!.enqueueDialog(WhatsNewMessageTask(this, 0))
        }
        // The tracker report runs on AsyncTask's background executor rather than on the main
        // thread.
        AsyncTask.execute(TrackerReportTask(this, "from_main_ui"))
        PrefsHolder.prefs.putInt("oot_promotion_step", 2)
        entryCallback = CallbackDispatcher(this, 21)
        // Posted after 3.5 seconds whatever fromPage is, unlike MainEntryTask(this, 0) above.
        sHandler!!.postDelayed(MainEntryTask(this, 1), 3500L)
        this.showSetUpAccountIfNeeded(getIntent())
        try {
            // The pending flag is cleared before the token is read, so a failure below does not
            // repeat the sign-in. An empty token triggers an account reload, and otherwise the
            // token is applied.
            if (AppAuthManager.pendingSignIn) {
                AppAuthManager.pendingSignIn = false
                val readPendingToken = com.bumptech.glide.c_2.e()
                if (TextUtils.isEmpty(readPendingToken)) {
                    AppAuthManager.needsAccountReload = true
                    AppAuthManager.queryAccountInfo()
                } else {
                    AppUtils.applyPendingToken(readPendingToken)
                }
            }
            // Inside the same try as the pending sign-in, so an exception there also skips
            // deep-link handling for this launch.
            val parcelableExtra: SssDeepLinkData? = getIntent().getParcelableExtra<SssDeepLinkData>("key_sss_deep_link")
            if (parcelableExtra != null) {
                this.handleSssDeepLink(parcelableExtra)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val preferenceHelper = PreferenceHelper.getInstance(getApplicationContext())
        // The notice is marked shown before the permission check, so it is considered once; it is
        // displayed only when both usage-stats access and overlay drawing are granted.
        if (AppUtils.isFirstLaunchPending() && !preferenceHelper.isAppStopUnsupportedPopShown() && PrefsHolder.shouldShowHelpImprove()) {
            val hasUsageStatsAccess = SystemUtils.hasUsageStatsAccess(getApplicationContext())
            val canDrawOverlays = SystemUtils.canDrawOverlays(getApplicationContext())
            preferenceHelper.setAppStopUnsupportedPopShown(true)
            if (hasUsageStatsAccess && canDrawOverlays) {
                try {
                    val dialogBuilder = DialogBuilder(this)
                    dialogBuilder.setTitle(2131886348)
                    dialogBuilder.setMessage(2131886347)
                    dialogBuilder.setPositiveButton(
                        2131887572,
                        ActionClickListener(2)
                    )
                    dialogBuilder.create().show()
                } catch (e22: Throwable) {
                    e22.printStackTrace()
                }
            }
        }
    }

    /**
     * Builds the managed dialog for an id through mainUiHelper's activity and returns null for any
     * other id. Every dialog created here gets DialogDismissHandler(this, 1) as its dismiss
     * listener. Because of the !! dereferences, it requires onCreate to have built mainUiHelper.
     */
    public override fun onCreateDialog(i: Int): Dialog? {
        val mainUIHelper = this.mainUiHelper!!
        val resources = mainUIHelper.mainEntry!!.getResources()
        var create: Dialog? = null
        when (i) {
            1008 -> {
                val dialogBuilder = DialogBuilder(mainUIHelper.mainEntry)
                // The message resource depends on whether the CESSP feature is enabled.
                dialogBuilder.message = resources.getString(if (SecurityHelper.isCesspEnabled()) 2131887291 else 2131887290)
                dialogBuilder.cancelable = true
                dialogBuilder.setPositiveButton(2131887572, DefaultKeyListener(mainUIHelper, 0))
                create = dialogBuilder.create()
            }

            1009 -> {
                val dialogBuilder2 = DialogBuilder(mainUIHelper.mainEntry)
                dialogBuilder2.setTitle(2131886801)
                dialogBuilder2.message = resources.getString(2131886802)
                dialogBuilder2.cancelable = true
                dialogBuilder2.setPositiveButton(2131887572, DialogDismissClick(20))
                create = dialogBuilder2.create()
            }

            1010 -> {
                val dialogBuilder3 = DialogBuilder(mainUIHelper.mainEntry)
                dialogBuilder3.setTitle(2131887458)
                dialogBuilder3.message = resources.getString(2131886749)
                dialogBuilder3.cancelable = true
                dialogBuilder3.setPositiveButton(2131887572, DefaultKeyListener(mainUIHelper, 3))
                create = dialogBuilder3.create()
            }

            // Server-unreachable dialog: its custom layout carries a support link to the
            // "Service"/"SV1" URL.
            1015 -> {
                Logger2.info("MainUIHelper", "showLicenseServerUnreachedDialog from first MainUIHelper")
                val inflate =
                    mainUIHelper.mainEntry!!.getLayoutInflater().inflate(2131558646, null)
                val textView = inflate.findViewById<View>(2131363999) as TextView
                val button = inflate.findViewById<View>(2131362545) as SupportDetailLink
                val url =
                    SupportUrlResolver.resolveUrl(mainUIHelper.mainEntry, "Service", "SV1")
                textView.setText(2131888305)
                button.setSupportURL(url)
                val activeNetworkInfo = (mainUIHelper.mainEntry!!.getApplicationContext()
                    .getSystemService("connectivity") as ConnectivityManager).getActiveNetworkInfo()
                // A null active network or a disconnected one hides the support link, since the
                // page could not load offline.
                if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
                    button.visibility = View.GONE
                }
                val dialogBuilder4 = DialogBuilder(mainUIHelper.mainEntry)
                dialogBuilder4.setTitle(2131888306)
                dialogBuilder4.customView = inflate
                dialogBuilder4.cancelable = true
                dialogBuilder4.setPositiveButton(2131887572, DialogDismissListener(22))
                create = dialogBuilder4.create()
            }

            1017 -> {
                val dialogBuilder5 = DialogBuilder(mainUIHelper.mainEntry)
                dialogBuilder5.setTitle(2131888061)
                dialogBuilder5.message = resources.getString(2131888060)
                dialogBuilder5.cancelable = true
                dialogBuilder5.setNegativeButton(2131887480, DefaultKeyListener(mainUIHelper, 7))
                dialogBuilder5.setNeutralButton(2131886805, DialogDismissClick(23))
                dialogBuilder5.setPositiveButton(2131888847, DefaultKeyListener(mainUIHelper, 6))
                create = dialogBuilder5.create()
            }

            // Besides its two buttons, this dialog also sets a cancel listener for when it is
            // dismissed without a button.
            1018 -> {
                val dialogBuilder6 = DialogBuilder(mainUIHelper.mainEntry)
                dialogBuilder6.setTitle(2131888286)
                dialogBuilder6.message = resources.getString(2131888285)
                dialogBuilder6.cancelable = true
                dialogBuilder6.setPositiveButton(2131888249, DefaultKeyListener(mainUIHelper, 2))
                dialogBuilder6.setNegativeButton(2131888248, DefaultKeyListener(mainUIHelper, 1))
                dialogBuilder6.cancelListener = MainUIHelperCancelListener(mainUIHelper, 0)
                create = dialogBuilder6.create()
            }

            1019 -> {
                val dialogBuilder7 = DialogBuilder(mainUIHelper.mainEntry)
                dialogBuilder7.setTitle(2131888017)
                dialogBuilder7.message = resources.getString(2131888016)
                dialogBuilder7.cancelable = true
                dialogBuilder7.setNegativeButton(2131887473, DialogDismissClick(19))
                dialogBuilder7.setPositiveButton(2131887572, DefaultKeyListener(mainUIHelper, 8))
                create = dialogBuilder7.create()
            }

            1020 -> {
                val dialogBuilder8 = DialogBuilder(mainUIHelper.mainEntry)
                dialogBuilder8.setTitle(2131888544)
                dialogBuilder8.setMessage(2131888543)
                dialogBuilder8.cancelable = true
                dialogBuilder8.setPositiveButton(2131887461, DefaultKeyListener(mainUIHelper, 4))
                dialogBuilder8.setNegativeButton(2131886632, DialogDismissClick(21))
                dialogBuilder8.keyListener = DialogBackKeyListener(5)
                create = dialogBuilder8.create()
            }

            // The same content as showLicenseTransferDialog but not cancellable and with its own
            // back-key listener; onActivityResult shows it when the sign-in returns with no
            // license available.
            1021 -> {
                val dialogBuilder9 = DialogBuilder(mainUIHelper.mainEntry)
                dialogBuilder9.setTitle(2131886386)
                dialogBuilder9.setMessage(2131886385)
                dialogBuilder9.cancelable = false
                dialogBuilder9.setPositiveButton(2131887461, DefaultKeyListener(mainUIHelper, 5))
                dialogBuilder9.setNegativeButton(2131886632, DialogDismissClick(22))
                dialogBuilder9.keyListener = DialogBackKeyListener(6)
                create = dialogBuilder9.create()
            }
        }
        if (create != null) {
            create.setOnDismissListener(DialogDismissHandler(this, 1))
        }
        return create
    }

    /**
     * Shows the survey item only while an NPS or PMAC survey is current. When it is visible,
     * MainAdHandler is posted three times at 500, 1000 and 1500 ms, and posting is skipped when
     * the helper has no entry or handler. A null menu or a missing item does nothing.
     */
    fun updateSurveyMenuItem(menu: Menu?) {
        if (menu != null) {
            val findItem: MenuItem? = menu.findItem(15210)
            if (findItem != null) {
                val surveyManager = SurveyManager
                val z = surveyManager.isCurrentSurveyPmac() || surveyManager.isCurrentSurveyNps()
                findItem.setVisible(z)
                if (z) {
                    val mainUIHelper = this.mainUiHelper!!
                    for (i in 1 until 4) {
                        val delay = i * 500
                        val entry = mainUIHelper.mainEntry
                        if (entry != null) {
                            val handler2 = entry.mainHandler
                            if (handler2 != null) {
                                handler2.postDelayed(MainAdHandler(mainUIHelper, menu, 21), delay.toLong())
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Request codes listed in DialogManager.excludedDialogIds release the queue: the current entry
     * is marked not showing and the next one is shown.
     */
    public override fun onActivityResult(i: Int, i2: Int, intent: Intent?) {
        super.onActivityResult(i, i2, intent)
        Logger2.debug("MainEntry", "onActivityResult( " + i + ", " + i2 + ", " + intent + " )")
        if (DialogManager.excludedDialogIds.contains(i)) {
            val dialogQueue = this.dialogQueue!!
            dialogQueue.dialogShowing = false
            dialogQueue.showNextDialog()
        }
        // Request 2001 is the sign-in popup. Result 103 shows a toast and logs activation, result
        // 100 starts the license transfer, and any other result is ignored.
        if (i == 2001) {
            if (103 == i2) {
                Logger2.debug("MainEntry", "is full license, goToMainUIandShowToast()")
                Toast.makeText(
                    getApplicationContext(),
                    getString(2131888392),
                    Toast.LENGTH_LONG
                ).show()
                TelemetryCollectionManager.activationLogin()
                return
            } else if (100 == i2) {
                Logger2.debug("MainEntry", "goToTransferLicenseFlow()")
                val availableTMMSLicense = networkManager!!.availableTMMSLicense()
                val availableTiLicense = networkManager!!.aviableTiLicense()
                Logger2.debug("MainEntry", "AvailableTMMSLicense: " + availableTMMSLicense + ", AvailableTiLicense: " + availableTiLicense)
                // With neither license available, dialog 1021 is shown instead of registering.
                if (TextUtils.isEmpty(availableTMMSLicense) && TextUtils.isEmpty(availableTiLicense)) {
                    showDialog(1021)
                    return
                }
                // The third argument is true when no TMMS license is available; for example, an
                // empty TMMS license with a Ti license present passes true.
                val isEmpty = TextUtils.isEmpty(availableTMMSLicense)
                Logger2.debug("MainEntry", "Login: have AvailableTMMSLicense")
                networkManager!!.startRegisterWithExistLicense(true, false, isEmpty)
                Toast.makeText(
                    getApplicationContext(),
                    getString(2131888474),
                    Toast.LENGTH_LONG
                ).show()
                TelemetryCollectionManager.activationLogin()
                return
            }
        } else if (i2 == 1) {
            PrefsHolder.prefs.putBoolean("scan_network_error", true)
            val intent2 = Intent(
                getApplicationContext(),
                DeviceScanActivity::class.java
            )
            intent2.addFlags(268435456)
            intent2.addFlags(536870912)
            startActivity(intent2)
        }
    }

    public override fun onCreateOptionsMenu(menu: Menu): Boolean {
        optionsMenu2 = menu
        // Item 15210 is the survey entry that updateSurveyMenuItem shows or hides and
        // onOptionsItemSelected handles.
        menu.add(0, 15210, 0, 2131888483).setIcon(2131231109).setShowAsAction(2)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Teardown runs the queue, job and instance-reference steps outside any try, then two
     * independent try blocks, so a failure in the first block still lets the helpers be released
     * in the second.
     */
    public override fun onDestroy() {
        super.onDestroy()
        Logger2.debug("MainEntry", "Main entry onDestroy")
        val dialogQueue = this.dialogQueue!!
        // Emptying the queue and dropping its activity reference keeps queued popups from being
        // shown on a destroyed activity.
        dialogQueue.dialogQueue.clear()
        dialogQueue.mainEntry = null
        EventBusHolder.cancel(mainJob)
        val weakReference = instanceRef
        weakReference?.clear()
        instanceRef = null
        try {
            val messagingHelper1 = messagingHelper!!
            val licenseReceiver = messagingHelper1.a as ActionReceiver?
            if (licenseReceiver != null) {
                AppUtils.unregisterReceiver(messagingHelper1.b as TmmsSuiteComMainEntry, licenseReceiver)
                messagingHelper1.a = null
            }
            AppUtils.unregisterReceiver(this, this.authResultReceiver)
            mainUiHelper!!.dismissProgressDialog()
            // Locks on the FirstTipOriginalActivity class while finishing and forgetting its
            // instance, so a tip screen does not outlive the main screen.
            synchronized(FirstTipOriginalActivity::class.java) {
                val tipActivity = FirstTipOriginalActivity.instance
                if (tipActivity != null && !tipActivity.isFinishing()) {
                    FirstTipOriginalActivity.instance!!.finish()
                }
                FirstTipOriginalActivity.instance = null
            }
            // Matches the toString() key used for queryPurchasesAsync in handleFirstLaunch,
            // removing that pending callback.
            BillingManager.clearCallbacks(toString())
            EventBusHolder.cancel(mainJob)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            val mainUIHelper = this.mainUiHelper
            if (mainUIHelper != null) {
                mainUIHelper.cancelToastsAndRelease()
            }
            val messagingHelper1 = this.messagingHelper
            if (messagingHelper1 != null) {
                messagingHelper1.b = null
                // The helper's billing callbacks are keyed by its own toString(), separately from
                // the activity's.
                BillingManager.clearCallbacks(messagingHelper1.toString())
                EventBusHolder.cancel(messagingHelper1.c as CompletableJob)
            }
        } catch (e2: Exception) {
            e2.printStackTrace()
        }
        // Resets the feature-card flag and drops auth callbacks registered under this activity's
        // key.
        PrefsHolder.prefs.putBoolean("first_show_feature_card", false)
        AppAuthManager.clearCallbacks(this.toString())
    }

    /**
     * Handles a new launch of the existing activity: it replaces the stored intent, re-runs easy
     * activation, and enqueues at most one survey or promo prompt before telling the queue a new
     * intent arrived.
     */
    public override fun onNewIntent(intent: Intent) {
        Logger2.debug("MainEntry", "onNewIntent")
        super.onNewIntent(intent)
        // setIntent comes first so the deep-link read below and the later onStart and onResume
        // calls all see the new extras.
        setIntent(intent)
        this.loadEasyActivation()
        this.startEasyActivationQuery()
        val intExtra = intent.getIntExtra("from_page", -1)
        val surveyManager = SurveyManager
        if (surveyManager.isCurrentSurveyNps() && (intExtra == 118 || surveyManager.shouldShowNpsActivity())) {
            this.dialogQueue!!.enqueueDialog(PromptActivityLauncher(4040, 1))
        } else if (surveyManager.isCurrentSurveyPmac() && (intExtra == 116 || surveyManager.shouldShowPmacActivity())) {
            this.dialogQueue!!.enqueueDialog(PromptActivityLauncher(4040, 2))
        } else if ((intExtra == 119 || CrossPromoState.isPromoActive()) && CrossPromoState.prefs.getInt("promote_popup_remind_later_count", 0) < 3 && !CrossPromoState.isPromoDismissed()) {
            this.dialogQueue!!.enqueueDialog(PromptActivityLauncher(4042, 3))
        }
        val stringExtra = intent.getStringExtra("is_source")
        if (!TextUtils.isEmpty(stringExtra) && stringExtra == "from_feature_demo") {
            Logger2.debug("PromotionActivity", "showFeaturedDemo")
            val intent2 = Intent(this, PromotionActivity::class.java)
            intent2.putExtra("EXTRA_FEATURE_DEMO", true)
            startActivity(intent2)
        }
        this.showSetUpAccountIfNeeded(intent)
        val dialogManager = this.dialogQueue!!
        // The flag is set before showNextDialog so the queue can act on the new intent in this
        // same call.
        dialogManager.newIntentReceived = true
        dialogManager.showNextDialog()
        try {
            val parcelableExtra: SssDeepLinkData? =
                getIntent()
                    .getParcelableExtra<SssDeepLinkData>("key_sss_deep_link")
            if (parcelableExtra != null) {
                this.handleSssDeepLink(parcelableExtra)
                return
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    public override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        // Item 15210 is consumed here even when no survey is current and nothing opens.
        if (menuItem.getItemId() != 15210) {
            return super.onOptionsItemSelected(menuItem)
        }
        val surveyManager = SurveyManager
        if (surveyManager.isCurrentSurveyNps()) {
            NPSSurveyActivity.show(this)
        } else if (surveyManager.isCurrentSurveyPmac()) {
            PmacSurveyActivity.show(this)
        }
        return true
    }

    public override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // loginFlag is true only for the preparation that directly follows openOptionsMenu; for
        // example, opening the menu by key sets it true, while a later refresh without
        // openOptionsMenu sets it false.
        if (optionsMenuOpened) {
            MpaUtil.loginFlag = true
            optionsMenuOpened = false
        } else {
            MpaUtil.loginFlag = false
        }
        this.updateSurveyMenuItem(menu)
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Shows at most one payment-status or intro-price popup per resume, tested in the order grace
     * period, account hold, paused, payment fixed, and then intro price. It next refreshes the
     * menu and state flags, may stop early for end-of-service, and then resumes the dialog queue,
     * the in-app update check and the purchase query.
     */
    override fun onResume() {
        val currentTimeMillis = System.currentTimeMillis()
        Logger2.debug("MainEntry", "onResume")
        super.onResume()
        val intent = getIntent()
        val statusStore = PaymentStatusManager.statusStore
        // from_page 121 forces the grace-period popup; otherwise the pending flag decides, and it
        // is cleared before showing so the popup appears once.
        if ((intent != null && intent.getIntExtra(
                "from_page",
                0
            ) == 121) || statusStore.decodeBool("isGracePeriodPopPending", false)
        ) {
            statusStore.encode("isGracePeriodPopPending", false)
            PaymentStatusManager.cancelNotification()
            val string = getString(2131887037)
            // The button label is formatted into the message, and the span bolds its first
            // occurrence there.
            val string2 = getString(2131886800, string)
            val spannableStringBuilder = SpannableStringBuilder(string2)
            spannableStringBuilder.setSpan(
                StyleSpan(1),
                string2.indexOf(string),
                string2.indexOf(string) + string.length,
                18
            )
            val dialogBuilder = DialogBuilder(this)
            dialogBuilder.setTitle(2131887563)
            dialogBuilder.spannedMessage = spannableStringBuilder
            dialogBuilder.setPositiveButton(
                2131887037,
                MainEntryDialogListener(this, 3)
            )
            dialogBuilder.setNegativeButton(2131886805, ActionClickListener(28))
            dialogBuilder.keyListener = DismissKeyListener(7)
            dialogBuilder.cancelable = false
            try {
                PaymentStatusManager.cancelNotification()
                dialogBuilder.create().show()
            } catch (th: Throwable) {
                th.printStackTrace()
            }
            FireBaseTracker.getInstance(AppGlobals.appContext)
                .trackPaymentStatusPopupShow("grace_period", "main_ui")
            Logger2.info("MainEntry", "license paused/hold/fixed status notice show.")
        } else if ((intent != null && intent.getIntExtra(
                "from_page",
                0
            ) == 122) || statusStore.decodeBool("isAccountHoldPopPending", false)
        ) {
            statusStore.encode("isAccountHoldPopPending", false)
            PaymentStatusManager.cancelNotification()
            PaymentStatusManager.showAccountHoldPopup(this)
            FireBaseTracker.getInstance(AppGlobals.appContext)
                .trackPaymentStatusPopupShow("grace_period", "main_ui")
            Logger2.info("MainEntry", "license paused/hold/fixed status notice show.")
        } else if ((intent != null && intent.getIntExtra(
                "from_page",
                0
            ) == 124) || statusStore.decodeBool("isAccountPausedPopPending", false)
        ) {
            statusStore.encode("isAccountPausedPopPending", false)
            PaymentStatusManager.cancelNotification()
            PaymentStatusManager.showAccountPausedPopup(this)
            FireBaseTracker.getInstance(AppGlobals.appContext)
                .trackPaymentStatusPopupShow("paused", "main_ui")
            Logger2.info("MainEntry", "license paused/hold/fixed status notice show.")
        } else if (!(intent != null && intent.getIntExtra(
                "from_page",
                0
            ) == 123) && statusStore.decodeBool("isPaymentFixedPopPending", false)
        ) {
            PaymentStatusManager.setPaymentFixedPopPending(false)
            PaymentStatusManager.cancelNotification()
            // Besides clearing the flag, this branch marks the license fetch work unscheduled and
            // cancels it on the work runtime's task executor.
            statusStore.encode("isFetchLicenseWorkScheduled", false)
            Logger2.info("PaymentStatusWorker", "f-license work cancelled.")
            val workRuntime = WorkRuntime.getInstance(AppGlobals.appContext!!)
            val cancelRunnable = WorkCancelRunnable(workRuntime)
            workRuntime.taskExecutor.execute(cancelRunnable)
            val dialogBuilder2 = DialogBuilder(this)
            dialogBuilder2.setTitle(2131887564)
            dialogBuilder2.setMessage(2131887558)
            dialogBuilder2.setPositiveButton(2131887110, ActionClickListener(27))
            dialogBuilder2.keyListener = DismissKeyListener(10)
            dialogBuilder2.cancelable = false
            try {
                PaymentStatusManager.cancelNotification()
                dialogBuilder2.create().show()
            } catch (th2: Throwable) {
                th2.printStackTrace()
            }
            FireBaseTracker.getInstance(AppGlobals.appContext)
                .trackPaymentStatusPopupShow("fixed", "main_ui")
            Logger2.info("MainEntry", "license paused/hold/fixed status notice show.")
        } else {
            val sb2 = StringBuilder("ShowIntroPrice: ")
            val introPrefs = IntroPricePopChecker.store
            Logger2.info("MainEntry", sb2.append(if (introPrefs != null) introPrefs.decodeBool("showPopupWhenEnterMainUI", false) else false).toString())
            val intent2 = getIntent()
            // from_page 120 opens the intro-price page from the notification once per
            // promptShowing cycle; otherwise the stored flag opens it as a launch popup. In both
            // cases the flag is cleared first and nothing opens if the intro price was already
            // bought.
            if (intent2 != null && intent2.getIntExtra("from_page", 0) == 120 && !IntroPricePopChecker.promptShowing) {
                IntroPricePopChecker.promptShowing = true
                if (introPrefs != null) {
                    introPrefs.encode("showPopupWhenEnterMainUI", false)
                }
                val introPricePopSku = ABTest.getIntroPricePopSku()
                if (!IntroPricePopChecker.isIntroPricePurchased()) {
                    val intent3 = Intent(this, IntroPricePopActivity::class.java)
                    intent3.putExtra("k_from", "click-notification")
                    intent3.putExtra("k_sku", introPricePopSku)
                    startActivity(intent3)
                    IntroPricePopChecker.cancelIntroPriceNotification()
                }
            } else if (if (introPrefs != null) introPrefs.decodeBool("showPopupWhenEnterMainUI", false) else false) {
                if (introPrefs != null) {
                    introPrefs.encode("showPopupWhenEnterMainUI", false)
                }
                val introPricePopSku2 = ABTest.getIntroPricePopSku()
                if (!IntroPricePopChecker.isIntroPricePurchased()) {
                    val intent3 = Intent(this, IntroPricePopActivity::class.java)
                    intent3.putExtra("k_from", "mainui-launch")
                    intent3.putExtra("k_sku", introPricePopSku2)
                    startActivity(intent3)
                    IntroPricePopChecker.cancelIntroPriceNotification()
                }
            }
        }
        this.updateSurveyMenuItem(this.optionsMenu2)
        EventBusHolder.getInstance().post(HubListener())
        // A user who reached tip step 3 and is now logged in moves on to step 4.
        if (PrefsHolder.getFirstTipStep() == 3 && this.networkManager!!.isLogin()) {
            PrefsHolder.setFirstTipStep(4)
        }
        val prefs = PrefsHolder.prefs
        // The web-guard alert is shown once, only for versions starting "11.0", with the flag
        // stored before the dialog appears.
        if (!prefs.getBoolean("is_webguadr_alert_poped", false) && PrefsHolder.shouldShowHelpImprove()) {
            if (MpaNetworkUtils.version.startsWith("11.0")) {
                prefs.putBoolean("is_webguadr_alert_poped", true)
                val dialogBuilder3 = DialogBuilder(this)
                dialogBuilder3.setTitle(2131888840)
                dialogBuilder3.setMessage(2131888839)
                dialogBuilder3.cancelable = false
                dialogBuilder3.setPositiveButton(2131887572, ActionClickListener(3))
                dialogBuilder3.show2()
            }
        }
        // End-of-service or end-of-life shows dialog 1009 and returns, skipping the license check,
        // app-lock start, dialog queue resume, update check and purchase query below.
        if (this.networkManager!!.isEOS() || this.networkManager!!.isEOL()) {
            showDialog(1009)
            return
        }
        this.checkLicenseExpiry()
        Logger2.debug(
            "Performance",
            "on resume time: " + (System.currentTimeMillis() - currentTimeMillis) + "ms"
        )
        Logger2.debug("Performance", "Finished opening Main UI")
        val lockedApps = AppLockSettings.lockedAppsPrefs.allKeys()
        // App-lock monitoring starts only with at least one locked app, the feature enabled, an
        // unexpired license and both usage-stats and overlay permissions.
        if (lockedApps != null && lockedApps.size > 0 && AppLockSettings.isAppLockEnabled() && !LicenseUtils.isLicenseExpired(
                applicationContext
            ) && SystemUtils.hasUsageStatsAccess(this) && SystemUtils.canDrawOverlays(this)
        ) {
            AppLockManager.enableMonitoring(true)
        }
        PrefsHolder.setLocationChecked(false)
        if (MpaNetworkUtils.isMpaEnabled() && PreferenceHelper.getInstance(this).getEulaAccepted()) {
            MpaUtil.getStore(this).setFeedbackInfo(MpaNetworkUtils.buildMpaConfig(this))
        }
        val locationManager = getSystemService("location") as LocationManager
        val gpsEnabled = locationManager.isProviderEnabled("gps")
        val networkEnabled = locationManager.isProviderEnabled("network")
        // Location counts as enabled when either the GPS or the network provider is on.
        val z = gpsEnabled || networkEnabled
        PrefsHolder.prefs.putBoolean("location_enabled", z)
        val dialogManager = this.dialogQueue!!
        // Marking the queue resumed before showNextDialog lets popups enqueued during onCreate
        // appear once the screen is visible.
        dialogManager.resumed = true
        dialogManager.showNextDialog()
        val updateIntent = getIntent()
        val clickedByUser = updateIntent.getBooleanExtra("tag_clicked_by_usr", false)
        // A user tap that did not come through FCM launches the update flow now; the extra is
        // removed so a later resume with the same intent does not launch it again.
        if (clickedByUser && !updateIntent.getBooleanExtra("tag_fcm", false)) {
            updateIntent.removeExtra("tag_clicked_by_usr")
            InAppUpdatePrefs.prefs.encode("is_notification_tapped", true)
            Logger2.debug("TMMSInAppUpdate", "launchUpdateFlow by click, manually")
            launchUpdateFlow()
        } else {
            val updatePrefs = InAppUpdatePrefs.prefs
            // Automatic prompts stop after two immediate, three flexible-download or three
            // flexible-install popups, and need at least one notification shown.
            if (updatePrefs.getInt("immediate_popup_count", 0) < 2 && updatePrefs.getInt("flexible_download_popup_count", 0) < 3
                && updatePrefs.getInt("flexible_install_popup_count", 0) < 3
                && updatePrefs.getInt("notification_show_count", 0) != 0
            ) {
                // After a tapped notification, if no counter is partway through its cap, purchases
                // are queried and the method returns. For example, all counters at 0 return here,
                // while an immediate count of 1 goes on to the 24-hour check.
                if (updatePrefs.getBoolean("is_notification_tapped", false)) {
                    val immediateCount = updatePrefs.getInt("immediate_popup_count", 0)
                    if (1 > immediateCount || immediateCount >= 2) {
                        val downloadCount = updatePrefs.getInt("flexible_download_popup_count", 0)
                        if (1 > downloadCount || downloadCount >= 3) {
                            val installCount = updatePrefs.getInt("flexible_install_popup_count", 0)
                            if (1 > installCount || installCount >= 3) {
                                BillingManager.queryPurchases("main-ui-resume")
                                return
                            }
                        }
                    }
                }
                // 86400000 ms is 24 hours, so the automatic flow runs at most once a day measured
                // from the last popup timestamp.
                if (System.currentTimeMillis() - updatePrefs.getLong("last_popup_timestamp", 0L) > 86400000L) {
                    Logger2.debug("TMMSInAppUpdate", "launchUpdateFlow by resume, automatically")
                    launchUpdateFlow()
                }
            }
        }
        // Reached by every path that does not return early; the early return above queries
        // purchases itself first.
        BillingManager.queryPurchases("main-ui-resume")
    }

    override fun onSaveInstanceState(bundle: Bundle) {
        super.onSaveInstanceState(bundle)
        // These two values are what onCreate reads back from the bundle for the rating logic.
        bundle.putBoolean("IS_ON_LIFE", this.mainUiHelper!!.rateIsOnLife)
        bundle.putBoolean("HAS_CLICK_LATER", MainUIHelper.rateHasClickLater)
    }

    /**
     * Re-reads fromPage, starts the package scan task and registers the state listener. Without an
     * accepted EULA it sends the user to sign-in, a saved-account query or SSO login before
     * anything else. With an accepted EULA and a login it stores the account message.
     */
    public override fun onStart() {
        Logger2.debug("MainEntry", "onStart")
        super.onStart()
        this.fromPage = getIntent().getIntExtra("from_page", -1)
        installedPackages = null
        // installedPackages was just reset, so the conflict scan works from whatever this task
        // fills in.
        BackgroundTask(this, 4).execute(*arrayOf<Void?>(null, null))
        if (listenerHolder == null) {
            listenerHolder = MultiPurposeHandler.getInstance(this)
        }
        if (stateListener == null) {
            stateListener = EntryHolder(this)
        }
        val holder = listenerHolder!!
        val listener = stateListener
        val listeners = holder.value as ArrayList<Any?>
        // The contains check keeps repeated onStart calls from adding the same listener twice.
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
        if (!PreferenceHelper.getInstance(this).getEulaAccepted()) {
            // Onboarding not finished: start the default sign-in and close the main screen.
            if (!AppUtils.isOnboardingDone(this)) {
                this.startDefaultSignIn()
                finish()
                return
            }
            val savedAccount = AccountUtils.getSavedAccount(getApplicationContext())
            val savedAccounts = AccountUtils.getSavedAccounts(getApplicationContext())
            // A non-empty saved account starts a credential query with loginSource 3 and keeps
            // this activity open behind the progress dialog.
            if (savedAccount != "") {
                CommonUtils.showProgressDialogWithContext(this)
                this.loginSource = 3
                this.networkManager!!.startQueryCredentialWithClientToken(
                    savedAccount, "com.pelsavio.tmmssuite.QueryCredentialFromMainUI.succ"
                )
                return
            }
            // With several saved accounts but no single one, the SSO login screen replaces this
            // activity; with none, sign-in starts without finishing.
            if (!savedAccounts.isEmpty()) {
                startActivity(Intent(this, SsoLoginActivity::class.java))
                finish()
                return
            }
            this.startDefaultSignIn()
            return
        }
        if (networkManager!!.isLogin()) {
            LostDeviceProtectionActivity.storeMessageWithAccount(this, resources.getString(2131887846))
        }
    }

    override fun onStop() {
        super.onStop()
        Logger2.debug("MainEntry", "onStop")
        // The progress dialog is dismissed on every stop, so it never stays over another screen.
        mainUiHelper!!.dismissProgressDialog()
        val holder = listenerHolder
        if (holder != null) {
            val listener = stateListener
            if (listener != null) {
                val listeners = holder.value as ArrayList<Any?>
                if (listeners.contains(listener)) {
                    listeners.remove(listener)
                }
                // The holder is dropped only when a listener existed, so the next onStart fetches
                // a new one and adds the listener back.
                listenerHolder = null
            }
        }
    }

    override fun openOptionsMenu() {
        // Set before super so the onPrepareOptionsMenu triggered by opening sees it.
        optionsMenuOpened = true
        super.openOptionsMenu()
    }

    public override fun initActionBar() {
        Logger2.verbose("MainEntry", "initActionBar")
        val supportActionBar = getSupportActionBar()
        val resources = getResources()
        var loadDrawable =
            DrawableLoader.loadDrawable(resources, 2131231169, null)
        getApplicationContext()
        // One specific vid value swaps in a different action bar background drawable.
        if ("PelsaVio-Vodafone" == VidTracker.getVid()) {
            loadDrawable =
                DrawableLoader.loadDrawable(getResources(), 2131231170, null)
        }
        if (supportActionBar != null) {
            supportActionBar.setBackgroundDrawable(loadDrawable)
            // 0x10: show custom view
            supportActionBar.setDisplayOptions(supportActionBar.getDisplayOptions() or 0x10)
            supportActionBar.setDisplayShowHomeEnabled(true)
            supportActionBar.setDisplayHomeAsUpEnabled(false)
            // The title is cleared because the custom view display option is turned on above.
            supportActionBar.setTitle(null)
        }
    }

    companion object {
        @JvmField
        var easyActivationToken: String? = null
        @JvmField
        var prefilledEmail: String? = null
        /**
         * Set in onCreate and cleared in onDestroy; getCurrentEntry reads it.
         */
        @JvmField
        var instanceRef: WeakReference<TmmsSuiteComMainEntry>? = null
        @JvmField
        val allowedUtmSources: HashSet<String> = HashSet(
            Arrays.asList(
                "AKPortal",
                "VLPortal"
            )
        )
        @JvmField
        val instanceLock = Any()
        /**
         * When true, handleFirstLaunch returns at once and showSignInPopup opens nothing.
         */
        @JvmField
        var signInPopShown = false

        @JvmStatic
        fun getCurrentEntry(): TmmsSuiteComMainEntry? {
            synchronized(TmmsSuiteComMainEntry::class.java) {
                val weakReference = instanceRef ?: return null
                return weakReference.get()
            }
        }

        /**
         * Scans installedPackages for another package whose name starts with
         * "com.pelsavio.tmms". Names ending in ".tmmssdk" or ".test", the benchmark package and
         * this app's own package are excluded. Only the first qualifying package is acted on and
         * the scan then returns. A null list does nothing. The result is either conflictFound with
         * ProductPackages.currentPackage set, or conflictNeedsResolve with conflictingPackage set.
         */
        @JvmStatic
        fun pickConflictingPackage(activity: TmmsSuiteComMainEntry) {
            val packages = activity.installedPackages
            if (packages != null) {
                for (next in packages) {
                    val packageName = activity.getPackageName()
                    if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(next) && next.startsWith(
                            "com.pelsavio.tmms"
                        ) && !next.endsWith(".tmmssdk") && !next.endsWith(".test") && next != "com.pelsavio.tmmssuite.benchmark" && next != packageName
                    ) {
                        // When both this app and the candidate are ISP packages, the checks below
                        // still apply; otherwise a pair that is both in fullPackages is skipped.
                        // For example, two full, non-ISP packages are skipped, while two ISP
                        // packages are not, even when both are also full.
                        val ispPackages = ProductPackages.ispPackages
                        if (!ispPackages.contains(packageName) || !ispPackages.contains(next)) {
                            val fullPackages = ProductPackages.fullPackages
                            if (fullPackages.contains(next) && fullPackages.contains(packageName)) {
                                continue
                            }
                        }
                        // 0x80: ApplicationInfo.FLAG_UPDATED_SYSTEM_APP
                        var knownOrUpdated = Logger2.isKnownPackage(activity, next)
                        // A package that is not known counts only if it is an updated system app;
                        // a lookup failure counts as false.
                        if (!knownOrUpdated) {
                            knownOrUpdated = try {
                                val applicationInfo: ApplicationInfo = activity.getPackageManager()
                                    .getApplicationInfo(next, 0)
                                (applicationInfo.flags and 0x80) > 0
                            } catch (ignored: Exception) {
                                false
                            }
                        }
                        // A known or updated-system package that is blocked is skipped and the
                        // scan moves on.
                        if (knownOrUpdated && Logger2.isPackageBlocked(activity, next)) {
                            continue
                        }
                        // An unknown package that cannot be looked up, or that is not an updated
                        // system app, is recorded as a found conflict straight away.
                        if (!Logger2.isKnownPackage(activity, next)) {
                            val applicationInfo2: ApplicationInfo
                            try {
                                applicationInfo2 =
                                    activity.getPackageManager().getApplicationInfo(next, 0)
                            } catch (ignored: Exception) {
                                ProductPackages.currentPackage = next
                                activity.conflictFound = true
                                return
                            }
                            if ((applicationInfo2.flags and 0x80) <= 0) {
                                ProductPackages.currentPackage = next
                                activity.conflictFound = true
                                return
                            }
                        }
                        // Known packages and unknown updated system apps that are not blocked end
                        // here, marked as needing resolution rather than as a found conflict.
                        if (!Logger2.isPackageBlocked(activity, next)) {
                            activity.conflictNeedsResolve = true
                            activity.conflictingPackage = next
                            return
                        }
                        ProductPackages.currentPackage = next
                        activity.conflictFound = true
                        return
                    }
                }
            }
        }
    }
}
