/*
 * Routes taps from SymeNixFragment's dialog and banner to fragment state, preference stores, the
 * event bus and telemetry. Accept turns the status on, dismisses the dialog, stores the acceptance
 * flags, posts BackgroundPermissionEvent, queues MaintenanceTask(6) on the background executor and
 * requests an FMA token. Reject turns the status off and posts DcnRejectAction. Opening the
 * permission page sets fragment.smsObserverActive, which accept later reads and clears. Accept and
 * reject catch any Exception and print it, so a failure partway through leaves the earlier steps
 * in place.
 */
package symenix.ui

import android.view.View
import android.widget.RelativeLayout
import app.callbacks.MaintenanceTask
import app.coroutine.EventBus
import app.coroutine.EventBusHolder
import app.callblock4.EmergencyContactStore
import app.permission.BackgroundPermissionEvent
import app.permission.DcnRejectAction
import app.task4.TaskExecutors
import com.pelsavio.tmmssuite.service.tc.TelemetryCollectionManager
import com.pelsavio.tmmssuite.tracker.FireBaseTracker
import app.accessibility.AccessibilityBatchConfig
import hub.config.HubFeatureFlags

/**
 * Click listener for the SymeNix fragment buttons.
 *
 * - TYPE_SET_SCOPE (0): accepts the DCN and enables fraud buster
 * - TYPE_SET_USER (1): rejects the DCN and disables fraud buster
 * - TYPE_OPEN_PROVIDER (2): opens the permission page
 * - any other type: hides the SymeNix description banner
 */
class SymeNixDialogClickListener(private val fragment: SymeNixFragment, private val type: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        when (type) {
            TYPE_SET_SCOPE -> {
                try {
                    // smsObserverActive is set by TYPE_OPEN_PROVIDER. symeNixOn is counted
                    // only when acceptance follows opening the permission page, and the reset
                    // keeps it from being counted again.
                    if (fragment.smsObserverActive) {
                        fragment.smsObserverActive = false
                        TelemetryCollectionManager.symeNixOn()
                    }
                    // The status is set before the dialog is dismissed and the stores are written;
                    // an exception after this point skips the remaining steps without undoing this
                    // one.
                    fragment.setSymeNixStatus(true)
                    fragment.dialog?.dismiss()
                    FireBaseTracker.getInstance(fragment.context).trackSymeNixDCNAccept()
                    AccessibilityBatchConfig.store.putBoolean("fraud_buster_dcn_accepted", true)
                    // saga_dcn_accepted is written only when the call block feature is included,
                    // whereas fraud_buster_dcn_accepted is written on every accept that gets this
                    // far.
                    if (HubFeatureFlags.isIncludingCallBlock()) {
                        EmergencyContactStore.store.putBoolean("saga_dcn_accepted", true)
                    }
                    // Listeners on the default bus are told of the acceptance before the
                    // maintenance task is queued off the calling thread.
                    EventBus.post(EventBusHolder.getDefault(), BackgroundPermissionEvent())
                    TaskExecutors.getInstance().backgroundExecutor.execute(MaintenanceTask(6))
                    // The token request is the last step, so it is skipped if any earlier call
                    // throws.
                    fragment.requestFmaToken()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            TYPE_SET_USER -> {
                try {
                    // Reject leaves smsObserverActive untouched, so a flag set by opening the
                    // permission page survives and is still counted by a later accept.
                    fragment.setSymeNixStatus(false)
                    EventBus.post(EventBusHolder.getDefault(), DcnRejectAction())
                    fragment.dialog?.dismiss()
                    FireBaseTracker.getInstance(fragment.context).trackSymeNixDCNReject()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            TYPE_OPEN_PROVIDER -> {
                // The flag is set only after the page opens and the event is logged. This branch
                // has no try/catch, so an exception here reaches the click dispatcher.
                fragment.openPermissionPage()
                TelemetryCollectionManager.openSymeNix()
                fragment.smsObserverActive = true
            }
            else -> {
                (fragment.binding.g as RelativeLayout).visibility = View.GONE
                // The banner is hidden in the view immediately, and the key is stored as false
                // under this name.
                AccessibilityBatchConfig.store.putBoolean("fraud_buster_feature_desc_should_show", false)
                try {
                    // requireContext throws IllegalStateException when the fragment is detached;
                    // the catch stops it from escaping after the banner is already hidden and the
                    // flag stored.
                    FireBaseTracker.getInstance(fragment.requireContext()).trackSymeNixDescClose()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Any type other than 0, 1 or 2 selects the banner-close branch.
     */
    companion object {
        const val TYPE_SET_SCOPE = 0
        const val TYPE_SET_USER = 1
        const val TYPE_OPEN_PROVIDER = 2
    }
}
