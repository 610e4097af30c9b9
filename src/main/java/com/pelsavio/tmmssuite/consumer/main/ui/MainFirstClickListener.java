/*
 * Tags a purchase-tracking trigger as "fromMainUI" on the host's context. It then hands the same
 * click to a new MainClickListener built for the host's activity with type 11.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.view.View;

import com.pelsavio.tmmssuite.tracker.PurchaseTracker;

public final class MainFirstClickListener implements View.OnClickListener {
    public final MainUiHost host;

    public MainFirstClickListener(MainUiHost mainUiHost) {
        this.host = mainUiHost;
    }

    @Override
    public void onClick(View view) {
        MainUiHost mainUiHost = this.host;
        PurchaseTracker.triggerPurchaseTrack(mainUiHost.context, "fromMainUI");
        // The MainClickListener is created per click and not kept, so it holds no state between
        // taps.
        new MainClickListener(mainUiHost.activity, 11).onClick(view);
    }
}
