/*
 * Handles clicks on dialogs owned by MainUIHelper, and the action code given at construction picks
 * the branch. Each branch works on the helper's mainEntry activity, its busy flag or its items
 * list. The branches enforce the license, back up or send support logs, resume queued work, open
 * TransferLicense, stop the rate recommendation or open feedback.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.content.DialogInterface;
import android.content.Intent;

import app.license.LicenseUtils;
import app.lock4.SupportLogManager;
import app.log.Logger2;
import app.prefs.PrefsHolder;

import java.util.ArrayList;

public final class MainDialogListener implements DialogInterface.OnClickListener {
    public final int action;
    public final MainUIHelper host;

    public MainDialogListener(MainUIHelper mainUIHelper, int action) {
        this.action = action;
        this.host = mainUIHelper;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        MainUIHelper mainUIHelper = host;
        switch (action) {
            case 0:
                LicenseUtils.enforceLicense(mainUIHelper.mainEntry);
                dialogInterface.dismiss();
                return;
            case 1:
                dialogInterface.dismiss();
                TmmsSuiteComMainEntry tmmsSuiteComMainEntry = mainUIHelper.mainEntry;
                new SupportLogManager(tmmsSuiteComMainEntry);
                // A SupportLogManager is built from the main entry before the static backup call,
                // and the instance is not kept.
                SupportLogManager.backupCacheFile(102);
                return;
            case 2:
                // The static DEBUG flag is cleared before the send-file intent with tCode
                // "General" is handed to Logger2.
                SupportLogManager.DEBUG = false;
                TmmsSuiteComMainEntry mainEntry = mainUIHelper.mainEntry;
                Intent intent = new Intent("com.pelsavio.tmmssuite.supporttool.ACTION_SEND_FILE_TO_CTIS");
                intent.putExtra("tCode", "General");
                Logger2.sendServiceIntent(mainEntry, intent);
                dialogInterface.dismiss();
                return;
            case 3:
                // busy is cleared first. With items empty, that is all this branch does; otherwise
                // the first item runs, and the list itself is left unchanged.
                mainUIHelper.busy = false;
                ArrayList arrayList = mainUIHelper.items;
                if (arrayList.size() <= 0) {
                    return;
                }
                Runnable runnable = (Runnable) arrayList.get(0);
                runnable.run();
                return;
            case 4:
                // Actions 4 and 5 behave alike: each starts TransferLicense through an explicit
                // intent built from the application context, then dismisses.
                Intent intent2 = new Intent();
                intent2.setClass(mainUIHelper.mainEntry.getApplicationContext(), TransferLicense.class);
                mainUIHelper.mainEntry.startActivity(intent2);
                dialogInterface.dismiss();
                return;
            case 5:
                Intent intent3 = new Intent();
                intent3.setClass(mainUIHelper.mainEntry.getApplicationContext(), TransferLicense.class);
                mainUIHelper.mainEntry.startActivity(intent3);
                dialogInterface.dismiss();
                return;
            case 6:
                dialogInterface.dismiss();
                // Actions 6 and 7 both save never_show_rate_recommend before their follow-up step.
                // Then 6 refreshes the menu and 7 shows dialog 1019.
                PrefsHolder.prefs.putBoolean("never_show_rate_recommend", true);
                mainUIHelper.mainEntry.refreshMenuOperation();
                return;
            case 7:
                dialogInterface.dismiss();
                PrefsHolder.prefs.putBoolean("never_show_rate_recommend", true);
                mainUIHelper.mainEntry.showDialog(1019);
                return;
            default:
                FeedbackActivity.openFeedback(mainUIHelper.mainEntry);
                dialogInterface.dismiss();
                return;
        }
    }
}
