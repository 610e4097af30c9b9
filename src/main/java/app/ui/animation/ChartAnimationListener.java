/*
 * Per-frame animator listener whose work depends on type. It redraws a chart, forwards a holder's
 * progress, scrolls a view vertically, or fades a view with the animated value.
 */
package app.ui.animation;

import android.animation.ValueAnimator;

import com.github.mikephil.charting.charts.Chart;
import com.pelsavio.billingsecurity.ui.EvriVoActivity;
import com.pelsavio.billingsecurity.ui.EvriVoShortCutActivity;

import progress.ProgressHolder;

/**
 * One listener serves several animations. Type decides the cast: 0 Chart, 1 ProgressHolder, 2
 * NestedScrollLinearLayout, 3 EvriVoActivity, any other EvriVoShortCutActivity.
 */
public final class ChartAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final int type;
    public final Object target;

    public ChartAnimationListener(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        switch (type) {
            case 0:
                ((Chart) target).postInvalidate();
                return;

            case 1:
                ProgressHolder listener = (ProgressHolder) target;

                if (listener.listener != null)
                    listener.listener.onProgress(listener.source.getValue());

                break;
            case 2:
                // Only integer animations scroll. A value of 120 scrolls to x 0, y 120, while a
                // float animation leaves the view untouched.
                if (animation.getAnimatedValue() instanceof Integer) {
                    int n = (Integer) animation.getAnimatedValue();
                    ((android.view.View) target).scrollTo(0, n);
                }
                break;
            case 3:
                ((EvriVoActivity) target).bottomView.setAlpha((Float) animation.getAnimatedValue());
                break;
            default:
                ((EvriVoShortCutActivity) target).divider.setAlpha((Float) animation.getAnimatedValue());
                break;
        }
    }
}
