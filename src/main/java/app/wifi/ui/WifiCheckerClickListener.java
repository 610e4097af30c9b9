/*
 * One click listener serves WtpWifiCheckerActivity, with the action code fixed at construction.
 * Code 0 opens WtpTrustedWifiActivity. Any other code stores wificheckerstatus as true, opens
 * AllowPermissionsActivity with is_source set to "from_wifi_checker", records a telemetry event
 * and sets the activity's switchTurnedOn flag.
 */
package app.wifi.ui;

import android.content.Intent;
import android.view.View;

import com.pelsavio.tmmssuite.consumer.main.ui.permission.AllowPermissionsActivity;
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.ui.WtpTrustedWifiActivity;
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.ui.WtpWifiCheckerActivity;
import com.pelsavio.tmmssuite.service.tc.TelemetryCollectionManager;

import category.CategorySelection;

public final class WifiCheckerClickListener implements View.OnClickListener {
    public final int action;
    public final WtpWifiCheckerActivity activity;

    public WifiCheckerClickListener(WtpWifiCheckerActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        WtpWifiCheckerActivity activity = this.activity;
        switch (action) {
            case 0:
                String str = WtpWifiCheckerActivity.TAG;
                Intent intent = new Intent();
                intent.setClass(activity, WtpTrustedWifiActivity.class);
                activity.startActivity(intent);
                return;
            default:
                str = WtpWifiCheckerActivity.TAG;
                // The preference is written before the permission screen is started, so the stored
                // status is already true when that screen opens.
                CategorySelection.instance.putBoolean("wificheckerstatus", true);
                Intent intent2 = new Intent(activity, AllowPermissionsActivity.class);
                intent2.putExtra("is_source", "from_wifi_checker");
                activity.startActivity(intent2);
                TelemetryCollectionManager.openWifiChecker();
                // startActivity does not block, so this flag is set while the permission screen is
                // still being started.
                activity.switchTurnedOn = true;
        }
    }
}
