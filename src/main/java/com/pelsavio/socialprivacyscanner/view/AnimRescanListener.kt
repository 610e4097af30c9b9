/*
 * Drives the rescan animation: at start it removes the risk recycler when risks exist, and at end
 * it picks the setupUI state from the risk count.
 */
package com.pelsavio.socialprivacyscanner.view

import android.animation.Animator

class AnimRescanListener(val riskCount : Int,
    val controller : PrivacyResultFragment.PrivacyResultAnimController,
    val fragment : PrivacyResultFragment) : MyAnimListener() {

    override fun onAnimationEnd(animation : Animator) {
        // Zero risks gives setupUI(2, 0); otherwise 4 with the count, so 3 risks gives setupUI(4,
        // 3).
        if (riskCount == 0) {
            fragment.setupUI(2, 0)
        } else {
            fragment.setupUI(4, riskCount)
        }
    }

    override fun onAnimationStart(animation : Animator) {
        // With zero risks nothing happens at start; only the end-state update runs.
        if (riskCount != 0) {
            controller.animRemoveRecycler()
        }
    }
}
