package com.pelsavio.tmmssuite.consumer.main.ui;

import android.view.View;

public final class ActivatePremClickListener implements View.OnClickListener {
    public final PremiumFeaturesPurchaseActivity activity;

    public ActivatePremClickListener(PremiumFeaturesPurchaseActivity premiumFeaturesPurchaseActivity) {
        this.activity = premiumFeaturesPurchaseActivity;
    }

    @Override
    public void onClick(View v) {
        // pendingAuth is set only when startTrialFlow returns true. This way the later done signal
        // finishes the activity only after a sign-in was actually launched.
        if (this.activity.trialCredentialHelper.startTrialFlow(this.activity, null, "fromActivatePrem")) {
            this.activity.pendingAuth = true;
        }
    }
}
