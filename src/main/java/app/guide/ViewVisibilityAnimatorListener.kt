/*
 * Sets a guide item's check view visibility around an animation. Type 0 hides it when the
 * animation ends, and any other type shows it at full opacity when the animation starts. Repeat
 * and cancel do nothing.
 */
package app.guide

import android.animation.Animator
import android.view.View

class ViewVisibilityAnimatorListener(private val viewHolder: GuideItemViewHolder, private val type: Int) : Animator.AnimatorListener {

    override fun onAnimationRepeat(animator: Animator) {}

    override fun onAnimationEnd(animator: Animator) {
        when (this.type) {
            0 -> this.viewHolder.checkView.visibility = View.GONE
            else -> {}
        }
    }

    override fun onAnimationCancel(animator: Animator) {}

    override fun onAnimationStart(animator: Animator) {
        when (this.type) {
            0 -> {}
            else -> {
                this.viewHolder.checkView.visibility = View.VISIBLE
                this.viewHolder.checkView.alpha = 1.0f
            }
        }
    }
}
