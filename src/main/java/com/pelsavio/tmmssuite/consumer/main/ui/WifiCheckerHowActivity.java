/*
 * Explanation screen whose click handler closes it for one view. For the other view it opens the
 * purchase flow tagged wifi_checker_how and closes, unless a payment status popup is shown
 * instead.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.os.Bundle;
import android.view.View;

import app.license.PaymentStatusManager;
import app.sss.SssHelper;
import app.util.AppUtils;
import com.pelsavio.tmmssuite.tracker.BaseActivity;

public final class WifiCheckerHowActivity extends BaseActivity {
    public final void click(View view) {
        // A null view gives a null id and the handler does nothing.
        Integer viewId = view != null ? view.getId() : null;
        if (viewId != null && viewId == 2131362182)
            finish();
        else {
            if (viewId != null && viewId == 2131362062)
                if (!PaymentStatusManager.showStatusPopupIfNeeded(this)) {
                    // Reached only when showStatusPopupIfNeeded returns false; unlike the
                    // web-guard screen, no from extra is added.
                    startActivity(SssHelper.createPurchaseIntent(this, "wifi_checker_how", false));
                    finish();
                }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558499);
        AppUtils.applyWindowStyle(this, false, AppUtils.defaultStyle, true);
    }
}
