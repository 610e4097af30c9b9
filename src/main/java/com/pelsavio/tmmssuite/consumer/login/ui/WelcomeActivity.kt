/*
 * Runs the welcome and EULA screen shown before the main entry, then decides where the user goes
 * next. onCreate wires the checkboxes, policy links and sign-in button, registers a broadcast
 * receiver for token and license request outcomes, and subscribes to AccountCheckResult and
 * DoneSignal events tied to `job`; onDestroy undoes all of these. Tapping sign-in checks a
 * referrer safetynet token through an offline dialog, a cached verdict or a RemoteFileTask, and
 * hands the verdict to CallbackHandler. routeAfterSignIn and launchMainEntry pick the next screen,
 * reading flags such as finishOnExit, didAutoSignIn, skipSafetynet, onboardPermissionDone and
 * grantedPermissions that earlier callbacks set.
 */
package com.pelsavio.tmmssuite.consumer.login.ui

import com.pelsavio.tmmspersonal.R

import app.crash2.AccountCheckResult
import app.crash2.AppAuthManager
import app.crash2.DoneSignal
import app.crash2.SsoProviderHelper
import app.util.callbacks.CallbackHandler
import app.guide.listener.DebouncedClickListener
import common.CommonUtils
import debug.DebugLog
import app.dialog2.DialogBuilder
import app.dispatch4.MultiRoleHandler
import app.coroutine.EventBusHolder
import app.guard.SecurityHelper
import intro.FeatureGate
import app.login.listeners.AuthResultCallback
import app.login.listeners.CheckedChangeListener
import app.login.listeners.DismissKeyListener
import app.login.listeners.PolicyLinkClickListener
import app.login.listeners.WelcomeActionCallback
import app.login.listeners.WelcomeDelayRunnable
import app.login.listeners.WelcomeFinishRunnable
import app.login.listeners.WelcomeResultCallback
import app.log.AppGlobals
import app.log.Logger2
import app.browserhistory.MpaNetworkUtils
import app.onboarding.EditionType
import app.prefs.PrefsHolder
import app.receiver.DialogDismissListener
import app.receiver.MultiActionReceiver
import app.background.RemoteConfigManager2
import app.scan.apps.SafetyNetTokenStore
import app.sss.SssHelper
import app.callbacks.MaintenanceTask
import app.util.AppUtils
import app.callblock.pattern.RemoteFileTask

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Paint
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.pelsavio.tmmssuite.consumer.main.ui.TmmsSuiteComMainEntry
import com.pelsavio.tmmssuite.consumer.main.ui.permission.PermissionPrefs
import com.pelsavio.tmmssuite.consumer.main.ui.permissions.ComboPermissionsActivity
import com.pelsavio.tmmssuite.service.NetworkJobManager
import com.pelsavio.tmmssuite.service.PreferenceHelper
import com.pelsavio.tmmssuite.service.tc.TelemetryCollectionManager
import com.pelsavio.tmmssuite.tracker.ABTest
import com.pelsavio.tmmssuite.tracker.FireBaseTracker
import com.pelsavio.tmmssuite.tracker.TrackedActivity
import com.pelsavio.tmmssuite.tracker.TrackerPrefs

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job

import java.util.Date
import java.util.concurrent.ConcurrentHashMap

/**
 * The sign-in button's DebouncedClickListener wraps this activity, so taps on it reach onClick
 * here.
 */
class WelcomeActivity : TrackedActivity(), View.OnClickListener {
	lateinit var signInButton: Button
	lateinit var preferenceHelper: PreferenceHelper
	lateinit var jobManager: NetworkJobManager

	lateinit var termsLinkView: TextView
	lateinit var privacyLinkView: TextView
	lateinit var skipView: TextView
	lateinit var detailLinkView: TextView
	lateinit var logoView: ImageView

	lateinit var licenseCheckBox: CheckBox
	lateinit var notificationCheckBox: CheckBox

