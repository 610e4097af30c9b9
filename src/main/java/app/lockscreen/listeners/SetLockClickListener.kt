/*
 * Opens a lock setup screen when a button is clicked. Mode 0 starts the PIN setup activity and any
 * other mode starts the pattern setup activity. Each click is then reported to FireBaseTracker
 * with the canonical name given at construction.
 */
package app.lockscreen.listeners

import android.content.Context
import android.content.Intent
import android.view.View
import com.pelsavio.tmmssuite.consumer.parentalControls.page.APPLockPatternActivity
import com.pelsavio.tmmssuite.consumer.parentalControls.page.APPLockPincodeActivity
import com.pelsavio.tmmssuite.tracker.FireBaseTracker

/**
 * Function: 设置锁
 */
class SetLockClickListener(x_context: Context, x_canonicalName: String, x_mode: Int) : View.OnClickListener {

    val mode: Int
    val context: Context
    val canonicalName: String

    init {
        context = x_context
        canonicalName = x_canonicalName
        mode = x_mode
    }

    override fun onClick(view: View?) {
        when (mode) {
            0 -> {
                val passwordStartIntent = Intent(context, APPLockPincodeActivity::class.java)
                // NEW_TASK lets the stored context start the activity even when that context is
                // not an Activity.
                passwordStartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(passwordStartIntent)
                // Tracking happens after startActivity, so if the launch throws, the click is
                // never reported.
                FireBaseTracker.getInstance(context).trackSetPinClick(canonicalName)
            }
            else -> {
                val patternStartIntent = Intent(context, APPLockPatternActivity::class.java)
                patternStartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(patternStartIntent)
                FireBaseTracker.getInstance(context).trackSetPatternClick(canonicalName)
            }
        }
    }
}
