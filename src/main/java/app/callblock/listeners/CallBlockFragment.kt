/*
 * Drives the call-blocking settings screen: onCreateView inflates the layout and fills binding,
 * onActivityCreated restores checkbox states from EmergencyContactStore and wires listeners, and
 * refreshCallBlockUi redraws the state-dependent parts, running from onActivityCreated and again
 * on each onResume. The persisted values in EmergencyContactStore.store are the shared state: the
 * notification switch writes "should_show_notification", and one-shot keys gate the intro flow and
 * the shortcut promo. Asking for permission is a round trip: requestCallBlockPermission sets
 * awaitingPermissionResult and starts AllowPermissionsActivity, and the refresh in the next
 * onResume, with permissions granted, clears the flag and sets the switch from SIM readiness.
 * onActivityResult only logs, so the outcome is read from the permission check rather than from
 * the result code.
 */
package app.callblock.listeners


import com.pelsavio.tmmspersonal.R
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.fragment.app.Fragment

import app.auth.SangforAuthHelperCallback
import app.callblock.CallBlockUtil
import app.callblock.event.RegisterEvent
import app.callblock4.EmergencyContactStore
import app.report.list2.ActionClickListener as DialogActionClickListener
import app.guard.SecurityHelper
import app.guide.listener.DebouncedClickListener
import app.log.AppGlobals
import app.log.Logger2
import app.manager.holder.ItemRowHolder
import app.guide.ActionClickListener
import app.callblock3.CallBlockUtils
import app.task4.TaskExecutors
import app.tasks.ActionModeCallbackWrapper
import O9.StringUtils3
import app.tutorial.ViewFinder
import app.util.AppUtils
import app.util.SimUtils
import hub.config.HubFeatureFlags
import com.pelsavio.callblock.ui.CallblockDownloadPatternActivity
import com.pelsavio.tmmssuite.consumer.main.ui.permission.AllowPermissionsActivity
import com.pelsavio.tmmssuite.consumer.uicomponent.Switcher
import com.pelsavio.tmmssuite.tracker.FireBaseTracker
import com.pelsavio.trendvpn.core.SwitchRunnable

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class CallBlockFragment : Fragment() {
    /**
     * Set only in requestCallBlockPermission just before the permission screen starts, and cleared
     * by refreshCallBlockUi the first time it finds permissions granted; while it is true, that
     * refresh sets the switch from SIM readiness instead of from the stored state.
     */
    @JvmField
    var awaitingPermissionResult: Boolean = false

    /**
     * Assigned in onCreateView only after every required view is found; every other method here
     * reads it, so none of them may run before onCreateView has returned, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: ItemRowHolder

    /**
     * Bound to the main looper, so anything posted to it runs on the UI thread.
     */
    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Fills the subtitle with the recent-count text: the count is formatted into the string
     * resource as its decimal text, and the result is parsed as HTML, so markup in the resource
     * styles the output.
     */
    fun showRecentCount(count: Int) {
        // Any failure, such as a null AppGlobals.appContext hitting !! or a placeholder mismatch
        // in the format string, is printed and leaves the subtitle unchanged.
        try {
            val string = AppGlobals.appContext!!.getString(R.string.callblock_recent_desc)
            binding.subtitleView.text =
                Html.fromHtml(java.lang.String.format(string, count.toString()))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Picks one of three outcomes: below API 24 it opens a details URL instead of asking, with no
     * SIM ready it turns the switch off and shows a dialog, and otherwise it starts the permission
     * screen.
     */
    fun requestCallBlockPermission() {
        if (Build.VERSION.SDK_INT < 24) {
            AppUtils.openUrl(
                context,
                SecurityHelper.buildMoreDetailUrl(
                    AppGlobals.appContext,
                    "CallBlock",
                    "NotSupport"
                )
            )
        } else if (!SimUtils.isSimReady()) {
            // The switch is turned off first, so the stored value and the UI both read false
            // whether or not the dialog can be shown.
            updateNotificationSwitch(false)
            // context is null when the fragment is not attached; the dialog is then skipped, but
            // the switch stays off.
            val context = context
            if (context != null) {
                CallBlockUtils.showCallBlockDialog(context)
            }
        } else {
            FireBaseTracker.getInstance(context).trackCallblockNoSIM()
            // Must be set before the screen starts so that the refresh on return treats the switch
            // as freshly enabled; request code 0 is not checked in onActivityResult.
            awaitingPermissionResult = true
            val intent = Intent(activity, AllowPermissionsActivity::class.java)
            intent.putExtra("is_source", "from_call_block")
            startActivityForResult(intent, 0)
        }
    }

    /**
     * Persists the state first, then mirrors it on the switch and swaps the expandPanel
     * background, so the stored key and the visible switch stay in step; calling it with the
     * current value still rewrites both.
     */
    fun updateNotificationSwitch(state: Boolean) {
        EmergencyContactStore.store.putBoolean("should_show_notification", state)
        (binding.switchView as Switcher).setChecked(state)
        if (state) {
            binding.expandPanel.background = AppGlobals.appContext!!.getDrawable(R.drawable.ic_customized_call_assistant)
        } else {
            binding.expandPanel.background = AppGlobals.appContext!!.getDrawable(R.drawable.ic_setting_switch_dislike)
        }
    }

    /**
     * Redraws the screen from current state in a fixed order: permission gating, row visibility,
     * last-update label, contact summary, then the old-API override.
     */
    fun refreshCallBlockUi() {
        // Without permissions the two rows are dimmed to half opacity and made unclickable, and
        // the switch is forced off, which also stores false.
        if (!CallBlockUtil.hasCallBlockPermissions()) {
            ((binding.arrow as ActionModeCallbackWrapper).menuMap as View).visibility = View.VISIBLE
            ((binding.arrow as ActionModeCallbackWrapper).callback as TextView).setText(R.string.call_block_allow_default)
            binding.listView.isClickable = false
            binding.listView.alpha = 0.5f
            binding.detailRow.isClickable = false
            binding.detailRow.alpha = 0.5f
            updateNotificationSwitch(false)
        } else {
            ((binding.arrow as ActionModeCallbackWrapper).menuMap as View).visibility = View.GONE
            binding.listView.isClickable = true
            binding.listView.alpha = 1.0f
            binding.detailRow.isClickable = true
            binding.detailRow.alpha = 1.0f
            // One-shot: the flag is cleared before branching, so a later refresh, such as the next
            // onResume, falls to the stored-state branch.
            if (awaitingPermissionResult) {
                awaitingPermissionResult = false
                if (!SimUtils.isSimReady()) {
                    val context = context
                    if (context != null) {
                        CallBlockUtils.showCallBlockDialog(context)
                    }
                    updateNotificationSwitch(false)
                } else {
                    updateNotificationSwitch(true)
                    // The intro-flow key defaults to true and is not changed here, so
                    // CallblockDownloadPatternActivity opens on every granted return with a SIM
                    // until the key is set false.
                    if (EmergencyContactStore.store.getBoolean(
                            "should_show_callblock_intro_flow",
                            true
                        )
                    ) {
                        startActivity(
                            Intent(
                                activity,
                                CallblockDownloadPatternActivity::class.java
                            )
                        )
                    }
                }
            } else {
                // Re-syncs the switch from e_2.shouldShowNotification(), then stores the switch's
                // checked value back through updateNotificationSwitch, so the store, the switch
                // and the background agree.
                val isChecked = com.google.common.util.concurrent.e_2.shouldShowNotification()
                (binding.switchView as Switcher).setChecked(isChecked)
                updateNotificationSwitch((binding.switchView as Switcher).checked)
            }
        }
        // The four rows are shown or hidden together, using a fresh e_2.shouldShowNotification()
        // call made after the branches above have stored the switch value.
        if (com.google.common.util.concurrent.e_2.shouldShowNotification()) {
            binding.toggleRow.visibility = View.VISIBLE
            binding.rootView.visibility = View.VISIBLE
            binding.chevron.visibility = View.VISIBLE
            binding.divider.visibility = View.VISIBLE
        } else {
            binding.toggleRow.visibility = View.GONE
            binding.rootView.visibility = View.GONE
            binding.chevron.visibility = View.GONE
            binding.divider.visibility = View.GONE
        }
        // The label appears only when a pattern date is stored for "BLOCK_block"; its time comes
        // from a separate key, "last_download_pattern_time", which defaults to 0, the epoch.
        if (!TextUtils.isEmpty(EmergencyContactStore.getLastPatternDate("BLOCK_block"))) {
            val timeInstance = Calendar.getInstance()
            timeInstance.timeInMillis = EmergencyContactStore.store.getLong("last_download_pattern_time", 0)
            val nowInstance = Calendar.getInstance()
            // Day-of-year is compared only within the same year, so a download on 31 Dec seen on 1
            // Jan (years differ, and 1 minus 365 is not 1) falls to the full-date form.
            val sameYear = nowInstance.get(Calendar.YEAR) == timeInstance.get(Calendar.YEAR)
            if (sameYear && nowInstance.get(Calendar.DAY_OF_YEAR) == timeInstance.get(Calendar.DAY_OF_YEAR)) {
                // Times use a 12-hour clock with US AM/PM markers, so 14:05 renders as "02:05 PM".
                val tvDate = getString(R.string.update_today, SimpleDateFormat("hh:mm aa", Locale.US).format(timeInstance.time))
                binding.titleView.text = tvDate
            } else if (sameYear && nowInstance.get(Calendar.DAY_OF_YEAR) - timeInstance.get(Calendar.DAY_OF_YEAR) == 1) {
                val tvDate2 = getString(R.string.update_yesterday, SimpleDateFormat("hh:mm aa", Locale.US).format(timeInstance.time))
                binding.titleView.text = tvDate2
            } else {
                val tvDate3 = getString(R.string.update_default, SimpleDateFormat("yyyy/MM/dd hh:mm aa", Locale.US).format(timeInstance.time))
                binding.titleView.text = tvDate3
            }
            binding.titleView.visibility = View.VISIBLE
        } else {
            binding.titleView.visibility = View.GONE
        }
        // An empty list shows the summary string; otherwise the label is just the count, so three
        // contacts show "3". The list is loaded a second time to get the count.
        if (EmergencyContactStore.loadContacts().isEmpty()) {
            (binding.detailView as TextView).setText(R.string.call_block_ec_summary_empty)
        } else {
            (binding.detailView as TextView).text =
                java.lang.String.valueOf(EmergencyContactStore.loadContacts().size)
        }
        // This runs last so that, below API 24, the not-supported message overwrites the callback
        // text set in the permission branch above.
        if (Build.VERSION.SDK_INT < 24) {
            val spannableString = SpannableString(getString(R.string.call_block_not_supported))
            val charSequence = getString(R.string.callblock_not_support_target)
            val foregroundColorSpan = ForegroundColorSpan(Color.parseColor("#1698d9"))
            // first and last come from identical calls, so they are the same index, and the colour
            // span covers exactly the target's length starting there.
            val first = StringUtils3.indexOf(
                spannableString as CharSequence,
                charSequence,
                0,
                false,
                6
            )
            val last = StringUtils3.indexOf(
                spannableString as CharSequence,
                charSequence,
                0,
                false,
                6
            )
            spannableString.setSpan(
                foregroundColorSpan,
                first,
                charSequence.length + last,
                17
            )
            ((binding.arrow as ActionModeCallbackWrapper).callback as TextView).text = spannableString
            ((binding.arrow as ActionModeCallbackWrapper).context as ImageView).setImageResource(R.drawable.ic_chevron)
        }
    }

    /**
     * Restores stored state into the views, attaches listeners, then runs the first refresh;
     * binding must already hold the views from onCreateView.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val binder = binding
        val store = EmergencyContactStore.store
        (binder.badge as CheckBox).setChecked(store.getBoolean("block_scam", true))
        (binding.panel as CheckBox).setChecked(store.getBoolean("block_spam", false))

        (binding.switchView as Switcher).listener = SangforAuthHelperCallback(this, 7)

        ((binding.arrow as ActionModeCallbackWrapper).menuMap as View).setOnClickListener(DebouncedClickListener(CallblockClickListener(this, 0)))

        // Each CallblockClickListener gets this fragment and a distinct index from 0 to 5, one per
        // control; only the menuMap and icon handlers are wrapped in DebouncedClickListener.
        binding.toggleRow.setOnClickListener(CallblockClickListener(this, 1))

        (binding.badge as CheckBox).setOnCheckedChangeListener(CallblockCheckedListener(this, 0))

        binding.chevron.setOnClickListener(CallblockClickListener(this, 2))

        (binding.panel as CheckBox).setOnCheckedChangeListener(CallblockCheckedListener(this, 1))

        binding.detailRow.setOnClickListener(CallblockClickListener(this, 3))

        binding.listView.setOnClickListener(CallblockClickListener(this, 4))
        // When the description flag is false, the extra info is hidden and neither the icon
        // listener nor the tracking call runs; the flag defaults to true.
        if (!store.getBoolean("callblock_feature_desc_should_show", true)) {
            (binding.extraInfo as View).visibility = View.GONE
        } else {
            binding.icon.setOnClickListener(DebouncedClickListener(CallblockClickListener(this, 5)))
            // Tracking failures, such as requireContext() throwing while detached, are printed and
            // do not stop setup.
            try {
                FireBaseTracker.getInstance(requireContext()).trackCallblockDescShow()
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
        refreshCallBlockUi()
        // The recent count starts at 0 until showRecentCount is called again with another value.
        showRecentCount(0)
    }

    /**
     * Only logs the result code; the permission outcome is picked up by refreshCallBlockUi in
     * onResume through awaitingPermissionResult.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Logger2.log("", "onActivityResult $resultCode")
    }

    /**
     * Inflates the layout and looks up each required view by id in a fixed order, building binding
     * only if all of them are found.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without a parent through the fragment's own layoutInflater; the inflater and
        // container arguments are not used.
        val view = layoutInflater.inflate(R.layout.fragment_callblock_content, null, false)
        // i holds the id of the view being looked up, for the error message when it is missing
        var i = R.id.expand_panel
        // A view that is found but has the wrong type fails its as-cast with ClassCastException
        // instead of reaching the exception at the end.
        val switcher = ViewFinder.find(R.id.expand_panel, view) as Switcher?
        if (switcher != null) {
            // The root must be a RelativeLayout; it is both the returned view and the first
            // argument to the holder.
            val rootView = view as RelativeLayout
            i = R.id.feature_select
            val checkBox = ViewFinder.find(R.id.feature_select, view) as CheckBox?
            if (checkBox != null) {
                i = R.id.feed_badge
                val checkBox2 = ViewFinder.find(R.id.feed_badge, view) as CheckBox?
                if (checkBox2 != null) {
                    i = R.id.first_space
                    val findViewById = ViewFinder.find(R.id.first_space, view)
                    if (findViewById != null) {
                        i = R.id.gesture_level
                        val findViewById2 = ViewFinder.find(R.id.gesture_level, view)
                        if (findViewById2 != null) {
                            i = R.id.header_right_image
                            val imageView = ViewFinder.find(R.id.header_right_image, view) as ImageView?
                            if (imageView != null) {
                                i = R.id.icon
                                // Some views, like this one, are only checked for presence and are
                                // not passed to ItemRowHolder.
                                if ((ViewFinder.find(R.id.icon, view) as ImageView?) != null) {
                                    i = R.id.item_icon
                                    if ((ViewFinder.find(R.id.item_icon, view) as ImageView?) != null) {
                                        i = R.id.open_surpress
                                        val imageView2 =
                                            ViewFinder.find(R.id.open_surpress, view) as ImageView?
                                        if (imageView2 != null) {
                                            i = R.id.relaunch
                                            if ((ViewFinder.find(R.id.relaunch, view) as LinearLayout?) != null) {
                                                i = R.id.toolbar
                                                val findViewById3 = ViewFinder.find(R.id.toolbar, view)
                                                if (findViewById3 != null) {
                                                    // The toolbar is wrapped by
                                                    // ActionModeCallbackWrapper.bind, and the holder
                                                    // receives the wrapper, not the raw view.
                                                    val bind =
                                                        ActionModeCallbackWrapper.bind(findViewById3)
                                                    i = R.id.arrow
                                                    val relativeLayout =
                                                        ViewFinder.find(R.id.arrow, view) as RelativeLayout?
                                                    if (relativeLayout != null) {
                                                        i = R.id.branch_dropdown
                                                        val relativeLayout2 =
                                                            ViewFinder.find(R.id.branch_dropdown, view) as RelativeLayout?
                                                        if (relativeLayout2 != null) {
                                                            i = R.id.branch_extra_info
                                                            if ((ViewFinder.find(R.id.branch_extra_info, view) as RelativeLayout?) != null) {
                                                                i = R.id.button_branch
                                                                val relativeLayout3 =
                                                                    ViewFinder.find(R.id.button_branch, view) as RelativeLayout?
                                                                if (relativeLayout3 != null) {
                                                                    i = R.id.button_confirm
                                                                    val relativeLayout4 =
                                                                        ViewFinder.find(R.id.button_confirm, view) as RelativeLayout?
                                                                    if (relativeLayout4 != null) {
                                                                        i = R.id.button_info
                                                                        val relativeLayout5 =
                                                                            ViewFinder.find(R.id.button_info, view) as RelativeLayout?
                                                                        if (relativeLayout5 != null) {
                                                                            i = R.id.column_left
                                                                            if ((ViewFinder.find(R.id.column_left, view) as ScrollView?) != null) {
                                                                                i = R.id.column_management
                                                                                if ((ViewFinder.find(R.id.column_management, view) as TextView?) != null) {
                                                                                    i = R.id.device
                                                                                    if ((ViewFinder.find(R.id.device, view) as TextView?) != null) {
                                                                                        i = R.id.device_silent
                                                                                        if ((ViewFinder.find(R.id.device_silent, view) as TextView?) != null) {
                                                                                            i = R.id.default_name
                                                                                            if ((ViewFinder.find(R.id.default_name, view) as TextView?) != null) {
                                                                                                i = R.id.detector_checkbox
                                                                                                if ((ViewFinder.find(R.id.detector_checkbox, view) as TextView?) != null) {
                                                                                                    i = R.id.detector_mode
                                                                                                    if ((ViewFinder.find(R.id.detector_mode, view) as TextView?) != null) {
                                                                                                        i = R.id.double_encrypt
                                                                                                        val textView =
                                                                                                            ViewFinder.find(R.id.double_encrypt, view) as TextView?
                                                                                                        if (textView != null) {
                                                                                                            i = R.id.header_title
                                                                                                            val textView2 =
                                                                                                                ViewFinder.find(R.id.header_title, view) as TextView?
                                                                                                            if (textView2 != null) {
                                                                                                                i = R.id.header_top_left_image
                                                                                                                if ((ViewFinder.find(R.id.header_top_left_image, view) as TextView?) != null) {
                                                                                                                    i = R.id.item_extra_click
                                                                                                                    val textView3 =
                                                                                                                        ViewFinder.find(R.id.item_extra_click, view) as TextView?
                                                                                                                    if (textView3 != null) {
                                                                                                                        i = R.id.item_extra_info
                                                                                                                        if ((ViewFinder.find(R.id.item_extra_info, view) as TextView?) != null) {
                                                                                                                            // The argument order must match ItemRowHolder's
                                                                                                                            // constructor; binding is set here, before the root
                                                                                                                            // is returned, so later lifecycle methods can use
                                                                                                                            // it.
                                                                                                                            binding =
                                                                                                                                ItemRowHolder(
                                                                                                                                    rootView,
                                                                                                                                    switcher,
                                                                                                                                    checkBox,
                                                                                                                                    checkBox2,
                                                                                                                                    findViewById,
                                                                                                                                    findViewById2,
                                                                                                                                    imageView,
                                                                                                                                    imageView2,
                                                                                                                                    bind,
                                                                                                                                    relativeLayout,
                                                                                                                                    relativeLayout2,
                                                                                                                                    relativeLayout3,
                                                                                                                                    relativeLayout4,
                                                                                                                                    relativeLayout5,
                                                                                                                                    textView,
                                                                                                                                    textView2,
                                                                                                                                    textView3
                                                                                                                                )
                                                                                                                            return rootView
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null; i still holds that lookup's id, so the message
        // names the missing view.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(i))
    }

    /**
     * Refreshes on every resume, which is also how a return from the permission screen is handled;
     * the remaining steps depend on whether permissions are granted now.
     */
    override fun onResume() {
        super.onResume()
        refreshCallBlockUi()
        AppUtils.refreshStatus()
        // With permissions granted, call blocking is initialised on each resume, and the shortcut
        // promo is shown at most once, because its key is set false right after it is shown.
        if (CallBlockUtil.hasCallBlockPermissions()) {
            CallBlockUtil.initCallBlock()
            val instance = EmergencyContactStore.store
            if (instance.getBoolean("should_show_callblock_shortcut_intro", true)) {
                val context = context
                if (context != null) {
                    val callback = CallblockDialogAction(this, 2)
                    val promoContext = context
                    // The promo inflates a custom layout without a parent into an AlertDialog with
                    // the CallblockDialogBase style; the window background is replaced only when
                    // the window exists.
                    val promoLayout = (promoContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.call_block_setup_success_layout, null)
                    val promoDialog = AlertDialog.Builder(promoContext, R.style.CallblockDialogBase).setView(promoLayout).create().apply {
                        val window = getWindow()
                        if (window != null) {
                            window.setBackgroundDrawableResource(R.drawable.settings_success_panel_bg)
                        }
                    }
                    val button = promoLayout.findViewById<View>(R.id.btn_confirm) as Button
                    val button2 = promoLayout.findViewById<View>(R.id.btn_report) as Button
                    // The confirm and report buttons get different listener types with codes 20
                    // and 9; only the report listener also receives CallblockDialogAction(this,
                    // 2).
                    button.setOnClickListener(ActionClickListener(promoDialog, promoContext, 20))
                    button2.setOnClickListener(DialogActionClickListener(
                        callback, promoDialog, promoContext, 9))
                    promoDialog.show()
                    FireBaseTracker.getInstance(promoContext).trackCallblockShortcutPromote()
                    instance.putBoolean("should_show_callblock_shortcut_intro", false)
                }
            }
        } else if (HubFeatureFlags.isIncludingCallBlock() && !EmergencyContactStore.store
                .getBoolean("registered_saga", false)
        ) {
            // Without permissions, a RegisterEvent is posted on the default EventBus only when the
            // feature flag includes call blocking and "registered_saga" is still false; the key is
            // not set here, so the post repeats on each resume until the key changes.
            org.greenrobot.eventbus.EventBus.getDefault().post(RegisterEvent())
        }
        // A SwitchRunnable for this fragment is queued on the background executor on every resume,
        // whatever the branches above did.
        TaskExecutors.getInstance().backgroundExecutor.execute(SwitchRunnable(this, 7))
    }
}
