/*
 * Listens to animations in one of two modes fixed by the constructor. In the controller mode,
 * start shows the loading shield image and each repeat is counted. On the last repeat, loadingAnim
 * is chained onto protectionIcon. At the end, the count is reset and the shield image matches the
 * current setting. In the MainActivity mode, start and repeat callbacks do nothing.
 */
package app.teltebex.ui;

import category.CategorySelection;
import com.pelsavio.tmmspersonal.R;

import android.view.animation.Animation;

import com.pelsavio.tmmssuite.consumer.main.ui.MainActivity;

import app.log.Logger2;

public final class LoadingAnimationListener implements Animation.AnimationListener {
    public final int animationType;
    public final Object target;
    public int repeatCount;

    public LoadingAnimationListener(ContentShieldController controller) {
        this.animationType = 0;
        this.target = controller;
        this.repeatCount = 0;
    }

    public LoadingAnimationListener(MainActivity mainActivity, int i) {
        this.animationType = 1;
        this.target = mainActivity;
        this.repeatCount = i;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        switch (this.animationType) {
            case 0:
                handleFirstEnd(animation);
                return;
            default:
                handleMainEnd(animation);
                return;
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
        switch (this.animationType) {
            case 0:
                handleFirstRepeat(animation);
                return;
            default:
                return;
        }
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        switch (this.animationType) {
            case 0:
                handleFirstStart(animation);
                return;
            default:
                return;
        }
    }

    private void handleFirstStart(Animation animation) {
        Logger2.trace(ContentShieldController.TAG, "mAnimLoading start");
        ((ContentShieldController) target).shieldIcon.setImageResource(R.drawable.fqm);
    }

    private void handleFirstEnd(Animation animation) {
        // Resetting lets the same listener count correctly if the animation runs again.
        repeatCount = 0;
        Logger2.trace(ContentShieldController.TAG, "mAnimLoading end");
        ((ContentShieldController) target).shieldIcon.setImageResource(CategorySelection.isEnabled() ? R.drawable.ai_2 : R.drawable.ai_1);
    }

    private void handleFirstRepeat(Animation animation) {
        repeatCount++;
        Logger2.trace(ContentShieldController.TAG, "mAnimLoading getRepeatCount: " + repeatCount + "/" + animation.getRepeatCount());
        // Example: with a repeat count of 2, the first repeat makes 1 and the second makes 2,
        // which matches. loadingAnim then starts at the beginning of the final cycle. For an
        // infinite animation getRepeatCount is -1, so this never matches.
        if (repeatCount == animation.getRepeatCount()) {
            ContentShieldController controller = (ContentShieldController) target;
            controller.protectionIcon.startAnimation(controller.loadingAnim);
        }
    }

    private void handleMainEnd(Animation animation) {
        if (((MainActivity) target).isRunning() && repeatCount - 1 == 3) {
            MainActivity mainActivity = (MainActivity) target;
            int progress = MainActivity.savedProgress;
            synchronized (mainActivity) {
            }
        }
    }
}
