/*
 * Process-wide state for the debug overlay: whether it is enabled, the single floating view, a
 * first-show flag and the lifecycle callbacks. DebugToggleModel flips the enabled flag, and
 * DebugActivityCallbacks reads it.
 */
package app.debugtools

import app.log.AppGlobals
import com.pelsavio.tmmssuite.debug.ActivityNameFloatingView

object DebugOverlayState {
    var enabled = DEFAULT_DISABLED
    var floatingView: ActivityNameFloatingView? = null
    var initialized = DEFAULT_DISABLED
    var activityCount = DEFAULT_VALUE
    /**
     * Built through CallbacksFactory on first access, so every reader shares the same callbacks
     * instance.
     */
    val callbacks: DebugActivityCallbacks by lazy(CallbacksFactory)

    /**
     * Does nothing while disabled. The view is created only once, and the !! throws if
     * AppGlobals.appContext hasn't been set yet.
     */
    fun showFloatingView() {
        if (enabled) {
            if (floatingView == null) {
                floatingView = ActivityNameFloatingView(AppGlobals.appContext!!)
            }
            floatingView?.show()
        }
    }

    private const val DEFAULT_DISABLED:Boolean = false
    private const val DEFAULT_VALUE: Int = 0
}
