/*
 * Shows the on/off screen for SMS scam detection and keeps its switch in line with SMS permissions
 * and the accessibility service. It also registers or unregisters a shared SMS content observer to
 * match. onCreateView fills the B1_2 holder that the UI methods read, so it must run before
 * onActivityCreated, which wires the switch, permission bar and description card and then calls
 * refreshState. refreshState runs again on each onResume and, through setSymeNixStatus, stores the
 * status flag in the shared mmkv store and toggles the observer. openPermissionPage sets
 * awaitingPermission so that the next resume with all permissions present shows the enable dialog
 * instead of syncing the switch.
 */
package symenix.ui

import com.pelsavio.tmmspersonal.R

import app.account.listeners.DialogKeyListener
import app.banner.PermissionBarBinding
import app.accessibility.AccessibilityBatchConfig
import app.dialog2.DialogBuilder
import app.dialog2.SingleChoiceDialog
import app.evrorel.SmsContentObserver
import app.guide.listener.DebouncedClickListener
import app.log.AppGlobals
import app.log.Logger2
import app.permission.util.SystemUtils
import app.license.LicenseUtils
import app.task4.TaskExecutors
import app.tutorial.ViewFinder
import app.util.FraudScamReminderMgr
import hub.config.HubFeatureFlags
import androidx.appcompat.widget.B1_2
import androidx.fragment.app.Fragment
import com.google.common.util.concurrent.e_2
import com.pelsavio.android.base.accessibility.TmA11yService
import com.pelsavio.tmmssuite.consumer.TmmsBaseApplication
import com.pelsavio.tmmssuite.consumer.main.ui.permission.AllowPermissionsActivity
import com.pelsavio.tmmssuite.consumer.uicomponent.Switcher
import com.pelsavio.tmmssuite.service.NetworkJobManager
import com.pelsavio.tmmssuite.tracker.FireBaseTracker
import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

class SymeNixFragment : Fragment() {
    val handler = Handler(Looper.getMainLooper())

    /**
     * Set only by onCreateView, and reading it earlier throws
     * UninitializedPropertyAccessException. Fields a to g hold the root, switch, record text,
     * close button, status icon, permission bar and description card.
     */
    lateinit var binding: B1_2
    /**
     * Set by openPermissionPage and cleared by refreshState on the first pass where every
     * permission is present, which turns that pass into a dialog prompt.
     */
    private var awaitingPermission: Boolean = false
    /**
     * Built once by showDialog and reused, so later calls only show it again.
     */
    var dialog: SingleChoiceDialog? = null
    /**
     * Holds the dialog button looked up last; confirm is wired only while this is still null.
     */
    private var actionButton: TextView? = null
    var smsObserverActive = false
    private var dialogView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated with no parent, so no container layout params are applied; a root that is not a
        // RelativeLayout makes the cast below throw ClassCastException.
        val view = layoutInflater.inflate(R.layout.fragment_fraud_buster, null, false)
        val root = view as RelativeLayout
        // Bind the required views by hand; the first one that is missing is reported
        val missingId = run {
            val switcher = ViewFinder.findView(R.id.fraud_buster_switch, view) as Switcher?
                ?: return@run R.id.fraud_buster_switch
            val closeDescButton = ViewFinder.findView(R.id.iv_close_desc, view) as ImageView?
                ?: return@run R.id.iv_close_desc
            // Some views are only checked for presence and are not kept in the binding.
            if ((ViewFinder.findView(R.id.iv_desc_icon, view) as ImageView?) == null) return@run R.id.iv_desc_icon
            if ((ViewFinder.findView(R.id.iv_shield, view) as ImageView?) == null) return@run R.id.iv_shield
            val statusIcon = ViewFinder.findView(R.id.iv_status, view) as ImageView?
                ?: return@run R.id.iv_status
            if ((ViewFinder.findView(R.id.ll_status, view) as LinearLayout?) == null) return@run R.id.ll_status
            val permissionBarView = ViewFinder.findView(R.id.permission_bar, view)
                ?: return@run R.id.permission_bar
            val permissionBar = PermissionBarBinding.bind(permissionBarView)
            val featureDescLayout = ViewFinder.findView(R.id.rl_feature_desc, view) as RelativeLayout?
                ?: return@run R.id.rl_feature_desc
            if ((ViewFinder.findView(R.id.rl_header, view) as RelativeLayout?) == null) return@run R.id.rl_header
            if ((ViewFinder.findView(R.id.scroll_view, view) as ScrollView?) == null) return@run R.id.scroll_view
            if ((ViewFinder.findView(R.id.tv_desc_content, view) as TextView?) == null) return@run R.id.tv_desc_content
            if ((ViewFinder.findView(R.id.tv_desc_title, view) as TextView?) == null) return@run R.id.tv_desc_title
            val recordDesc = ViewFinder.findView(R.id.tv_record_desc, view) as TextView?
                ?: return@run R.id.tv_record_desc
            // The holder is built only after every lookup succeeds, so binding is never left half
            // filled.
            val newBinding = B1_2()
            newBinding.a = root
            newBinding.b = switcher
            newBinding.d = closeDescButton
            newBinding.e = statusIcon
            newBinding.f = permissionBar
            newBinding.g = featureDescLayout
            newBinding.c = recordDesc
            binding = newBinding
            // This returns from onCreateView itself; the run block yields a value only when a view
            // is missing.
            return root
        }
        // getResourceName gives a readable package:type/name form of the missing id for the
        // exception message.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        //Set Fraud buster switch
        val symeNixListener = Switcher.OnCheckedChangeListener { _, isChecked ->
            setSymeNixStatus(isChecked)
        }

