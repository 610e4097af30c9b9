/*
 * Dispatches Android animation callbacks by an integer type code fixed at construction, casting
 * the stored target to the class that code expects and then changing that object's views.
 * onAnimationStart acts only for codes 5 and 6, showing a survey body as the animation begins.
 * onAnimationEnd has its own branch for each code from 0 to 7 and sends every other code to a
 * scan-activity branch. Code 7 and that default branch each start a fast fade-out with a freshly
 * built listener, so the end of one animation starts the next one. If the code and the target's
 * type do not match, the callback throws ClassCastException when it fires.
 */
package app.debug;

import com.pelsavio.tmmspersonal.R;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.pelsavio.billingsecurity.ui.FloatingWindow;
import com.pelsavio.billingsecurity.ui.ScanActivity;
import com.pelsavio.optimizer.ui.MemoryShortCutActivity;
import com.pelsavio.tmmssuite.consumer.main.ui.Tutorial.BlinkingPointView;
import com.pelsavio.tmmssuite.service.localsurvey.NPSSurveyActivity;
import com.pelsavio.tmmssuite.service.pmac.PmacSurveyActivity;

import app.log.Logger2;
import app.manager.holder.RowAnimator;
import app.messages.DispatchHandler;
import app.evrivo.ui.FloatingWindowAnimationListener;
import app.evrivo.ui.ScanActivityAnimationListener;

public final class AnimationEndListener implements Animation.AnimationListener {
    /**
     * Selects which branch each callback runs: 0 to 7 have their own end handling, and any other
     * value falls to the default branch of onAnimationEnd.
     */
    public final int type;
    /**
     * Object the callbacks act on. Its runtime class must match the cast in the branch chosen by
     * type, for example RowAnimator for 0 or a plain View for 2.
     */
    public final Object target;

    public AnimationEndListener(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onAnimationRepeat(Animation animation)
    {
        int type = this.type;
    }

    @Override
    public final void onAnimationStart(Animation animation)
    {
        // Codes 0 to 4 and unknown codes do nothing at start. Codes 5 and 6 make the survey body
        // visible before the animation plays, and onAnimationEnd repeats the same call.
        switch (type) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                break;
            case 5:
                Logger2.info("NPSSurveyActivity", "body AnimationStart");
                NPSSurveyActivity.getBody((NPSSurveyActivity) target).setVisibility(View.VISIBLE);
                break;
            case 6:
                Logger2.info("PmacSurveyActivity", "body AnimationStart");
                PmacSurveyActivity.getBody((PmacSurveyActivity) target).setVisibility(View.VISIBLE);
                return;
            default:
                return;
        }
    }

    @Override
    public final void onAnimationEnd(Animation animation)
    {
        // Every branch returns right after its work, so exactly one branch acts on each call.
        switch (type) {
            // Reveals the row's first panel once its animation has finished.
            case 0:
                ((RowAnimator) target).panelOne.setVisibility(View.VISIBLE);
                return;
            case 1: {
                MemoryShortCutActivity activity = (MemoryShortCutActivity) target;
                // Detaches the finished animation from the layer. The content and both badges are
                // shown and animated only when a boost or cleanup result is pending; the footer
                // fades in either way.
                activity.animationLayer.setAnimation(null);
                if (activity.showBoost || activity.showCleanup) {
                    activity.contentView.setVisibility(View.VISIBLE);
                    activity.topBadge.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.fade_in));
                    activity.bottomBadge.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_up_fade_in));
                }
                activity.footerView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.fade_in));
                return;
            }
            case 2: {
                // GONE hides the view and also frees its space in the layout, unlike INVISIBLE.
                View view = (View) target;
                view.setVisibility(View.GONE);
                return;
            }
            case 3: {
                // Here the target is a DispatchHandler, and its own target must be a
                // MemoryShortCutActivity; that activity closes when the animation ends.
                DispatchHandler handler = (DispatchHandler) target;
                MemoryShortCutActivity activity = (MemoryShortCutActivity) handler.target;
                activity.finish();
                return;
            }
            case 4: {
                // Hides both images of the point, then passes the view to its click listener as
                // though the user had tapped it.
                BlinkingPointView pointView = (BlinkingPointView) target;
                pointView.pointImage.setVisibility(View.INVISIBLE);
                pointView.ringImage.setVisibility(View.INVISIBLE);
                pointView.clickListener.onClick(pointView);
                return;
            }
            case 5:
                Logger2.info("NPSSurveyActivity", "body AnimationEnd");
                NPSSurveyActivity.getBody((NPSSurveyActivity) target).setVisibility(View.VISIBLE);
                return;
            case 6:
                Logger2.info("PmacSurveyActivity", "body AnimationEnd");
                PmacSurveyActivity.getBody((PmacSurveyActivity) target).setVisibility(View.VISIBLE);
                return;
            case 7: {
                // Reads the window from the listener stored as target. Its close view then fades
                // out, and the fade-out's callbacks go to a new FloatingWindowAnimationListener
                // built from that window and 1.
                FloatingWindow window = ((FloatingWindowAnimationListener) target).window;
                Animation fadeOut = AnimationUtils.loadAnimation(window.context, R.anim.fast_fade_out);
                fadeOut.setAnimationListener(new FloatingWindowAnimationListener(window, 1));
                window.closeView.startAnimation(fadeOut);
                return;
            }
            default: {
                // Every type outside 0 to 7 lands here, so target must be a
                // ScanActivityAnimationListener. The activity's final view fades out, with a new
                // listener built from the activity and 1.
                ScanActivityAnimationListener listener = (ScanActivityAnimationListener) target;
                ScanActivity activity = listener.activity;
                Animation fadeOut = AnimationUtils.loadAnimation(activity, R.anim.fast_fade_out);
                fadeOut.setAnimationListener(new ScanActivityAnimationListener(activity, 1));
                activity.finalView.startAnimation(fadeOut);
                return;
            }
        }
    }

    private void repeatRowPanel(Animation animation) {
    }

    private void repeatMemoryShortcut(Animation animation) {
    }

    private void repeatHideView(Animation animation) {
    }

    private void repeatFinishShortcut(Animation animation) {
    }

    private void repeatBlinkingPoint(Animation animation) {
    }

    private void repeatNpsSurvey(Animation animation) {
    }

    private void repeatPmacSurvey(Animation animation) {
    }

    private void repeatFloatingWindow(Animation animation) {
    }

    private void repeatScanActivity(Animation animation) {
    }

    private void startRowPanel(Animation animation) {
    }

    private void startMemoryShortcut(Animation animation) {
    }

    private void startHideView(Animation animation) {
    }

    private void startFinishShortcut(Animation animation) {
    }

    private void startBlinkingPoint(Animation animation) {
    }

    private void startFloatingWindow(Animation animation) {
    }

    private void startScanActivity(Animation animation) {
    }
}
