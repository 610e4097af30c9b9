/*
 * Handles the main entry's buttons by an action number fixed at construction. Several actions open
 * the permission screen or the running apps screen with different extras. Action 1 either animates
 * the memory gauge or opens the running apps list. Action 5 hands the checked apps over through
 * FreezeSelection, and action 7 counts taps toward a developer mode toggle.
 */
package app.debug;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import app.hub2.DeviceUtils;
import app.log.Logger2;
import app.selection.FreezeSelection;
import app.settings.PreferenceHelper2;
import scan.ScanTimeStore;
import com.pelsavio.optimizer.ui.OptimizerMainEntry;
import com.pelsavio.optimizer.ui.RunningAppsActivity;
import com.pelsavio.optimizer.ui.ShortcutTipActivity;
import com.pelsavio.optimizer.widget.CircleProgressMemory;
import com.pelsavio.tmmssuite.consumer.main.ui.permission.AllowPermissionsActivity;
import com.pelsavio.tmmssuite.tracker.FireBaseTracker;

import java.util.ArrayList;

public final class MainEntryClickListener implements View.OnClickListener {

    public final int actionId;

    public final OptimizerMainEntry entry;

    public MainEntryClickListener(OptimizerMainEntry entry, int i) {
        this.actionId = i;
        this.entry = entry;
    }

    @Override
    public final void onClick(View view) {
        OptimizerMainEntry target = this.entry;
        switch (this.actionId) {
            case 0: {
                Intent intent = new Intent(target, AllowPermissionsActivity.class);
                // The is_source extra is from_app_freeze here and from_system_tuner for actions 3
                // and 4.
                intent.putExtra("is_source", "from_app_freeze");
                target.startActivity(intent);
                return;
            }
            case 1: {
                // An available quick optimize is used up on the first tap. The flags flip so the
                // next tap opens the running apps list. The gauge restarts from 0 toward the
                // current usage percent cut to an int, so 63.7 gives a max of 63.
                if (target.quickOptimizeAvailable) {
                    target.quickOptimizeDone = true;
                    target.quickOptimizeAvailable = false;
                    target.updateOptimizeState(false);
                    CircleProgressMemory progress = target.memoryProgress;
                    float usage = DeviceUtils.getMemoryUsagePercent(target);
                    progress.progress = 0.0F;
                    progress.animating = true;
                    progress.max = (int) usage;
                    new Thread(progress.timer).start();
                } else {
                    FireBaseTracker.getInstance(target).trackSystemTunerOptimize();
                    RunningAppsActivity.start(target, false);
                }
                // The optimize time is recorded on both branches.
                ScanTimeStore.prefs.putLong(ScanTimeStore.optimizeTimeKey, System.currentTimeMillis());
                return;
            }
            case 2:
                RunningAppsActivity.start(target, false);
                return;
            case 3: {
                Intent intent = new Intent(target, AllowPermissionsActivity.class);
                intent.putExtra("is_source", "from_system_tuner");
                target.startActivity(intent);
                return;
            }
            case 4: {
                Intent intent = new Intent(target, AllowPermissionsActivity.class);
                intent.putExtra("is_source", "from_system_tuner");
                target.startActivity(intent);
                return;
            }
            case 5: {
                ArrayList checked = target.adapter.getCheckedItems();
                ArrayList selection = FreezeSelection.apps;
                // The shared selection is cleared even when nothing is checked, so an earlier
                // selection does not linger.
                selection.clear();
                if (checked.size() != 0) {
                    selection.addAll(checked);
                    // RunningAppsActivity is started with both flags true, and the checked apps
                    // are waiting in FreezeSelection.apps.
                    Intent intent = new Intent(target, RunningAppsActivity.class);
                    intent.putExtra("use_force_stop", true);
                    intent.putExtra("use_app_freeze_data", true);
                    target.startActivity(intent);
                }
                return;
            }
            case 6:
                ShortcutTipActivity.show(target);
                return;
            case 7:
                // Every tenth tap toggles the developer mode
                if (++target.devModeTapCount >= 10) {
                    target.devModeTapCount = 0;
                    boolean enabled = !PreferenceHelper2.isDevModeEnabled();
                    PreferenceHelper2.prefs.putBoolean("dev_mode", enabled);
                    Logger2.info("OptimizerMainEntry", "Change dev mode to " + PreferenceHelper2.isDevModeEnabled());
                    // The log and the toast read the preference back, so they show the value just
                    // stored.
                    Toast.makeText(target, "SystemTuner Dev Mode ".concat(PreferenceHelper2.isDevModeEnabled() ? "On" : "Off"), Toast.LENGTH_LONG).show();
                }
                return;
            default:
                // Any other action number opens the running apps screen with true. This happens
                // only in dev mode, and only while devEntryView exists and is hidden.
                if (PreferenceHelper2.isDevModeEnabled()) {
                    View devEntry = target.devEntryView;
                    if (devEntry != null && devEntry.getVisibility() == View.GONE) {
                        RunningAppsActivity.start(target, true);
                    }
                }
                return;
        }
    }
}
