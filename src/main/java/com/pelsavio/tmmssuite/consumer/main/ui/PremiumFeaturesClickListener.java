/*
 * Click handler on the premium features screen that builds a purchase intent and starts it, unless
 * PaymentStatusManager shows a payment status popup instead. The extras pass on the screen's
 * source and cloud-message flag, and mark the request as coming from premium features and the
 * classic flow.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.content.Intent;
import android.view.View;

import app.license.PaymentStatusManager;
import app.sss.SssHelper;

public final class PremiumFeaturesClickListener implements View.OnClickListener {
    public final PremiumFeaturesActivity activity;

    public PremiumFeaturesClickListener(PremiumFeaturesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        PremiumFeaturesActivity self = activity;
        Intent intent = SssHelper.createPurchaseIntent(self, "premium_features", false);
        // When the popup is shown, the intent is built but never started.
        if (!PaymentStatusManager.showStatusPopupIfNeeded(self)) {
            intent.putExtra("intent_extra_from_premium_features", true);
            intent.putExtra("from", self.fromSource);
            intent.putExtra("is_from_cloud_msg", self.fromCloudMessage);
            intent.putExtra("is_from_classic", true);
            self.startActivity(intent);
        }

    }
}
