/*
 * When the animation starts, either shows the risk recycler through the controller or, with no
 * risks, switches the fragment straight to its result views.
 */
package com.pelsavio.socialprivacyscanner.view

import android.animation.Animator
import android.view.View

class AnimCheckFinishStartListener(val riskCount : Int,
  val controller : PrivacyResultFragment.PrivacyResultAnimController,
  val fragment : PrivacyResultFragment) : MyAnimListener() {
  
  override fun onAnimationStart(animation : Animator) {
    if (riskCount != 0) {
      controller.animShowRecycler()
    } else {
      // The isRunning guard covers only the zero-risk branch, which dereferences binding with !!.
      if (!fragment.isRunning) return
      // Alpha is forced to 1 so the icon is fully opaque whatever alpha an earlier animation left.
      fragment.binding!!.riskIcon.alpha = 1f
      fragment.binding!!.riskIcon.visibility = View.VISIBLE
      fragment.binding!!.progressView.visibility = View.GONE
      fragment.binding!!.noticeText.visibility = View.VISIBLE
      fragment.binding!!.rescanButton.visibility = View.VISIBLE
    }
  }
}
