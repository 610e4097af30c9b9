/*
 * Dialog button listener for TmmsSuiteComMainEntry whose action is chosen by the type number given
 * at construction. Type 0 turns on the help-improve setting and confirms it with a toast. Type 1
 * resolves a package conflict, and type 2 opens the package conflict help page. Any other type
 * tracks a grace-period fix action and opens the subscriptions page. The which argument is not
 * read, so each instance stands for one button's action.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import com.pelsavio.tmmspersonal.R;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.pelsavio.tmmssuite.CommonWebView;
import com.pelsavio.tmmssuite.tracker.FireBaseTracker;

import app.guard.SecurityHelper;
import app.license.PaymentStatusManager;
import app.log.AppGlobals;
import app.log.PackageConflictHelper;
import app.prefs.PrefsHolder;

import java.util.HashSet;

public final class MainEntryDialogListener implements DialogInterface.OnClickListener {

    public final int type;
    public final TmmsSuiteComMainEntry entry;

    public MainEntryDialogListener(TmmsSuiteComMainEntry entry, int number) {
        this.type = number;
        this.entry = entry;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        TmmsSuiteComMainEntry self = this.entry;
        switch (this.type) {
            case 0:
                HashSet allowedUtmSources = TmmsSuiteComMainEntry.allowedUtmSources;
                PrefsHolder.prefs.putBoolean("help_improve_tmms", true);
                PrefsHolder.prefs.putInt("help_improve_poped_times", 2);
                dialog.dismiss();
                Toast.makeText(self.getApplicationContext(), self.getString(R.string.setting_enabled), Toast.LENGTH_LONG).show();
                return;
            case 1:
                PackageConflictHelper.resolveConflict(self, self.conflictingPackage);
                return;
            case 2:
                allowedUtmSources = TmmsSuiteComMainEntry.allowedUtmSources;
                Intent intent = new Intent("android.intent.action.VIEW");
                // The conflict page is tried first in whatever activity handles a view intent for
                // the URL.
                intent.setData(Uri.parse(SecurityHelper.buildMoreDetailUrl(self, "Full", "PKGCONFLICT")));
                intent.setFlags(268435456);
                try {
                    self.startActivity(intent);
                } catch (Throwable e) {
                    e.printStackTrace();
                    CommonWebView.startWebView(self, self.getResources().getString(R.string.page_title_auto_conflict), SecurityHelper.buildMoreDetailUrl(self, "Full", "PKGCONFLICT"));
                }
                return;
            default:
                // The action is tracked before the dialog is dismissed and the subscriptions page
                // opens.
                FireBaseTracker.getInstance(AppGlobals.appContext).trackPaymentStatusPopupAction("grace_period", "fix_now");
                dialog.dismiss();
                PaymentStatusManager.INSTANCE.openSubscriptionsPage(self);
                return;
        }
    }
}
