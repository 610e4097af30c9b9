/*
 * Explanation screen whose click handler either closes it or opens the purchase flow. Purchase
 * happens only if no payment status popup is shown; it uses source web_guard_how and extra
 * from=webguard_how, then closes the screen.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.log.Logger2;
import app.license.PaymentStatusManager;
import app.sss.SssHelper;
import app.util.AppUtils;
import com.pelsavio.tmmssuite.tracker.BaseActivity;

public final class WebGuardHowActivity extends BaseActivity {
    public WebGuardHowActivity() {
        // The tag returned by Logger2.tag is discarded.
        Logger2.tag(WebGuardHowActivity.class);
    }

    public final void click(View view) {
        // A null view yields a null id, so neither branch runs.
        Integer viewId = view != null ? view.getId() : null;
        if (viewId != null && viewId == 2131362182)
            finish();
        else if (viewId != null && viewId == 2131362062)
            if (!PaymentStatusManager.showStatusPopupIfNeeded(this)) {
                // Reached only when showStatusPopupIfNeeded returns false; when it returns true
                // the screen stays open.
                Intent it = SssHelper.createPurchaseIntent(this, "web_guard_how", false);
                it.putExtra("from", "webguard_how");
                startActivity(it);
                finish();
            }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558493);
        AppUtils.applyWindowStyle(this, false, AppUtils.defaultStyle, true);
    }
}
