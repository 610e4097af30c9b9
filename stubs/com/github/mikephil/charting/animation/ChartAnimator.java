// Stand-in for MPAndroidChart's ChartAnimator (JitPack only, not served here): animates the X and
// Y phases (0..1) that the renderers multiply into what they draw, redrawing the chart each frame.
package com.github.mikephil.charting.animation;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;

public class ChartAnimator {
    private final ValueAnimator.AnimatorUpdateListener listener;
    protected float mPhaseX = 1f;
    protected float mPhaseY = 1f;

    public ChartAnimator() {
        this(null);
    }

    public ChartAnimator(ValueAnimator.AnimatorUpdateListener listener) {
        this.listener = listener;
    }

    private ObjectAnimator start(String property, int durationMillis, TimeInterpolator easing) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, property, 0f, 1f);
        animator.setDuration(durationMillis);
        if (easing != null) {
            animator.setInterpolator(easing);
        }
        if (listener != null) {
            animator.addUpdateListener(listener);
        }
        animator.start();
        return animator;
    }

    public void animateX(int durationMillis) {
        animateX(durationMillis, Easing.Linear);
    }

    public void animateX(int durationMillis, TimeInterpolator easing) {
        mPhaseX = 0f;
        start("phaseX", durationMillis, easing);
    }

    public void animateY(int durationMillis) {
        animateY(durationMillis, Easing.Linear);
    }

    public void animateY(int durationMillis, TimeInterpolator easing) {
        mPhaseY = 0f;
        start("phaseY", durationMillis, easing);
    }

    /**
     * Both animators get the update listener here, so while both run each frame asks for a redraw
     * twice; MPAndroidChart attaches the listener only to the longer of the two.
     */
    public void animateXY(int durationMillisX, int durationMillisY, TimeInterpolator easing) {
        animateX(durationMillisX, easing);
        animateY(durationMillisY, easing);
    }

    public float getPhaseX() {
        return mPhaseX;
    }

    public void setPhaseX(float phase) {
        mPhaseX = Math.max(0f, Math.min(1f, phase));
    }

    public float getPhaseY() {
        return mPhaseY;
    }

    public void setPhaseY(float phase) {
        mPhaseY = Math.max(0f, Math.min(1f, phase));
    }
}
