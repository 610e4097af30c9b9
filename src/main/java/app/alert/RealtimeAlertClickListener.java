/*
 * Click handler for the general realtime alert, mapping the action code to one step: 0 sends the
 * history entry to a background task with code 1, 1 closes the alert, and any other code reports a
 * removal and opens the uninstall screen.
 */
package app.alert;

import app.log.AppGlobals;
import app.receiver.BackgroundTask;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.pelsavio.tmmssuite.antimalware.scan.RealtimeAlert;
import com.pelsavio.tmmssuite.tracker.FireBaseTracker;

public final class RealtimeAlertClickListener implements View.OnClickListener {
    public final int action;
    public final RealtimeAlert alert;

    public RealtimeAlertClickListener(RealtimeAlert realtimeAlert, int action) {
        this.action = action;
        this.alert = realtimeAlert;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        RealtimeAlert realtimeAlert = this.alert;
        int action = this.action;
        if (action != 0) {
            if (action == 1) {
                String tag = RealtimeAlert.Companion.getTAG();
                realtimeAlert.finish();
            } else {
                realtimeAlert.actionTaken = true;
                String threatType = FireBaseTracker.getThreatType(realtimeAlert.virusName, realtimeAlert.privacyLevel);
                FireBaseTracker instance = FireBaseTracker.getInstance(AppGlobals.appContext);
                String appName = realtimeAlert.appName;
                String packageName = realtimeAlert.packageName;
                instance.trackThreatScanAction("realtime_popup", "remove", null, appName, packageName, threatType, realtimeAlert.virusName);
                realtimeAlert.startActivity(new Intent("android.intent.action.DELETE", Uri.parse("package:" + packageName)));
            }
        } else if (!TextUtils.isEmpty(realtimeAlert.historyId)) {
            new BackgroundTask(realtimeAlert, 1).execute(new Void[0]);
        }
    }
}
