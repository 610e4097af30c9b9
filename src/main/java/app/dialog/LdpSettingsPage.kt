/*
 * Builds and refreshes the settings page for lost device protection's camera snapshot feature,
 * binding layout views once in onCreateView and wiring click handlers in onActivityCreated. On
 * every onResume it fills in the status summary, the count of saved .jpeg photos and the account
 * line. It then calls refreshStatus, which uses the host activity's permission flags, device admin
 * state and saved preferences to enable or grey out the option rows and the camera switch. A
 * one-time tip may then be shown; when it is, a preference is cleared in onDestroy so the tip does
 * not appear on later visits.
 */
package app.dialog


import com.pelsavio.tmmspersonal.R
import android.app.Activity
import android.app.admin.DevicePolicyManager
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.guide.listener.DebouncedClickListener
import app.log.Logger2
import app.compat2.CheckerAdapter
import app.messages.ImageLoader
import app.util.AppUtils
import com.pelsavio.tmmssuite.consumer.antitheft.ui.LostDeviceProtectionActivity
import com.pelsavio.tmmssuite.consumer.uicomponent.Switcher
import com.pelsavio.tmmssuite.service.NetworkJobManager
import app.prefs.PrefsHolder
import tls.platform.DeviceAdminHolder

class LdpSettingsPage : Fragment() {
    /**
     * Assigned in onAttach; while it is still null, refreshStatus returns without touching any
     * view.
     */
    var hostActivity: LostDeviceProtectionActivity? = null
    lateinit var bannerLayout: RelativeLayout
    lateinit var cameraOptionLayout: LinearLayout
    lateinit var linkText: TextView
    lateinit var iconView: ImageView
    lateinit var noticeText: TextView
    lateinit var lockLayout: LinearLayout
    lateinit var hintText: TextView
    lateinit var tipLayout: LinearLayout
    lateinit var helpIcon: ImageView
    lateinit var summaryText: TextView
    lateinit var infoText: TextView
    lateinit var wipeLayout: LinearLayout
    lateinit var overlayLayout: FrameLayout
    lateinit var cameraSwitch: Switcher
    lateinit var snapshotLayout: LinearLayout
    lateinit var photoCountText: TextView
    lateinit var adminPromptLayout: RelativeLayout

    // When set, the next disabled status skips clearing the saved switch state once.
    var suppressSwitchSave = false

    // Set once the first-enter tip has been shown, so it is not shown again.
    var firstEnterPending = false

