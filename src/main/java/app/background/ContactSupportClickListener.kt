/*
 * Handles clicks on the contact support screen, choosing a destination by the type fixed at
 * construction. Type 0 records a tracker event, sets PrefsHolder state to 0 and opens the chat
 * main activity for a result. Type 1 opens the companion activity. Type 2 and any other value both
 * open the chat support activity and differ only in the telemetry event they send.
 */
package app.background

import android.content.Intent
import android.view.View
import landedor.LandeDorHelper
import landedor.LandeDorUtil
import app.log.AppGlobals
import app.prefs.PrefsHolder
import com.pelsavio.landedor_sdk.activity.ChatMainActivity
import com.pelsavio.tmmssuite.ChatSupportActivity
import com.pelsavio.tmmssuite.ContactSupportActivity
import com.pelsavio.tmmssuite.TrendCompanionActivity
import com.pelsavio.tmmssuite.service.tc.TelemetryCollectionManager
import com.pelsavio.tmmssuite.tracker.FireBaseTracker

class ContactSupportClickListener(private val activity: ContactSupportActivity, private val type: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        val activity = this.activity
        when (type) {
            0 -> {
                ContactSupportActivity.defaultValue
                FireBaseTracker.getInstance(AppGlobals.appContext).trackLandedorMainUI("ContactSupport")
                val appContext = LandeDorHelper.appContext
                PrefsHolder.updateState(0)
                LandeDorUtil.fullVersion

                // The chat activity's result returns to ContactSupportActivity tagged with request
                // code 3010.
                activity.startActivityForResult(
                    Intent(activity, ChatMainActivity::class.java),
                    3010
                )

                // This launch event is logged as soon as the start is requested, not when the chat
                // returns.
                TelemetryCollectionManager.launchLandeDor()
            }
            1 -> {
                ContactSupportActivity.defaultValue
                activity.startActivity(Intent(activity, TrendCompanionActivity::class.java))
            }
            2 -> {
                ContactSupportActivity.defaultValue
                activity.startActivity(Intent(activity, ChatSupportActivity::class.java))
                TelemetryCollectionManager.launchFbMessenger()
            }
            else -> {
                ContactSupportActivity.defaultValue
                activity.startActivity(Intent(activity, ChatSupportActivity::class.java))
                TelemetryCollectionManager.launchLine()
            }
        }
    }

}
