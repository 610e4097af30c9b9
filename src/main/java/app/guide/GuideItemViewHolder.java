/*
 * RecyclerView holder for one guide row, built from a CallBlockTools binding whose fields are cast
 * to the row's root layout, title, container and three images. hideCheck and showCheck animate the
 * check mark with a ValueAnimator. Each frame goes to a ScaleAnimationUpdateListener, and the
 * animation's lifecycle goes to a ViewVisibilityAnimatorListener. Hiding passes 0 to both helpers
 * and showing passes 1.
 */
package app.guide;

import android.animation.ValueAnimator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.callblock2.CallBlockTools;

public final class GuideItemViewHolder extends RecyclerView.ViewHolder {

    public final TextView titleView;
    public final FrameLayout container;
    public final ImageView iconView;
    public final ImageView arrowView;
    public final ImageView checkView;

    public GuideItemViewHolder(CallBlockTools binding) {
        super((LinearLayout) binding.database);
        titleView = (TextView) binding.statsDao;
        container = (FrameLayout) binding.blockDao;
        iconView = (ImageView) binding.callDao;
        arrowView = (ImageView) binding.numberDao;
        checkView = (ImageView) binding.recordDao;
    }

    public final void hideCheck() {
        ImageView view = this.checkView;
        // The mark animates only while it is VISIBLE (0), so hiding a mark that is already hidden
        // does nothing.
        if (view.getVisibility() == 0) {
            ValueAnimator va = ValueAnimator.ofFloat(1.0f, 0.0f);
            // Hiding runs for 150 ms, shorter than the 400 ms show animation.
            va.setDuration(150);
            va.setInterpolator(new DecelerateInterpolator());
            va.addUpdateListener(new ScaleAnimationUpdateListener(this, 0));
            va.addListener(new ViewVisibilityAnimatorListener(this, 0));
            va.start();
        }
    }

    public final void showCheck() {
        ImageView view = this.checkView;
        // Returns early when the mark is already visible, so a repeated call does not restart the
        // pop.
        if (view.getVisibility() == 0) {
            return;
        }
        // Pops the check mark in with a slight overshoot
        ValueAnimator va = ValueAnimator.ofFloat(0.0f, 1.3f, 1.0f);
        va.setDuration(400);
        // With the 30 ms delay, the show animation ends 430 ms after start().
        va.setStartDelay(30);
        va.setInterpolator(new DecelerateInterpolator());
        va.addUpdateListener(new ScaleAnimationUpdateListener(this, 1));
        va.addListener(new ViewVisibilityAnimatorListener(this, 1));
        va.start();
    }
}