	/**
	 * Read by checkAndFinish; processInstallReferrer clears it while a token exchange is pending,
	 * and the forced OOT branch of routeAfterSignIn clears it, so checkAndFinish leaves the
	 * activity open in those cases.
	 */
	var finishOnExit: Boolean = true
	var pendingEmail: String? = null
	var pendingCredential: String? = null
	/**
	 * Shared by showProgressDialog and processInstallReferrer, cancelled in onPause, and dismissed
	 * and nulled in onDestroy.
	 */
	var progressDialog: ProgressDialog? = null

	lateinit var safetynetManager: SafetyNetTokenStore

	/**
	 * Both event bus subscriptions are bound to this job, so the single unsubscribe(job) in
	 * onDestroy removes them together.
	 */
	val job: CompletableJob = Job()
	/**
	 * onDestroy removes every pending callback and message on this handler.
	 */
	val mainHandler: Handler = Handler(Looper.getMainLooper())

	var didAutoSignIn: Boolean = false
	/**
	 * When true, onClick skips the offline reminder, onResume skips the safetynet auto sign-in and
	 * recovery check, and openIntroIfNeeded returns without finishing after an auto sign-in.
	 */
	var skipSafetynet = false

	/** Set once the safetynet token result has been handled, so it is not handled twice. */
	var safetynetHandled = false

	var introShown = false

	/**
	 * routeAfterSignIn starts a fake sign-in only while this is false and no account is logged in.
	 */
	var fakeSignInDone = false

	/**
	 * Filled from the request 611 result and forwarded to the main entry as key_granted_p, but
	 * only when it is not empty.
	 */
	val grantedPermissions = ArrayList<String>()

	val safetynetTag = "Safetynet"

	var signInAttempted = false

	/**
	 * Set when request 103 returns 10 or 20, then sent to the main entry as
	 * key_from_onboard_permission.
	 */
	var onboardPermissionDone = false
	var needNotiScan = false

	val actionReceiver = MultiActionReceiver(this, 21)

	/**
	 * routeAfterSignIn enters the forced OOT branch only while this is false.
	 */
	var forcedOotShown = false

	var needTT = false

