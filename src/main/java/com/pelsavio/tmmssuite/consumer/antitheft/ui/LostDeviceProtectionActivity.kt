/*
 * Runs the lost device protection screen, which has a two-page tabbed pager, a set of numbered
 * dialogs and checks that run each time the screen resumes. onCreate subscribes to registration
 * and login events under one coroutine job, registers a broadcast receiver for account and
 * credential actions, stores the account-filled message and builds the pager, and onDestroy undoes
 * both registrations. onResume checks background data and push registration state, then shows
 * dialog 1006, starts registration behind a progress dialog, or refreshes the stored location
 * flag. startLoginFlow picks a login path from network state and stored accounts. The companion
 * turns the bit flags built by buildPermissionFlags and cameraPermissionFlags into yes/no answers
 * per Android version.
 */
package com.pelsavio.tmmssuite.consumer.antitheft.ui

import com.pelsavio.tmmspersonal.R

import android.Manifest
import app.coroutine.EventBusHolder
import app.dialog.LdpSettingsPage
import app.dialog2.DialogBuilder
import app.renvedor.LocationHelper
import app.log.DeviceUtil2
import app.log.Logger2
import app.permission.util.SystemUtils
import app.receiver.DialogDismissListener
import app.receiver.LostDeviceCancelListener
import app.receiver.LostDeviceDialogClickListener
import app.receiver.LostDeviceKeyListener
import app.receiver.LostDeviceProtectionFragment
import app.receiver.MultiActionReceiver
import app.receiver.MultiPageChangeListener
import app.receiver.RegistrationResultCallback
import app.receiver.TabPagerAdapter
import app.ui.fingerprint.ViewCallback
import app.util.AppUtils
import app.crash2.AccountUtils
import common.CommonUtils
import com.pelsavio.tmmssuite.consumer.main.ui.SsoLoginActivity
import com.pelsavio.tmmssuite.consumer.main.ui.permission.AllowPermissionsActivity
import com.pelsavio.tmmssuite.consumer.pagerindicator.TabPageIndicator
import com.pelsavio.tmmssuite.ikb.SupportDetailLink
import com.pelsavio.tmmssuite.service.NetworkJobManager
import com.pelsavio.tmmssuite.service.ServiceUtil
import com.pelsavio.tmmssuite.tracker.TrackedMenuActivity
import com.pelsavio.uicomponent.ChildClickableLinearLayout
import tls.platform.DeviceAdminHolder
import app.prefs.PrefsHolder
import app.packages.LoginSuccessEvent
import push.RegistrationResultEvent
import support.SupportUrlResolver
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job
import android.app.Dialog
import android.app.ProgressDialog
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.Bundle
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import java.util.ArrayList
import java.util.regex.Pattern

/**
 * As the ViewCallback, onShow and onHide switch whether the children of the main layout accept
 * clicks.
 */
class LostDeviceProtectionActivity : TrackedMenuActivity(), ViewCallback {
    /**
     * Holds the same LdpSettingsPage instance that is added as the second pager page, and is set
     * only when pages is first built in onCreate.
     */
    var fragment: LdpSettingsPage? = null
    var jobManager: NetworkJobManager? = null
    /**
     * Pager pages in tab order: LostDeviceProtectionFragment first, then the settings page.
     */
    var pages: ArrayList<Any>? = null
    /**
     * Created by showProgressDialog on first need and reused while the field is non-null.
     */
    var progressDialog: ProgressDialog? = null
    var tabIndicator: TabPageIndicator? = null

    var viewPager: ViewPager? = null
    /**
     * Starts true, and when false onResume skips every settings and registration check.
     */
    var shouldCheckSettings = true

    /**
     * Parent job for both event bus subscriptions, so onDestroy can drop them with one
     * unregisterAndCancel call.
     */
    val job: CompletableJob = Job()
    val receiver = MultiActionReceiver(this, 4)

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // Subscribes under job to registration result events and login success events, each with
        // its own RegistrationResultCallback.
        EventBusHolder.get().register(
            job,
            RegistrationResultEvent::class.java,
            RegistrationResultCallback(this, 0)
        )

        EventBusHolder.get().register(job, LoginSuccessEvent::class.java, RegistrationResultCallback(this, 1))

