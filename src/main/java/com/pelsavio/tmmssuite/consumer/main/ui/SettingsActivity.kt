/*
 * Builds a preference-based settings screen and keeps its account and license rows current.
 * onCreate inflates the preference XML, sets checkbox states from PrefsHolder, and removes rows
 * that the A/B flags, the device check or the login state rule out. It then wires click and change
 * listeners and fills the shared AccountSettingsHelper (refresher) with the account preferences so
 * it can refresh them. It also subscribes to greenrobot EventBus, EventBusHolder streams and a
 * broadcast receiver. onResume repeats the account refresh, adds a "new" badge to two help titles,
 * registers a billing callback and queues three delayed refreshes; onDestroy undoes these
 * registrations.
 */
package com.pelsavio.tmmssuite.consumer.main.ui

import android.app.ActivityManager
import android.app.Dialog
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.preference.CheckBoxPreference
import android.preference.PreferenceCategory
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.DynamicDrawableSpan
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import app.billing.BillingManager
import app.callbacks.ActionCallback
import app.coroutine.EventBusHolder
import app.crash2.AccountEvent
import app.debug.CancelListener
import app.debug.DialogDismissClick
import app.dialog2.DialogBuilder
import app.log.Logger2
import app.receiver.DialogDismissListener
import app.receiver.DispatchFunction
import app.sss.FeatureFlags
import events.LicenseRefreshEvent as LicenseEvent
import app.util.AppUtils
import app.util.VerticalImageSpan
import landedor.LandeDorHelper
import com.pelsavio.socialprivacyscanner.core.controller.DispatchRunnable
import com.pelsavio.tmmspersonal.R
import com.pelsavio.tmmssuite.consumer.license.ui.UiActionFunction
import com.pelsavio.tmmssuite.service.NetworkJobManager
import com.pelsavio.tmmssuite.service.PreferenceHelper
import com.pelsavio.tmmssuite.service.ServiceUtil
import com.pelsavio.tmmssuite.tracker.ABTest
import com.pelsavio.tmmssuite.tracker.BaseSherlockPreferenceActivity
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.prefs.PrefsHolder

/**
 * Activity for all settings, including general settings, and account settings.
 */
class SettingsActivity : BaseSherlockPreferenceActivity() {
    /**
     * Holds the log tag and a bundle reader that is also used by onMessageEvent.
     */
    companion object {
        @JvmField
        val TAG: String = Logger2.getTag(SettingsActivity::class.java)

        /**
         * Reads whatever is stored under key and casts it to String?, so an absent key gives null
         * and a non-String value throws ClassCastException. Only non-empty results are logged; the
         * value is returned either way.
         */
        @Suppress("DEPRECATION")
        @JvmStatic
        fun extractResult(bundle: Bundle, key: String): String? {
            val result = bundle.get(key) as String?
            if (!result.isNullOrEmpty()) {
                Logger2.log(TAG, "get result is: $result")
            }
            return result
        }
    }

    /**
     * Assigned in onCreate from the "category_help" category; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mCategoryHelp: PreferenceCategory
    /**
     * Set to true only when the chat support row is removed in onCreate. onCreate and onResume
     * check it so they skip listener wiring and title badging for that row.
     */
    var mChatSupportHidden = false
    /**
     * Once onStart sets this to true, the permission check is never run again for this activity
     * instance.
     */
    var mPermissionAsked = false
    
    /**
     * Created with the no-argument constructor, so it uses the looper of the thread that builds
     * the activity. It only carries the delayed chat support dispatch and is cleared in onDestroy.
     */
    val mHandler = Handler()

    /**
     * Built during field initialisation with this activity. Its preference fields stay unset until
     * onCreate fills them, and onCreate, onResume and onDestroy all share it.
     */
    val refresher = AccountSettingsHelper(this)

    /**
     * Parent job for the EventBusHolder subscriptions made in onCreate; cancelling it in onDestroy
     * ends them.
     */
    val mJob: CompletableJob = Job()

