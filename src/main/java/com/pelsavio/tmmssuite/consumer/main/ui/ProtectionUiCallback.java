/*
 * Runs a no-argument UI action on an activity, chosen by a kind number fixed at construction; the
 * stored activity must match the kind's cast. Kind 0 shows an ExtendProtection screen's content
 * and fills it from cached products or requests them. Kind 1 marks a MainActivity as pending
 * focus. Any other kind prepares a PremiumFeaturesPurchaseActivity's trial SKUs once remote config
 * is available.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.view.View;
import android.widget.RelativeLayout;

import com.pelsavio.tmmssuite.service.ProductInfoItem;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;

import app.background.RemoteConfigManager2;
import com.pelsavio.tmmssuite.consumer.license.billing.BillingCache;
import app.log.Logger2;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ProtectionUiCallback implements Function0<Unit> {
    public final int callbackKind;
    public final TrackedActivity activity;

    public ProtectionUiCallback(TrackedActivity knownDevicesActivity, int i) {
        this.callbackKind = i;
        this.activity = knownDevicesActivity;
    }

    @Override
    public final Unit invoke() {
        switch (this.callbackKind) {
            case 0:
                ExtendProtection protection = (ExtendProtection) this.activity;
                ((RelativeLayout) protection.viewHolder.contentLayout).setVisibility(View.VISIBLE);
                protection.viewHolder.inAppNotSupportView.setVisibility(View.GONE);

                // The screen's request callback is passed with the cache lookup. A null or empty
                // cache triggers requestProductInfoList instead of loading, so the list fills in
                // later.
                ProductInfoItem[] productItems = BillingCache.getProductInfoList(protection.requestCallback);
                if (productItems == null || productItems.length == 0) {
                    BillingCache.requestProductInfoList();
                } else {
                    protection.loadProductInfo(productItems);
                }

                return Unit.INSTANCE;
            case 1:

                // Only sets the flag; something else must act on isPendingFocus.
                MainActivity main = (MainActivity) this.activity;
                main.isPendingFocus = true;
                return Unit.INSTANCE;
            default:
                PremiumFeaturesPurchaseActivity activity = (PremiumFeaturesPurchaseActivity) this.activity;
                boolean isFakeAccount = activity.jobManager.isLoginWithFakeAccount();
                String logMessage = "is login with fake account: " + isFakeAccount;
                String tag = PremiumFeaturesPurchaseActivity.TAG;
                Logger2.log(tag, logMessage);
                // If the remote config fetch has already succeeded, the trial SKUs load at once.
                // Otherwise fetchConfig runs with a PremiumFeaturesCallback of kind 1.
                if (RemoteConfigManager2.fetchSucceeded) {
                    activity.loadTrialSkus();
                } else {
                    RemoteConfigManager2.fetchConfig(-1L, new PremiumFeaturesCallback(activity, 1));

                }
                return Unit.INSTANCE;
        }
    }
}
