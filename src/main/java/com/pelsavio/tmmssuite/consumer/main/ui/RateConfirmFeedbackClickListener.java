/*
 * Opens the feedback screen from the rate confirmation screen and then finishes that screen, after
 * setting a background resource on the button.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

public final class RateConfirmFeedbackClickListener implements View.OnClickListener {
    public final RateConfirmDialogActivity activity;
    public final Button button;

    public RateConfirmFeedbackClickListener(RateConfirmDialogActivity activity, Button button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public void onClick(View view) {
        this.button.setBackgroundResource(2131230973);
        Activity rateActivity = this.activity;
        // Feedback is opened before finish, with the rate activity as the launching activity.
        FeedbackActivity.openFeedback(rateActivity);
        int launchCount = RateConfirmDialogActivity.launchCount;
        rateActivity.finish();
    }
}