        this.setContentView(R.layout.ldp_menu)
        val supportActionBar = supportActionBar
        supportActionBar!!.setTitle(R.string.menu_title_10)


        jobManager = NetworkJobManager.getInstance(this.applicationContext)
        jobManager!!.isLogin()

        // The localized message template is filled with the account address and stored by
        // storeMessageWithAccount.
        var message = this@LostDeviceProtectionActivity.resources.getString(R.string.mail_to_protect_data)
        storeMessageWithAccount(this.applicationContext, message)

        var filter = IntentFilter()
        // The QueryCredentialFromLdp success action is the same one startLoginFlow passes to
        // startQueryCredentialWithClientToken, so this receiver hears the answer to that query.
        filter.addAction("com.tmmssuite.consumer.createaccount.success")
        filter.addAction("com.tmmssuite.consumer.login.success")
        filter.addAction("com.pelsavio.tmmssuite.QueryCredentialFromLdp.succ")
        filter.addAction("com.pelsavio.tmmssuite.GenerateAccessTokenRequest.erro")
        Logger2.registerReceiver(this, this.receiver, filter)

        // Pages are built only while the list is null, so the fragment instances already held are
        // kept if onCreate runs again on this object.
        if (this.pages == null) {
            this.pages = ArrayList()
            this.fragment = LdpSettingsPage()
            this.pages!!.add(LostDeviceProtectionFragment())
            this.pages!!.add(this.fragment!!)
        }

        // The layout must contain both the pager and the indicator, because each lookup is
        // asserted non-null.
        this.viewPager = findViewById(R.id.pager) as ViewPager?
        viewPager!!.setAdapter(TabPagerAdapter(this, this.supportFragmentManager, 0))

        this.tabIndicator = this.findViewById(R.id.indicator) as TabPageIndicator?
        tabIndicator!!.setViewPager(this.viewPager)
        // Page changes go to MultiPageChangeListener, and the pager then opens on the first tab.
        tabIndicator!!.setOnPageChangeListener(MultiPageChangeListener(this, 0))

