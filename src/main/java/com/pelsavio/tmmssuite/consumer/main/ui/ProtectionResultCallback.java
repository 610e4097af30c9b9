/*
 * Handles two-argument callbacks whose meaning depends on a kind number fixed at construction.
 * Kind 0 is a product-info result delivered to an ExtendProtection screen, so the stored context
 * must be that screen. Every other kind receives an access token string and stores it. Both paths
 * return Unit.INSTANCE.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.content.Context;
import android.text.TextUtils;

import com.pelsavio.tmmssuite.service.GetYellowBookInfoRequest;
import com.pelsavio.tmmssuite.service.SagaGetContactsRequest;

import com.pelsavio.tmmssuite.consumer.license.billing.BillingCache;
import app.crash2.AccountUtils;
import app.log.Logger2;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ProtectionResultCallback implements Function2 {
    public final int callbackKind;
    public final Context context;

    public ProtectionResultCallback(Context context, int i) {
        this.callbackKind = i;
        this.context = context;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Context context = this.context;
        switch (this.callbackKind) {
            case 0:
                Boolean result = (Boolean) obj;
                Integer err = (Integer) obj2;
                String TAG = ExtendProtection.TAG;
                // The first argument is a success Boolean and the second an Integer error code; on
                // failure, the subscription UI is refreshed for every code.
                ExtendProtection protection = (ExtendProtection) context;

                if (!result.booleanValue()) {

                    // Code 1001 also shows dialog 10030 after the refresh, and 98000015 also logs
                    // before it. Other codes only refresh.
                    switch (err) {
                        case 1001:

                            protection.updateSubscriptionUi();
                            protection.showDialog(10030);

                            break;
                        case 98000015:

                            Logger2.log(TAG, "err == ServiceConfig.ERROR_IAP_NOT_SUPPORTED, then changeUI2TMVersion");
                            protection.updateSubscriptionUi();

                            break;

                        default:
                            protection.updateSubscriptionUi();

                    }
                } else {
                    // On success, the cached product list is read with a null callback and handed
                    // to the screen.
                    protection.loadProductInfo(BillingCache.getProductInfoList(null));
                }

                return Unit.INSTANCE;
            default:
                String token = (String) obj;
                String dcnId = (String) obj2;
                // An empty or null token is ignored. Otherwise the token is stored first, then the
                // contacts and yellow-book requests are notified, in that order.
                if (!TextUtils.isEmpty(token)) {
                    AccountUtils.storeAccessToken(context, token);
                    SagaGetContactsRequest.afterTokenFetched();
                    GetYellowBookInfoRequest.afterTokenFetched();
                }

                return Unit.INSTANCE;
        }
    }
}
