/*
 * Animation listener that, when a feature card animation ends, clears the animations on every card
 * view of the owning FeatureCardContainer and may start a fading hint on the first card. The hint
 * runs only when AppAuthManager reports partner onboarding, the cards have already been shown once
 * and the user has not yet clicked a card, as read from PrefsHolder.prefs.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Animation;

import app.crash2.AppAuthManager;
import app.permissions.AnimatorCallbacks;
import app.prefs.PrefsHolder;

import java.util.ArrayList;

public final class FeatureCardAnimationListener implements Animation.AnimationListener {

    public final FeatureCardContainer owner;
    public final View view;
    /**
     * When false, onAnimationEnd does nothing at all.
     */
    public final boolean shouldAnimate;

    public FeatureCardAnimationListener(FeatureCardContainer owner, View view, boolean shouldAnimate) {
        this.owner = owner;
        this.view = view;
        this.shouldAnimate = shouldAnimate;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (shouldAnimate) {
            if (owner.items != null && owner.items.size() > 0) {
                for (FeatureCardItem fci : (ArrayList<FeatureCardItem>) owner.items) {
                    fci.view.clearAnimation();
                }
            }
            if (AppAuthManager.isPartnerOnboard() && !PrefsHolder.prefs.getBoolean("first_show_feature_card", true)
                    && !PrefsHolder.prefs.getBoolean("user_has_click_feature_card", false)) {
                // Fades the first card from alpha 1.0 to 0.3 over 800 ms, and a repeat count of 1
                // plays it twice. get(0) runs even when the empty check above failed, so items
                // must hold at least one card here.
                ObjectAnimator animator = ObjectAnimator.ofFloat(((FeatureCardItem) owner.items.get(0)).view, "alpha", 1.0f, 0.3f);
                animator.setDuration(800);
                animator.addListener(new AnimatorCallbacks(this, 1));
                animator.setRepeatCount(1);
                animator.start();
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
