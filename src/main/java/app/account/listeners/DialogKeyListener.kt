/*
 * Routes a dialog's key presses to one of several screens, with the integer id chosen at
 * construction deciding both the behaviour and the type that target is cast to. Ids 0 to 3 react
 * to the back key (key code 4) by dismissing the dialog or handing control to the target. Ids 0
 * and 1 consume every key. Ids 4 and up react to the search key (key code 84) by finishing the
 * owning activity, and always return false so the dialog still processes the key.
 */
package app.account.listeners

import android.content.DialogInterface
import android.view.KeyEvent
import app.background.WebLoadingHelper
import app.evrivo.ui.WifiStatusFragment
import com.pelsavio.tmmssuite.consumer.createaccount.ui.CreateAccountBaseInfoPageActivity
import com.pelsavio.tmmssuite.consumer.login.ui.Login
import com.pelsavio.tmmssuite.consumer.main.ui.MainUIHelper
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.ui.WifiScanResultActivity
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.ui.WtpWifiCheckerActivity
import com.pelsavio.tmmssuite.tracker.FireBaseTracker
import symenix.ui.SymeNixFragment
import hub.config.HubFeatureFlags

/**
 * target must be an instance of the type that the id's branch casts to; a mismatch throws
 * ClassCastException when a key arrives.
 */
class DialogKeyListener(
    val target: Any,
    val id: Int
) : DialogInterface.OnKeyListener {

    override fun onKey(dialog: DialogInterface, keyCode: Int, keyEvent: KeyEvent): Boolean {
        when (id) {
            0 -> { // CreateAccountBaseInfoPageActivity
                if (keyCode == 4) {
                    dialog.dismiss()
                    (target as CreateAccountBaseInfoPageActivity).goToMainEntry()
                }
                return true
            }
            1 -> { // Login
                if (keyCode == 4) {
                    dialog.dismiss()
                    (target as Login).openMainScreen(false)
                }
                return true
            }
            2 -> { // WebLoadingHelper
                // Keys other than back return false, so the dialog handles them normally.
                if (keyCode != 4) return false
                val helper = target as WebLoadingHelper
                helper.dismissDialogAndTimer()
                helper.webView.finish()
                return true
            }
            3 -> {
                // The flag is read inside try, so an exception from it returns false and leaves
                // the dialog open; non-back keys leave early with false.
                val isBackEnable = try {
                    if (keyEvent.keyCode != 4) return false
                    HubFeatureFlags.isIncludingCallBlock()
                } catch (e: Exception) {
                    e.printStackTrace()
                    return false
                }

                val fragment = target as SymeNixFragment
                return try {
                    if (isBackEnable) {
                        FireBaseTracker.getInstance(fragment.context).trackSymeNixDCNBack()
                    }
                    // The status reset and the dismissal run whether or not tracking ran; the flag
                    // only gates the tracking event.
                    fragment.setSymeNixStatus(false)
                    fragment.dialog?.dismiss()
                    true
                } catch (e: Exception) {
                    e.printStackTrace()
                    false
                }
            }
            4 -> { // WifiScanResultActivity
                if (keyCode == 84) {
                    (target as WifiScanResultActivity).finish()
                }
                return false
            }
            5 -> { // WtpWifiCheckerActivity
                if (keyCode == 84) {
                    (target as WtpWifiCheckerActivity).finish()
                }
                return false
            }
            6 -> { // MainUIHelper
                if (keyCode == 84) {
                    (target as MainUIHelper).mainEntry.finish()
                }
                return false
            }
            else -> { // WifiStatusFragment (id 7 or default)
                if (keyCode == 84) {
                    (target as WifiStatusFragment).activity!!.finish()
                }
                return false
            }
        }
    }
}
