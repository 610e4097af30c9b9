/*
 * Drives the lost-device protection screen: it binds the views of one layout, loads the stored
 * locate and SIM-watch states into them, and attaches click and switch listeners once the host
 * activity is created. Each resume refreshes the account name and passes the host activity's
 * permission mask to updateProtectionState, which enables or disables the lock, wipe and SIM-watch
 * controls and writes matching flags to the settings store. The shared MpaUtil.statusCode carries
 * a multi-step permission and admin flow across resumes: showPermissionGuide sets it to 2,
 * startAdminActiveProcess sets it to 3, and a 1 is reset to 0 before permissions are checked. The
 * views bound in onCreateView must exist before onActivityCreated and onResume touch them.
 */
package app.receiver

import com.pelsavio.tmmspersonal.R

import android.app.Activity
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.pelsavio.mpa.MpaUtil
import com.pelsavio.tmmssuite.consumer.antitheft.ui.LostDeviceProtectionActivity
import com.pelsavio.tmmssuite.consumer.main.ui.Tutorial.PermissionAlertDialog
import com.pelsavio.tmmssuite.consumer.main.ui.Tutorial.PermissionTutorialActivity
import com.pelsavio.tmmssuite.consumer.uicomponent.Switcher
import com.pelsavio.tmmssuite.service.NetworkJobManager
import com.pelsavio.tmmssuite.tracker.TrackerUtils
import app.browserhistory.MpaNetworkUtils
import app.dialog.LayoutPositionListener
import app.compat2.AppCallbackAdapter
import app.dialog2.DialogBuilder
import app.dispatch.TaskRunner
import app.dispatch2.TaggedHolder
import app.guard.SecurityHelper
import app.guide.listener.DebouncedClickListener
import app.log.DeviceUtil2
import app.log.Logger2
import device.PermissionChecker
import app.prefs.PrefsHolder
import app.sss.SssHelper
import app.util.AppUtils
import tls.platform.DeviceAdminHolder

class LostDeviceProtectionFragment : Fragment() {
    /**
     * Cached locate state; setLocateEnabled compares against it, so the settings write and tracker
     * event happen only when the value really changes.
     */
    var locateEnabled = false
    var simWatchEnabled = false
    /**
     * Set once the first-enter guide has been shown in onResume; onDestroy then writes false to
     * the first-enter preference so the guide is not shown on later visits.
     */
    var firstEnterShown = false
    var supportsFeature = false
    /**
     * When true, onResume treats the draw-over-other-apps permission as granted without asking
     * PermissionChecker; it is set in onActivityCreated from AppUtils.isSupportedDevice.
     */
    var hasSpecialPermission = false

    /**
     * Captured in onAttach; the cast throws a ClassCastException if the fragment is attached to
     * any other activity type.
     */
    var protectionActivity: LostDeviceProtectionActivity? = null
    /**
     * Posts the delayed admin check from onResume; the no-argument constructor binds it to the
     * looper of the thread that creates the fragment.
     */
    val handler = Handler()

    lateinit var locateSwitch: Switcher
    lateinit var simWatchCheckBox: CheckBox
    lateinit var simWatchStatusText: TextView
    lateinit var accountText: TextView
    lateinit var deviceNameText: TextView
    /**
     * Assigned in onActivityCreated; onActivityResult and refreshUI read it, so they must not run
     * before that point.
     */
    lateinit var networkJobManager: NetworkJobManager
    lateinit var guideLayout: LinearLayout

    lateinit var headerLayout: RelativeLayout
    lateinit var helpIcon: ImageView
    lateinit var guideText: TextView
    lateinit var guideIcon: ImageView
    lateinit var permissionPromptLayout: RelativeLayout
    lateinit var tutorialText: TextView
    lateinit var simWatchLayout: LinearLayout
    lateinit var adminLayout: LinearLayout
    lateinit var actionButton: Button
    lateinit var lockLayout: LinearLayout
    lateinit var wipeLayout: LinearLayout
    lateinit var overlayLayout: FrameLayout
    lateinit var unlockLayout: LinearLayout
    lateinit var uninstallSwitch: Switcher

