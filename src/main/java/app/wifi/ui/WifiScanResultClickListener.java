/*
 * One click listener serves WifiScanResultActivity, with the action code fixed at construction.
 * Codes 0 and 1 open WifiSecurityItemsActivity. Code 2 hides the promotion layout and stores false
 * under wifi_result_pwp_promotion, and code 3 hides the result banner. Code 4 shows a dialog
 * naming the current SSID, and codes 5 and 6 open the system Wi-Fi and data-roaming settings. Any
 * other code opens the rating page and records telemetry.
 */
package app.wifi.ui;

import app.dialog.DialogClickListener;
import app.dialog2.DialogBuilder;
import app.debug.DialogDismissClick;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.ui.WifiScanResultActivity;
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.ui.WifiSecurityItemsActivity;
import com.pelsavio.tmmssuite.service.tc.TelemetryCollectionManager;
import com.pelsavio.tmmssuite.tracker.TrackerUtils;

import app.prefs.PrefsHolder;

public final class WifiScanResultClickListener implements View.OnClickListener {
    public final int action;
    public final WifiScanResultActivity activity;

    public WifiScanResultClickListener(WifiScanResultActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        WifiScanResultActivity activity = this.activity;
        switch (action) {
            case 0:
                String str = WifiScanResultActivity.TAG;

                // A failed launch only prints a stack trace, so an ActivityNotFoundException or
                // similar error does not crash the click handler.
                try {
                    activity.startActivity(new Intent(activity, WifiSecurityItemsActivity.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return;
            case 1:
                str = WifiScanResultActivity.TAG;

                try {
                    activity.startActivity(new Intent(activity, WifiSecurityItemsActivity.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return;
            case 2:
                activity.binding.pwpPromotionLayout.setVisibility(View.GONE);
                // The stored false goes under wifi_result_pwp_promotion, so the hidden state can
                // be read back later rather than holding only for this view.
                PrefsHolder.store.putBoolean("wifi_result_pwp_promotion", false);
                return;
            case 3:
                ((LinearLayout) activity.binding.resultContent.bannerLayout).setVisibility(View.GONE);
                return;
            case 4:
                str = WifiScanResultActivity.TAG;
                // The SSID is substituted into a format string resource; a null ssid is rendered
                // by String.format as the text "null".
                String format = String.format(activity.getResources().getString(2131888775), activity.ssid);
                DialogBuilder builder = new DialogBuilder(activity);
                builder.message = format;
                builder.setNegativeButton(2131888774, new DialogClickListener(activity, 7));
                builder.setPositiveButton(2131886631, new DialogDismissClick(11));
                builder.create().show();
                return;
            case 5:
                str = WifiScanResultActivity.TAG;

                try {
                    // The settings screen is opened by action string; if no activity handles that
                    // action, startActivity throws ActivityNotFoundException, which the catch
                    // turns into a printed stack trace.
                    activity.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return;
            case 6:
                str = WifiScanResultActivity.TAG;

                try {
                    activity.startActivity(new Intent("android.settings.DATA_ROAMING_SETTINGS"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return;
            default:
                str = WifiScanResultActivity.TAG;
                // The rating page receives the activity's simple class name, which tells it which
                // screen the request came from.
                TrackerUtils.openRatingPage(activity, activity.getClass().getSimpleName());
                TelemetryCollectionManager.promotePWPInWifiResult();
        }

    }
}
