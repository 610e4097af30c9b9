/*
 * Applies each frame of a ValueAnimator to a guide item's check view. Type 0 drives scale and
 * alpha together from the same value, and any other type drives scale only, leaving alpha
 * untouched.
 */
package app.guide

import android.animation.ValueAnimator

class ScaleAnimationUpdateListener(private val viewHolder: GuideItemViewHolder, private val type: Int) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
        when (this.type) {
            0 -> {
                // animatedValue must be a Float, or the cast throws.
                this.viewHolder.checkView.scaleX = (valueAnimator.animatedValue as Float).toFloat()
                this.viewHolder.checkView.scaleY = (valueAnimator.animatedValue as Float).toFloat()
                this.viewHolder.checkView.alpha = (valueAnimator.animatedValue as Float).toFloat()
            }
            else -> {
                this.viewHolder.checkView.scaleX = (valueAnimator.animatedValue as Float).toFloat()
                this.viewHolder.checkView.scaleY = (valueAnimator.animatedValue as Float).toFloat()
            }
        }
    }
}
