/*
 * A screen that shows and toggles notification scanning. Its state depends on two system
 * permissions, the notification listener and the overlay permission, plus a saved on/off
 * preference. onCreateView checks for every required child view and stores the ones it needs in a
 * ViewBindingHolder, and the other methods use that holder. onActivityCreated attaches the switch
 * and prompt listeners, then brings the UI in line with the permissions. onResume repeats that
 * check and queues background work.
 */
package app.notification.ui

import com.pelsavio.tmmspersonal.R

import app.callbacks.TaskRunnable
import app.tutorial.ViewFinder
import app.tasks.ActionModeCallbackWrapper
import app.guide.listener.DebouncedClickListener
import app.receiver.ClickDispatcher
import app.callbacks2.CallbackDispatcher
import app.task4.TaskExecutors
import app.util.FraudScamReminderMgr
import app.permission.util.SystemUtils
import app.prefs.PrefsHolder
import android.content.Intent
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
import androidx.fragment.app.Fragment
import com.google.common.util.concurrent.e_2
import com.pelsavio.tmmssuite.consumer.main.ui.permission.AllowPermissionsActivity
import com.pelsavio.tmmssuite.consumer.uicomponent.Switcher
import com.pelsavio.tmmssuite.tracker.FireBaseTracker
import views.ViewBindingHolder

class NotificationScanFragment : Fragment() {
    /**
     * Set when the user is sent to grant permissions. refreshPermissionState clears it once both
     * permissions are present and switches scanning on.
     */
    var permissionRequested = false

    /**
     * Bound to the main looper, so any work posted through it runs on the UI thread.
     */
    val handler = Handler(Looper.getMainLooper())
    /**
     * Set only when onCreateView succeeds. Any method here that runs earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: ViewBindingHolder
    fun updateRecordCount(i: Int) {
        // The result goes through Html.fromHtml, so markup in the string resource is rendered. The
        // count is passed to String.format as a string argument.
        val string = getString(R.string.notification_scan_record_desc)
        (binding.textView as TextView).text = Html.fromHtml(String.format(string, i.toString()))
    }

    fun setNotificationStatus(z: Boolean) {
        // The preference is written before the switch and icon change, so the stored status and
        // the visible state always get the same value.
        PrefsHolder.prefs.putBoolean("notification_status_on", z)
        FraudScamReminderMgr.checkReminders()
        (binding.switcher as Switcher).setChecked(z)
        // The icon background shows one drawable when scanning is on and another when it is off.
        if (z) {
            (binding.imageView as ImageView).background =
                resources.getDrawable(2131231275)
        } else {
            (binding.imageView as ImageView).background =
                resources.getDrawable(2131231274)
        }
    }

    fun openAllowPermissions() {
        FireBaseTracker.getInstance(context).trackNotiScanPermissionClick()
        permissionRequested = true
        startActivity(
            Intent(activity, AllowPermissionsActivity::class.java).putExtra(
                "is_source",
                "from_notification_scan"
            )
        )
    }

    fun refreshPermissionState() {
        // Scanning can only be on when both the notification listener and the overlay permission
        // are granted.
        if (SystemUtils.isNotificationListenerEnabled(requireContext()) && SystemUtils.canDrawOverlays(requireContext())) {
            ((binding.includedLayout as ActionModeCallbackWrapper).menuMap as RelativeLayout).visibility = View.GONE
            // Coming back from the permission screen with both permissions granted turns scanning
            // on, whatever was saved before. The flag is then cleared, so this happens only once
            // per request.
            if (permissionRequested) {
                permissionRequested = false
                setNotificationStatus(true)
                return
            }

            (binding.switcher as Switcher).setChecked(e_2.isNotificationStatusOn(requireContext()))
            // Writes the value just read back into the preference and refreshes the icon to match
            // it.
            setNotificationStatus((binding.switcher as Switcher).checked)
            return
        }

        ((binding.includedLayout as ActionModeCallbackWrapper).menuMap as RelativeLayout).visibility = View.VISIBLE
        ((binding.includedLayout as ActionModeCallbackWrapper).callback as TextView).setText(2131888280)
        // While a permission is missing, the prompt stays visible and scanning is forced off.
        // permissionRequested keeps its value, so a later refresh can still turn scanning on.
        setNotificationStatus(false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val scanFragment = this

        (binding.switcher as Switcher).listener = CallbackDispatcher(scanFragment, 2)
        ((binding.includedLayout as ActionModeCallbackWrapper).menuMap as RelativeLayout)
            .setOnClickListener(DebouncedClickListener(ClickDispatcher(scanFragment, 10)))
        // Runs after the listeners are attached. The record count starts at 0 until something
        // calls updateRecordCount again.
        refreshPermissionState()
        updateRecordCount(0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflates with a null parent and attachToRoot false. The root must be a RelativeLayout,
        // or the later cast fails.
        val view = layoutInflater.inflate(2131558623, null, false)
        // missingId always holds the ID of the next view to check, so the exception names the
        // first required view that is absent.
        var missingId = R.id.record_icon
        if ((ViewFinder.findChildViewById(R.id.record_icon, view) as ImageView?) != null) {
            missingId = R.id.scan_loop
            val scanLoop = ViewFinder.findChildViewById(R.id.scan_loop, view) as ImageView?
            if (scanLoop != null) {
                missingId = R.id.scan_statistics_layout
                if ((ViewFinder.findChildViewById(R.id.scan_statistics_layout, view) as LinearLayout?) != null) {
                    missingId = R.id.toggleButton
                    val switcher = ViewFinder.findChildViewById(R.id.toggleButton, view) as Switcher?
                    if (switcher != null) {
                        missingId = R.id.turn_on_scan_notification
                        val turnOnView = ViewFinder.findChildViewById(R.id.turn_on_scan_notification, view)
                        if (turnOnView != null) {
                            // The included prompt layout is bound before the remaining views are
                            // checked. Only scanLoop, switcher, this binding and the hint text are
                            // kept.
                            val bind = ActionModeCallbackWrapper.bind(turnOnView)
                            if ((ViewFinder.findChildViewById(R.id.turn_on_scan_notification_layout, view) as RelativeLayout?) != null) {
                                if ((ViewFinder.findChildViewById(R.id.scanning_content_layout, view) as ScrollView?) != null) {
                                    val recordAmountHint =
                                        ViewFinder.findChildViewById(R.id.record_amount_hint, view) as TextView?
                                    if (recordAmountHint != null) {
                                        val viewRoot = view as RelativeLayout
                                        val holder = ViewBindingHolder()
                                        holder.imageView = scanLoop
                                        holder.switcher = switcher
                                        holder.includedLayout = bind
                                        holder.textView = recordAmountHint
                                        binding = holder
                                        return viewRoot
                                    }
                                    missingId = R.id.record_amount_hint
                                } else {
                                    missingId = R.id.scanning_content_layout
                                }
                            } else {
                                missingId = R.id.turn_on_scan_notification_layout
                            }
                        }
                    }
                }
            }
        }
        // Reached whenever any required view is missing. The fragment then has no binding.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun onResume() {
        super.onResume()
        // Rechecks permissions every time the fragment becomes visible, for example after
        // returning from the settings screens.
        refreshPermissionState()

        // The task is queued on the background executor after the refresh, so it does not hold up
        // the UI update.
        TaskExecutors.getInstance().backgroundExecutor.execute(TaskRunnable(this, 7))
    }
}
