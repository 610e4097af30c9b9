/*
 * Drives the bottom margin of the launcher fragment's layoutList from a ValueAnimator. On each
 * frame it adds the animated Integer to a fixed base margin and applies the params again so the
 * list is laid out anew. The action number picks a branch, but all three branches run the same
 * steps.
 */
package app.evrivo.ui;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

public final class AnimatorMarginListener implements ValueAnimator.AnimatorUpdateListener {
    public final int action;
    public final int baseMargin;
    public final EvriVoLauncherFragment fragment;
    public final ViewGroup.MarginLayoutParams params;

    public AnimatorMarginListener(EvriVoLauncherFragment evriVoLauncherFragment, ViewGroup.MarginLayoutParams marginLayoutParams, int i, int i2) {
        this.action = i2;
        this.fragment = evriVoLauncherFragment;
        this.params = marginLayoutParams;
        this.baseMargin = i;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        switch (this.action) {
            case 0:
                // The animator must produce Integer values, as ValueAnimator.ofInt does; any other
                // value type throws ClassCastException on this cast. With baseMargin 16 and an
                // animated value of 40, the margin becomes 56.
                this.params.bottomMargin = ((Integer) valueAnimator.getAnimatedValue()).intValue() + this.baseMargin;
                this.fragment.layoutList.setLayoutParams(this.params);
                return;
            case 1:
                this.params.bottomMargin = ((Integer) valueAnimator.getAnimatedValue()).intValue() + this.baseMargin;
                this.fragment.layoutList.setLayoutParams(this.params);
                return;
            default:
                this.params.bottomMargin = ((Integer) valueAnimator.getAnimatedValue()).intValue() + this.baseMargin;
                this.fragment.layoutList.setLayoutParams(this.params);
                return;
        }
    }
}