    /**
     * Every lateinit view field is bound here, so onActivityCreated, onResume and refreshStatus
     * must only run after this returns. The snap logo icon and the detection result view are
     * hidden every time the page is built.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.layout_lost_device_protection_setting_page, container, false).apply {
            cameraSwitch = findViewById(R.id.camera_switch)
            hintText = findViewById(R.id.ldp_hint_text)
            iconView = findViewById(R.id.ldp_logo_icon)
            findViewById<View>(R.id.ldp_snap_logo_icon).visibility = View.GONE
            findViewById<View>(R.id.ldp_detection_result).visibility = View.GONE
            linkText = findViewById(R.id.ldp_tmopt_text)
            adminPromptLayout = findViewById(R.id.camera_admin_prompt_layout)
            cameraOptionLayout = findViewById(R.id.camera_option_layout)
            snapshotLayout = findViewById(R.id.snapshot_layout)
            infoText = findViewById(R.id.ldp_snap_info_text)
            lockLayout = findViewById(R.id.lock_layout)
            summaryText = findViewById(R.id.ldp_note_summary)
            wipeLayout = findViewById(R.id.wipe_layout)
            photoCountText = findViewById(R.id.ldp_snap_count_text)
            tipLayout = findViewById(R.id.camera_tip_layout)
            helpIcon = findViewById(R.id.ldp_help_icon)
            bannerLayout = findViewById(R.id.ldp_facebook_banner)
            val cameraIcon: ImageView = findViewById(R.id.camera_lock_icon)
            overlayLayout = findViewById(R.id.camera_switch_overlay)
            noticeText = findViewById(R.id.ldp_facepp_notice_text)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        cameraSwitch.listener = CheckerAdapter(this, 1)
        adminPromptLayout.findViewById<TextView>(R.id.device_call_lock_admin_dialog_btn).setText(R.string.camera_auth_primary_btn)
        adminPromptLayout.setOnClickListener(DebouncedClickListener(ButtonClickListener(this)))

        // The span runs from 0 to the full length, so the whole link label is underlined.
        val linkString = SpannableString(resources.getString(R.string.optin_detail_tap_turnon))
        linkString.setSpan(UnderlineSpan(), 0, linkString.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        linkText.text = linkString
        linkText.setOnClickListener(DebouncedClickListener(SnapClickListener(this)))

        // On API 26 and above the notice switches to a different text than the one set in the
        // layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            noticeText.setText(R.string.ldp_snapshot_notice_oreo_over)
        }

        // Each row's click handler is wrapped in DebouncedClickListener, as are the admin prompt
        // and link handlers above.
        snapshotLayout.setOnClickListener(DebouncedClickListener(OpenIncorrectAttemptListener(this)))
        lockLayout.setOnClickListener(DebouncedClickListener(OpenEditEmailListener(this)))
        wipeLayout.setOnClickListener(DebouncedClickListener(OpenPhotoListener(this)))
        helpIcon.setOnClickListener(DebouncedClickListener(DismissFirstEnterHintListener(this)))
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // The cast throws ClassCastException if this page is attached to any other activity type.
        this.hostActivity = activity as LostDeviceProtectionActivity
    }

    override fun onDestroy() {
        super.onDestroy()
        // The preference is written only when onResume actually showed the tip during this
        // fragment's life, so a page that never showed it leaves the preference untouched.
        if (firstEnterPending) {
            PrefsHolder.prefs.putBoolean("snoop_camera_first_enter", false)
        }
        Logger2.debug(TAG, "onDestroy")
    }

    override fun onResume() {
        super.onResume()

        Logger2.debug(TAG, "onResume")
        val statusText = PrefsHolder.getStatusText(activity)
        summaryText.text = statusText
        var count = 0
        // listFiles returns null when the cache directory is missing or is not a directory, and
        // orEmpty turns that into a count of zero. The suffix check is case-sensitive: a folder
        // with a.jpeg, b.jpeg and c.png counts 2, and X.JPEG would not be counted.
        for (imageFile in ImageLoader.getDiskCacheDir(activity).listFiles()?.asList().orEmpty()) {
            if (imageFile.name.endsWith(".jpeg")) {
                count++
            }
        }
        photoCountText.text = AppUtils.getCountString(
            this.hostActivity,
            R.string.ldp_snapshot_entrance_pic_desc_one,
            R.string.ldp_snapshot_entrance_pic_desc_many,
            count
        )
        infoText.text = String.format(
            resources.getString(R.string.ldp_snapshot_entrance_email_desc),
            PrefsHolder.getAccountName()
        )
        // When logged out, the switch is forced off and its saved status is cleared before
        // refreshStatus reads the state.
        if (!NetworkJobManager.getInstance(this.hostActivity).isLogin) {
            cameraSwitch.isChecked = false
            PrefsHolder.prefs.putBoolean("snoop_camera_switch_status", false)
        }

        // refreshStatus runs before the tip check below, so cameraSwitch.checked already reflects
        // the admin and preference state when the tip condition reads it.
        refreshStatus((activity as LostDeviceProtectionActivity).cameraPermissionFlags())

        hostActivity?.let { act ->
            if (LostDeviceProtectionActivity.matchesCameraFlag(act.cameraPermissionFlags())) {
                val context = act.applicationContext
                // The DevicePolicyManager is fetched lazily, using the value of
                // Context.DEVICE_POLICY_SERVICE, and cached in the shared holder for reuse by
                // refreshStatus.
                if (DeviceAdminHolder.devicePolicyManager == null) {
                    DeviceAdminHolder.devicePolicyManager =
                        context.getSystemService("device_policy") as DevicePolicyManager
                }
                val dpm = DeviceAdminHolder.devicePolicyManager!!
                // The tip appears only when all of these hold: admin active, logged in, the
                // first-enter preference not yet cleared (it defaults to true), and the switch
                // off.
                if (dpm.isAdminActive(DeviceAdminHolder.adminComponent!!) &&
                    NetworkJobManager.getInstance(act).isLogin &&
                    PrefsHolder.prefs.getBoolean("snoop_camera_first_enter", true) &&
                    !cameraSwitch.checked
                ) {
                    tipLayout.visibility = View.VISIBLE
                    hintText.setText(R.string.boot_tip_debug_info_open)
                    try {
                        val decorView =
                            activity!!.window.decorView
                        val observer = decorView.viewTreeObserver
                        if (observer != null && observer.isAlive) {
                            // The listener is added only while the observer is alive; a failure
                            // while reaching the decor view is printed and does not stop the tip
                            // from showing.
                            observer.addOnGlobalLayoutListener(LayoutPositionListener(this, observer, 0))
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    firstEnterPending = true
                    // Returning here skips the line below that hides the tip; every other path
                    // through onResume ends with the tip hidden.
                    return
                }
            }
        }

        tipLayout.visibility = View.GONE
    }

    /**
     * Runs in two passes. The first shows the admin prompt unless the camera flag matches and the
     * admin is active. The second enables the rows only when the flag matches, the admin is active
     * and the snoop camera setting is on. Example: flag matches, admin active, setting off gives a
     * hidden prompt but disabled rows and a cleared switch preference.
     */
    fun refreshStatus(flags: Int) {
        if (hostActivity == null) {
            return
        }
        if (LostDeviceProtectionActivity.matchesCameraFlag(flags)) {
            val context = hostActivity!!
            if (DeviceAdminHolder.devicePolicyManager == null) {
                DeviceAdminHolder.devicePolicyManager =
                    context.applicationContext.getSystemService("device_policy") as DevicePolicyManager
            }
            val dpm = DeviceAdminHolder.devicePolicyManager!!
            if (dpm.isAdminActive(DeviceAdminHolder.adminComponent!!)) {
                adminPromptLayout.visibility = View.GONE
            } else {
                // Without active admin the switch is unchecked and the prompt stays visible, so
                // the user is asked to grant admin first.
                cameraSwitch.setChecked(false)
                adminPromptLayout.visibility = View.VISIBLE
            }
        } else {
            cameraSwitch.setChecked(false)
            adminPromptLayout.visibility = View.VISIBLE
        }
        Logger2.debug(TAG, "setStatus:" + PrefsHolder.isSnoopCameraOn())
        if (LostDeviceProtectionActivity.matchesCameraFlag(flags)) {
            // Unlike the first pass, this uses the fragment's activity, which throws if the
            // fragment is detached.
            val hostContext = activity!!
            if (DeviceAdminHolder.devicePolicyManager == null) {
                DeviceAdminHolder.devicePolicyManager =
                    hostContext.applicationContext.getSystemService("device_policy") as DevicePolicyManager
            }
            val admin = DeviceAdminHolder.devicePolicyManager!!
            if (admin.isAdminActive(DeviceAdminHolder.adminComponent!!) &&
                PrefsHolder.isSnoopCameraOn()
            ) {
                // Each row gets both enabled and clickable set, so the rows stay in step; the
                // switch is checked and the greyed overlay removed.
                snapshotLayout.isEnabled = true
                snapshotLayout.isClickable = true
                cameraOptionLayout.isEnabled = true
                cameraOptionLayout.isClickable = true
                lockLayout.isEnabled = true
                lockLayout.isClickable = true
                wipeLayout.isEnabled = true
                wipeLayout.isClickable = true
                cameraSwitch.isChecked = true
                overlayLayout.setForeground(null)
                overlayLayout.isEnabled = true
                return
            }
        }
        // This is the fall-through for every failing case: no matching flag, no admin, or the
        // setting off.
        snapshotLayout.isEnabled = false
        snapshotLayout.isClickable = false
        cameraOptionLayout.isEnabled = false
        cameraOptionLayout.isClickable = false
        lockLayout.isEnabled = false
        lockLayout.isClickable = false
        wipeLayout.isEnabled = false
        wipeLayout.isClickable = false
        // suppressSwitchSave skips the clear only once and is then reset, so the next disabled
        // refresh clears the preference again.
        if (!suppressSwitchSave) {
            PrefsHolder.prefs.putBoolean("snoop_camera_switch_status", false)
        } else {
            suppressSwitchSave = false
        }
        // The overlay drawable greys out the switch area, and disabling the overlay turns off its
        // input together with the rows.
        overlayLayout.setForeground(resources.getDrawable(R.drawable.settings_overlay_disabled))
        overlayLayout.isEnabled = false
    }

    companion object {
        @JvmField
        val TAG = Logger2.tagOf(LdpSettingsPage::class.java)
    }
}
