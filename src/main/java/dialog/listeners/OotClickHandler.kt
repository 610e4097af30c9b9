/*
 * Handles clicks on an OOTPromotionActivity, with actionId selecting the action. Action 0 starts
 * the trial flow toward the main entry screen, and action 1 opens license-key entry, recording
 * promotion step 2. Both close the popup. Action 2 and every other id open a detail page in an
 * external viewer. If no app can show that page, the error is only printed.
 */
package dialog.listeners

import android.view.View
import app.guard.SecurityHelper
import com.pelsavio.tmmssuite.consumer.license.ui.InputAKActivity
import com.pelsavio.tmmssuite.consumer.main.ui.TmmsSuiteComMainEntry
import com.pelsavio.tmmssuite.consumer.main.ui.oot.OOTPromotionActivity
import app.prefs.PrefsHolder

class OotClickHandler(private val activity: OOTPromotionActivity, private val actionId: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        val activity = this.activity
        when (actionId) {
            0 -> {
                val billingManager = activity.purchaseHelper
                // Without a purchaseHelper no trial flow starts, but the popup is still dismissed.
                if (billingManager != null) {
                    val mainEntryIntent = android.content.Intent(activity, TmmsSuiteComMainEntry::class.java)
                    billingManager.startTrialFlow(activity, mainEntryIntent, "fromForcedOOT")
                }
                val popupWindow = activity.popupWindow
                if (popupWindow != null) {
                    popupWindow.dismiss()
                }
            }
            1 -> {
                val intent = android.content.Intent(activity, InputAKActivity::class.java)
                intent.putExtra("from_oot", true)
                intent.putExtra("from_page", 110)
                // The result comes back with request code 236, the same code OotActionRouter uses
                // for FeatureGate.
                activity.startActivityForResult(intent, 236)
                PrefsHolder.editor.putInt("oot_promotion_step", 2)
                val popupWindow = activity.popupWindow
                if (popupWindow != null) {
                    popupWindow.dismiss()
                }
                // Setting paused makes OotActionRouter ignore trial result and error events while
                // license entry is in front.
                activity.paused = true
                return
            }
            2 -> {
                val emailLink = SecurityHelper.buildMoreDetailUrl(activity, "Full", "EULA")
                val ootDebugIntent = android.content.Intent("android.intent.action.VIEW")
                ootDebugIntent.data = android.net.Uri.parse(emailLink)
                // With no app to handle the VIEW intent, the exception is printed and the click
                // has no visible effect.
                try {
                    activity.startActivity(ootDebugIntent)
                } catch (e: android.content.ActivityNotFoundException) {
                    e.printStackTrace()
                }
            }
            else -> {
                val emailLink = SecurityHelper.buildMoreDetailUrl(activity, "Full", "LGLPriv")
                val ootDebugIntent = android.content.Intent("android.intent.action.VIEW")
                ootDebugIntent.data = android.net.Uri.parse(emailLink)
                try {
                    activity.startActivity(ootDebugIntent)
                } catch (e: android.content.ActivityNotFoundException) {
                    e.printStackTrace()
                }
                return
            }
        }
        return
    }
}
