/*
 * Handles three button actions on AdviceUninstallResult, chosen by the mode fixed at construction.
 * Mode 0 copies the select-all checkbox state onto every list item. Mode 1 trusts each selected
 * item: it records the result with ScanRecordManager, removes the item's row and reports the
 * action to FireBaseTracker. Any other mode removes each selected item, starting the system
 * uninstall screen for type 1 items and deleting other items by path, and then closes the screen
 * once the list is empty. Both selection modes show a toast when nothing is selected.
 */
package scan.result.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.transition.y_2;

import app.alert.ScanAlertHelper;

import app.log.AppGlobals;

import app.log.Logger2;

import app.scan3.ScanRecordManager;

import com.pelsavio.tmmssuite.consumer.scanner.scandevice.AdviceUninstallResult;
import com.pelsavio.tmmssuite.tracker.FireBaseTracker;

import security.scan.ScanItem2;

import java.util.ArrayList;
import java.util.Iterator;

public final class UninstallClickListener implements View.OnClickListener {
    public final int mode;
    public final AdviceUninstallResult activity;

    public UninstallClickListener(AdviceUninstallResult activity, int clickType) {
        mode = clickType;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        int i;
        String logLabel;
        String fileName;
        boolean checked;
        ArrayList scanList;
        // mode never changes after construction, so one listener instance always performs the same
        // action.
        switch (mode) {
            case 0:
            AdviceUninstallResult activityRef = this.activity;
            UninstallListAdapter innerAdapter = activityRef.adapter;
            checked = activityRef.selectAllBox.isChecked();
            // The item count is read once before the loop, and every item gets the same checked
            // value. notifyDataSetChanged then redraws the rows to match.
            i = innerAdapter.items.size();

            for (int index = 0; index < i; ++index) {
                ((SelectableItem) innerAdapter.items.get(index)).checked = checked;
            }

            innerAdapter.notifyDataSetChanged();
            return;
        case 1:
            activityRef = this.activity;
            // Works on the list returned by getSelectedItems, while rows are removed from the
            // adapter inside the loop, by package name or by path.
            scanList = activityRef.adapter.getSelectedItems();
            if (scanList.size() > 0) {
                i = 0;

                ScanItem2 item;
                // i counts the items already processed, starting at 0 and increasing after each
                // loop body. It sets the time offset passed below.
                for (Iterator itemIter = scanList.iterator(); itemIter.hasNext(); ++i) {
                    item = (ScanItem2) itemIter.next();
                    int riskToShow;
                    // Items of type 1 are recorded with installed-package version info and removed
                    // by package name. Items of any other type are recorded and removed by file
                    // path.
                    if (item.type == 1) {
                        PackageManager pm = activityRef.getPackageManager();

                        PackageInfo pkgInfo;
                        try {
                            // If the package lookup fails, a toast is shown and the whole handler
                            // returns. Later selected items are left untouched, and the final
                            // toast and the select-all finish check are skipped.
                            pkgInfo = pm.getPackageInfo(item.packageName, 0);
                        } catch (Exception exception) {
                            Toast.makeText(activityRef.getApplicationContext(), 2131887997, 0).show();
                            exception.printStackTrace();
                            return;
                        }

                        int privacyLevel = item.privacyLevel;
                        // A non-empty virus name replaces the privacy level with -120. Otherwise
                        // the privacy level is logged as it is.
                        if (TextUtils.isEmpty(item.virusName)) {
                            riskToShow = privacyLevel;
                        } else {
                            riskToShow = -120;
                        }

                        ScanRecordManager recordManager = ScanRecordManager.Companion.getDefaultInstance();
                        int leakBits = item.leakBits;
                        int behaviorBits = item.behaviorBits;
                        // Version code and name come from the package currently installed, not
                        // from the scan item.
                        int versionCode = pkgInfo.versionCode;
                        String versionName = pkgInfo.versionName;
                        String virusName = item.virusName;
                        boolean hasVirus;
                        if (!TextUtils.isEmpty(virusName)) {
                            hasVirus = true;
                        } else {
                            hasVirus = false;
                        }

                        recordManager.logScanResult(hasVirus, item.packageName, item.appName, versionCode, versionName, item.filePath, leakBits, riskToShow, behaviorBits, item.virusName);
                        activityRef.adapter.removeByPackageName(item.packageName);
                        // This tracking call passes the app name and package name and leaves the
                        // file name null. The file branch below does the reverse.
                        String threatType = FireBaseTracker.getThreatType(item.virusName, item.privacyLevel);
                        FireBaseTracker.getInstance(AppGlobals.appContext).trackThreatScanAction("result_list", "trust", null, item.appName, item.packageName, threatType, item.virusName);
                    } else {
                        if (TextUtils.isEmpty(item.virusName)) {
                            riskToShow = item.privacyLevel;
                        } else {
                            riskToShow = -120;
                        }

                        ScanRecordManager recordManager = ScanRecordManager.Companion.getDefaultInstance();
                        String packageName = item.packageName;
                        String appName = item.appName;
                        int leakBits = item.leakBits;
                        int behaviorBits = item.behaviorBits;
                        String filePath = item.filePath;
                        String virusName = item.virusName;
                        boolean hasVirus;
                        if (!TextUtils.isEmpty(virusName)) {
                            hasVirus = true;
                        } else {
                            hasVirus = false;
                        }

                        // The path-based variant records the file path and has no version fields,
                        // since files carry no package info.
                        recordManager.logScanResultWithPath(packageName, appName, riskToShow, filePath, leakBits, behaviorBits, virusName, hasVirus);
                        activityRef.adapter.removeByPath(item.filePath);
                        logLabel = FireBaseTracker.getThreatType(item.virusName, item.privacyLevel);
                        fileName = FireBaseTracker.getFileNameByPath(item.filePath);
                        // Only the file name identifies the item here; the app name and package
                        // fields are null.
                        FireBaseTracker.getInstance(AppGlobals.appContext).trackThreatScanAction("result_list", "trust", fileName, null, null, logLabel, item.virusName);
                    }

                    FireBaseTracker.getInstance(activityRef).trackSecurityScanTrustInfo(item.appName, item.packageName);
                    // Each item is passed a time one second later than the item before it. For the
                    // third item, i is 2, so the value is now plus 2000 ms.
                    y_2.i(activityRef).a(i * 1000 + System.currentTimeMillis(), 0, 0, 0, 1, "");
                }

                // With select-all checked, the screen closes after trusting. Otherwise it stays
                // open and shows the items that remain.
                if (activityRef.selectAllBox.isChecked()) {
                    activityRef.finish();
                }

                Toast.makeText(activityRef.getApplicationContext(), 2131887983, 0).show();
            } else {
                // With nothing selected, only this toast is shown, and the screen stays open.
                Toast.makeText(activityRef, 2131888548, 0).show();
            }

            return;
        default:
            activityRef = this.activity;
            scanList = activityRef.adapter.getSelectedItems();
            if (scanList.size() > 0) {
                Iterator itemIter = scanList.iterator();

                while (true) {
                    if (!itemIter.hasNext()) {
                        break;
                    }

                    ScanItem2 item = (ScanItem2) itemIter.next();
                    // For type 1 items, this branch only starts the system uninstall screen for
                    // the package and logs the package name. The adapter row is not removed here.
                    if (item.type == 1) {
                        logLabel = item.packageName;
                        Uri uri = Uri.parse("package:" + logLabel);
                        Intent intent = new Intent("android.intent.action.DELETE", uri);
                        activityRef.startActivity(intent);
                        String msg = "package Name:" + logLabel;
                        Logger2.info(AdviceUninstallResult.TAG, msg);
                        logLabel = FireBaseTracker.getThreatType(item.virusName, item.privacyLevel);
                        FireBaseTracker.getInstance(AppGlobals.appContext).trackThreatScanAction("result_list", "remove", null, item.appName, item.packageName, logLabel, item.virusName);
                    } else {
                        // fileRemoved is cleared before deleteFile and read afterwards. Only a
                        // deletion that sets it during this call removes the row and schedules the
                        // reminder.
                        activityRef.fileRemoved = false;
                        String path = item.filePath;
                        activityRef.deleteFile(path);
                        if (activityRef.fileRemoved) {
                            ScanAlertHelper.scheduleReminder(activityRef);
                            activityRef.adapter.removeByPath(path);
                        }

                        // The remove action is tracked for every file item, whether or not
                        // fileRemoved was set.
                        logLabel = FireBaseTracker.getThreatType(item.virusName, item.privacyLevel);
                        fileName = FireBaseTracker.getFileNameByPath(item.filePath);
                        FireBaseTracker.getInstance(AppGlobals.appContext).trackThreatScanAction("result_list", "remove", fileName, null, null, logLabel, item.virusName);
                    }
                }
            } else {
                Toast.makeText(activityRef, 2131888633, 0).show();
            }

            // This check runs whether or not anything was selected, so an already empty list also
            // closes the screen.
            if (activityRef.adapter.getCount() == 0) {
                activityRef.finish();
            }

        }
    }
}
