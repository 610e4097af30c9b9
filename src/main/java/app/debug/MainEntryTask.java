/*
 * Runs background and deferred work for the main entry, chosen by an action number. Action 0 is a
 * refresh loop, and 1 loads the running apps and posts events around the load. Action 2 restarts
 * the memory gauge animation, and any other number hides the optimize tip.
 */
package app.debug;

import android.os.Handler;
import android.view.View;

import app.coroutine.EventBus;
import app.coroutine.EventBusHolder;
import app.events.Bridge;
import app.hub2.DeviceUtils;
import app.log.Logger2;
import app.util.AppUtils;
import com.pelsavio.optimizer.ui.OptimizerMainEntry;
import com.pelsavio.optimizer.widget.CircleProgressMemory;

import java.util.ArrayList;

public final class MainEntryTask implements Runnable {

    public final int actionId;

    public final OptimizerMainEntry entry;

    public MainEntryTask(OptimizerMainEntry entry, int i) {
        this.actionId = i;
        this.entry = entry;
    }

    @Override
    public final void run() {
        OptimizerMainEntry target = this.entry;
        switch (this.actionId) {
            case 0: {
                // Asks for a refresh every five seconds while the entry is in the foreground
                while (true) {
                    AppUtils.sleep(5000);
                    Handler handler = OptimizerMainEntry.getMessageHandler();
                    if (handler == null) {
                        break;
                    }
                    if (target.isForeground()) {
                        // Message 1009 is sent only while the entry is in the foreground, but
                        // rounds in the background still wait out the sleep.
                        handler.sendEmptyMessage(1009);
                    }
                }
                Logger2.debug("OptimizerMainEntry", "Refresh thread exit.");
                return;
            }
            case 1: {
                EventBus bus = EventBusHolder.getInstance();
                // A Bridge event is posted before loading starts, and the AppList with
                // the loaded list after it.
                Bridge bridge = new Bridge();
                EventBus.post(bus, bridge);
                // listRunningApps(true) runs on this thread between the two posts, so subscribers
                // see the start event before the result.
                ArrayList list = target.runningAppLoader.listRunningApps(true);
                EventBus resultBus = EventBusHolder.getInstance();
                AppList event = new AppList(list);
                EventBus.post(resultBus, event);
                Logger2.debug("AppFreeze2", "Running Apps Got: " + list.size());
                return;
            }
            case 2: {
                target.updateOptimizeState(false);
                CircleProgressMemory progress = target.memoryProgress;
                float usage = DeviceUtils.getMemoryUsagePercent(target);
                progress.progress = 0.0F;
                progress.animating = true;
                // This is the same gauge restart as the main entry's quick optimize action:
                // progress goes to 0, and max is the usage percent cut to an int.
                progress.max = (int) usage;
                new Thread(progress.timer).start();
                return;
            }
            default:
                target.optimizeTipView.setVisibility(View.GONE);
                return;
        }
    }
}
