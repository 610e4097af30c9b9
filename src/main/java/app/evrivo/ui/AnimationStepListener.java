/*
 * Drives a chain of launcher-screen animations by reacting to start and end callbacks according to
 * a step code given at construction. Steps 0 and 1 swap two Lottie views, and the end of step 1
 * opens the app-add screen. Ending step 2 builds the fragment's fadeInAnimator with a step-3
 * listener, ending step 3 builds fadeOutAnimator with a step-4 listener, and ending step 4 posts a
 * SwitchRunnable, so each animator's listener hands control to the next one. The animator fields
 * live on the fragment and are set back to null when their animation ends, which lets the
 * null-guarded builders create them again.
 */
package app.evrivo.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import app.ui.animation.ChartAnimationListener;
import app.log.AppGlobals;
import app.permissions.AnimatorCallbacks;
import app.util.AppUtils;

import com.airbnb.lottie.LottieAnimationView;
import com.pelsavio.billingsecurity.ui.EvriVoActivity;
import com.pelsavio.billingsecurity.ui.EvriVoAppAddActivity;
import com.pelsavio.billingsecurity.ui.EvriVoShortCutActivity;
import com.pelsavio.trendvpn.core.SwitchRunnable;

public final class AnimationStepListener implements Animator.AnimatorListener {
    /**
     * Selects the branch in onAnimationStart and onAnimationEnd; every value above 3 takes the
     * default branches.
     */
    public final int step;
    public final EvriVoLauncherFragment fragment;

    public AnimationStepListener(EvriVoLauncherFragment evriVoLauncherFragment, int animStep) {
        this.fragment = evriVoLauncherFragment;
        this.step = animStep;
    }

    /**
     * End of step 0: hides the first Lottie view and shows the loading one, reversing the state
     * that onEventG set at the start.
     */
    private void onEventA(Animator animator) {
        this.fragment.emptyAnimation.setVisibility(View.INVISIBLE);
        this.fragment.loadingAnimation.setVisibility(View.VISIBLE);
    }

    /**
     * Start of step 1: keeps the loading view visible while the animation runs; onEventC hides it
     * at the end.
     */
    private void onEventB(Animator animator) {
        this.fragment.loadingAnimation.setVisibility(View.VISIBLE);
    }

    /**
     * End of step 1: hides the loading view, then launches EvriVoAppAddActivity from the
     * fragment's activity.
     */
    private void onEventC(Animator animator) {
        this.fragment.loadingAnimation.setVisibility(View.INVISIBLE);
        Activity activity = this.fragment.getActivity();
        int i = EvriVoAppAddActivity.DEFAULT_STATE;
        Intent intent = new Intent(activity, EvriVoAppAddActivity.class);
        activity.startActivity(intent);
    }

