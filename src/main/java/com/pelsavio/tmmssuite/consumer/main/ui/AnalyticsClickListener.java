/*
 * Opens the cross-promotion screen when a view is clicked, tagging the intent with a
 * cross_promotion_source extra set to TMMS_main.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.content.Context;
import android.view.View;

import android.content.Intent;

import com.pelsavio.tmmssuite.consumer.trymoreapps.CrossPromotionActivity;

public final class AnalyticsClickListener implements View.OnClickListener {
    public final MainUiHost mainUi;

    public AnalyticsClickListener(MainUiHost mainUi) {
        this.mainUi = mainUi;
    }

    @Override
    public void onClick(View view) {
        Context context = mainUi.context;

        // The host's context may not be an Activity, and Android needs FLAG_ACTIVITY_NEW_TASK to
        // start an activity from a non-Activity context.
        context.startActivity(new Intent(context, CrossPromotionActivity.class)
                .putExtra("cross_promotion_source", "TMMS_main").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
