/*
 * No-op Animator.AnimatorListener base, so subclasses override only the callbacks they need.
 */
package com.pelsavio.socialprivacyscanner.view

import android.animation.Animator

open class MyAnimListener : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {}
    override fun onAnimationRepeat(animation: Animator) {}
    override fun onAnimationEnd(animation: Animator) {}
    override fun onAnimationCancel(animation: Animator) {}
}
