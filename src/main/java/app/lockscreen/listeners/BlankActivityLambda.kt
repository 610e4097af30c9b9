package app.lockscreen.listeners

import app.hub2.FlagHolder
import com.pelsavio.tmmssuite.consumer.parentalControls.lockscreen.AppLockBlankActivity

/**
 * The event handlers of AppLockBlankActivity. Kind 0 takes a FlagHolder and records whether a
 * launch is pending, which keeps onStop from relaunching the blank screen. Kind 1 takes the
 * fingerprint overlay's dismissal and closes the blank screen.
 */
class BlankActivityLambda(private val activity: AppLockBlankActivity, private val kind: Int) : (Any?) -> Any? {

    override fun invoke(event: Any?): Any? {
        when (kind) {
            0 -> activity.launchPending = (event as FlagHolder).enabled
            else -> activity.finish()
        }
        return Unit
    }
}
