/*
 * Handles a click in CallBlockFragment according to the constructor mode. It can request
 * permission and send a telemetry call, forward the click to the scam or spam checkbox, or open
 * the history or scam-alert list with a Firebase event. In any other mode it hides the description
 * panel and remembers that it was dismissed.
 */
package app.callblock.listeners

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.RelativeLayout
import app.callblock4.EmergencyContactStore
import com.pelsavio.callblock.ui.CallblockHistoryActivity
import com.pelsavio.callblock.ui.CallblockScamAlertListActivity
import com.pelsavio.tmmssuite.service.tc.TelemetryCollectionManager
import com.pelsavio.tmmssuite.tracker.FireBaseTracker

/**
 * Click listener for interactive elements in CallBlockFragment.
 * Modes:
 *   0 = request the call block permission
 *   1 = toggle the scam blocking checkbox
 *   2 = toggle the spam blocking checkbox
 *   3 = open the call block history
 *   4 = open the scam alert contact list
 *   other = close the feature description
 */
class CallblockClickListener(
        private val fragment: CallBlockFragment,
        private val mode: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (mode) {
            0 -> {
                fragment.requestCallBlockPermission()
                TelemetryCollectionManager.openCallblock()
            }
            // performClick toggles the checkbox and fires any checked-change listener on it, so
            // the tap is handled just as if the box itself had been tapped.
            1 -> {
                (fragment.binding.badge as CheckBox).performClick()
            }
            2 -> {
                (fragment.binding.panel as CheckBox).performClick()
            }
            3 -> {
                fragment.startActivity(Intent(fragment.activity, CallblockHistoryActivity::class.java))
                FireBaseTracker.getInstance(fragment.context).trackCallblockTapHistory()
            }
            4 -> {
                fragment.startActivity(Intent(fragment.activity, CallblockScamAlertListActivity::class.java))
                FireBaseTracker.getInstance(fragment.context).trackCallblockTapAlertContact()
            }
            else -> {
                (fragment.binding.extraInfo as RelativeLayout).visibility = View.GONE
                EmergencyContactStore.store.putBoolean("callblock_feature_desc_should_show", false)
                // requireContext throws when the fragment is detached, so only the tracking is
                // guarded here, and the panel stays hidden with its flag already stored.
                try {
                    FireBaseTracker.getInstance(fragment.requireContext()).trackCallblockDescClose()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
