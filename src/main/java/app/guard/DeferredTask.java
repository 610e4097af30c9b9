/*
 * Packs one of several deferred actions into a Runnable: taskType picks the action that run()
 * performs, payload carries the object it acts on, and argInt is the integer it passes along. Type
 * 0 decides whether to relaunch the VPN for a context. Type 1 calls cancel(argInt) on a
 * SystemForegroundService's field e. Type 2 reports a font retrieval failure code. Type 3 notifies
 * a copied list of callbacks, and any other type hands argInt to an IntTask. The list constructor
 * fixes the type at 3, the context constructor at 0, and the three-argument constructor takes it
 * from the caller.
 */
package app.guard;

import android.content.Context;

import androidx.emoji2.text.g_2;
import androidx.work.impl.foreground.SystemForegroundService;

import app.callbacks2.VpnUtil;
import category.CategorySelection;
import androidx.core.content.res.ResourcesCompat;
import app.dispatch4.MultiRoleHandler;
import app.feature.FeatureGate;
import runnables.IntTask;
import app.util.AppUtils;
import app.log.Logger2;

import com.pelsavio.tmmssuite.consumer.vpn.VpnAgentActivity;
import com.pelsavio.tmmssuite.tracker.TrackerUtils;

import common.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public final class DeferredTask implements Runnable {
    public final int taskType;
    public final Object payload;
    public final int argInt;

    public DeferredTask(List list, int argInt, Throwable th) {
        taskType = 3;
        TrackerUtils.checkNotNull(list, "initCallbacks cannot be null");
        // The list is copied, so later changes by the caller do not change which callbacks run.
        payload = new ArrayList(list);
        this.argInt = argInt;
    }

    public DeferredTask(int argInt, Context context) {
        taskType = 0;
        this.argInt = argInt;
        this.payload = context;
    }

    @Override
    public final void run() {
        int i = argInt;
        switch (taskType) {
            case 0:
                AppUtils.handleCode(i);
                Context context = (Context) payload;
                boolean isVpnNetworkConnected = VpnUtil.isVpnNetworkConnected(context);
                // The relaunch needs all of these: feature 9 on, no VPN network, category
                // selection active, no VPN connection or transition, at least one filtered app,
                // web guard on and the app ready. Any other case falls through.
                if (FeatureGate.isEnabled(9, context)) {
                    if (!isVpnNetworkConnected && CategorySelection.isActive()) {
                        if (!VpnUtil.isVpnConnected() && !VpnUtil.isTransitioning() && VpnUtil.getFilteredApps(context).size() > 0 && CategorySelection.isWebGuardOn()) {
                            if (AppUtils.isReady(context)) {
                                Logger2.print("restart vpn service ...");
                                VpnAgentActivity.launch(context, true);
                            }
                        }
                    }
                }
                // Cleared on every type 0 run, whether or not the VPN was relaunched.
                CommonUtils.Companion.setStarted(false);
                return;
            case 1:
                SystemForegroundService systemForegroundService = (SystemForegroundService) payload;
                systemForegroundService.e.cancel(i);
                return;
            case 2:
                // The handler's target may be null; then no callback is told.
                ResourcesCompat.FontCallback callback = (ResourcesCompat.FontCallback) ((MultiRoleHandler) payload).target;
                if (callback != null) {
                    callback.onFontRetrievalFailed(i);
                }
                return;
            case 3:
                // argInt 1 means loading succeeded
                List list = (List) payload;
                int size = list.size();
                // Any argInt other than 1, including 0 or -1, calls a() on every callback; exactly
                // 1 calls b() on each instead.
                if (i != 1) {
                    for (int i3 = 0; i3 < size; i3++) {
                        ((g_2) list.get(i3)).a();
                    }
                    return;
                }
                for (int i4 = 0; i4 < size; i4++) {
                    ((g_2) list.get(i4)).b();
                }
                return;
            // Type 4 and above, and negative types, land here, so payload must be an IntTask or
            // the cast throws ClassCastException.
            default:
                IntTask task = (IntTask) payload;
                task.execute(i);
                return;
        }
    }

    /**
     * The general form, used for type 1, type 2 and the default case; the caller must pass a
     * payload of the class that the chosen branch casts to.
     */
    public DeferredTask(int i, int taskType, Object payload) {
        this.taskType = taskType;
        this.payload = payload;
        this.argInt = i;
    }

}