        this.viewPager!!.setCurrentItem(0)
    }

    override fun onShow() {
        // Looks the layout up on each call, and a missing layout is ignored.
        val fl = findViewById(R.id.layout_mainscreen) as ChildClickableLinearLayout?
        if (fl != null) {
            fl.setChildClickable(true)
        }
    }

    override fun onHide() {
        val fl = findViewById(R.id.layout_mainscreen) as ChildClickableLinearLayout?
        if (fl != null) {
            fl.setChildClickable(false)
        }
    }

    /**
     * Builds the dialogs for showDialog ids. 1002 to 1006 use the inflated view with a message and
     * a support link, 1007 and 1016 use a plain message, and any other id returns null so no
     * dialog is shown.
     */
    public override fun onCreateDialog(id: Int): Dialog? {
        val factory = this.layoutInflater
        val view = factory.inflate(R.layout.dialog_contents, null)
        val message = view.findViewById(R.id.message) as TextView
        val support = view.findViewById(R.id.support) as SupportDetailLink
        val builder: DialogBuilder
        when (id) {
            1002 -> {
                message.setText(this.getString(R.string.sync_language_fail))
                // The support link is hidden here, while 1004 and 1005 point it at a URL resolved
                // for the C2DM category.
                support.setHide(true)
                builder = DialogBuilder(this)
                builder.setTitle(R.string.cant_use_trend)
                builder.customView = view
                builder.canceledOnTouchOutside = true
                builder.cancelListener = LostDeviceCancelListener(this, 3)
                builder.keyListener = LostDeviceKeyListener(this, 0)
                builder.setNegativeButton(R.string.close, LostDeviceDialogClickListener(this, 0))
                return builder.create()
            }
            1003 -> {
                message.setText(R.string.lost_device_protection_registration_failed_incorrect_password_detail)
                support.setHide(true)
                builder = DialogBuilder(this)
                builder.setTitle(R.string.lost_device_protection_registration)
                builder.customView = view
                builder.canceledOnTouchOutside = true
                builder.cancelListener = LostDeviceCancelListener(this, 0)
                builder.keyListener = LostDeviceKeyListener(this, 1)
                builder.setNegativeButton(R.string.no, LostDeviceDialogClickListener(this, 1))
                builder.setNeutralButton(R.string.confirm_actions_cancel, LostDeviceDialogClickListener(this, 2))
                return builder.create()
            }
            1004 -> {
                message.setText(R.string.lost_device_protection_registration_failed_detail)
                // Entry C2DM5 is used for registration failure, and 1005 uses C2DM6 for login
                // failure.
                support.setSupportURL(SupportUrlResolver.getSupportUrl(this, "C2DM", "C2DM5"))
                builder = DialogBuilder(this)
                builder.setTitle(R.string.lost_device_protection_registration_failed)
                builder.customView = view
                builder.canceledOnTouchOutside = true
                builder.cancelListener = LostDeviceCancelListener(this, 1)
                builder.keyListener = LostDeviceKeyListener(this, 2)
                builder.setNegativeButton(R.string.ok, LostDeviceDialogClickListener(this, 3))
                return builder.create()
            }
            1005 -> {
                message.setText(R.string.lost_device_protection_login_failed_detail)
                support.setSupportURL(SupportUrlResolver.getSupportUrl(this, "C2DM", "C2DM6"))
                builder = DialogBuilder(this)
                builder.setTitle(R.string.lost_device_protection_login_failed)
                builder.customView = view
                builder.canceledOnTouchOutside = true
                builder.cancelListener = LostDeviceCancelListener(this, 4)
                builder.keyListener = LostDeviceKeyListener(this, 4)
                builder.setNegativeButton(R.string.ok, LostDeviceDialogClickListener(this, 4))
                return builder.create()
            }
            1006 -> {
                message.setText(R.string.lost_device_protection_background_data_disabled)
                support.setHide(true)
                builder = DialogBuilder(this)
                builder.setTitle(R.string.sett_background_data_pref_category)
                builder.customView = view
                // Unlike the other custom-view dialogs, 1006 is not cancelled by touching outside
                // and sets no cancel or key listener.
                builder.canceledOnTouchOutside = false
                builder.setNegativeButton(R.string.ok, LostDeviceDialogClickListener(this, 5))
                builder.setNeutralButton(R.string.confirm_actions_cancel, LostDeviceDialogClickListener(this, 6))
                return builder.create()
            }
            1007 -> return DialogBuilder(this).apply {
                setTitle(R.string.push_account_missing_title)
                setMessage(R.string.push_account_missing_message)
                setNegativeButton(R.string.ok, LostDeviceDialogClickListener(this@LostDeviceProtectionActivity, 7))
                setNeutralButton(R.string.resend, DialogDismissListener(3))
            }.create()
            1016 -> return DialogBuilder(this).apply {
                setTitle(R.string.ldp_no_internet_title)
                setMessage(R.string.ldp_no_internet_description)
                setNegativeButton(R.string.ok, DialogDismissListener(1))
            }.create()
            else -> return null
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Any exception from unregistering is printed and swallowed, so the event bus cleanup
        // below still runs.
        try {
            AppUtils.unregisterReceiver(this, receiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        EventBusHolder.unregisterAndCancel(job)
    }

    override fun onResume() {
        super.onResume()
        if (shouldCheckSettings) {
            // A false background data setting leads straight to dialog 1006, and no registration
            // or location check happens on this resume.
            val cm = this.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
            val data = cm.getBackgroundDataSetting()
            if (!data) {
                this.showDialog(1006)
            } else {
                // If both GCM and C2DM need registration, it shows a progress dialog and starts
                // GCM registration without refreshing the location flag. If only GCM needs it,
                // registration starts without a dialog and the flag is refreshed. Otherwise only
                // the flag is refreshed.
                if (jobManager!!.isNeedToRegisterGCM() && jobManager!!.isNeedToRegisterC2DM()) {
                    this.showProgressDialog()
                    // showProgressDialog assigns the field before calling show(), so it is
                    // non-null here even if show() threw, and registration still starts.
                    if (progressDialog != null) {
                        jobManager!!.startRegisterToGCM(false)
                    }
                } else {
                    if (!jobManager!!.isNeedToRegisterC2DM() && jobManager!!.isNeedToRegisterGCM()) {
                        jobManager!!.startRegisterToGCM(false)
                    }

                    this.updateLocationSetting()
                }
            }
        }
    }

    /**
     * Only logs the codes and delegates, so login request 102 from startLoginFlow gets no handling
     * here beyond the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Logger2.info(TAG, "onActivityResult requestCode=$requestCode, resultCode=$resultCode")
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Shows dialog 1016 and stops when offline, otherwise picks one of three login paths from the
     * stored accounts.
     */
    fun startLoginFlow() {
        val isOnline = AppUtils.isNetworkAvailable(this)
        if (!isOnline) {
            showDialog(1016)
            return
        }
        val accountName = AccountUtils.getAccountName(this.applicationContext)
        val availableOldAccounts = AccountUtils.getOldAccounts(this.applicationContext)
        // With a current account name, it shows a progress dialog and queries credentials, with
        // the result broadcast as the QueryCredentialFromLdp success action registered in
        // onCreate.
        if (accountName != "") {
            CommonUtils.showProgressDialogWithContext(this@LostDeviceProtectionActivity)
            NetworkJobManager.getInstance(this).startQueryCredentialWithClientToken(
                accountName,
                "com.pelsavio.tmmssuite.QueryCredentialFromLdp.succ"
            )
        } else if (availableOldAccounts.isNotEmpty()) {
            // With no current account but some old accounts, SsoLoginActivity starts for request
            // 102, and with neither, the generic login starts for the same request.
            SsoLoginActivity.start(102, this)
        } else {
            CommonUtils.startLogin(102, this)
        }
    }

    /**
     * Collects the granted permissions and settings as bit flags.
     */
    fun buildPermissionFlags(): Int {

        // Bits are 0x1 overlay, 0x2 fine location, 0x8 call plus phone state, 0x10 storage, 0x20
        // usage stats, 0x80 notification listener, 0x100 device admin and 0x200 location on. 0x4
        // and 0x40 are never set here, and 0x40 is the camera bit of cameraPermissionFlags.
        // Example: overlay, location permission and location on give 0x1|0x2|0x200 = 0x203.
        val canDrawOverlays = SystemUtils.canDrawOverlays(this)
        var status: Int = 0

        if (canDrawOverlays) {
            status = status or 1
        }

        if (SystemUtils.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            status = status or 2
        }

        // Both phone permissions must be granted, and either one alone leaves 0x8 clear.
        if ((SystemUtils.hasPermission(this, Manifest.permission.CALL_PHONE)) &&
            (SystemUtils.hasPermission(this, Manifest.permission.READ_PHONE_STATE))
        ) {
            status = status or 8
        }

        if (SystemUtils.hasStorageAccess(this)) {
            status = status or 0x10
        }

        if (SystemUtils.hasUsageStatsAccess(this)) {
            status = status or 0x20
        }

        if (SystemUtils.isNotificationListenerEnabled(this)) {
            status = status or 0x80
        }

        // Fills the shared DevicePolicyManager on first use, so later users of DeviceAdminHolder
        // reuse it.
        if (DeviceAdminHolder.policyManager == null) {
            DeviceAdminHolder.policyManager =
                applicationContext.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
        }
        val policyManager: DevicePolicyManager = DeviceAdminHolder.policyManager!!
        // adminComponent must already be set in DeviceAdminHolder, or this line throws a
        // NullPointerException.
        val adminComponent: ComponentName = DeviceAdminHolder.adminComponent!!
        if (policyManager.isAdminActive(adminComponent)) {
            status = status or 0x100
        }
        if (LocationHelper.isLocationEnabled()) {
            status = status or 0x200
        }

        return status
    }

    fun showProgressDialog() {
        // Creates and shows the dialog once, and later calls do nothing while the field holds a
        // dialog, even one already dismissed.
        if (this.progressDialog == null) {
            progressDialog = ProgressDialog(this)
            progressDialog!!.setMessage(resources.getString(R.string.i_waiting_c2dm))
            progressDialog!!.setIndeterminate(true)
            progressDialog!!.setCancelable(true)
            progressDialog!!.setOnCancelListener(LostDeviceCancelListener(this, 2))
            progressDialog!!.setOnKeyListener(LostDeviceKeyListener(this, 3))
            // A failure in show() is printed rather than thrown, and the field stays set either
            // way.
            try {
                progressDialog!!.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun updateLocationSetting() {
        val service = this.getSystemService(LOCATION_SERVICE) as LocationManager
        val gpsEnable = service.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val networkEnable = service.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        // Either provider is enough, so the stored flag is false only when GPS and network are
        // both off.
        if (gpsEnable || networkEnable) {
            PrefsHolder.editor.putBoolean("location_enabled", true)
        } else {
            PrefsHolder.editor.putBoolean("location_enabled", false)
        }
    }

    fun openAllowPermissions() {
        val intent = Intent(this, AllowPermissionsActivity::class.java)
        // The is_source extra tells AllowPermissionsActivity that it was opened from this screen.
        intent.putExtra("is_source", "from_ldp")
        startActivity(intent)
    }

    /**
     * Sets 0x40 for camera and 0x10 for storage only before Android 11, so on Android 11 and later
     * the result is 0 or 64.
     */
    fun cameraPermissionFlags(): Int {
        var permission = 0
        if (SystemUtils.hasPermission(this, Manifest.permission.CAMERA)) {
            permission = permission or 64
        }
        if (!DeviceUtil2.isAndroid11OrLater() && SystemUtils.hasStorageAccess(this)) {
            permission = permission or 0x10
        }
        return permission
    }

    companion object {
        val TAG = Logger2.makeTag(LostDeviceProtectionActivity::class.java)


        // Checks that all flags required on this Android version are set
        @JvmStatic
        fun checkPermissionMask(status: Int): Boolean {
            val isPermission: Boolean
            // 0x32b is 0x200|0x100|0x20|0x8|0x2|0x1, so Android 11 and later do not require
            // storage, while 0x33b adds storage 0x10. The notification listener bit 0x80 is in no
            // mask. Example: 0x33b passes on every branch, while 0x32b passes only on Android 11
            // and later.
            isPermission = if (DeviceUtil2.isAndroid11OrLater()) {
                status and 0x32b == 0x32b
            } else if (DeviceUtil2.isAndroid10OrLater()) {
                status and 0x33b == 0x33b
            } else if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
                // This mask 0x33a is 0x33b without the overlay bit 0x1: before Android 6 the
                // overlay permission is granted at install, so it is not required here.
                status and 0x33a == 0x33a
            } else {
                status and 0x33b == 0x33b
            }
            return if (isPermission) true else false
        }

        /**
         * An exact comparison, not a mask. On Android 11 and later only 64 (camera alone) matches,
         * and earlier only 80 = 0x40|0x10 (camera plus storage), the two values
         * cameraPermissionFlags returns when everything is granted.
         */
        @JvmStatic
        fun matchesCameraFlag(status: Int): Boolean =
            status == (if (DeviceUtil2.isAndroid11OrLater()) 64 else 80)

        @JvmStatic
        fun storeMessageWithAccount(context: Context, msg: String) {
            val storedMessage = PrefsHolder.getStoredMessage()
            val manager = NetworkJobManager.getInstance(context)
            var account = manager.account
            // A fake account is treated as having no address to insert.
            if (ServiceUtil.isFakeAccount(account)) {
                account = ""
            }

            // Skips rewriting when a message is already stored, unless ServiceUtil reports the
            // possibly cleared account as fake.
            if (storedMessage != null && !ServiceUtil.isFakeAccount(account)) {
                return
            }
            val text = "mail address:$account"
            Logger2.debug(TAG, text)

            // With no address there is nothing to insert, so nothing is stored.
            if (account == null || account == "") {
                Logger2.error(TAG, "account is null")
                return
            }

            // Replaces the first [placeholder] in the message with the account
            var message = msg
            // The lazy match takes each bracketed token on its own, so "[a] and [b]" gives two
            // matches rather than one spanning both.
            val p1 = Pattern.compile("\\[.*?\\]")
            val m1 = p1.matcher(message)

            var i = 0
            while (m1.find()) {
                i++
                val token = m1.group(0)
                // Only the first match is substituted, but String.replace swaps every copy of that
                // token text. So "[x] or [x]" gets both replaced, while a different later token
                // such as "[y]" stays.
                val selected = if (i == 1) account else null
                if (selected != null && selected.length > 0) {
                    message = message.replace(token, selected)
                }
            }

            // Written through the shared editor under the key MESSAGE.
            PrefsHolder.editor.putString("MESSAGE", message)
        }
    }
}
