package app.progress

import android.animation.ValueAnimator
import com.pelsavio.tmmssuite.consumer.mitarix.ui.MitaRixColoredCircle

/**
 * Drives the completion animation of a MitaRixColoredCircle: the animator runs from 0 to 1 and the
 * ring moves from startProgress to its target in step with it.
 */
class ProgressUpdateListener(
    private val circle: MitaRixColoredCircle,
    private val startProgress: Float
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val fraction = animation.animatedValue as Float
        circle.progress = startProgress + (circle.targetProgress - startProgress) * fraction
        circle.invalidate()
    }
}
