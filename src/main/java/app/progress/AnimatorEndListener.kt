package app.progress

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import com.pelsavio.tmmssuite.consumer.mitarix.ui.MitaRixColoredCircle

/**
 * Ends a MitaRixColoredCircle animation: mode 0 (the completion animation) marks the ring
 * completed, mode 1 (a progress step) only settles it. Either way the ring's listener is told, as
 * for an immediate update.
 */
class AnimatorEndListener(
    private val circle: MitaRixColoredCircle,
    private val mode: Int
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        if (mode == 0) {
            circle.completed = true
        }
        circle.progress = circle.targetProgress
        circle.invalidate()
        circle.progressListener?.onProgressUpdated(circle.notifyPending)
        circle.notifyPending = false
    }
}
