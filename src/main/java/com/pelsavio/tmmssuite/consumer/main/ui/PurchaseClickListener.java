/*
 * Click handler for a purchase plan. It starts the billing flow when a real or fake account is
 * logged in and otherwise shows dialog 10030, and it tracks the click with FireBaseTracker in both
 * cases. The plan's productId is the new SKU, and its type is used both as the old SKU and as the
 * tracked plan type.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.view.View;

import com.pelsavio.tmmssuite.tracker.FireBaseTracker;

import app.billing.BillingManager;
import app.log.Logger2;
import app.manager.holder.PlanViewHolder;

import java.lang.ref.WeakReference;

public final class PurchaseClickListener implements View.OnClickListener {
    public final ExtendProtection extendProtection;
    public final String eventTitle;
    public final PlanViewHolder purchaseInfo;

    public PurchaseClickListener(ExtendProtection extendProtection, String eventTitle, PlanViewHolder purchaseInfo) {
        this.extendProtection = extendProtection;
        this.eventTitle = eventTitle;
        this.purchaseInfo = purchaseInfo;
    }

    @Override
    public void onClick(android.view.View v) {
        String TAG = ExtendProtection.TAG;
        Logger2.debug(TAG, "Event " + this.eventTitle);
        PlanViewHolder item = this.purchaseInfo;
        // Both values are cast to String and trimmed below, so a null value throws before billing
        // or tracking runs.
        String thisSku = (String) item.productId;
        String oldSku = (String) item.type;
        ExtendProtection self = this.extendProtection;
        if (self.networkJobManager.isLogin() || self.networkJobManager.isLoginWithFakeAccount()) {
            BillingManager.launchBillingFlow(new WeakReference<>(self), thisSku.trim(), oldSku.trim());
        } else {
            Logger2.warn(TAG, "is not login or is not fake login");
            self.showDialog(10030);
        }
        FireBaseTracker.getInstance(self).trackClassicalPurchaseClick(self.fromPage, self.lastEffectivePurchaseFrom, (String) item.type, self.fromReportWtpApp);
    }
}
