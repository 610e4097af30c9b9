/*
 * Handles the button for the second product on the premium support intro screen. If the user is
 * not logged in, it records the login trigger as fromPurchaseGP and starts login or SSO with that
 * product's id and type. If the user is logged in, it goes straight to the main entry with the
 * same id and type.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.view.View;

import com.pelsavio.mpa.MpaUtil;

import java.util.Objects;

public final class PurchaseIntroClickListener implements View.OnClickListener {
    public final PurchasePremSupportIntro activity;

    public PurchaseIntroClickListener(PurchasePremSupportIntro activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        PurchasePremSupportIntro activity = this.activity;
        Objects.toString(activity.secondNameView.getText());
        if (!activity.jobManager.isLogin()) {
            MpaUtil.recordLoginTrigger(activity, "fromPurchaseGP");
            PurchasePremSupportIntro.launchLoginOrSso(activity, activity.secondProductId, activity.secondProductType);
        } else {
            PurchasePremSupportIntro.redirectToMainEntry(activity, activity.secondProductId, activity.secondProductType);
        }
    }
}
