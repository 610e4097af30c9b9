/*
 * Records a purchase-tracking event tagged "fromMainUI" and then passes the same click on to a new
 * MainClickListener in mode 11, built on the host activity, so tracking always runs before the
 * shared click handling.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.content.Context;
import android.view.View;

import com.pelsavio.tmmssuite.tracker.PurchaseTracker;

public final class MainUiButtonClickListener implements View.OnClickListener {
    public final MainUiHost mainUi;

    public MainUiButtonClickListener(MainUiHost mainUi) {
        this.mainUi = mainUi;
    }

    @Override
    public void onClick(View view) {

        MainUiHost mainUi = this.mainUi;
        Context ctxactivity = mainUi.context;
        String trackerName = "fromMainUI";
        PurchaseTracker.triggerPurchaseTrack(ctxactivity, trackerName);
        new MainClickListener(mainUi.activity, 11).onClick(view);
    }
}
