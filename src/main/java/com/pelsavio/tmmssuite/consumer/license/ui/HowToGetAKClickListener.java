/*
 * Opens HowToGetAKActivity from the given InputAKActivity when the bound view is clicked.
 */
package com.pelsavio.tmmssuite.consumer.license.ui;

import android.content.Intent;
import android.view.View;

public final class HowToGetAKClickListener implements View.OnClickListener {
    public final InputAKActivity activity;

    public HowToGetAKClickListener(InputAKActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, HowToGetAKActivity.class));
    }
}