    /**
     * End of step 2: clearing slideAnimator marks it finished. If layoutList is absent, nothing
     * more runs and the chain stops here.
     */
    private void onEventD(Animator animator) {
        this.fragment.slideAnimator = null;
        int i;
        if (this.fragment.layoutList != null) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) this.fragment.layoutList.getLayoutParams();
            i = AppUtils.dpToPx(AppGlobals.appContext, 30.0f);
            // fadeInAnimator is built and started only when none exists, so a second end callback
            // cannot start a duplicate. It runs from 0 down to minus 45 dp in 320 ms with
            // deceleration, hands 30 dp and mode 1 to the margin listener, and uses a step-3
            // listener to carry the chain on.
            if (this.fragment.fadeInAnimator == null) {
                this.fragment.fadeInAnimator = ValueAnimator.ofInt(0, -AppUtils.dpToPx(AppGlobals.appContext, 45.0f));
                this.fragment.fadeInAnimator.setDuration(320);
                this.fragment.fadeInAnimator.setInterpolator(new DecelerateInterpolator());
                this.fragment.fadeInAnimator.addUpdateListener(new AnimatorMarginListener(this.fragment, marginLayoutParams, i, 1));
                this.fragment.fadeInAnimator.addListener(new AnimationStepListener(this.fragment, 3));
                this.fragment.fadeInAnimator.start();
            }
        }
    }

    private void onEventE(Animator animator) {
        // End of step 3: clears fadeInAnimator so it can be rebuilt, and posts a SwitchRunnable
        // with mode 1 on the main handler after 200 ms.
        this.fragment.fadeInAnimator = null;
        this.fragment.mainHandler.postDelayed(new SwitchRunnable(this.fragment, 1), 200);
        if (this.fragment.layoutList != null) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) this.fragment.layoutList.getLayoutParams();
            int i2 = -AppUtils.dpToPx(AppGlobals.appContext, 15.0f);
            // fadeOutAnimator goes from 0 up to 45 dp and back to 0 over 440 ms, after a 1200 ms
            // delay, so its values peak midway and end where they began. It hands minus 15 dp and
            // mode 2 to the margin listener, and its step-4 listener ends the chain in onEventF.
            if (this.fragment.fadeOutAnimator == null) {
                this.fragment.fadeOutAnimator = ValueAnimator.ofInt(0, AppUtils.dpToPx(AppGlobals.appContext, 45.0f), 0);
                this.fragment.fadeOutAnimator.setDuration(440);
                this.fragment.fadeOutAnimator.setStartDelay(1200);
                this.fragment.fadeOutAnimator.setInterpolator(new DecelerateInterpolator());
                this.fragment.fadeOutAnimator.addUpdateListener(new AnimatorMarginListener(this.fragment, marginLayoutParams, i2, 2));
                this.fragment.fadeOutAnimator.addListener(new AnimationStepListener(this.fragment, 4));
                this.fragment.fadeOutAnimator.start();
            }
        }
    }

    private void onEventF(Animator animator) {
        // End of step 4 or any higher step: clears fadeOutAnimator and posts a SwitchRunnable with
        // mode 1 after 50 ms.
        this.fragment.fadeOutAnimator = null;
        this.fragment.mainHandler.postDelayed(new SwitchRunnable(this.fragment, 1), 50);
    }

    /**
     * Start of step 0: rewinds both Lottie views to progress 0, shows the first and hides the
     * loading one. Each view is skipped when null.
     */
    private void onEventG(Animator animator) {
        LottieAnimationView introAnimation = this.fragment.emptyAnimation;
        if (introAnimation != null) {
            introAnimation.setProgress(0.0f);
            this.fragment.emptyAnimation.setVisibility(View.VISIBLE);
        }
        LottieAnimationView loadingAnimation = this.fragment.loadingAnimation;
        if (loadingAnimation != null) {
            loadingAnimation.setProgress(0.0f);
            this.fragment.loadingAnimation.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Start of step 3, which is when fadeInAnimator starts: runs the host activity's own animator
     * from 0.8 to 0 in 400 ms. EvriVoActivity gets listener mode 3 and EvriVoShortCutActivity gets
     * mode 4; any other host, or a fragment with no activity, gets nothing.
     */
    private void onEventH(Animator animator) {
        if (this.fragment.getActivity() != null) {
            if (this.fragment.getActivity() instanceof EvriVoActivity) {
                EvriVoActivity activity = (EvriVoActivity) this.fragment.getActivity();
                activity.animator = ValueAnimator.ofFloat(0.8f, 0.0f);
                activity.animator.setDuration(400);
                activity.animator.addUpdateListener(new ChartAnimationListener(activity, 3));
                activity.animator.addListener(new AnimatorCallbacks(activity, 3));
                activity.animator.start();
            } else if (this.fragment.getActivity() instanceof EvriVoShortCutActivity) {
                EvriVoShortCutActivity activity = (EvriVoShortCutActivity) this.fragment.getActivity();
                activity.animator = ValueAnimator.ofFloat(0.8f, 0.0f);
                activity.animator.setDuration(400);
                activity.animator.addUpdateListener(new ChartAnimationListener(activity, 4));
                activity.animator.addListener(new AnimatorCallbacks(activity, 4));
                activity.animator.start();
            }
        }
    }

    private void onEventI(Animator animator) {
    }

    private void onEventJ(Animator animator) {
    }

    private void onEventK(Animator animator) {
    }

    private void onEventL(Animator animator) {
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        int step = this.step;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // Steps 0 to 3 each map to one handler; every other value falls through to onEventF.
        switch (this.step) {
            case 0:
                onEventA(animator);
                return;
            case 1:
                onEventC(animator);
                return;
            case 2:
                onEventD(animator);
                return;
            case 3:
                onEventE(animator);
                return;
            default:
                onEventF(animator);
                return;
        }
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
        int step = this.step;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        // Step 2 and every step above 3 do nothing at start.
        switch (this.step) {
            case 0:
                onEventG(animator);
                return;
            case 1:
                onEventB(animator);
                return;
            case 2:
                return;
            case 3:
                onEventH(animator);
                return;
            default:
                return;
        }
    }
}
