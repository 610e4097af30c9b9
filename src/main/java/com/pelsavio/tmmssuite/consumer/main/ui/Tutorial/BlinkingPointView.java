/*
 * A tutorial marker view that inflates a point, a ripple and a ring image and builds its
 * animations once in the constructor. The point blinks while the view is attached to a window, and
 * the point and ripple animations are cleared on detach. The framework gets only a debounced
 * PointerBlinkClickListener, while the caller's listener is kept in clickListener.
 */
package com.pelsavio.tmmssuite.consumer.main.ui.Tutorial;

import com.pelsavio.tmmspersonal.R;

import viewtree.PreDrawListener;

import app.guide.listener.DebouncedClickListener;
import app.debug.AnimationEndListener;
import app.tutorial.PointerBlinkClickListener;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class BlinkingPointView extends RelativeLayout {
    public ImageView pointImage = null;
    public ImageView rippleImage = null;
    public ImageView ringImage = null;
    /**
     * Assigned by setOnClickListener and null until that is called.
     */
    public View.OnClickListener clickListener = null;

    public final AlphaAnimation fadeOutAnimation;
    public final ScaleAnimation scaleAnimation;
    public final AnimationSet pulseAnimation;
    public final AlphaAnimation blinkAnimation;
    public final AlphaAnimation hideAnimation;

    public BlinkingPointView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        View.inflate(getContext(), R.layout.tutorial_point, this);
        pointImage = (ImageView)findViewById(R.id.point);
        rippleImage = (ImageView)findViewById(R.id.ripple);
        ringImage = (ImageView)findViewById(R.id.ring);
        // The pre-draw listener is attached to the ripple image's tree observer and is given this
        // view.
        rippleImage.getViewTreeObserver().addOnPreDrawListener(new PreDrawListener(this, 1));
        fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnimation.setDuration(500);
        // Scales from 0.6 to 2.0 on both axes around the view's own centre, with the pivot at 0.5
        // of its width and height.
        scaleAnimation = new ScaleAnimation(0.6f, 2.0f, 0.6f, 2.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // The set shares one interpolator, and its 500 ms duration overrides both children, so
        // growth and fade run in step.
        pulseAnimation = new AnimationSet(true);
        pulseAnimation.addAnimation(fadeOutAnimation);
        pulseAnimation.addAnimation(scaleAnimation);
        pulseAnimation.setDuration(500);
        blinkAnimation = new AlphaAnimation(1.0f, 0.4f);
        // Alpha runs from 1.0 to 0.4 and back forever at 500 ms each way, so one full blink takes
        // one second.
        blinkAnimation.setRepeatMode(AlphaAnimation.REVERSE);
        blinkAnimation.setRepeatCount(AlphaAnimation.INFINITE);
        blinkAnimation.setDuration(500);
        hideAnimation = new AlphaAnimation(1.0f, 0.0f);
        hideAnimation.setDuration(500);
        hideAnimation.setAnimationListener(new AnimationEndListener(this, 4));
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        pointImage.startAnimation(blinkAnimation);
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        pointImage.clearAnimation();
        rippleImage.clearAnimation();
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        clickListener = listener;
        PointerBlinkClickListener pointerBlinkClickListener = new PointerBlinkClickListener(this);
        super.setOnClickListener(new DebouncedClickListener(pointerBlinkClickListener));
    }
}
