/*
 * Serves as one animator update listener for two uses picked by type: redrawing the parent of a
 * Glide target's view on each frame, or driving a Lottie intro on the permissions screen. In the
 * second use, text beside the animation fades in once progress passes a quarter and is hidden from
 * 0.9 on.
 */
package app.ui

import android.animation.ValueAnimator
import android.view.KeyEvent
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.request.target.ViewTarget
import com.pelsavio.tmmssuite.consumer.main.ui.permissions.ComboPermissionsActivity

class MultiAnimatorUpdateListener(
    /*
    0: GlideViewTarget
    other: LottieIntroListener
     */
    val type: Int,
    val manager: KeyEvent.Callback,
    val target: Any
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(valueAnimator: ValueAnimator) {

        when (type) {
            0 -> {
                ((target as ViewTarget<*, *>).view.parent as View).invalidate()
            }
            else -> {
                var (UIHandlermanager, va) = (manager as ComboPermissionsActivity) to (target as ValueAnimator)

                // progress is read from the captured animator, not from the callback argument
                val progress = va.animatedValue as Float
                (UIHandlermanager.binding.animationView as LottieAnimationView).progress = progress


                // The isShown check starts the fade only once, but above 0.9 it fails again after
                // hiding, so the text is made visible and faded again, then hidden below in the
                // same frame.
                if (progress > 0.25) {
                    if (!(UIHandlermanager.binding.animationText as TextView).isShown) {
                        (UIHandlermanager.binding.animationText as TextView).visibility = View.VISIBLE
                        val anima = AlphaAnimation(0.01f, 1.0f);
                        anima.duration = 1500;
                        (UIHandlermanager.binding.animationText as TextView).animation = anima
                    }

                }
                if (progress >= 0.9) {
                    (UIHandlermanager.binding.animationText as TextView).visibility = View.GONE
                }
            }
        }
    }

}
