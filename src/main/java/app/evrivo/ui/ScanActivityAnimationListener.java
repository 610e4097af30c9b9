/*
 * Chains the closing animations of the scan screen; only onAnimationEnd acts. Action 0 hides
 * scanView, shows finalView and starts a follow-up animation on topView, whose end goes to an
 * AnimationEndListener with code 8. Any other action hides both views and finishes the activity.
 */
package app.evrivo.ui;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import app.debug.AnimationEndListener;

import com.pelsavio.billingsecurity.ui.ScanActivity;

public final class ScanActivityAnimationListener implements Animation.AnimationListener {
    public final int action;
    public final ScanActivity activity;

    public ScanActivityAnimationListener(ScanActivity scanActivity, int i) {
        this.action = i;
        this.activity = scanActivity;
    }

    private void onShowAnimationRepeat(Animation animation) {
    }

    private void onShowAnimationStart(Animation animation) {
    }

    private void onHideAnimationRepeat(Animation animation) {
    }

    private void onHideAnimationStart(Animation animation) {
    }

    /**
     * The branch is fixed by the action given at construction; the Animation argument is never
     * read.
     */
    @Override // android.view.animation.Animation.AnimationListener
    public final void onAnimationEnd(Animation animation) {
        switch (this.action) {
            case 0:
                ScanActivity scanActivity = this.activity;
                scanActivity.scanView.setVisibility(8);
                scanActivity.finalView.setVisibility(0);
                // The follow-up animation starts only after the previous one has ended, so the two
                // never overlap on screen.
                Animation loadAnimation = AnimationUtils.loadAnimation(scanActivity, 2130772022);
                loadAnimation.setAnimationListener(new AnimationEndListener(this, 8));
                scanActivity.topView.startAnimation(loadAnimation);
                return;
            default:
                ScanActivity scanActivity2 = this.activity;
                scanActivity2.scanView.setVisibility(8);
                scanActivity2.finalView.setVisibility(8);
                scanActivity2.finish();
                return;
        }
    }

    @Override // android.view.animation.Animation.AnimationListener
    public final void onAnimationRepeat(Animation animation) {
        switch (this.action) {
            default:
                return;
        }
    }

    @Override // android.view.animation.Animation.AnimationListener
    public final void onAnimationStart(Animation animation) {
        switch (this.action) {
            default:
                return;
        }
    }
}