    /**
     * Raised when the feature check fails in onActivityCreated; onResume consumes it under status
     * 4, enabling the up feature once and clearing the flag.
     */
    var pendingPermissionPrompt = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Every view is looked up once here, and the lateinit fields stay tied to this inflated
        // view.
        val root = inflater.inflate(R.layout.find_my_android, container, false)
        locateSwitch = root.findViewById(R.id.locateSwitch)
        headerLayout = root.findViewById(R.id.header_layout)
        guideLayout = root.findViewById(R.id.guide_layout)
        helpIcon = root.findViewById(R.id.help_icon)
        guideText = root.findViewById(R.id.guide_text)
        guideIcon = root.findViewById(R.id.guide_icon)
        // The tip layout and its shadow are always hidden on this screen.
        root.findViewById<View>(R.id.tip_layout).visibility = View.GONE
        root.findViewById<View>(R.id.close_icon_shadow).visibility = View.GONE
        permissionPromptLayout = root.findViewById(R.id.permission_prompt_layout)
        tutorialText = root.findViewById(R.id.tutorial_prompt)
        simWatchLayout = root.findViewById(R.id.quarantineLocked)
        simWatchStatusText = root.findViewById(R.id.simLockedStatus)
        simWatchCheckBox = root.findViewById(R.id.simLockCheck)
        adminLayout = root.findViewById(R.id.adminRights)
        accountText = root.findViewById(R.id.account)
        actionButton = root.findViewById(R.id.actionButton)
        lockLayout = root.findViewById(R.id.lock)
        deviceNameText = root.findViewById(R.id.deviceTitle)
        wipeLayout = root.findViewById(R.id.wipe)
        overlayLayout = root.findViewById(R.id.imageView_overlay)
        unlockLayout = root.findViewById(R.id.unlock)
        uninstallSwitch = root.findViewById(R.id.reuninstallSwitch)
        return root
    }

    override fun onDestroy() {
        super.onDestroy()
        if (firstEnterShown) {
            PrefsHolder.prefs.putBoolean("find_my_android_first_enter", false)
        }
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        protectionActivity = activity as LostDeviceProtectionActivity
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Returning from the locate policy dialog re-applies the state the switch now shows, which
        // also stores it and sends the tracker event if it differs from the cached value.
        if (requestCode == LOCATE_POLICY_DIALOG) {
            setLocateEnabled(locateSwitch.isChecked)
        }
        // On result code 200 the device name is re-read; a null or empty name keeps the text
        // already shown.
        if (200 == resultCode) {
            val deviceName = networkJobManager.getDeviceName()
            if (!TextUtils.isEmpty(deviceName)) {
                deviceNameText.setText(deviceName)
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Initial states come from SecurityHelper and MpaNetworkUtils, and the views are set to
        // them before their listeners are attached further down.
        networkJobManager = NetworkJobManager.getInstance(requireActivity())
        locateEnabled = SecurityHelper.isLocateEnabled()
        simWatchEnabled = MpaNetworkUtils.isSimWatchEnabled()
        locateSwitch.setChecked(locateEnabled)
        simWatchStatusText.setText(if (simWatchEnabled) R.string.find_my_android_on else R.string.find_my_android_off)
        simWatchCheckBox.setChecked(simWatchEnabled)
        val deviceName = networkJobManager.getDeviceName()
        if (!TextUtils.isEmpty(deviceName)) {
            deviceNameText.setText(deviceName)
        }
        AppUtils.applyText(tutorialText, resources.getString(R.string.tutorial_prompt))
        unlockLayout.setClickable(false)
        // Each click listener is wrapped in DebouncedClickListener; the lock row and the action
        // button share one EditLockMessageClickListener, and the SIM-watch row and its checkbox
        // share one SimWatchToggleListener.
        adminLayout.setOnClickListener(DebouncedClickListener(OpenDeviceNameClickListener(this)))
        locateSwitch.listener = AppCallbackAdapter(this, 6)
        helpIcon.setOnClickListener(DebouncedClickListener(FirstEnterTipDismissListener(this)))
        tutorialText.setOnClickListener(DebouncedClickListener(LdpHelpClickListener(this)))

        val lockClickListener = EditLockMessageClickListener(this)
        lockLayout.setOnClickListener(DebouncedClickListener(lockClickListener))
        actionButton.setOnClickListener(DebouncedClickListener(lockClickListener))

        val simWatchClickListener = SimWatchToggleListener(this)
        simWatchLayout.setOnClickListener(DebouncedClickListener(simWatchClickListener))
        simWatchCheckBox.setOnClickListener(DebouncedClickListener(simWatchClickListener))
        uninstallSwitch.listener = TaggedHolder(this, 3)

        supportsFeature = SssHelper.hasSssFeature(requireActivity().applicationContext)
        // SIM watch is hidden on non-phone devices and on the one model matched by
        // DeviceUtil2.matchesDevice.
        if (!DeviceUtil2.isPhoneDevice(requireActivity()) || DeviceUtil2.matchesDevice("LGE", "Nexus 4")) {
            simWatchLayout.setVisibility(View.GONE)
        }
        // If the feature check fails, the uninstall switch is forced off, a failure dialog is
        // shown and pendingPermissionPrompt is raised for onResume to handle.
        if (!SssHelper.hasSssFeature(requireActivity())) {
            pendingPermissionPrompt = true
            val hostActivity: FragmentActivity? = activity
            uninstallSwitch.setChecked(false)
            val builder = DialogBuilder(hostActivity)
            builder.setTitle(R.string.uninstallProtectFailTipTitle)
            builder.setMessage(R.string.uninstallProtectFailContent)
            builder.setNegativeButton(2131887777, CheckBoxDialogClickListener(this, 2))
            builder.create().show()
        }

        if (AppUtils.isSupportedDevice()) {
            hasSpecialPermission = true
        }
    }

    override fun onResume() {
        super.onResume()
        Logger2.i(TAG, "on Resume")
        accountText.setText(PrefsHolder.getAccountName())
        // When logged out, locate is forced off in both the switch and the stored LOCATE flag
        // without going through setLocateEnabled, so the cached locateEnabled field keeps its old
        // value.
        if (!NetworkJobManager.getInstance(protectionActivity).isLogin) {
            locateSwitch.setChecked(false)
            val store = SecurityHelper.settingsStore
            store?.putBoolean("LOCATE", false)
        }
        // The host's permission flags decide which protection controls are enabled; see
        // updateProtectionState.
        protectionActivity?.let { updateProtectionState(it.buildPermissionFlags()) }

        // Overlay permission counts as granted whenever hasSpecialPermission is set, whatever
        // PermissionChecker reports.
        val isAlertWindow = hasSpecialPermission || PermissionChecker.isDrawOverlays(activity)
        val isUsageAccess = PermissionChecker.isUsageAccess(activity)
        Logger2.i(TAG, "checkUninstallProtectionProcess isAlertWindow=$isAlertWindow, isUsageAccess=$isUsageAccess")

        // Status 1 means the flow came back from login: the code is reset to 0, then admin
        // activation starts if both permissions are present and admin is not yet active, otherwise
        // the permission guide opens and sets the code to 2.
        val status = MpaUtil.statusCode
        if (1 == status) {
            Logger2.i(TAG, "back from login")
            MpaUtil.statusCode = 0
            Logger2.i(
                TAG,
                "back from login then check permission"
            )
            if (isAlertWindow && isUsageAccess) {
                if (!isDeviceAdminActive(requireActivity())) {
                    startAdminActiveProcess()
                }
            } else {
                showPermissionGuide(isAlertWindow, isUsageAccess)
            }
        } else {
            Logger2.i(TAG, "status:" + status + "isAlertWindow:" + isAlertWindow + "isUsageAccess" + isUsageAccess)
            var adminProcessStarted = false
            // Status 2 retries admin activation once both permissions are granted, 4 enables the
            // up feature if the failure prompt is still pending, and 5 disables it; any other
            // value, such as 3, only leads to the delayed check and refresh below.
            when (status) {
                2 -> {
                    if (isAlertWindow && isUsageAccess && !isDeviceAdminActive(requireActivity())) {
                        startAdminActiveProcess()
                        adminProcessStarted = true
                    }
                }
                4 -> {
                    if (pendingPermissionPrompt && !SecurityHelper.isUpFeatureEnabled()) {
                        SecurityHelper.setUpFeatureEnabled(true)
                        pendingPermissionPrompt = false
                    }
                }
                5 -> {
                    if (SecurityHelper.isUpFeatureEnabled()) {
                        SecurityHelper.setUpFeatureEnabled(false)
                    }
                }
            }
            // Once the admin activation dialog is shown, the delayed check and refresh are skipped
            if (!adminProcessStarted) {
                Logger2.i(TAG, "post delay to check admin")
                // TaskRunner with tag 5 runs 500 ms later, so refreshUI on the next line always
                // runs before it.
                handler.postDelayed(TaskRunner(this, 5), 500L)
                refreshUI()
            }
        }

        val host = protectionActivity
        // The first-enter guide is considered only when the permission mask passes and the user is
        // logged in; in every other case the guide layout is hidden.
        if (host != null && LostDeviceProtectionActivity.checkPermissionMask(host.buildPermissionFlags()) && NetworkJobManager.getInstance(protectionActivity).isLogin) {
            val first = PrefsHolder.prefs.getBoolean("find_my_android_first_enter", true)
            // The guide shows only on the first entry and while locate is off; its layout listener
            // is registered only on a live decor-view observer, and any exception there is printed
            // and ignored.
            if (first && !locateSwitch.isChecked) {
                guideLayout.setVisibility(View.VISIBLE)
                guideText.setText(R.string.help_tip)
                try {
                    val observer: ViewTreeObserver? = requireActivity().getWindow().getDecorView().getViewTreeObserver()
                    if (observer != null && observer.isAlive()) {
                        observer.addOnGlobalLayoutListener(LayoutPositionListener(this, observer, 1))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // Marks the guide as shown for onDestroy, and the early return keeps the guide
                // visible.
                firstEnterShown = true
                return
            }
            guideLayout.setVisibility(View.GONE)
            return
        }
        guideLayout.setVisibility(View.GONE)
    }

    /**
     * Stores the DevicePolicyManager in DeviceAdminHolder from the application context on first
     * use and reuses it afterwards; adminComponent must already be set, because the non-null
     * assertion throws otherwise.
     */
    private fun isDeviceAdminActive(cxt: Context): Boolean {
        if (DeviceAdminHolder.devicePolicyManager == null) {
            DeviceAdminHolder.devicePolicyManager =
                cxt.applicationContext.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
        }
        val manager: DevicePolicyManager = DeviceAdminHolder.devicePolicyManager!!
        val admin: ComponentName = DeviceAdminHolder.adminComponent!!
        return manager.isAdminActive(admin)
    }

    /**
     * Records status 3, which onResume has no case for, so the next resume only does the delayed
     * check and refresh; it also turns the uninstall switch off before showing the admin dialog.
     */
    fun startAdminActiveProcess() {
        Logger2.i(TAG, "startAdminActiveProcess")
        MpaUtil.statusCode = 3
        val hostActivity: FragmentActivity? = activity
        uninstallSwitch.setChecked(false)
        val builder = DialogBuilder(hostActivity)
        builder.setTitle(R.string.uninstallProtectFailTipTitle)
        builder.setMessage(R.string.uninstallProtectFailContent)
        builder.setNegativeButton(2131886779, DialogDismissListener(2))
        builder.setPositiveButton(2131886780, DialogDecorClickListener(hostActivity, 0))
        builder.create().show()
    }

    /**
     * Does nothing while detached. Status 2 checks the uninstall switch, 0, 1 and 3 uncheck it,
     * and any other value leaves it unchanged; if the query throws, status stays 0 and the switch
     * is unchecked.
     */
    fun refreshUI() {
        if (activity != null) {
            var status = 0
            try {
                status = MpaUtil.getUninstallProtectionStatus(
                    requireActivity(),
                    MpaNetworkUtils.getUninstallConfig(),
                    false,
                    networkJobManager.isLogin
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
            Logger2.i(TAG, "refreshUI status:" + status)
            when (status) {
                0, 1, 3 -> uninstallSwitch.setChecked(false)
                2 -> uninstallSwitch.setChecked(true)
            }
        }
    }

    /**
     * Sets status 2 so the next resume retries admin activation. When exactly one permission is
     * missing, the tutorial for that permission opens; otherwise, which from onResume means both
     * are missing, PermissionAlertDialog opens.
     */
    fun showPermissionGuide(isAlertWindow: Boolean, isUsageAccess: Boolean) {
        MpaUtil.statusCode = 2
        if (!isAlertWindow && isUsageAccess) {
            PermissionTutorialActivity.start(requireActivity(), 3, 64)
        } else if (isAlertWindow && !isUsageAccess) {
            PermissionTutorialActivity.start(requireActivity(), 2, PERMISSION_OVERLAY)
        } else {
            startActivity(Intent(requireActivity(), PermissionAlertDialog::class.java))
        }
    }

    /**
     * Returns early with no host. A failing mask forces the locate switch off and shows the
     * tappable permission prompt. Only a passing mask with locate enabled stores can_wipe,
     * can_lock and SCREAM as true and enables the controls; otherwise those flags and SIMWATCH are
     * stored false, the controls are disabled and the overlay gets the ldp_blur_shape foreground.
     */
    fun updateProtectionState(i: Int) {
        if (protectionActivity == null) {
            return
        }
        if (LostDeviceProtectionActivity.checkPermissionMask(i)) {
            permissionPromptLayout.setVisibility(View.GONE)
        } else {
            locateSwitch.setChecked(false)
            permissionPromptLayout.setVisibility(View.VISIBLE)
            permissionPromptLayout.findViewById<TextView>(R.id.textView)
                .setText(2131888280)
            permissionPromptLayout.setOnClickListener(DebouncedClickListener(ClickDispatcher(this, 0)))
        }
        if (LostDeviceProtectionActivity.checkPermissionMask(i) && SecurityHelper.isLocateEnabled()) {
            var store = SecurityHelper.settingsStore
            store?.putBoolean("can_wipe", true)
            store = SecurityHelper.settingsStore
            store?.putBoolean("can_lock", true)
            store = SecurityHelper.settingsStore
            store?.putBoolean("SCREAM", true)

            // The checkbox is re-read from MpaNetworkUtils, and the stored SIMWATCH flag then
            // follows whatever the checkbox shows.
            simWatchCheckBox.setChecked(MpaNetworkUtils.isSimWatchEnabled())
            simWatchCheckBox.setClickable(true)
            simWatchCheckBox.setEnabled(true)
            simWatchLayout.setClickable(true)
            simWatchLayout.setEnabled(true)
            if (simWatchCheckBox.isChecked) {
                store = SecurityHelper.settingsStore
                store?.putBoolean("SIMWATCH", true)
                simWatchStatusText.setText(R.string.find_my_android_on)
            } else {
                store = SecurityHelper.settingsStore
                store?.putBoolean("SIMWATCH", false)
                // Only this off branch updates simWatchEnabled; the on branch leaves the field as
                // it was.
                simWatchEnabled = false
                simWatchStatusText.setText(R.string.find_my_android_off)
            }
            adminLayout.setClickable(true)
            adminLayout.setEnabled(true)
            actionButton.setEnabled(true)
            actionButton.setClickable(true)
            lockLayout.setEnabled(true)
            lockLayout.setClickable(true)
            wipeLayout.setEnabled(true)
            overlayLayout.setForeground(null)
            overlayLayout.setEnabled(true)
            uninstallSwitch.setChangeStatus(true)
            return
        }
        var store = SecurityHelper.settingsStore
        store?.putBoolean("can_wipe", false)
        store = SecurityHelper.settingsStore
        store?.putBoolean("can_lock", false)
        store = SecurityHelper.settingsStore
        store?.putBoolean("SCREAM", false)
        store = SecurityHelper.settingsStore
        store?.putBoolean("SIMWATCH", false)
        simWatchEnabled = false

        simWatchCheckBox.setChecked(false)
        simWatchCheckBox.setClickable(false)
        simWatchCheckBox.setEnabled(false)
        simWatchLayout.setClickable(false)
        simWatchLayout.setEnabled(false)
        simWatchStatusText.setText(R.string.find_my_android_off)

        adminLayout.setClickable(false)
        adminLayout.setEnabled(false)
        actionButton.setEnabled(false)
        actionButton.setClickable(false)
        lockLayout.setEnabled(false)
        lockLayout.setClickable(false)
        wipeLayout.setEnabled(false)
        overlayLayout.setForeground(getResources().getDrawable(R.drawable.ldp_blur_shape))
        overlayLayout.setEnabled(false)
        uninstallSwitch.setChangeStatus(false)
    }

    /**
     * The switch is always set, but LOCATE is written and an ldp_switch event with status on or
     * off is sent only on a change: calling this twice with true sends one event. ctx!! throws if
     * the fragment is detached when a change happens.
     */
    fun setLocateEnabled(enabled: Boolean) {
        locateSwitch.setChecked(enabled)
        if (locateEnabled != enabled) {
            locateEnabled = enabled
            val store = SecurityHelper.settingsStore
            store?.putBoolean("LOCATE", enabled)
            val ctx: Context? = context
            val status = if (enabled) "on" else "off"
            val map = HashMap<String, Any?>()
            map["status"] = status
            TrackerUtils.sendEvent(ctx!!, "ldp_switch", TrackerUtils.buildRequestParams(ctx, "ldp_switch", map))
        }
    }

    companion object {
        /**
         * LOCATE_POLICY_DIALOG is the request code checked in onActivityResult; PERMISSION_OVERLAY
         * is passed to the tutorial opened when only usage access is missing.
         */
        const val LOCATE_POLICY_DIALOG = 3
        const val PERMISSION_OVERLAY = 32
        val TAG = Logger2.tagFor(LostDeviceProtectionFragment::class.java)
    }
}
