package app.lockscreen.listeners

import com.pelsavio.tmmssuite.consumer.parentalControls.lockscreen.AppLockScreenView
import com.pelsavio.tmmssuite.util.PINView
import com.pelsavio.tmmssuite.util.PatternView

/**
 * Posted by AppLockScreenView 800 ms after a wrong entry. Mode 0 clears the pattern and takes
 * input again; any other mode empties the PIN and restores its text colour. ApplockUiTask does the
 * same for the OIDC lock view.
 */
class LockScreenResetTask(private val owner: AppLockScreenView, private val mode: Int) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                val patternView = owner.viewHolder.patternView as PatternView
                patternView.clearPattern()
                patternView.isEnabled = true
            }
            else -> {
                val pinView = owner.viewHolder.pinView as PINView
                pinView.setText("")
                pinView.setTextColor(owner.context.resources.getColor(2131099688))
            }
        }
    }
}
