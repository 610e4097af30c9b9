/*
 * When the check-finish animation ends, stops the fragment's rotate animation and passes the risk
 * count to setupUI.
 */
package com.pelsavio.socialprivacyscanner.view

import android.animation.Animator

class AnimCheckFinishRiskListener(val fragment : PrivacyResultFragment,
  val riskCount: Int): MyAnimListener() {
  
  override fun onAnimationEnd(animation : Animator) {
    fragment.mRotateAnim.cancel()

    // A zero count gives setupUI(5, 0); any other count gives 3 with the count, so 2 risks gives
    // setupUI(3, 2).
    if (riskCount == 0) {
      fragment.setupUI(5, 0)
    } else {
      fragment.setupUI(3, riskCount)
    }
  }
}
