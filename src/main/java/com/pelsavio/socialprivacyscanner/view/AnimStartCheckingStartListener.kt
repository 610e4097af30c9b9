/*
 * When the start-checking animation begins, shows the progress view and the rescan button unless
 * the fragment is no longer running.
 */
package com.pelsavio.socialprivacyscanner.view

import android.animation.Animator
import android.view.View

class AnimStartCheckingStartListener(val fragment : PrivacyResultFragment) : MyAnimListener() {
  
  override fun onAnimationStart(animation : Animator) {
    if (!fragment.isRunning) return
    fragment.binding!!.progressView.visibility = View.VISIBLE
    fragment.binding!!.rescanButton.visibility = View.VISIBLE
  }
}