    /**
     * Formats the send-log summary with the first 8 characters of the stored uid, for example
     * "a1b2c3d4e5f6" becomes "a1b2c3d4". A null uid throws from the !! check, and a uid shorter
     * than 8 characters throws StringIndexOutOfBoundsException. It is called from onCreate,
     * onResume and both branches of the permission result.
     */
    private fun refreshCollectLogSummary() {
        Logger2.log(TAG, "refreshUI4CollectLog")
        val editPreference =
            findPreference("send_log_preference") as MultiLineTitlePreference
        val preferenceHelper = PreferenceHelper.getInstance(applicationContext)
        editPreference.summary =
            String.format(
                resources.getString(R.string.help_collect_log_summary),
                preferenceHelper.uid()!!.substring(0, 8)
            )
    }

    /**
     * Only acts on the pair resultCode 100 with requestCode 2001, where it calls signOut with a
     * reason text and true. Every other result is ignored after the super call.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            100 -> if (requestCode == 2001) {
                com.google.common.util.concurrent.f.signOut(
                    refresher.activity.applicationContext,
                    "user signout manually",
                    true
                )
            }
        }
    }

    /**
     * Setup order matters: the preference XML must be inflated before any findPreference call, and
     * the refresher fields must be filled before its refresh methods run. The non-null casts
     * assume the XML contains each row with the expected type; otherwise they throw.
     */
    @Suppress("DEPRECATION")
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppUtils.applyTheme(this)
        AppUtils.setupStatusBar(this, false, 0, true)

        // Clears the list background and the cache colour hint so the shadow drawable set next
        // shows through while scrolling.
        listView.setBackgroundColor(Color.TRANSPARENT)
        listView.cacheColorHint = Color.TRANSPARENT
        listView.setBackgroundDrawable(resources.getDrawable(R.drawable.dlg_bg_shadow))
        addPreferencesFromResource(R.xml.settings_miui5)
        supportActionBar.setTitle(R.string.settings_title_activity)
        supportActionBar.setDisplayHomeAsUpEnabled(true)
        supportActionBar.setDisplayShowHomeEnabled(true)

        mCategoryHelp = findPreference("category_help") as PreferenceCategory
        (findPreference("icon_preference") as CheckBoxPreference).isChecked = PrefsHolder.isIconEnabled()
        (findPreference("help_improve_tmms_preference") as CheckBoxPreference).isChecked = PrefsHolder.isImproveTmmsEnabled()
        refreshCollectLogSummary()
        // Chat support is kept when the A/B flag allows it and the device is supported. On an
        // unsupported device the bridge is started and the row stays only if the bridge becomes
        // active. When the flag is off, the row is always removed.
        val prefChatSupport = mCategoryHelp.findPreference("chat_support_preference")
        if (prefChatSupport != null) {
            if (LandeDorHelper.landeDorEnabled) {
                prefChatSupport.setTitle(R.string.help_chat_support_air)
            }
            if (ABTest.shouldShowChatSupport()) {
                if (!AppUtils.isSupportedDevice(this)) {
                    app.util2.AppUtils.initBridge()
                    if (!app.util2.AppUtils.isBridgeActive()) {
                        mChatSupportHidden = true
                        mCategoryHelp.removePreference(prefChatSupport)
                    }
                }
            } else {
                mChatSupportHidden = true
                mCategoryHelp.removePreference(prefChatSupport)
            }
        }
        val categoryApp = findPreference("category_application") as PreferenceCategory
        val prefUninstall = categoryApp.findPreference("uninstall_preference")
        // The uninstall row is dropped here when the A/B test places uninstall in the options menu
        // instead.
        if (prefUninstall != null && ABTest.getIsUninstallInOptionMenu()) {
            categoryApp.removePreference(prefUninstall)
        }

