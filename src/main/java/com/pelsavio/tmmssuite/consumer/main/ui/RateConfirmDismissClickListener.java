/*
 * Closes the rate confirmation screen after giving the clicked button a new background resource;
 * nothing else is opened.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

public final class RateConfirmDismissClickListener implements View.OnClickListener {
    public final RateConfirmDialogActivity activity;
    public final Button button;

    public RateConfirmDismissClickListener(RateConfirmDialogActivity activity, Button button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public void onClick(View view) {
        // The background changes just before finish, so it shows only until the activity closes.
        this.button.setBackgroundResource(2131230974);
        int launchCount = RateConfirmDialogActivity.launchCount;
        Activity rateActivity = this.activity;
        rateActivity.getClass();
        rateActivity.finish();
    }
}
