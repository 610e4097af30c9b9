/*
 * Routes clicks on the main screen to actions chosen by kind, all acting on one shared
 * MainActivity. Several kinds open screens: MitaRixActivity, DeviceScanActivity (only in work mode
 * 3), the in-app report with a Firebase tracking call, and the notification center. Kind 0 clears
 * the warning flag and progress, then passes the click to a kind 8 MainClickListener. Kind 4 stops
 * a running scan. The default kind hides the bottom bar and runs nssPopup's dismiss listener.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.content.Intent;
import android.view.View;

import com.pelsavio.appreport.activity.ReportMainActivity;
import com.pelsavio.notificationcenter.ui.NotificationCenterActivity;
import com.pelsavio.tmmssuite.consumer.scanner.DeviceScanActivity;
import com.pelsavio.tmmssuite.consumer.mitarix.MitaRixActivity;
import com.pelsavio.tmmssuite.tracker.FireBaseTracker;

import app.alert.ScanAlertHelper;
import app.callbacks.ScanAgent;
import app.coroutine.EventBus;
import app.license.LicenseUtils;
import app.log.Logger2;
import app.prefs.PrefsHolder;
import app.scan6.UpdateRequest;
import app.scan7.ScanManager;
import app.wifi.check.TipPopup;
import ui.callbacks.OnDismissListener;

public final class MainActivityClickListener implements View.OnClickListener {
    public final int kind;
    public final MainActivity activity;

    public MainActivityClickListener(MainActivity activity, int i) {
        this.kind = i;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                MainActivity mainActivity = this.activity;
                // Warning and progress are cleared before delegating, so the kind 8
                // MainClickListener runs with both already reset.
                mainActivity.hasWarning = false;
                mainActivity.scanProgress = 0;
                new MainClickListener(mainActivity, 8).onClick(view);
                return;
            }
            case 1: {
                MainActivity mainActivity = this.activity;
                int i = MainActivity.savedProgress;
                LicenseUtils.isLicenseExpired(mainActivity);
                mainActivity.startActivity(new Intent(mainActivity, MitaRixActivity.class));
                return;
            }
            case 2: {
                MainActivity mainActivity = this.activity;
                int i = MainActivity.savedProgress;
                LicenseUtils.isLicenseExpired(mainActivity);
                mainActivity.startActivity(new Intent(mainActivity, MitaRixActivity.class));
                return;
            }
            case 3: {
                MainActivity mainActivity = this.activity;
                // In any other work mode this click does nothing.
                if (mainActivity.workMode == 3) {
                    Intent intent = new Intent(mainActivity, DeviceScanActivity.class);
                    // The is_source extra marks the scan screen as opened from main_ui.
                    intent.putExtra("is_source", "main_ui");
                    mainActivity.startActivity(intent);
                    return;
                }
                return;
            }
            case 4: {
                MainActivity mainActivity = this.activity;
                int i = MainActivity.savedProgress;
                Logger2.debug("MainActivity", "click stop");
                // The two checks are independent. An UpdateRequest is posted on the scan manager's
                // event bus when ScanAlertHelper reports a scan in progress, and the scan task is
                // cancelled when ScanManager reports scanning; either, both or neither may run.
                if (ScanAlertHelper.isScanInProgress()) {
                    UpdateRequest updateRequest = new UpdateRequest();
                    EventBus.post(ScanManager.eventBus, updateRequest);
                }
                if (ScanManager.isScanning()) {
                    ScanAgent.safeDispatcher.getScanTask().cancel();
                    // Unlike kind 0, a cancelled scan leaves the warning flag set, and
                    // health_check_cancel is persisted in the preference store.
                    mainActivity.hasWarning = true;
                    mainActivity.scanProgress = 0;
                    PrefsHolder.store.putBoolean("health_check_cancel", true);
                    return;
                }
                return;
            }
            case 5: {
                MainActivity mainActivity = this.activity;
                int i = MainActivity.savedProgress;
                FireBaseTracker.getInstance(mainActivity).trackInAppReportOpen();
                Intent intent = new Intent();
                intent.setClass(mainActivity, ReportMainActivity.class);
                mainActivity.startActivity(intent);
                return;
            }
            case 6: {
                MainActivity mainActivity = this.activity;
                int i = MainActivity.savedProgress;
                mainActivity.startActivity(new Intent(mainActivity, NotificationCenterActivity.class));
                // The tracker receives lastFeatureId, which MainActivityEventHandler kind 5 sets
                // to the number of unread visible notifications.
                FireBaseTracker.getInstance(mainActivity).trackNotiCenterEntryClick(mainActivity.lastFeatureId);
                return;
            }
            default: {
                MainActivity mainActivity = this.activity;
                mainActivity.bottomBar.setVisibility(8);
                TipPopup popup = mainActivity.nssPopup;
                if (popup != null) {
                    // The popup may be null and its dismiss listener may be unset. In either case
                    // only the bottom bar is hidden.
                    OnDismissListener listener = (OnDismissListener) popup.dismissListener;
                    if (listener != null) {
                        listener.onDismiss();
                        return;
                    }
                    return;
                }
                return;
            }
        }
    }
}
