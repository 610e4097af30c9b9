/*
 * Click handler for the premium-support intro screen that sends the user onward with the
 * activity's first product id and type. Without a login it records a fromPurchaseGP login trigger
 * and launches login or SSO; with one it redirects to the main entry.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.view.View;

import com.pelsavio.mpa.MpaUtil;

import java.util.Objects;

public final class PremSupportIntroClickListener implements View.OnClickListener {

    public final PurchasePremSupportIntro activity;

    public PremSupportIntroClickListener(PurchasePremSupportIntro activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        Objects.toString(activity.firstNameView.getText());
        if(!activity.jobManager.isLogin()){
            MpaUtil.recordLoginTrigger(activity, "fromPurchaseGP");
            PurchasePremSupportIntro.launchLoginOrSso(activity, activity.firstProductId, activity.firstProductType);
        } else {
            PurchasePremSupportIntro.redirectToMainEntry(activity, activity.firstProductId, activity.firstProductType);
        }

    }
}
