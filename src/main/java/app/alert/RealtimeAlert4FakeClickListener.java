/*
 * Click handler for the RealtimeAlert4Fake alert that maps the action code fixed at construction
 * to one step. Code 0 hands the stored history entry to a background task with code 2, code 1 just
 * closes the alert, and any other code opens the system uninstall screen for the flagged package.
 */
package app.alert;

import app.receiver.BackgroundTask;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.pelsavio.tmmssuite.antimalware.scan.RealtimeAlert4Fake;

public final class RealtimeAlert4FakeClickListener implements View.OnClickListener {
    public final int action;
    public final RealtimeAlert4Fake alert;

    public RealtimeAlert4FakeClickListener(RealtimeAlert4Fake realtimeAlert4Fake, int action) {
        this.action = action;
        this.alert = realtimeAlert4Fake;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        RealtimeAlert4Fake realtimeAlert4Fake = this.alert;
        int action = this.action;
        if (action != 0) {
            if (action == 1) {
                String tag = RealtimeAlert4Fake.TAG;
                realtimeAlert4Fake.finish();
            } else {
                String tag = RealtimeAlert4Fake.TAG;
                String packageName = realtimeAlert4Fake.packageName;
                realtimeAlert4Fake.startActivity(new Intent("android.intent.action.DELETE", Uri.parse("package:" + packageName)));
            }
        } else if (!TextUtils.isEmpty(realtimeAlert4Fake.historyId)) {
            new BackgroundTask(realtimeAlert4Fake, 2).execute(new Void[0]);
        }
    }
}
