/*
 * Click listener for SendLogsActivity's buttons, picked by action code. Codes 0 to 2 switch the
 * activity's selection mode with different flag pairs. Any other code sends logs. With storage
 * permission it copies the chosen images and the logcat files into the report directory, sets up a
 * SupportLogCollector as the activity's pending job, zips the logs, sends manual feedback, starts
 * support-tool collection and shows dialog 1013. Without permission it shows a dialog whose only
 * button dismisses it.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.text.TextUtils;
import android.view.View;

import com.pelsavio.autofeedback.AutoFeedbackModule;

import app.background2.SupportLogCollector;
import app.dialog2.DialogBuilder;
import app.log.AppGlobals;
import app.log.Logger2;
import app.receiver.DialogDismissListener;
import app.lock4.SupportLogManager;
import app.util.AppUtils;

import java.io.File;
import java.util.Iterator;

public final class SendLogsClickListener implements View.OnClickListener {
    public final int action;
    public final SendLogsActivity activity;

    public SendLogsClickListener(SendLogsActivity activity, int i) {
        this.action = i;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                int i = SendLogsActivity.DEFAULT_VALUE;
                this.activity.setSelectionMode(true, false);
                return;
            case 1:
                int i2 = SendLogsActivity.DEFAULT_VALUE;
                this.activity.setSelectionMode(false, false);
                return;
            case 2:
                int i3 = SendLogsActivity.DEFAULT_VALUE;
                this.activity.setSelectionMode(false, true);
                return;
            default:
                Iterator it;
                int i4 = SendLogsActivity.DEFAULT_VALUE;
                // Without storage permission nothing is copied or zipped.
                if (AppUtils.hasStoragePermission(this.activity)) {
                    File file = new File(SupportLogManager.getReportDir(true));
                    it = this.activity.imagePaths.iterator();
                    while (it.hasNext()) {
                        String str = (String) it.next();
                        // Empty or null paths in the image list are skipped.
                        if (!TextUtils.isEmpty(str)) {
                            Logger2.copyFile(new File(str), file);
                        }
                    }
                    new SupportLogManager(AppGlobals.appContext);
                    File[] listLogcatFiles = SupportLogManager.listLogcatFiles();
                    int length = listLogcatFiles.length;
                    for (int i5 = 0; i5 < length; i5++) {
                        Logger2.copyFile(listLogcatFiles[i5], file);
                    }
                    (this.activity.pendingJob = new SupportLogCollector()).activity = this.activity;
                    try {
                        // The click handler's thread sleeps 200 ms before zipping; if it is
                        // interrupted, only the stack trace is printed and zipping goes ahead.
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // zipLogs receives 100 when SupportLogManager.DEBUG is set and 102 otherwise.
                    int i6 = !SupportLogManager.DEBUG ? 102 : 100;
                    this.activity.pendingJob.zipLogs(i6);
                    AutoFeedbackModule.getInstance().sendFeedbackWithType("Manual");
                    String str2 = SettingsActivity.TAG;
                    com.google.common.util.concurrent.e_2.startSupportToolCollect(this.activity, true);
                    this.activity.showDialog(1013, null);
                    return;
                }
                DialogBuilder dialogBuilder = new DialogBuilder(this.activity);
                dialogBuilder.setTitle(2131887464);
                dialogBuilder.setMessage(2131886655);
                dialogBuilder.setNegativeButton(2131887572, new DialogDismissListener(23));
                dialogBuilder.canceledOnTouchOutside = true;
                dialogBuilder.create().show();
                return;
        }

    }
}