	companion object {
		const val DEFAULT_CODE: Int = 0

		@JvmStatic
		fun acceptEula(activity: WelcomeActivity) {
			if (!activity.preferenceHelper.getEulaAccepted()) {
				activity.preferenceHelper.setEulaAccepted(true)

				val mmkv = PrefsHolder.mmkv
				// -1 means the key was never stored, so an existing first log-on time is never
				// overwritten.
				if (mmkv.getLong("first_log_on_time", -1L) == -1L) {
					mmkv.encode("first_log_on_time", Date().time)
				}
			}

			FireBaseTracker.getInstance(activity).trackEulaAccept()

			// MPA
			if (PrefsHolder.isMpaAllowed()) {
				MpaNetworkUtils.startMpa(activity.applicationContext)
				Logger2.log("mpa start, license popup OK")
			}

		}

		@JvmStatic
		fun checkAndFinish(activity: WelcomeActivity) {
			if (activity.processInstallReferrer()) {
				activity.routeAfterSignIn(false)
			}

			if (activity.finishOnExit) {
				activity.finish()
			}
		}

		@JvmStatic
		fun showProgressDialog(activity: WelcomeActivity) {
			// Any earlier dialog is cancelled before the field is replaced, so the old one does
			// not stay on screen with no reference left; any throwable from building or showing
			// the dialog is caught and printed.
			try {
				if (activity.progressDialog != null) {
					activity.progressDialog!!.cancel()
				}

				activity.progressDialog = ProgressDialog(activity)
				activity.progressDialog!!.setMessage(activity.getString(R.string.progress_exchange_token))
				activity.progressDialog!!.show()
			} catch (e: Throwable) {
				e.printStackTrace()
			}

		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		setContentView(R.layout.activity_welcome)
		Logger2.log("WelcomeActivity onCreate")
		// Success and error outcomes of the token, auth key and license requests are delivered to
		// actionReceiver, which onDestroy unregisters.
		val filter: IntentFilter = IntentFilter()
		filter.addAction("com.pelsavio.tmmssuite.QueryCredentialFromWelcomeActivity.succ")
		filter.addAction("com.pelsavio.tmmssuite.GenerateAccessTokenRequest.erro")
		filter.addAction("com.pelsavio.tmmssuite.GetAuthKeyRequest.succ")
		filter.addAction("com.pelsavio.tmmssuite.GetAuthKeyRequest.erro")
		filter.addAction("com.pelsavio.GetAuthKeyByAccessTokenRequest.succ")
		filter.addAction("com.pelsavio.GetAuthKeyByAccessTokenRequest.erro")
		filter.addAction("com.pelsavio.tmmssuite.GetLicenseRequest.erro")
		filter.addAction("com.pelsavio.GetAuthKeyForDeviceTrialRequest.erro")
		filter.addAction("com.pelsavio.GetAuthKeyForDeviceTrialRequest.succ")

		Logger2.registerReceiver(this, actionReceiver, filter)

		signInButton = findViewById<View>(R.id.welcome_sign_in) as Button
		termsLinkView = findViewById<View>(R.id.terms_link) as TextView
		privacyLinkView = findViewById<View>(R.id.privacy_link) as TextView

		skipView = findViewById<View>(R.id.skip_text_view) as TextView

		detailLinkView = findViewById<View>(R.id.welcome_learn_more) as TextView
		licenseCheckBox = findViewById<View>(R.id.ck_eula_license) as CheckBox
		notificationCheckBox = findViewById<View>(R.id.ck_notification_relevant_user) as CheckBox

		val container = findViewById<View>(R.id.policy_area) as RelativeLayout

		logoView = findViewById<View>(R.id.welcome_logo) as ImageView
		val lp: ViewGroup.MarginLayoutParams = logoView.layoutParams as ViewGroup.MarginLayoutParams
		// The logo's top margin is 2% of the screen height, so 1920 px gives 38 (38.4 truncated);
		// a result of 0 or less falls back to 20 dp.
		val margin = AppUtils.screenHeight(this).times(0.02f).toInt()
		lp.topMargin = if (margin <= 0) AppUtils.dpToPx(this, 20f) else margin
		logoView.layoutParams = lp

		skipView.visibility = View.GONE

		signInButton.setOnClickListener(DebouncedClickListener(this))
		detailLinkView.paintFlags = detailLinkView.paintFlags or Paint.UNDERLINE_TEXT_FLAG
		detailLinkView.text = this.getString(
				R.string.welcome_learn_more, this.getString(R.string.policy_url))
		// Both checkboxes start from stored preferences: MPA permission for the license box and
		// notification_relevant_user for the other.
		licenseCheckBox.isChecked = PrefsHolder.isMpaAllowed()
		licenseCheckBox.setOnCheckedChangeListener(CheckedChangeListener(0))
		val isRelevantUser = PrefsHolder.mmkv.getBoolean("notification_relevant_user", false)
		notificationCheckBox.isChecked = isRelevantUser
		notificationCheckBox.setOnCheckedChangeListener(CheckedChangeListener(1))
		termsLinkView
			.setOnClickListener(DebouncedClickListener(PolicyLinkClickListener(this, 1)))
		privacyLinkView.setOnClickListener(
				DebouncedClickListener(PolicyLinkClickListener(this, 2)))
		skipView.setOnClickListener(DebouncedClickListener(PolicyLinkClickListener(this, 3)))
		detailLinkView
			.setOnClickListener(DebouncedClickListener(PolicyLinkClickListener(this, 0)))

		val debug = findViewById<TextView>(R.id.text_app_sign)
		preferenceHelper = PreferenceHelper.getInstance(this)
		jobManager = NetworkJobManager.getInstance(applicationContext)
		// Both subscriptions pass `job`, so they end when onDestroy unsubscribes it.
		EventBusHolder.getBus().subscribe(job, AccountCheckResult::class.java, WelcomeResultCallback(this, 0))
		EventBusHolder.getBus().subscribe(job, DoneSignal::class.java, WelcomeResultCallback(this, 1))

		safetynetManager = SafetyNetTokenStore(AppGlobals.appContext)
		// Marks the user as new on every creation of this screen.
		PrefsHolder.mmkv.putBoolean("tmms_new_user", true)

		TelemetryCollectionManager.eulaPageView()

		CommonUtils.requestNotificationPermission(this)

	}

	override fun onClick(v: View) {
		val id = v.id

		if (id == R.id.welcome_sign_in) {
			val safetynetToken = PreferenceHelper.getInstance(AppGlobals.appContext).getSafetynetAccessTokenByReferrer()
			// The network reminder applies only to a valid referrer token when safetynet is not
			// skipped; with no ConnectivityManager or no active network, isConnected stays false,
			// the dialog is shown and the check is not attempted.
			if (SafetyNetTokenStore.isTokenValid(safetynetToken) && !skipSafetynet) {
				val connManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
				var isConnected = false
				val network = connManager?.activeNetworkInfo
				if (connManager != null && network != null) {
					isConnected = network.isConnected
					Logger2.info("TransferLicenseList", "Netowrk status is $isConnected")
				}
				if (!isConnected) {
					val dialogBuilder = DialogBuilder(this)
					dialogBuilder.setTitle(R.string.welcome_dialog_remind_title)
					dialogBuilder.setMessage(R.string.welcome_dialog_remind_content)
					dialogBuilder.canceledOnTouchOutside = true
					dialogBuilder.setNegativeButton(R.string.btn_cancel, DialogDismissListener(7))
					dialogBuilder.keyListener = DismissKeyListener(0)
					dialogBuilder.create().show()
					return
				}
			}

			// a token with an id is validated, reusing a cached result when there is one
			val callback = CallbackHandler(this, safetynetToken)
			if (SafetyNetTokenStore.isTokenValid(safetynetToken)) {
				Logger2.debug("[Safetynet]", "isTokenHasId, true")
				// A verdict already cached for this token goes straight to the callback; otherwise
				// RemoteFileTask checks the token and reports to the same callback, and both paths
				// return.
				val cache = safetynetManager.cache as ConcurrentHashMap<String, Boolean>?
				if (cache != null && cache.containsKey(safetynetToken)) {
					Logger2.debug("[Safetynet]", "isTokenHasId, get from cache")
					val isValid = cache[safetynetToken] as Boolean
					Logger2.debug("[Safetynet]", "isTokenHasId, get from cache, isValid=$isValid")
					callback.handleSafetynetResult(isValid)
					return
				}
				RemoteFileTask(safetynetManager, safetynetToken, callback).execute(safetynetToken)
				return
			}
			// An invalid or missing token is reported as a failed check without any network call.
			callback.handleSafetynetResult(false)
		}
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)

		data?.let {
			// This extra sets needNotiScan for any request code, and nothing here resets it to
			// false.
			if (it.getBooleanExtra("key_need_enable_noti_scan", false)) {
				needNotiScan = true
			}
		}

		// 103 is the code launchMainEntry uses for ComboPermissionsActivity; results 10 and 20
		// continue to the main entry, while any other result leaves the activity where it is.
		if (requestCode == 103) {
			when (resultCode) {
				10,
				20 -> {
					onboardPermissionDone = true
					launchMainEntry()
				}
			}
			return
		} else if (requestCode == 611) {
			// 611 is the code openIntroIfNeeded passes to FeatureGate.launch; a missing intent or
			// a missing granted_permissions list throws NullPointerException through the non-null
			// assertions.
			val permissions = data!!.getStringArrayListExtra("granted_permissions")
			this.grantedPermissions.clear()
			this.grantedPermissions.addAll(permissions!!)
			routeAfterSignIn(false)
			return
		} else if (requestCode == 1001) {
			// 檢查結果
			if (resultCode == Activity.RESULT_OK) {
				// For request 1001 the result is only logged and routing is left unchanged.
				Logger2.debug(safetynetTag,"Received result from Activity 2: RESULT_OK")

				data?.let{
					val result = it.getBooleanExtra("resultKey", false)
					DebugLog.logFlag("Extracted resultKey: ", safetynetTag, result)
					if (result) {
						Logger2.debug(safetynetTag,"Result is true")
					} else {
						Logger2.debug(safetynetTag,"Result is false")
					}
				} ?: run { Logger2.debug(safetynetTag,"Data is null") }
			}
		}
	}

