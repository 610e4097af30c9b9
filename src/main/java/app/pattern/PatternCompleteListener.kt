package app.pattern

import android.text.TextUtils
import android.view.View
import app.util.MessageCallback
import com.pelsavio.tmmssuite.consumer.parentalControls.page.APPLockPatternActivity

/**
 * Two-step pattern setup of APPLockPatternActivity (kind 19), like the PIN setup: the first
 * pattern drawn is kept, the second must equal it. A match shows the save button; the first entry
 * and a mismatch post message 0 or 1 to the activity's handler, which resets the pattern view
 * with the matching hint after 500 ms.
 */
class PatternCompleteListener(private val activity: APPLockPatternActivity, private val kind: Int) : MessageCallback {

    override fun onMessage(str: String?) {
        // An empty pattern is ignored.
        if (TextUtils.isEmpty(str)) return
        activity.patternView.isEnabled = false
        val first = activity.pattern
        if (first == null) {
            activity.pattern = str
            activity.handler.sendEmptyMessageDelayed(0, 500L)
        } else if (first == str) {
            activity.saveButton.visibility = View.VISIBLE
        } else {
            activity.handler.sendEmptyMessageDelayed(1, 500L)
        }
    }
}
