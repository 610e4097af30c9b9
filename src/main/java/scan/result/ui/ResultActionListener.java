/*
 * A click listener's action code, fixed at construction, picks one of five behaviours. Code 0 sets
 * the title and bottom text by protection level. Code 1 starts purchase tracking and the purchase
 * screen. Codes 2 and 3 hide the banner and tip views. Any other code opens DeviceScanActivity as
 * a security-scan source.
 */
package scan.result.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.text2.EnumMappers;
import app.license.PaymentStatusManager;
import app.sss.SssHelper;
import app.scan7.ScanSettings;

import com.pelsavio.tmmssuite.consumer.scanner.DeviceScanActivity;
import com.pelsavio.tmmssuite.consumer.scanner.scandevice.ScanningResultActivity;
import com.pelsavio.tmmssuite.tracker.PurchaseTracker;

public final class ResultActionListener implements View.OnClickListener {
    /**
     * 0 through 3 select the named cases; every other value takes the default branch.
     */
    public final int action;
    public final ScanningResultActivity activity;

    public ResultActionListener(ScanningResultActivity activity, int method) {
        this.action = method;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        ScanningResultActivity activity = this.activity;
        switch (action) {
            case 0:
                String tag = ScanningResultActivity.TAG;
                activity.getSupportActionBar().setTitle(2131887293);
                // Marks an action as pending on the activity before the bottom text changes.
                activity.actionPending = true;
                // A mapped level of 3 shows the high text, 2 the medium text, and any other value,
                // including unknown ones, the low text.
                int level = EnumMappers.toSmallLevel(ScanSettings.getProtectionLevel());

                if (level == 3) {
                    activity.setBottomText(ScanningResultActivity.TEXT_LEVEL_HIGH);
                } else if (level == 2) {
                    activity.setBottomText(ScanningResultActivity.TEXT_LEVEL_MEDIUM);
                } else {
                    activity.setBottomText(ScanningResultActivity.TEXT_LEVEL_LOW);
                }
                break;
            case 1:
                Context context = activity.context;

                PurchaseTracker.triggerPurchaseTrack(context, "FromSecurityScan");

                Intent intent = SssHelper.createPurchaseIntent(context, "scan_result", false);
                // The purchase screen is opened only when no status popup was shown. If a popup
                // appears, the intent is built but never started.
                boolean showPopup = PaymentStatusManager.showStatusPopupIfNeeded(context);

                if (!showPopup) {
                    intent.putExtra("from", "view_scan_results");
                    context.startActivity(intent);
                }
                break;
            case 2:
                activity.bannerView.setVisibility(View.GONE);
                break;
            case 3:
                activity.tipView.setVisibility(View.GONE);
                break;
            default:
                String tag5 = ScanningResultActivity.TAG;
                // The static flag is set before the activity starts, so DeviceScanActivity can
                // read it on launch.
                DeviceScanActivity.fromSecurityScan = true;
                Intent intent5 = new Intent(activity.context, DeviceScanActivity.class);
                String key = "is_source";
                String str = "security_scan";
                intent5.putExtra(key, str);
                // NEW_TASK together with SINGLE_TOP reuses an instance already on top instead of
                // stacking a new one.
                intent5.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent5.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(intent5);
                break;
        }
    }
}
