/*
 * On click, removes the popup from the window and saves the URL with status 1 in the handled-URL
 * database. It then calls FeedbackPopups.showThanksPopup, which thanks the user and sends the
 * feedback. If any step throws, the later steps are skipped and the error is logged.
 */
package app.login

import android.view.View
import android.view.WindowManager
import debug.DebugLog
import com.pelsavio.tmmssuite.feedback.HandledURLDatabase

class PopupSubmitListener(
    val windowManager: WindowManager,
    val popupView: View,
    val url: String,
    val status: Int,
    val resultCode: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        try {
            windowManager.removeView(popupView)
            HandledUrlDatabaseProvider.database.saveUrlStatus(1, url)
            FeedbackPopups.showThanksPopup(status, resultCode, url)
        } catch (e: Exception) {
            DebugLog.logError("submit link exception, ", e.message, LOG_TAG)
        }
    }

    companion object {
        private val LOG_TAG: String = "MaliciousURLFeedback"
    }
}