        // The same listener classes are reused across rows, and the integer argument tells the
        // rows apart.
        findPreference("icon_preference").onPreferenceChangeListener = SettingsPreferenceChangeListener(this, 0)
        val improveTmms = findPreference("help_improve_tmms_preference") as ImproveCheckboxPreference
        // Runs initBridge again because the earlier call happens only on the unsupported-device
        // branch.
        app.util2.AppUtils.initBridge()
        // Fails fast when the bridge has not been set up yet
        app.util2.AppUtils.bridge
        // The summary string is formatted with an empty argument.
        improveTmms.setSummaryText(getString(R.string.help_improve_tmms_summary, ""))
        improveTmms.onPreferenceChangeListener = SettingsPreferenceChangeListener(this, 1)
        findPreference("about_preference").onPreferenceClickListener = PreferenceClickListener(this, 0)
        // Rows that may be missing, such as uninstall after the removal above, use safe calls.
        // Rows reached with plain access must exist, or the assignment throws
        // NullPointerException.
        findPreference("uninstall_preference")?.onPreferenceClickListener = PreferenceClickListener(this, 1)
        findPreference("notification_preference")?.onPreferenceClickListener = PreferenceClickListener(this, 2)
        findPreference("help_center_preference").onPreferenceClickListener = PreferenceClickListener(this, 3)
        // Skipped when chat support was removed, so no listener is attached to a row that is no
        // longer shown.
        if (!mChatSupportHidden) {
            findPreference("chat_support_preference")?.onPreferenceClickListener = PreferenceClickListener(this, 4)
        }
        findPreference("send_log_preference").onPreferenceClickListener = PreferenceClickListener(this, 5)
        findPreference("report_mistake_preference")?.onPreferenceClickListener = SettingsPreferenceClickListener(this, 2)
        // This local variable shadows the activity's listView property. The null check covers a
        // layout without android.R.id.list.
        val listView = findViewById(android.R.id.list) as ListView?
        if (listView != null) {
            listView.overScrollMode = View.OVER_SCROLL_NEVER
        }

        // The refresher's activity is this activity, so these lookups search the same preference
        // screen.
        val activity = refresher.activity
        refresher.networkJobManager = NetworkJobManager.getInstance(activity)
        // Fills the refresher fields one by one; the refresh calls below read them.
        refresher.settingsCategory = activity.findPreference("category_account") as PreferenceCategory
        refresher.secondaryCategory = activity.findPreference("category_application") as PreferenceCategory
        refresher.mupPreference = refresher.settingsCategory.findPreference("signout_preference")
        refresher.licenseTransferPreference = refresher.settingsCategory.findPreference("license_transfer_preference")
        refresher.premiumPreference = refresher.settingsCategory.findPreference("license_protect_another_device")
        refresher.pkgExpirePreference = refresher.settingsCategory.findPreference("license_package_preference")
        refresher.akPreference = refresher.settingsCategory.findPreference("ak_preference")
        refresher.licenseInfo = refresher.networkJobManager.licenseStatus
        Logger2.log("CustomizedSettings", "refreshAccountCategoryTitle")
        // The account category title comes from a raw resource id rather than an R constant.
        refresher.settingsCategory.setTitle(2131887914)
        refresher.refreshAccountPreference()
        refresher.refreshUiForSignOut()
        refresher.refreshAkPreference()
        refresher.refreshLicenseTransferUi()
        refresher.refreshPackageExpireInfo()
        refresher.refreshLicenseTransferUi()
        refresher.refreshBuyRenewPreference()
        Logger2.log("CustomizedSettings", "refreshCheckAccount")
        val prefMyAccount = refresher.settingsCategory.findPreference("myaccount_preference")
        if (prefMyAccount != null) {
            refresher.settingsCategory.addPreference(prefMyAccount)
        }
        refresher.refreshNextPaymentPreference()
        val prefTrustedAddress = refresher.secondaryCategory.findPreference("set_trusted_address_preference")
        // The trusted-address row is removed when the user is logged out, or when the LDP hide
        // flag is set, as long as the row exists. For example, a logged-in user with the flag off
        // keeps it.
        if ((!refresher.networkJobManager.isLogin || ABTest.shouldHideLDPFeature()) && prefTrustedAddress != null) {
            refresher.secondaryCategory.removePreference(prefTrustedAddress)
        }
        val prefAccount = refresher.activity.findPreference("account_preference")
        if (prefAccount == null) {
            Logger2.log("CustomizedSettings", "prefAccount == null")
        }
        if (prefAccount != null) {
            // The click listener is attached to the refresher rather than to this activity, as
            // with the other account rows.
            prefAccount.onPreferenceClickListener = PreferenceClickListener(refresher, 6)
        }
        val myAccountUrl = ServiceUtil.getMyAccountUrl(activity, false)
        activity.findPreference("myaccount_preference")?.onPreferenceClickListener = UrlPreferenceClickListener(refresher, myAccountUrl)
        activity.findPreference("buy_renew_preference")?.onPreferenceClickListener = SettingsPreferenceClickListener3(refresher, 2)
        activity.findPreference("next_payment_preference")?.onPreferenceClickListener = SettingsPreferenceClickListener3(refresher, 3)
        val prefSignOut = refresher.mupPreference
        if (prefSignOut != null) {
            prefSignOut.onPreferenceClickListener = SettingsPreferenceClickListener3(refresher, 4)
        }
        val prefLicenseTransfer = refresher.licenseTransferPreference
        if (prefLicenseTransfer != null) {
            prefLicenseTransfer.onPreferenceClickListener = SettingsPreferenceClickListener3(refresher, 5)
        }
        if (refresher.premiumPreference != null) {
            // The premium summary is replaced only when the feature flag is on; the click listener
            // is attached in both cases.
            if (FeatureFlags.isEnabled()) {
                refresher.premiumPreference!!.setSummary(2131888408)
            }
            refresher.premiumPreference!!.onPreferenceClickListener = SettingsPreferenceClickListener3(refresher, 6)
        }
        activity.findPreference("set_trusted_address_preference")?.onPreferenceClickListener = SettingsPreferenceClickListener3(refresher, 0)
        // The AccountEvent observation is tied to refresher.job, which onDestroy cancels.
        EventBusHolder.get().observe(refresher.job, AccountEvent::class.java, DispatchFunction(refresher, 6))
        // The receiver listens for account creation, login, credential query success and access
        // token error broadcasts; onDestroy unregisters it.
        val filter = IntentFilter()
        filter.addAction("com.tmmssuite.consumer.createaccount.success")
        filter.addAction("com.tmmssuite.consumer.login.success")
        filter.addAction("com.pelsavio.tmmssuite.QueryCredentialFromSettings.succ")
        filter.addAction("com.pelsavio.tmmssuite.GenerateAccessTokenRequest.erro")
        Logger2.registerReceiverCompat(activity, refresher.refreshTask, filter)

