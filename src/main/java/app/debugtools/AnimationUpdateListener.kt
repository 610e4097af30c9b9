/*
 * Drives per-frame UI updates for several unrelated screens and views from a ValueAnimator. The
 * method code chosen at construction decides both the type the target is cast to and the effect
 * applied. A code that doesn't match the target's real type makes the cast throw
 * ClassCastException on the first frame.
 */
package app.debugtools

import android.animation.ValueAnimator
import android.view.KeyEvent
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import com.pelsavio.tmmssuite.consumer.main.ui.permission.AllowPermissionsActivity
import com.pelsavio.tmmssuite.consumer.mitarix.MitaRixActivity
import com.pelsavio.tmmssuite.consumer.mitarix.ui.MitaRixColoredCircle
import com.pelsavio.tmmssuite.debug.ActivityNameFloatingView

class AnimationUpdateListener(val target: KeyEvent.Callback, val method: Int) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (method) {
            0 -> {
                (target as ActivityNameFloatingView).let {
                    it.layoutParams.x = animation.animatedValue as Int
                    it.updatePosition()
                }
            }
            1 -> {
                (target as AllowPermissionsActivity).let {
                    val value = animation.animatedValue as Float
                    it.animationView.setProgress(value)
                    // The isShown check keeps the 1.5-second fade-in from restarting on every
                    // frame once the container is visible. From 0.9 onward the container is hidden
                    // again.
                    if (value > 0.25 && !it.containerLayout.isShown) {
                        it.containerLayout.visibility = View.VISIBLE
                        val anim: Animation = AlphaAnimation(0.01f, 1.0f)
                        anim.duration = 1500
                        it.containerLayout.animation = anim
                    }
                    if (value >= 0.9) {
                        it.containerLayout.visibility = View.GONE
                    }
                }
            }
            2 -> {
                (target as MitaRixActivity).let {
                    val floatValue = (animation.animatedValue as Float)
                    // If the options menu hasn't been created yet, or item 101 is missing, the
                    // frame is skipped.
                    val wifimenu = it.optionsMenu?.findItem(101) ?: return
                    // Scales the animated fraction to an alpha of 0–255; for example, 0.5 gives
                    // 127.5, which truncates to 127.
                    wifimenu.icon?.alpha = (floatValue * 255).toInt()
                }
            }
            else -> {
                (target as MitaRixColoredCircle).let {
                    val floatValue = animation.animatedValue as Float
                    it.progress = floatValue
                    // invalidate() makes the circle redraw with the new progress value.
                    it.invalidate()
                }
            }
        }
    }
}
