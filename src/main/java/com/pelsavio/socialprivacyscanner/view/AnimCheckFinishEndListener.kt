/*
 * Handles the end of an animation by clearing the fragment's animating flag and showing or hiding
 * the hint layout.
 */
package com.pelsavio.socialprivacyscanner.view

import android.animation.Animator
import android.view.View
import com.pelsavio.socialprivacyscanner.util.SocialPrivacyKV

class AnimCheckFinishEndListener(val fragment : PrivacyResultFragment) : MyAnimListener() {
 
  override fun onAnimationEnd(animation : Animator) {
      // Returns before touching mIsAnim or the binding when the fragment is not running, so
      // mIsAnim keeps its value.
      if (!fragment.isRunning) return
      fragment.mIsAnim = false
      // The hint shows only when both conditions hold; an empty risk list hides it whatever the
      // stored setting says.
      if (!fragment.presenter.riskList.isEmpty() && SocialPrivacyKV.shouldShowPrivacyHint()) {
          fragment.binding!!.hintLayout.visibility = View.VISIBLE
      } else {
          fragment.binding!!.hintLayout.visibility = View.GONE
      }
  }
}
