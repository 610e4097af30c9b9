/*
 * Wraps a single call on a MitaRixActivity so it can be handed to anything that takes a Runnable,
 * and it repeats that call on every run.
 */
package app.mitarix

import com.pelsavio.tmmssuite.consumer.mitarix.MitaRixActivity

/**
 * Runnable that calls [MitaRixActivity.startPulseAnimation]; both modes behave the same.
 */
class ActivityRefreshRunnable(
    private val activity: MitaRixActivity,
    private val mode: Int
) : Runnable {

    override fun run() {
        when (mode) {
            0 -> {
                activity.startPulseAnimation()
            }
            else -> {
                activity.startPulseAnimation()
            }
        }
    }
}