        // greenrobot EventBus requires at least one @Subscribe method on the registered object;
        // onMessageEvent meets that. onDestroy must unregister it.
        EventBus.getDefault().register(this)
        // Both subscriptions hang off mJob, so cancelling mJob in onDestroy ends them.
        EventBusHolder.get().subscribe(mJob, ActivateCodeEvent::class.java, UiActionFunction(this, 1))
        EventBusHolder.get().subscribe(mJob, LicenseEvent::class.java, DispatchFunction(this, 7))
    }

    /**
     * Builds three dialogs by id; any other id returns null. Dialog 1017 is shown from
     * onMessageEvent.
     */
    @Suppress("DEPRECATION")
    override fun onCreateDialog(dialogId: Int, args: Bundle?): Dialog? {
        val builder: DialogBuilder
        when (dialogId) {
            1017 -> {
                builder = DialogBuilder(this)
                builder.setTitle(2131887464)
                builder.setMessage(2131886655)
                builder.setNegativeButton(R.string.btn_ok, DialogDismissListener(26))
                return builder.create()
            }
            1016 -> {
                builder = DialogBuilder(this)
                builder.setTitle(2131888622)
                builder.setMessage(2131888620)
                builder.setNegativeButton(R.string.btn_ok, DialogDismissClick(24))
                return builder.create()
            }
            1011 -> {
                // Without args the token is an empty string. With args but no "token" key,
                // getString returns null and the formatted text shows "null".
                val token = if (args != null) args.getString("token") else ""
                val layout = layoutInflater.inflate(R.layout.gcm_token_dialog, null)
                val tokenHint = layout.findViewById(R.id.content_of_gcm_token) as TextView
                tokenHint.text = getString(R.string.gcm_token_content, token)
                val ab = DialogBuilder(this)
                ab.title = getString(R.string.alert_title_gcm_token)
                ab.customView = layout
                ab.cancelListener = CancelListener(3)
                ab.setNegativeButton(R.string.btn_ok, DialogDismissClick(25))
                return ab.create()
            }
        }
        return null
    }

    /**
     * Releases what onCreate and onResume set up. Removing all handler callbacks drops any delayed
     * refresh still queued from onResume. The billing key must match the refresher.toString()
     * value used when registering.
     */
    override fun onDestroy() {
        super.onDestroy()
        val progressDialog = refresher.progressDialog
        if (progressDialog != null) {
            progressDialog.dismiss()
            refresher.progressDialog = null
        }
        refresher.mainHandler.removeCallbacksAndMessages(null)
        AppUtils.unregisterReceiverSafely(
            refresher.activity,
            refresher.refreshTask
        )
        EventBusHolder.cancel(refresher.job)
        BillingManager.clearCallbacks(refresher.toString())
        EventBus.getDefault().unregister(this)
        mHandler.removeCallbacksAndMessages(null)
        EventBusHolder.cancel(mJob)
    }

    /**
     * MAIN_ORDERED delivers on the main thread after the post has returned. The "what" code in the
     * bundle picks the case, and unknown codes do nothing.
     */
    @Suppress("DEPRECATION")
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onMessageEvent(bundle: Bundle?) {
        if (bundle == null) {
            return
        }
        // The result is read only for its log line; the returned value is discarded.
        extractResult(bundle, "CALLBACK_BUNDLE_RESULT_KEY")
        val msg = bundle.getInt("CALLBACK_BUNDLE_WHAT_KEY", 0)
        when (msg) {
            36864, 36866 -> {
                Toast.makeText(this, getString(R.string.help_chat_support_failed), Toast.LENGTH_LONG).show()
                return
            }
            36865 -> {
                val token = extractResult(bundle, "CALLBACK_BUNDLE_TOKEN_KEY")
                // The token is handed to DispatchRunnable after 500 ms on mHandler, so onDestroy
                // can drop it if the screen closes first.
                mHandler.postDelayed(DispatchRunnable(this, token, 4), 500)
            }
            // Dialog 1017 is shown only when the top task's top activity is in this package and
            // its class name contains "SettingsActivity". Otherwise, including an empty task list,
            // the failure toast is shown. A null topActivity throws from the !! check.
            36867, 36868 -> {
                val manager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
                val runningActivityList = manager.getRunningTasks(1)
                if (!runningActivityList.isEmpty()) {
                    val topComponent = runningActivityList[0].topActivity!!
                    val packageName = topComponent.packageName
                    val className = topComponent.className
                    if (packageName.equals(getPackageName()) && className.contains("SettingsActivity")) {
                        this.showDialog(1017)
                        return
                    }
                }
                Toast.makeText(this, getString(R.string.help_chat_support_failed), Toast.LENGTH_LONG).show()
            }
            36869 -> {
                Toast.makeText(this, getString(R.string.help_chat_support_success), Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * The Up button closes the screen. Other items return false without calling super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                this.finish()
                true
            }
            else -> false
        }
    }

    /**
     * Only request code 101 is handled, and any other code does nothing.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            101 -> {
                var isPermissionGranted = true
                for (i in permissions.indices) {
                    // A grant result of 0 is PERMISSION_GRANTED, so any other value marks the
                    // request as denied. An empty permissions array leaves the flag true and takes
                    // the granted branch.
                    if (grantResults[i] != 0) {
                        // User has denied this permission
                        ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])
                        isPermissionGranted = false
                    }
                }
                if (isPermissionGranted) {
                    // Verbose logging is switched on before collection starts, and the summary is
                    // refreshed afterwards.
                    Logger2.level = Log.VERBOSE
                    com.google.common.util.concurrent.e_2.startSupportToolCollect(this, true)
                    refreshCollectLogSummary()
                    Toast.makeText(this, R.string.help_sent_log_blocked_toast, Toast.LENGTH_LONG).show()
                } else {
                    refreshCollectLogSummary()
                }
            }
            else -> {
            }
        }
    }

    /**
     * Re-runs the account refresh from onCreate in a different order without rewiring most
     * listeners. It also adds the badges and schedules the follow-up refreshes.
     */
    @Suppress("DEPRECATION")
    override fun onResume() {
        super.onResume()
        // Set the status of collect logs.
        refreshCollectLogSummary()
        if (!mChatSupportHidden) {
            val prefChatSupport = findPreference("chat_support_preference") as MultiLineTitlePreference?
            if (prefChatSupport != null) {
                // The badge counter is stored in prefs. The title is badged while the count is
                // below 3: resumes with counts 0, 1 and 2 show the badge and store 1, 2 and 3, and
                // from then on the plain title is used.
                val times = PrefsHolder.prefs.getInt("open_chat_support_times", 0)
                val id = if (LandeDorHelper.landeDorEnabled) R.string.help_chat_support_air else R.string.help_chat_support
                if (times < 3) {
                    PrefsHolder.prefs.putInt("open_chat_support_times", times + 1)
                    // Appends " *" and covers the final "*" with the red drawable. For the title
                    // "Help" the text is "Help *" with length 6, so the span covers 5 to 6.
                    val spc = resources.getString(id) + " *"
                    val sp = SpannableStringBuilder()
                    sp.append(spc)
                    val len = spc.length
                    val d = resources.getDrawable(R.drawable.red_new)
                    d.setBounds(0, 0, d.intrinsicWidth, d.intrinsicHeight)
                    sp.setSpan(VerticalImageSpan(d, DynamicDrawableSpan.ALIGN_BASELINE), len - 1, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    prefChatSupport.setTitle(sp)
                } else {
                    prefChatSupport.setTitle(id)
                }
            }
        }
        val prefHelpCenter = findPreference("help_center_preference") as MultiLineTitlePreference?
        if (prefHelpCenter != null) {
            // The help center badge has no counter; it stays until everClickHelpForLdpEos reports
            // true.
            if (!PreferenceHelper.getInstance(this).everClickHelpForLdpEos()) {
                val spc = resources.getString(R.string.help_center) + " *"
                val sp = SpannableStringBuilder()
                sp.append(spc)
                val len = spc.length
                val d = resources.getDrawable(R.drawable.red_new)
                d.setBounds(0, 0, d.intrinsicWidth, d.intrinsicHeight)
                sp.setSpan(VerticalImageSpan(d, DynamicDrawableSpan.ALIGN_BASELINE), len - 1, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                prefHelpCenter.setTitle(sp)
            } else {
                prefHelpCenter.setTitle(R.string.help_center)
            }
        }

        val activity = refresher.activity
        // The manager and the category are looked up again only when unset, so a resume before
        // they are assigned still has them.
        if (refresher.networkJobManager == null) {
            refresher.networkJobManager = NetworkJobManager.getInstance(activity)
        }
        if (refresher.settingsCategory == null) {
            refresher.settingsCategory = activity.findPreference("category_account") as PreferenceCategory
        }
        refresher.licenseInfo = refresher.networkJobManager.licenseStatus
        Logger2.log("CustomizedSettings", "refreshAccountCategoryTitle")
        refresher.settingsCategory.setTitle(2131887914)
        refresher.refreshAccountPreference()
        refresher.refreshBuyRenewPreference()
        refresher.refreshPackageExpireInfo()
        refresher.refreshAkPreference()
        refresher.refreshLicenseTransferUi()
        refresher.refreshUiForSignOut()
        refresher.refreshLicenseTransferUi()
        Logger2.log("CustomizedSettings", "refreshCheckAccount")
        val prefMyAccount = refresher.settingsCategory.findPreference("myaccount_preference")
        if (prefMyAccount != null) {
            refresher.settingsCategory.addPreference(prefMyAccount)
        }
        refresher.refreshNextPaymentPreference()
        val prefAccount = activity.findPreference("account_preference")
        if (prefAccount == null) {
            Logger2.log("CustomizedSettings", "prefAccount == null")
        }
        if (prefAccount != null) {
            prefAccount.onPreferenceClickListener = PreferenceClickListener(refresher, 6)
        }
        // Registers again on each resume under the refresher.toString() key, which onDestroy
        // clears.
        BillingManager.registerCallback(refresher.toString(), ActionCallback(SignOutResultCallback(refresher, 0), 10))
        val handler = refresher.mainHandler
        // Three refresh runnables run 1, 3 and 5 seconds after each resume on the refresher's main
        // handler; onDestroy removes any still pending.
        handler.postDelayed(SettingsRefreshRunnable(refresher, 0), 1000L)
        handler.postDelayed(SettingsRefreshRunnable(refresher, 1), 3000L)
        handler.postDelayed(SettingsRefreshRunnable(refresher, 2), 5000L)
    }

    /**
     * Decides the permission prompt before calling super.onStart. The result is stored so later
     * starts skip the check once it is true.
     */
    override fun onStart() {
        if (!mPermissionAsked) {
            mPermissionAsked = AppUtils.shouldAskPermission(this, AppUtils.readPermissionState(this))
        }
        super.onStart()
    }
}
