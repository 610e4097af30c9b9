/*
 * Handles two click actions on the Web Guard demo screen, chosen by mode. Mode 0 opens the
 * activity's block link in one fixed browser package. If the app may draw overlays, it then posts
 * a TaskRunner with code 14 on the activity handler to run one second later; if the browser cannot
 * be found, it only logs an error. Any other mode builds a purchase intent tagged with its source
 * and starts it for a result, unless the payment status manager shows a status popup instead.
 */
package app.teltebex.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.dispatch.TaskRunner;
import app.license.PaymentStatusManager;
import app.log.AppLog;
import app.permission.util.SystemUtils;
import app.sss.SssHelper;
import com.pelsavio.tmmssuite.consumer.wtp.contentshield.WebGuardDemoActivity;

public final class WebGuardDemoClickListener implements View.OnClickListener {
    public final int mode;
    public final WebGuardDemoActivity activity;

    public WebGuardDemoClickListener(WebGuardDemoActivity webGuardDemoActivity, int mode) {
        this.mode = mode;
        this.activity = webGuardDemoActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                TaskRunner taskRunner;
                WebGuardDemoActivity webGuardDemoActivity = this.activity;
                String tag = WebGuardDemoActivity.LOG_TAG;
                try {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.addCategory("android.intent.category.BROWSABLE");
                    // When that package is not installed, startActivity throws
                    // ActivityNotFoundException, and the catch below logs it and returns.
                    intent.setPackage("com.android.chrome");
                    intent.setData(Uri.parse(webGuardDemoActivity.buildBlockLink()));
                    webGuardDemoActivity.startActivity(intent);
                    // Without overlay permission the method returns right after launching the
                    // browser, so no follow-up task is scheduled.
                    if (SystemUtils.canDrawOverlays(webGuardDemoActivity)) {
                        taskRunner = new TaskRunner(webGuardDemoActivity, 14);
                    } else {
                        return;
                    }
                } catch (ActivityNotFoundException e) {
                    AppLog.error(WebGuardDemoActivity.LOG_TAG, e.getMessage());
                    return;
                }
                // The delayed post sits outside the try and is reached only on the overlay path.
                webGuardDemoActivity.handler.postDelayed(taskRunner, 1000);
                return;
            default:
                WebGuardDemoActivity demoActivity = this.activity;
                String logTag = WebGuardDemoActivity.LOG_TAG;
                Intent purchaseIntent = SssHelper.createPurchaseIntent(demoActivity, "web_guard_demo", false);
                purchaseIntent.putExtra("intent_extra_from_premium_features", true);
                // A true result means a status popup was shown instead, and the purchase screen is
                // not opened. The 'from' extra is added only on the path that launches the
                // purchase screen.
                if (!PaymentStatusManager.showStatusPopupIfNeeded(demoActivity)) {
                    purchaseIntent.putExtra("from", "webguard_demo");
                    demoActivity.startActivityForResult(purchaseIntent, 834);
                    return;
                }
                return;
        }
    }
}
