/*
 * Opens ScanDetailActivity for one scan item. The item's fields go into the intent as extras, and
 * KEY_FLAG carries a fixed source marker. The launch uses the adapter's activity with
 * startActivityForResult and request code 1, so that activity receives the result.
 */
package scan.result.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.pelsavio.tmmssuite.consumer.scanner.scandevice.ScanDetailActivity;

import security.scan.ScanItem2;

public final class ScanDetailClickListener implements View.OnClickListener {
    public final ScanItem2 threat;
    public final ScanResultAdapter holder;

    public ScanDetailClickListener(ScanResultAdapter holder, ScanItem2 threat) {
        this.holder = holder;
        this.threat = threat;
    }

    @Override
    public void onClick(View view) {
        // The adapter's activity serves both as the intent's context and as the activity that
        // starts the detail screen.
        Context ctx = this.holder.activity;
        Intent intent = new Intent(ctx, ScanDetailActivity.class);
        intent.putExtra("KEY_VIRUS_NAME", this.threat.virusName);
        intent.putExtra("KEY_PACKAGE_NAME", this.threat.packageName);
        intent.putExtra("KEY_APP_NAME", this.threat.appName);
        intent.putExtra("KEY_LEAK_BITS", this.threat.leakBits);
        intent.putExtra("KEY_FILE_PATH", this.threat.filePath);
        intent.putExtra("KEY_TYPE", this.threat.type);
        intent.putExtra("KEY_VIRUS_TYPE", this.threat.virusType);
        intent.putExtra("KEY_BEHAVIOR_BITS", this.threat.behaviorBits);
        intent.putExtra("KEY_FLAG", "FROM ScanningResultActivity");
        this.holder.activity.startActivityForResult(intent, 1);
    }
}
