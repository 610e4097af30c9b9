/*
 * One click listener serves the buttons of WtpWifiAlertActivity, with the action code fixed at
 * construction. Code 0 opens WifiScanResultActivity with from_source set to "wifi_alert" and
 * closes the alert. Any other code just closes the alert.
 */
package app.wifi.ui;

import android.content.Intent;
import android.view.View;

import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.ui.WifiScanResultActivity;
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.ui.WtpWifiAlertActivity;

public final class WifiAlertClickListener implements View.OnClickListener {
    public final int action;
    public final WtpWifiAlertActivity activity;

    public WifiAlertClickListener(WtpWifiAlertActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        WtpWifiAlertActivity activity = this.activity;
        switch (action) {
            case 0:
                String str = WtpWifiAlertActivity.TAG;
                Intent intent = new Intent(activity, WifiScanResultActivity.class);
                intent.putExtra("from_source", "wifi_alert");
                activity.startActivity(intent);
                // finish after startActivity removes the alert from the back stack, so pressing
                // back on the scan results does not return to it.
                activity.finish();
                return;
            default:
                str = WtpWifiAlertActivity.TAG;
                activity.finish();
        }
    }
}