	override fun onDestroy() {
		super.onDestroy()

		Logger2.log("WelcomeActivity onDestroy")
		// Pending auth callbacks are registered under this.toString(), the same key
		// processInstallReferrer gives exchangeAccessToken.
		AppAuthManager.clearCallbacks(this.toString())
		if (this.progressDialog != null) {
			this.progressDialog!!.dismiss()
			this.progressDialog = null
		}

		mainHandler.removeCallbacksAndMessages(null)
		EventBusHolder.unsubscribe(job)
		AppUtils.unregisterReceiver(this, actionReceiver)
	}

	override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
		when (keyCode) {
			// Back and search presses are consumed, so neither key can close the welcome screen.
			KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_SEARCH -> return true
		}
		return super.onKeyDown(keyCode, event)
	}

	override fun onPause() {
		super.onPause()
		try {
			if (progressDialog != null) {
				// Cancelling on pause keeps the dialog from outliving the visible activity;
				// showProgressDialog or processInstallReferrer builds a new one when one is
				// needed.
				progressDialog!!.cancel()
				return
			}
		} catch (e: Throwable) {
			e.printStackTrace()
		}

	}

	override fun onResume() {
		super.onResume()
		val mmkv = PrefsHolder.mmkv
		// The flag defaults to true, so the install tracking request is made at most once, on the
		// first resume, and only when an event_id is stored.
		if (mmkv.getBoolean("is_first_welcome", true)) {
			mmkv.putBoolean("is_first_welcome", false)
			val trackParams = TrackerPrefs.getPrefs().getString("event_id", "")
			if (!trackParams!!.isEmpty()) {
				NetworkJobManager.getInstance(this).startTrackingInstall()
			}
		}

		Logger2.log("WelcomeActivity onResume")

		// finish() does not stop this method, so the safetynet steps below still run during this
		// resume.
		if (preferenceHelper.getEulaAccepted()) {
			//if eula accept before, it is no necessary to reopen welcome.
			finish()
		}

		if (!skipSafetynet) {
			// When both safetynet preferences are set, a simulated tap runs the onClick path;
			// otherwise the referrer token goes to checkRecovered together with a
			// MultiRoleHandler.
			if (preferenceHelper.getShouldLeaveSafetynet() && preferenceHelper.getShouldSafetynetAutoSignIn()) {
				signInButton.performClick()
			} else {
				val token = PreferenceHelper.getInstance(AppGlobals.appContext).getSafetynetAccessTokenByReferrer()
				safetynetManager.checkRecovered(token, MultiRoleHandler(this, 9))
			}
		}
	}

	/**
	 * For FULL or LITE intro modes the intro is launched with request 611 and this method returns;
	 * onActivityResult then calls routeAfterSignIn(false). The partner_onboard and cht channels,
	 * or an intro already shown, route at once and then finish, unless an auto sign-in happened
	 * through cht or with safetynet skipped.
	 */
	fun openIntroIfNeeded(isFromDefaultSignIn: Boolean) {
		val introMode = ABTest.welcomeIntroMode()
		Logger2.info("sss_logging", "launch intro? ${introMode.code}")
		if (PrefsHolder.getUtm() == "partner_onboard" ||
				PrefsHolder.getUtm() == "cht" ||
				introShown) {
			// no intro screen
		} else if (introMode == EditionType.FULL || introMode == EditionType.LITE) {
			FeatureGate.launch(this, 611, "welcome_auto_sign_in", false)
			// 下面还有 routeAfterSignIn() 和 finish(), 这里不需要做啊
			return
		}

		routeAfterSignIn(isFromDefaultSignIn)
		// this channel won't launch purchase page
		if (didAutoSignIn && (PrefsHolder.getUtm() == "cht" || skipSafetynet)) {
			return
		}
		finish()
	}

	/**
	 * With both values empty the plain login screen opens; otherwise the sign-in screen opens with
	 * whichever of email and credential is present, both under request code 125.
	 */
	fun signInWithCredentials(email: String?, credential: String?) {
		signInAttempted = true

		if (TextUtils.isEmpty(email) && TextUtils.isEmpty(credential)) {
			CommonUtils.startLogin(125, this)
		} else {
			CommonUtils.launchSignIn(125, 0, this, null, null, "sign_in", email, credential)
		}
	}

	fun launchMainEntry() {
		Logger2.info("TMMS-Auto-Sign-In", "utm: " + PrefsHolder.getUtm())
		Logger2.info("TMMS-Auto-Sign-In", "didAutoSignIn: " + didAutoSignIn)
		val permissionKv = PermissionPrefs.kv
		Logger2.info("TMMS-Auto-Sign-In", "AllowPermissionsKV.isComboPermissionsShown(): "
				+ permissionKv.decodeBool("is_combo_permissions_shown", false))

		// The combo permissions screen is shown only for an auto sign-in through cht, and the flag
		// is written before launch so it appears once; its result comes back as request 103.
		if (didAutoSignIn && PrefsHolder.getUtm() == "cht"
				&& !permissionKv.decodeBool("is_combo_permissions_shown", false)) {
			permissionKv.encode("is_combo_permissions_shown", true)

			Intent(this, ComboPermissionsActivity::class.java).run {
				putExtra("k_from", "f_store_mob")
				putExtra("k_show_back", false)
				putExtra("k_oot_skip", false)
				startActivityForResult(this, 103)
				FireBaseTracker.getInstance(applicationContext).trackComboPermissionShown("f_store_mob")
			}
		} else {
			Intent(this, TmmsSuiteComMainEntry::class.java).also {
				val idpToken = SsoProviderHelper.getIspToken(this)
				// The ISP token is used when present, else the JP token; for example an empty ISP
				// token with a non-empty JP token still adds from_page 117.
				val jpToken = if (idpToken.isEmpty()) SsoProviderHelper.getJpToken(this) else idpToken
				if (jpToken.isNotEmpty()) {
					it.putExtra("from_page", 117)
				}
				if (onboardPermissionDone) {
					it.putExtra("key_from_onboard_permission", true)
				}
				if (needNotiScan) {
					it.putExtra("key_need_enable_noti_scan", true)
				}
				if (!grantedPermissions.isEmpty()) {
					it.putExtra("key_granted_p", grantedPermissions)
				}
			}.run {
				startActivity(this)
			}
			finish()
		}
	}

	/**
	 * Three outcomes are possible: the premium activation screen, the main entry for a pending
	 * account check, or fake sign-in followed by the forced OOT purchase flow or launchMainEntry.
	 * Whichever branch runs, a MaintenanceTask thread is started at the end.
	 */
	fun routeAfterSignIn(isFromDefaultSignIn: Boolean) {
		// This branch starts ActivatePremiumActivity without finishing, so the welcome screen
		// stays below it.
		if (!jobManager.isFullLicense && SecurityHelper.isCesspEnabled()) {
			Logger2.log("in WelcomeActivity, start ActivatePremiumActivity")
			val intent = Intent()
			intent.setClass(this, ActivatePremiumActivity::class.java)
			startActivity(intent)
		} else if (!jobManager.isLogin && (!TextUtils.isEmpty(jobManager.prefillEmail()) || jobManager.isBBY)) {
			Logger2.log("in WelcomeActivity, start sso check")
			val intent = Intent(this, TmmsSuiteComMainEntry::class.java)
			val easyActivationEmail = PrefsHolder.mmkv.getString("easy_activation", "")
			val accountName = PreferenceHelper.getInstance(applicationContext).preEmail()
			// from_page is 115 when both the easy activation email and the pre-filled account name
			// are empty, and 4 when either one is set.
			if (TextUtils.isEmpty(easyActivationEmail) && TextUtils.isEmpty(accountName)) {
				intent.putExtra("from_page", 115)
			} else {
				intent.putExtra("from_page", 4)
			}
			startActivity(intent)
			finish()
		} else {
			if (!jobManager.isLogin && !fakeSignInDone) {
				startFakeSignIn()
			}

			// Forced OOT mode applies when the call does not come from the default sign-in or the
			// license is not full, and only while forcedOotShown is false.
			if (ABTest.isForcedOOTMode() && (!isFromDefaultSignIn || !jobManager.isFullLicense) && forcedOotShown.not()) {
				// Keeps checkAndFinish from finishing while the purchase page or the loading
				// dialog is pending.
				finishOnExit = false

				// With remote config already fetched, the purchase page opens and
				// WelcomeFinishRunnable is posted 500 ms later; otherwise a non-cancelable loading
				// dialog is shared by a WelcomeDelayRunnable thread and the fetchConfig callback.
				if (RemoteConfigManager2.fetchSucceeded) {
					startActivity(SssHelper.createPurchaseIntent(this, "welcome", true))
					Handler(Looper.getMainLooper()).postDelayed(WelcomeFinishRunnable(this, 0), 500L)
				} else {
					val dialog = ProgressDialog(this)
					dialog.setMessage(this.getString(R.string.loading_data))
					dialog.isIndeterminate = true
					dialog.setCancelable(false)
					// Showing the dialog can throw BadTokenException when the window is gone; that
					// case is caught so the fetch still starts.
					try {
						dialog.show()
					} catch (e: WindowManager.BadTokenException) {
						e.printStackTrace()
					}

					val task = Thread(WelcomeDelayRunnable(this, dialog, 0))
					task.start()
					RemoteConfigManager2.fetchConfig(-1L, WelcomeActionCallback(this, dialog, 0) as (Boolean) -> Unit)
				}
			} else {
				launchMainEntry()
			}
		}

		// Runs on its own thread after every routing decision, whatever branch was taken.
		val task = Thread(MaintenanceTask(4))
		task.start()
	}

	/**
	 * Returns false after starting a token exchange for a referrer access token while signed out,
	 * and true when signed in or no token is stored. The exchange result arrives through
	 * AuthResultCallback under the key this.toString().
	 */
	fun processInstallReferrer(): Boolean {
		Logger2.info("TMMS_WELCOME", "process access token from install referrer.")
		val jobManager = NetworkJobManager.getInstance(AppGlobals.appContext)
		val isLogin = jobManager.isLogin
		val accessToken = PreferenceHelper.getInstance(AppGlobals.appContext).getAccessTokenByReferrer()
		if (!isLogin && !TextUtils.isEmpty(accessToken)) {
			finishOnExit = false
			progressDialog = ProgressDialog(this)
			progressDialog!!.setMessage(getString(R.string.progress_exchange_token))
			progressDialog!!.show()

			AppAuthManager.exchangeAccessToken(this.toString(), accessToken,
					AuthResultCallback(this, accessToken, 0))
			return false
		}
		return true
	}

	/** A trial can be started while no account is signed in on this device. */
	fun isTrialValid(): Boolean = !jobManager.isLogin

	/**
	 * Only delegates to the job manager and returns its string; it does not set fakeSignInDone.
	 */
	fun startFakeSignIn(): String? {
		Logger2.log("in WelcomeActivity, start fake sign")
		Logger2.trace("=====>>> check trial status. ====>>>>>>")
		return jobManager.startFakeSignIn(true)
	}
}
