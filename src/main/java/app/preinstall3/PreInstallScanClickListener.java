/*
 * On click, reports the opening of the pre-install scan to telemetry and sets scanPending on the
 * owning StartPreInstallActivity. It then launches AllowPermissionsActivity from that activity,
 * with the extra is_source set to from_pre_install.
 */
package app.preinstall3;

import android.content.Intent;
import android.view.View;

import com.pelsavio.tmmssuite.consumer.main.ui.permission.AllowPermissionsActivity;
import com.pelsavio.tmmssuite.consumer.scanner.gpblocker.StartPreInstallActivity;
import com.pelsavio.tmmssuite.service.tc.TelemetryCollectionManager;

public final class PreInstallScanClickListener implements View.OnClickListener {
    public final StartPreInstallActivity activity;

    public PreInstallScanClickListener(StartPreInstallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        TelemetryCollectionManager.openPreInstallScan();
        StartPreInstallActivity activity = this.activity;
        activity.scanPending = true;
        Intent intent = new Intent(activity, AllowPermissionsActivity.class);
        intent.putExtra("is_source", "from_pre_install");
        activity.startActivity(intent);
    }
}
