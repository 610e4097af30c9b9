/*
 * Handles taps on an app row's action area in WtpReportAdapter. If the license has expired, it
 * opens the purchase screen tagged with the row's package, unless a payment status popup is shown
 * instead. Otherwise it stores the package in the adapter's lastKey. If the accessibility service
 * is enabled, and isAndroid10OrLater is false or hasRequiredPermission is true, it then updates
 * the ignored list and redraws, or opens a warning dialog for the category. If that check fails,
 * it shows the adapter's shared choice dialog in mode 0.
 */
package app.report.list;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.compat2.AppCallbackAdapter;
import app.license.LicenseUtils;
import app.license.PaymentStatusManager;
import app.log.DeviceUtil2;
import app.log.Logger2;
import app.report2.ChoiceDialog;
import app.sss.SssHelper;
import app.ui.model.RankedGroup;

import com.google.common.util.concurrent.f;
import com.pelsavio.android.base.accessibility.TmA11yService;
import com.pelsavio.appreport.activity.ReportDetailWtpActivity;
import com.pelsavio.tmmssuite.consumer.TmmsBaseApplication;
import com.pelsavio.tmmssuite.tracker.ABTest;

import category.CategorySelection;

import java.util.ArrayList;

public final class WtpItemClickListener implements View.OnClickListener {
    public final WtpReportAdapter adapter;
    public final RankedGroup item;

    public WtpItemClickListener(WtpReportAdapter adapter, RankedGroup item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        WtpReportAdapter ad = this.adapter;
        ReportDetailWtpActivity act = ad.activity;
        if (LicenseUtils.isLicenseExpired(act)) {
            ReportDetailWtpActivity p = ad.activity;
            String packageName = this.item.app.packageName;
            Intent intent;
            // Both branches build the same purchase intent; only the non-trial branch adds the
            // premium-features extra.
            if (ABTest.isOptTrialMode(p)) {
                intent = SssHelper.createPurchaseIntent(p, "report", false);
            } else {
                intent = SssHelper.createPurchaseIntent(p, "report", false);
                intent.putExtra("intent_extra_from_premium_features", true);
            }
            // The tracking extras are added and the activity is started only when
            // showStatusPopupIfNeeded returns false.
            if (!PaymentStatusManager.showStatusPopupIfNeeded(p)) {
                intent.putExtra("from", "report_wtp_app_inner");
                intent.putExtra("from_report_wtp_app", packageName);
                p.startActivity(intent);
            }
        } else {
            WtpReportAdapter ad2 = this.adapter;
            String packageName = this.item.app.packageName;
            // lastKey is set on every tap with a valid license, even when the choice dialog ends
            // up shown instead.
            ad2.lastKey = packageName;
            ReportDetailWtpActivity act2 = ad2.activity;

            // 判斷無障礙條件
            if (TmA11yService.isAccessibilityServiceEnabled(TmmsBaseApplication.application)
                    && (!DeviceUtil2.isAndroid10OrLater() || Logger2.hasRequiredPermission(act2))) {

                // Either path ends by rebuilding rows and redrawing, except when updateVpnPreference runs for a
                // package not in expandedIds.
                if (CategorySelection.isActive()) {
                    // When isAllowedOrVpn is true for this package, nothing is updated and the
                    // rows are simply rebuilt from groups.
                    boolean optOut = f.isAllowedOrVpn(packageName,
                            (ArrayList) ad2.ignoredList);
                    if (!optOut) {
                        // After the preference update, a package in expandedIds leads to a redraw;
                        // any other package resets state through the activity context with no
                        // redraw.
                        f.updateVpnPreference(packageName, ad2.ignoredList);
                        if (!ad2.expandedIds.contains(packageName)) {
                            Context c = (Context) ad2.activity;
                            f.resetVpnState(c);
                        } else {
                            // setGroups copies the list first, so passing ad2.groups itself is
                            // fine; notifyDataSetChanged then rebinds every row and checks again
                            // whether each action area shows.
                            ad2.setGroups(ad2.groups);
                            ad2.notifyDataSetChanged();
                        }
                    } else {
                        ad2.setGroups(ad2.groups);
                        ad2.notifyDataSetChanged();
                    }
                } else {
                    // 否則依據 category 顯示不同警示
                    switch (ad2.category) {
                        case 4:
                            WtpReportAdapter.showWarningDialog(ad2, 3, packageName);
                            break;
                        case 5:
                            WtpReportAdapter.showWarningDialog(ad2, 4, packageName);
                            break;
                        case 6:
                            WtpReportAdapter.showWarningDialog(ad2, 5, packageName);
                            break;
                        case 9:
                            WtpReportAdapter.showWarningDialog(ad2, 6, packageName);
                            break;
                    }
                }
            } else {
                Dialog dlg = ad2.dialog;
                // Opens only when the dialog is not already showing. The first time, it creates
                // the dialog with an AppCallbackAdapter using code 14; after that it reuses it and
                // resets its mode to 0.
                if (dlg == null || !dlg.isShowing()) {
                    ChoiceDialog cd = ad2.dialog;
                    if (cd == null) {
                        ad2.dialog = new ChoiceDialog((Context) act2, 0, null);
                        ad2.dialog.callback = new AppCallbackAdapter(ad2, 14);
                    } else {
                        cd.setMode(0);
                    }
                    ad2.dialog.showDialog();
                }
            }
        }
    }
}
