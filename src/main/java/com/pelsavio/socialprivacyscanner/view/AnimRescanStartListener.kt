/*
 * When a rescan starts, restarts the fragment's rotate animation and hides the risk icon, doing
 * nothing if the fragment is not running.
 */
package com.pelsavio.socialprivacyscanner.view

import android.animation.Animator
import android.view.View

class AnimRescanStartListener(val fragment : PrivacyResultFragment) : MyAnimListener() {
  
  override fun onAnimationStart(animation : Animator) {
    if (!fragment.isRunning) return
    fragment.mRotateAnim.start()
    fragment.binding!!.riskIcon.visibility = View.GONE
  }
}
