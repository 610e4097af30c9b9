/*
 * A delayed task posted by InputAKLambda. Kind 0 opens the input_key feature through FeatureGate
 * with the activity's fromOot flag, and any other kind finishes the activity.
 */
package com.pelsavio.tmmssuite.consumer.license.ui;

import app.feature.FeatureGate;

import com.pelsavio.tmmssuite.consumer.main.ui.onboarding.WelcomeIntroActivity;

public final class InputAKRunnable implements Runnable {
    public final int kind;
    public final InputAKActivity activity;

    public InputAKRunnable(InputAKActivity activity, int i) {
        this.kind = i;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                boolean loginType = activity.fromOot;
                boolean tag = WelcomeIntroActivity.isResumed;
                // fromOot is read when the task runs, not when it is posted, so a change made
                // during the delay is used.
                FeatureGate.openFeature(activity, 721, "input_key", loginType);
                return;
            default:
                activity.finish();
                return;
        }
    }
}
