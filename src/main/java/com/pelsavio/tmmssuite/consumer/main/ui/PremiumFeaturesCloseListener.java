/*
 * Click handler that finishes the PremiumFeaturesActivity it was built with, whichever view was
 * clicked.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.view.View;

public final class PremiumFeaturesCloseListener implements View.OnClickListener {
    public final PremiumFeaturesActivity activity;

    public PremiumFeaturesCloseListener(PremiumFeaturesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
