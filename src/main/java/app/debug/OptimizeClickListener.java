/*
 * Starts the optimize action of the running apps screen. The optimizing flag is set on the first
 * click and not cleared here, so later clicks return at once. With force stop, the screen reports
 * progress, may schedule a delayed task and starts its scan thread on the chosen apps. Without it,
 * the apps are handed to BoastActivity through static fields and this screen finishes.
 */
package app.debug;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.view.View;

import app.dispatch.TaskRunner;
import app.log.DeviceUtil2;
import app.log.Logger2;
import app.report.listener.ActivityMessageHandler;
import app.selection.BoastSelection;
import app.selection.FreezeSelection;
import app.util.AppUtils;
import com.pelsavio.optimizer.ui.BoastActivity;
import com.pelsavio.optimizer.ui.OptimizerMainEntry;
import com.pelsavio.optimizer.ui.RunningAppsActivity;
import com.pelsavio.tmmssuite.tracker.FireBaseTracker;

import java.util.ArrayList;

public final class OptimizeClickListener implements View.OnClickListener {

    public final RunningAppsActivity activity;

    public OptimizeClickListener(RunningAppsActivity runningAppsActivity) {
        this.activity = runningAppsActivity;
    }

    @Override
    public void onClick(View view) {
        RunningAppsActivity target = this.activity;
        if (target.optimizing) {
            return;
        }
        target.optimizing = true;
        Logger2.verbose("RunningAppsActivity", "optimizer button clicked, mUseForceStop = " + target.forceStop);
        ArrayList list = target.appAdapter.getCheckedItems();
        // With useAppFreezeData, the shared FreezeSelection list is used as it stands and the
        // adapter's checked items are ignored.
        if (target.useAppFreezeData) {
            list = FreezeSelection.apps;
        }
        target.totalCount = list.size();
        if (target.forceStop) {
            target.reportProgress(true, -1.0F, null);
            // Delayed follow-up, skipped on some Samsung models
            if (!DeviceUtil2.matchesDevice("samsung", "SM-G93") && !DeviceUtil2.matchesDevice("samsung", "SM-G95")) {
                int sdk = Build.VERSION.SDK_INT;
                // The 200 ms task is posted only below API 28, and on the maker named in the check
                // only below API 23. On API 26 other makers get it and that maker does not. The
                // SM-G93 and SM-G95 model prefixes never get it.
                if (sdk < 28 && (!DeviceUtil2.matchesDevice("samsung", null) || sdk < 23)) {
                    Handler handler = target.handler;
                    if (handler != null) {
                        handler.postDelayed(new TaskRunner(this, 22), 200L);
                    }
                }
            }
            // A Thread can start only once, so this state check keeps a second start from
            // throwing. A scan thread that is past NEW is left alone.
            if (target.scanThread.getState() == Thread.State.NEW) {
                target.scanThread.appList = list;
                // Without force-stop permission, the apps are also copied to FreezeSelection.apps.
                if (!AppUtils.hasForceStopPermission()) {
                    ArrayList selection = FreezeSelection.apps;
                    selection.clear();
                    selection.addAll(list);
                }
                target.scanThread.start();
                Logger2.verbose("RunningAppsActivity", "kill process thread start, thread id = " + target.scanThread.getId());
            }
            FireBaseTracker.getInstance(target).trackSystemTunerAppFreeze();
            return;
        }
        ArrayList selection = BoastSelection.apps;
        selection.clear();
        selection.addAll(list);
        ActivityMessageHandler handler = OptimizerMainEntry.getMessageHandler();
        boolean useForceStop = target.forceStop;
        // The handler and the list are set on BoastActivity's static fields before the intent is
        // sent. A copy of the list also goes into BoastSelection.apps.
        BoastActivity.sharedState = handler;
        BoastActivity.pendingItems = list;
        Intent intent = new Intent(target, BoastActivity.class);
        intent.putExtra("use_force_stop", useForceStop);
        target.startActivity(intent);
        FireBaseTracker.getInstance(target).trackSystemTunerOptimize();
        target.finish();
    }
}
