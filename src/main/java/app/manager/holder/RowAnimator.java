/*
 * Drives enter animations and state resets for a row whose views the caller assigns to the public
 * fields before use. animateIn starts one animation at once and the second either at once or after
 * a delay through a task posted on animTarget; cancelAnimations clears animations from four views
 * and removes that posted task. The fields a method reads must be set before it is called, and
 * hostContext must be a Context.
 */
package app.manager.holder;

import app.debug.AnimationEndListener;
import app.task.DispatchTask;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

public final class RowAnimator {
    public View detailRow;
    public View titleRow;
    public View animated;
    public View boastLayout;
    public View backgroundOne;
    public TextView titleText;
    public View animTarget;
    public Object hostContext;
    public Object pendingAnimation;
    public TextView labelText;
    public View backgroundTwo;
    public View overlayView;
    public View badgeView;
    public TextView subtitleText;
    public View panelOne;
    public View panelTwo;
    public View innerPanel;
    public View rowView;
    public View rowBase;
    public View cancelButton;
    public Activity activity;
    public View host;
    public TextView footer;

    public void resetState() {
        // Hides boastLayout with GONE and gives both background views the same background
        // resource.
        this.boastLayout.setVisibility(8);
        this.backgroundOne.setBackgroundResource(2131100078);
        this.backgroundTwo.setBackgroundResource(2131100078);
    }

    public void animateIn(int startDelay) {
        Context ctx = (Context) this.hostContext;

        Animation scaleAnim = AnimationUtils.loadAnimation(ctx, 2130772012);
        this.animated.startAnimation(scaleAnim);

        Animation fadeAnim = AnimationUtils.loadAnimation(ctx, 2130772011);
        fadeAnim.setAnimationListener(new AnimationEndListener(this, 0));

        View anchor = this.animTarget;
        // A positive delay, such as 300, hides animTarget as INVISIBLE and posts the task to run
        // 300 ms later; zero or a negative delay starts the second animation at once.
        if (startDelay > 0) {
            this.pendingAnimation = new DispatchTask(this, fadeAnim, 9); // task 9
            anchor.setVisibility(View.INVISIBLE);
            anchor.postDelayed((DispatchTask) this.pendingAnimation, startDelay);
        } else {
            anchor.startAnimation(fadeAnim);
        }
    }

    public void cancelAnimations() {
        this.animated.setAnimation(null);
        this.animTarget.setAnimation(null);
        this.titleText.setAnimation(null);
        this.detailRow.setAnimation(null);
        // The task was posted on animTarget, so it is removed from that same view; the field is
        // null only if animateIn has never taken the delayed path.
        DispatchTask pending = (DispatchTask) this.pendingAnimation;
        if (pending != null) {
            this.animTarget.removeCallbacks(pending);
        }
    }

}
