/*
 * Starts rating the app through MenuCommonOperation.rateApp, then finishes the rate confirmation
 * screen. The button's background is changed first, using the same resource as the feedback
 * listener.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import app.menu.MenuCommonOperation;

public final class RateConfirmFirstClickListener implements View.OnClickListener {
    public final RateConfirmDialogActivity activity;
    public final Button button;

    public RateConfirmFirstClickListener(RateConfirmDialogActivity activity, Button button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public void onClick(View view) {
        this.button.setBackgroundResource(2131230973);
        Activity rateActivity = this.activity;
        // rateApp runs before finish, while the activity it was built with is still active.
        new MenuCommonOperation(rateActivity).rateApp();
        int launchCount = RateConfirmDialogActivity.launchCount;
        rateActivity.getClass();
        rateActivity.finish();
    }
}
