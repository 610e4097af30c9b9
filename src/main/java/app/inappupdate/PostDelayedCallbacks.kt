/*
 * Provides two shared callbacks that ignore their argument and post a MaintenanceTask to the main
 * looper after 500 ms, FIRST with 12 and SECOND with 13.
 */
package app.inappupdate

import android.os.Handler
import android.os.Looper
import app.callbacks.MaintenanceTask

class PostDelayedCallbacks (
    private val kind: Int // 0-FIRST  1-SECOND
) : Function1<Any?, Unit> {

    companion object {
        @JvmField
        val FIRST = PostDelayedCallbacks(0)
        @JvmField
        val SECOND = PostDelayedCallbacks(1)
    }

    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> {
                Handler(Looper.getMainLooper()).postDelayed(
                    MaintenanceTask(12),
                    500L
                )
            }
            else -> {
                Handler(Looper.getMainLooper()).postDelayed(
                    MaintenanceTask(13),
                    500L
                )
            }
        }
    }
}
