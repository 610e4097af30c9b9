/*
 * Routes list item taps for four screens by the action number given at construction. Each branch
 * casts the tracked activity to the screen that number expects. Action 0 toggles an app in the
 * main entry list and updates the clean button, and 1 applies or opens a lock type setup. Action 2
 * opens the details of an uninstall advice item, and any other number opens the uninstall advice
 * screen.
 */
package app.debug;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import app.lock2.AppLockSettings;
import app.log.AppGlobals;
import com.pelsavio.optimizer.ui.OptimizerMainEntry;
import com.pelsavio.tmmssuite.consumer.parentalControls.page.APPLockPatternActivity;
import com.pelsavio.tmmssuite.consumer.parentalControls.page.APPLockPincodeActivity;
import com.pelsavio.tmmssuite.consumer.parentalControls.page.AppLockSettingActivity;
import com.pelsavio.tmmssuite.consumer.scanner.scandevice.AdviceUninstallResult;
import com.pelsavio.tmmssuite.consumer.scanner.scandevice.ScanDetailActivity;
import com.pelsavio.tmmssuite.consumer.scanner.scandevice.ScanningResultActivity;
import com.pelsavio.tmmssuite.tracker.FireBaseTracker;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;

import scan.result.ui.SelectableItem;
import security.scan.ScanItem2;

import java.util.ArrayList;
import java.util.Map;

public final class ItemClickListener implements AdapterView.OnItemClickListener {

    /**
     * Picks the branch in onItemClick. A number that does not match the activity's real type fails
     * at the cast.
     */
    public final int actionId;

    public final TrackedActivity activity;

    public ItemClickListener(TrackedActivity trackedActivity, int i) {
        this.actionId = i;
        this.activity = trackedActivity;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
        TrackedActivity target = this.activity;
        switch (this.actionId) {
            case 0: {
                // Toggles the tapped app; the clean button is enabled only while something is selected
                OptimizerMainEntry entry = (OptimizerMainEntry) target;
                CompoundButton button = (CheckBox) view.findViewById(2131363368);
                AppListAdapter adapter = entry.adapter;
                // The new state comes from the row's checkbox, which shows the entry's selected
                // flag. It is written to the entry rather than to the box, and
                // notifyDataSetChanged then redraws the box.
                boolean toggled = !button.isChecked();
                ((AppEntry) adapter.items.get(i)).selected = toggled;
                adapter.notifyDataSetChanged();
                // The count is taken after the change, so unticking the last app disables the
                // button at once.
                if (entry.adapter.getCheckedItems().size() == 0) {
                    entry.cleanButton.setEnabled(false);
                    entry.cleanButton.setTextColor(entry.getResources().getColor(2131100003));
                } else {
                    entry.cleanButton.setEnabled(true);
                    entry.cleanButton.setTextColor(entry.getResources().getColor(2131099707));
                }
                return;
            }
            case 1: {
                AppLockSettingActivity settings = (AppLockSettingActivity) target;
                // Each row map must hold an Integer under lock_type for this unboxing to work.
                int lockType = (Integer) ((Map) settings.items.get(i)).get("lock_type");
                // Type 0 is stored at once and its row is marked checked. Types 1 and 2 open the
                // pattern and pin setup screens and leave the saved type untouched here. Any other
                // value does nothing.
                if (lockType != 0) {
                    if (lockType != 1) {
                        if (lockType == 2) {
                            settings.startActivity(new Intent(settings, APPLockPincodeActivity.class));
                        }
                    } else {
                        settings.startActivity(new Intent(settings, APPLockPatternActivity.class));
                    }
                } else {
                    AppLockSettings.setLockType(0);
                    settings.updateCheckedState(0);
                    settings.adapter.notifyDataSetChanged();
                }
                return;
            }
            case 2: {
                AdviceUninstallResult result = (AdviceUninstallResult) target;
                // A tap at or past the adapter's count is ignored.
                if (i < result.adviceAdapter.getCount()) {
                    ArrayList items = result.adviceAdapter.items;
                    ScanItem2 scanItem;
                    if (items != null && items.get(i) != null) {
                        scanItem = ((SelectableItem) items.get(i)).info;
                    } else {
                        scanItem = null;
                    }
                    // Every field of the scan item is forwarded as an extra, along with a flag
                    // naming the source screen. The result comes back under request code 2.
                    Intent intent = new Intent(result.context, ScanDetailActivity.class);
                    intent.putExtra("KEY_PACKAGE_NAME", scanItem.packageName);
                    intent.putExtra("KEY_APP_NAME", scanItem.appName);
                    intent.putExtra("KEY_LEAK_BITS", scanItem.leakBits);
                    intent.putExtra("KEY_BEHAVIOR_BITS", scanItem.behaviorBits);
                    intent.putExtra("KEY_FILE_PATH", scanItem.filePath);
                    intent.putExtra("KEY_TYPE", scanItem.type);
                    intent.putExtra("KEY_VIRUS_TYPE", scanItem.virusType);
                    intent.putExtra("KEY_NEW_ADD_LEAK_BITS", scanItem.newAddLeak);
                    intent.putExtra("KEY_NEW_ADD_LEAK_LEVEL", scanItem.newAddPrivacyLevel);
                    intent.putExtra("KEY_FLAG", "FROM AdviceUninstallResult");
                    result.startActivityForResult(intent, 2);
                    // The detail click is tracked only after the screen has been started.
                    FireBaseTracker.getInstance(AppGlobals.appContext).trackRemovalRecommendDetailClicked();
                }
                return;
            }
            default: {
                // Any other action number expects a ScanningResultActivity and opens the advice
                // screen without extras.
                Context context = (ScanningResultActivity) target;
                context.startActivity(new Intent(context, AdviceUninstallResult.class));
                return;
            }
        }
    }
}
