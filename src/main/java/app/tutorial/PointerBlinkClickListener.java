/*
 * Restarts the blinking pointer's tap feedback: the dot plays its hide animation while the ripple
 * plays its pulse.
 */
package app.tutorial;

import android.view.View;

import com.pelsavio.tmmssuite.consumer.main.ui.Tutorial.BlinkingPointView;

public final class PointerBlinkClickListener implements View.OnClickListener {
    public final BlinkingPointView pointView;

    public PointerBlinkClickListener(BlinkingPointView pointView) {
        this.pointView = pointView;
    }

    @Override
    public void onClick(View v) {
        BlinkingPointView blinkingPointView = this.pointView;
        // Both animations are cleared first, so any running animation stops before the new pair
        // starts.
        blinkingPointView.rippleImage.clearAnimation();
        blinkingPointView.pointImage.clearAnimation();
        blinkingPointView.pointImage.startAnimation(blinkingPointView.hideAnimation);
        blinkingPointView.rippleImage.startAnimation(blinkingPointView.pulseAnimation);
    }
}
