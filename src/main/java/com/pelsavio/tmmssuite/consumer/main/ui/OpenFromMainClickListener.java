/*
 * On click, records a purchase-tracking event tagged "fromMainUI" with the host's context. It then
 * hands the same click to a MainClickListener built with the host's activity and action 11.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.view.View;

import com.pelsavio.tmmssuite.tracker.PurchaseTracker;

public final class OpenFromMainClickListener implements View.OnClickListener {
    public final MainUiHost source;

    public OpenFromMainClickListener(MainUiHost licenseFooterController) {
        this.source = licenseFooterController;
    }

    @Override
    public void onClick(View view) {
        MainUiHost licenseFooterController = this.source;
        PurchaseTracker.triggerPurchaseTrack(licenseFooterController.context, "fromMainUI");
        new MainClickListener(licenseFooterController.activity, 11).onClick(view);
    }
}
