/*
 * When the checking-panel animation starts, shows the title and status texts, skipping the update
 * if the fragment has stopped running.
 */
package com.pelsavio.socialprivacyscanner.view

import android.animation.Animator
import android.view.View

class AnimStartCheckingPanelListener(val fragment : PrivacyResultFragment) : MyAnimListener() {

  override fun onAnimationStart(animation : Animator) {
    if (!fragment.isRunning) return
    fragment.binding!!.titleText.visibility = View.VISIBLE
    fragment.binding!!.statusText.visibility = View.VISIBLE
  }
}
