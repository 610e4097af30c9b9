/*
 * Listens to the report tip animations on the main screen, and kind chooses its role. A kind 0
 * instance waits for an earlier animation to end. Then, if the stored report_tip_time_left is
 * positive, it shows the report tip icon and starts a blinking alpha animation handled by a kind 1
 * instance. When the blink ends, the kind 1 instance makes the icon fully opaque again. The start,
 * repeat and cancel callbacks do nothing.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;

import app.log.Logger2;
import app.prefs.PrefsHolder;

public final class MainActivityAnimatorListener implements Animator.AnimatorListener {
    public final int kind;
    public final MainActivity activity;

    public MainActivityAnimatorListener(MainActivity activity, int i) {
        this.kind = i;
        this.activity = activity;
    }

    private final void onTipAnimationStart(Animator animation) {
    }

    private final void onTipAnimationRepeat(Animator animation) {
    }

    private final void onTipAnimationCancel(Animator animation) {
    }

    private final void onFadeAnimationStart(Animator animation) {
    }

    private final void onFadeAnimationRepeat(Animator animation) {
    }

    private final void onFadeAnimationCancel(Animator animation) {
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
        int kind = this.kind;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        MainActivity mainActivity = this.activity;
        switch (this.kind) {
            case 0: {
                int i = MainActivity.savedProgress;
                int reportTipsLeft = PrefsHolder.store.getInt("report_tip_time_left", 0);
                if (reportTipsLeft > 0) {
                    Logger2.info("MainActivity", "It's a new period for report notification, need show tip here.");
                    mainActivity.reportTipIcon.setVisibility(0);
                    // Alpha fades from 1 to 0 over 300 ms. With four repeats the fade runs five
                    // times, about 1.5 seconds, before the kind 1 listener's onAnimationEnd fires.
                    ObjectAnimator tipAnimator = ObjectAnimator.ofFloat(mainActivity.reportTipIcon, "alpha", 1.0f, 0.0f).setDuration(300L);
                    tipAnimator.addListener(new MainActivityAnimatorListener(mainActivity, 1));
                    tipAnimator.setRepeatCount(4);
                    tipAnimator.start();
                    return;
                }
                return;
            }
            default:
                // Without this reset the icon would stay at alpha 0, where the last fade left it.
                mainActivity.reportTipIcon.setAlpha(1.0f);
                return;
        }
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {
        int kind = this.kind;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        int kind = this.kind;
    }
}