        (binding.b as Switcher).setOnCheckedChangeListener(symeNixListener)
        ((binding.f as PermissionBarBinding).menuMap as RelativeLayout).setOnClickListener(DebouncedClickListener {
            openPermissionPage()
        })
        // Defaults to true when the key was never written, so only a stored false hides the
        // description card.
        val status = AccessibilityBatchConfig.mmkv.getBoolean("fraud_buster_feature_desc_should_show", true)
        if(!status) {
            (binding.g as RelativeLayout).visibility = View.GONE
        }else {
            val listener =
                DebouncedClickListener {
                    ScamDetailActivity.start(activity, null)
                }
            (binding.d as ImageView).setOnClickListener(listener)
            // A tracking failure is printed and ignored, so the card still shows.
            try {
                FireBaseTracker.getInstance(requireContext()).trackSymeNixDescShow()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        refreshState()
        // Shows zero; no other call in this class passes a different count.
        showRecordCount(0)

    }

    override fun onResume() {
        super.onResume()
        refreshState()
        // A token is requested only when SMS and accessibility are both reported enabled.
        if (e_2.isSmsAndAccessibilityEnabled(requireContext())) {
            requestFmaToken()
        }
        // Submitted to the background executor rather than run on the main thread.
        TaskExecutors.getInstance()
            .backgroundExecutor.execute { SymeNix.getInstance(activity).refreshLastEvaluation() }

    }

    /**
     * Persists the state, updates the switch and status icon, and keeps the observer registration
     * in step. User taps and refreshState both take this path.
     */
    fun setSymeNixStatus(enable: Boolean) {
        val conf = AccessibilityBatchConfig.mmkv
        conf.putBoolean("fraud_buster_status", enable)
        // Called only after the new flag has been stored.
        FraudScamReminderMgr.checkReminders()
        (binding.b as Switcher).setChecked(enable)
        if (enable) {
            (binding.e as ImageView).background =
                AppGlobals.appContext!!.getDrawable(R.drawable.ic_symenix_disabled)
        } else {
            (binding.e as ImageView).background =
                AppGlobals.appContext!!.getDrawable(R.drawable.ic_symenix_idle)
        }

        if (enable) {
            conf.putBoolean("should_show_notification", true)
            // isProcessing records whether the observer is registered. Unregistering first keeps
            // the same instance from being registered twice.
            if (!SmsContentObserver.isProcessing.get()) {
                try {
                    AppGlobals.appContext?.contentResolver?.unregisterContentObserver(
                        SmsContentObserver.instance
                    )
                    // Registered with notifyForDescendants true, so changes under any URI beneath
                    // this authority reach the observer.
                    val smsContentUri = Uri.parse("content://mms-sms")
                    AppGlobals.appContext?.contentResolver?.registerContentObserver(
                        smsContentUri,
                        true,
                        SmsContentObserver.instance
                    )
                } catch (e: java.lang.Exception) {
                    Logger2.log("SymeNixFragment", "register sms receiver or observer failed")
                    e.printStackTrace()
                }
                // Set after the try block, whether or not registration succeeded.
                SmsContentObserver.isProcessing.set(true)
            }
        } else {
            if (SmsContentObserver.isProcessing.get()) {
                try {
                    AppGlobals.appContext?.contentResolver?.unregisterContentObserver(
                        SmsContentObserver.instance
                    )
                } catch (e: java.lang.Exception) {
                    Logger2.log("SymeNixFragment", "unregister sms receiver or observer failed")
                    e.printStackTrace()
                }
                // Cleared even when unregistering threw.
                SmsContentObserver.isProcessing.set(false)
            }
        }
    }

    /**
     * Has three outcomes. If a permission is missing, the bar shows and the feature is forced off.
     * If permissions are present after a trip to the permission page, the feature is forced off
     * and the dialog is offered. Otherwise the switch follows the live SMS and accessibility
     * state.
     */
    private fun refreshState() {
        if (isPermissionMissing()) {
            ((binding.f as PermissionBarBinding).menuMap as RelativeLayout).visibility = View.VISIBLE
            ((binding.f as PermissionBarBinding).callback as TextView).setText(R.string.fraud_buster_quick_access_open_button)
            setSymeNixStatus(false)
        } else {
            ((binding.f as PermissionBarBinding).menuMap as RelativeLayout).visibility = View.GONE
            if (awaitingPermission) {
                awaitingPermission = false
                setSymeNixStatus(false)
                showDialog()
            } else {
                (binding.b as Switcher).setChecked(e_2.isSmsAndAccessibilityEnabled(requireContext()))
                // Reads back the switch just set, so the stored flag and the observer match it.
                setSymeNixStatus((binding.b as Switcher).isChecked)
            }
        }

    }

    /**
     * Starts a fetch only if no token is stored, the license is not expired, is_getting_token is
     * false and canRequestFmaToken allows it. For example, a null token with a valid license and
     * no running fetch goes on to that last check.
     */
    fun requestFmaToken() {
        val conf = AccessibilityBatchConfig.mmkv
        val token = AccessibilityBatchConfig.getFmaToken()
        if ((token == null || token.isEmpty()) && !LicenseUtils.isLicenseExpired(
                context
            ) && !conf.getBoolean("is_getting_token", false)
        ) {
            if (AccessibilityBatchConfig.canRequestFmaToken()) {
                NetworkJobManager.getInstance(context).startGetFmaToken()
            }
        }
    }

    /**
     * Hides the whole root while keeping its space. Errors such as an unset binding are printed
     * and ignored.
     */
    private fun hideLayout() {
        try {
            (binding.a as RelativeLayout).visibility = View.INVISIBLE
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * The count is passed as a String, so a %d specifier in the resource would throw. That
     * exception is caught here and leaves the old text in place.
     */
    @SuppressLint("SetTextI18n")
    fun showRecordCount(recordCount: Int) {
        try {
            (binding.c as TextView).text = Html.fromHtml(
                String.format(
                    AppGlobals.appContext!!.getString(R.string.fraud_buster_record_desc),
                    recordCount.toString()
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * From API 23, a missing READ_SMS, a missing RECEIVE_SMS or a disabled accessibility service
     * each count as missing. Below 23 only the accessibility service is checked, because older
     * versions grant permissions at install time.
     */
    fun isPermissionMissing(): Boolean {
        return if (Build.VERSION.SDK_INT >= 23) {
            !SystemUtils.hasPermission(
                requireContext(),
                Manifest.permission.READ_SMS
            ) ||
                    !SystemUtils.hasPermission(requireContext(), Manifest.permission.RECEIVE_SMS) || !TmA11yService.isAccessibilityServiceEnabled(
                TmmsBaseApplication.application
            )
        } else {
            !TmA11yService.isAccessibilityServiceEnabled(TmmsBaseApplication.application)
        }
    }

    fun openPermissionPage() {
        FireBaseTracker.getInstance(context).trackSymeNixPermissionClick()
        // Set before leaving, so the refreshState run on return knows the user came from the
        // permission page.
        awaitingPermission = true
        val intent = Intent(activity, AllowPermissionsActivity::class.java)
        intent.putExtra("is_source", "from_fraud_buster")
        startActivity(intent)
    }


    fun showDialog() {
        try {
            if (dialog == null) {
                dialogView = if (HubFeatureFlags.isIncludingCallBlock()){
                    LayoutInflater.from(context).inflate(R.layout.enable_fraud_buster_dialog, null)
                }else {
                    LayoutInflater.from(context).inflate(R.layout.enable_fraud_buster_dialog_callblock, null)
                }
                // Both builder buttons get empty text and no listener, so the only actions are the
                // layout's own confirm and protect views.
                val builder = DialogBuilder(context)
                builder.canceledOnTouchOutside = false
                builder.positiveText = ""
                builder.positiveListener = null
                builder.negativeText = ""
                builder.negativeListener = null
                dialog = builder.create()
                dialog?.show()
                dialog?.setView(dialogView)
                // Clears the window's default padding so the custom view fills the dialog.
                dialog?.window?.decorView?.setPadding(0, 0, 0, 0)

                dialog?.setOnKeyListener(DialogKeyListener(this, 3))
                if (actionButton == null) {
                    val confirmLinkButton = dialog?.findViewById<TextView>(R.id.confirm)
                    actionButton = confirmLinkButton
                    confirmLinkButton?.setOnClickListener(DebouncedClickListener {
                        hideLayout()
                        val protectButton = dialog?.findViewById<TextView>(R.id.protect_bn)
                        // After dismissal, actionButton moves to the protect button.
                        actionButton = protectButton
                        dialog?.dismiss()
                    })
                }
                val protectButton = dialog?.findViewById<TextView>(R.id.protect_bn)
                actionButton = protectButton
                protectButton?.setOnClickListener(DebouncedClickListener {
                    // When the risky-SMS flag is on, the risky level is flipped from its stored
                    // value and push is enabled before the group is saved back.
                    if (HubFeatureFlags.isIncludingSmsRisky){
                        val smsFilter = AppStore.getConfigurationsWithDefaultValue(Constants.CFG_SMS_FILTER_GROUP)
                        val smsFilterRisky = AppStore.getConfigurationsWithDefaultValue(Constants.CFG_SMS_FILTER_LEVEL_RISKY)
                        smsFilter[Constants.CFG_SMS_FILTER_LEVEL_RISKY] = !smsFilterRisky
                        smsFilter[Constants.CFG_SMS_FILTER_ENABLE_PUSH] = true
                        AppStore.setConfigurations(Constants.CFG_SMS_FILTER_GROUP, smsFilter)
                    }
                    dialog?.dismiss()
                    hideLayout()
                })
            } else {
                // A reused dialog keeps the view and listeners it was given the first time.
                dialog?.show()
            }
            // Tracked after the dialog is shown, whether it is new or reused. An exception earlier
            // in the try block skips this call.
            FireBaseTracker.getInstance(context).trackSymeNixDCNShow()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
