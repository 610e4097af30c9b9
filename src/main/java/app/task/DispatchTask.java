package app.task;

import android.view.View;
import android.view.animation.Animation;

import app.billing.BillingQueryCallback;
import app.callbacks.MarsFileScanner;
import app.callbacks.ScanAgent;
import app.evrivo.ui.EvriVoFragment;
import app.evrivo.ui.EvriVoListFragment;
import app.manager.holder.RowAnimator;
import app.notification.ui.NotificationScanFragment;
import app.request.ScanRequest;
import app.tasks2.BillingClient;
import app.tasks2.BillingLogHelper;
import app.tasks2.BillingResponses;
import com.pelsavio.tmmssuite.consumer.pagerindicator.TabPageIndicator;
import kotlin.jvm.internal.Ref;
import androidx.core.util.Consumer;
import symenix.ui.SymeNixFragment;

import java.util.ArrayList;

/**
 * A posted or queued job: kind picks what is done with target and value when it runs. A task
 * built with no arguments is a scan job: payload is the ScanAgent (null for a real-time scan) and
 * target the ScanRequest; it scans the target, then post-processes the result.
 */
public final class DispatchTask implements Runnable {
    public int kind;
    public Object target;
    public Object value;
    public Object payload;
    public boolean flag;

    public DispatchTask() {
        this.kind = 0;
    }

    public DispatchTask(Object target, Object value, int kind) {
        this.target = target;
        this.value = value;
        this.kind = kind;
    }

    public DispatchTask(int kind, Object target, Object value, boolean flag) {
        this.kind = kind;
        this.target = target;
        this.value = value;
        this.flag = flag;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0: {
                ScanRequest request = (ScanRequest) this.target;
                new MarsFileScanner().runScan(request, false, false);
                new ScanPostTask((ScanAgent) this.payload, request).run();
                return;
            }
            case 5:
                // The reply reaches the consumer on the handler's thread, null when the call failed.
                ((Consumer<Object>) this.target).accept(this.value);
                return;
            case 9:
                if (this.target instanceof RowAnimator) {
                    // The delayed start of the row's fade-in.
                    View anchor = ((RowAnimator) this.target).animTarget;
                    anchor.setVisibility(View.VISIBLE);
                    anchor.startAnimation((Animation) this.value);
                } else {
                    ((NotificationScanFragment) this.target).updateRecordCount(((Ref.IntRef) this.value).element);
                }
                return;
            case 11: {
                // The apps picked on the approved list screen leave the approved list: their rows
                // are deleted and they are dropped from the in-memory map, list and package set,
                // then the observers get the new state as at the end of the preload.
                app.billing2.EvriVoDataLayer layer = (app.billing2.EvriVoDataLayer) this.target;
                app.net.ApprovedAppDao repository = app.billing2.RepositoryProvider.getApprovedAppRepository(app.log.AppGlobals.appContext);
                synchronized (layer.approvedLock) {
                    for (Object item : (ArrayList) this.value) {
                        app.scan5.ScanEntry entry = (app.scan5.ScanEntry) item;
                        repository.remove(entry.packageName);
                        layer.approvedApps.remove(layer.approvedAppsByPackage.remove(entry.packageName));
                        layer.packageNames.remove(entry.packageName);
                    }
                    if (layer.approvedAppObserver != null) {
                        ((app.billing2.PreloadCallback) layer.approvedAppObserver).onLoaded(layer.approvedApps);
                    }
                    if (layer.trustAppObserver != null) {
                        layer.trustAppObserver.setTrustedPackages(layer.packageNames);
                    }
                }
                return;
            }
            case 12: {
                // A finished app check: stored in the history table and put first in the
                // in-memory list, which is kept newest first like the preload.
                app.billing2.EvriVoDataLayer layer = (app.billing2.EvriVoDataLayer) this.target;
                app.scan5.ScanResult2 result = (app.scan5.ScanResult2) this.value;
                synchronized (layer.historyLock) {
                    app.billing2.RepositoryProvider.getHistoryRepository(app.log.AppGlobals.appContext).insertHistory(
                            result.threatCount, result.safeCount, result.skippedCount, result.errorCount,
                            result.scanTimeMillis, result.title, result.filePath);
                    layer.historyEntries.add(0, result);
                }
                return;
            }
            case 13:
                if (this.target instanceof app.billing2.EvriVoDataLayer) {
                    // An app trusted from the overlay warning joins the approved list once: stored
                    // with its click time and added to the in-memory map, list (first, as the
                    // preload keeps it newest first) and package set, keyed by package like the
                    // preload; then the observers get the new state.
                    app.billing2.EvriVoDataLayer layer = (app.billing2.EvriVoDataLayer) this.target;
                    app.scan5.ScanEntry entry = (app.scan5.ScanEntry) this.value;
                    synchronized (layer.approvedLock) {
                        if (!layer.approvedAppsByPackage.containsKey(entry.packageName)) {
                            app.billing2.RepositoryProvider.getApprovedAppRepository(app.log.AppGlobals.appContext)
                                    .insert(entry.timestamp, entry.label, entry.packageName);
                            layer.approvedAppsByPackage.put(entry.packageName, entry);
                            layer.approvedApps.add(0, entry);
                            layer.packageNames.add(entry.packageName);
                        }
                        if (layer.approvedAppObserver != null) {
                            ((app.billing2.PreloadCallback) layer.approvedAppObserver).onLoaded(layer.approvedApps);
                        }
                        if (layer.trustAppObserver != null) {
                            layer.trustAppObserver.setTrustedPackages(layer.packageNames);
                        }
                    }
                } else {
                    ((SymeNixFragment) this.target).showRecordCount(((Ref.IntRef) this.value).element);
                }
                return;
            case 19: {
                // Scrolls the selected tab to the middle of the strip.
                TabPageIndicator indicator = (TabPageIndicator) this.target;
                View tabView = (View) this.value;
                indicator.smoothScrollTo(tabView.getLeft() - (indicator.getWidth() - tabView.getWidth()) / 2, 0);
                indicator.pendingTask = null;
                return;
            }
            case 22: {
                EvriVoListFragment fragment = (EvriVoListFragment) this.target;
                fragment.adapter.setItems((ArrayList) this.value);
                fragment.adapter.notifyDataSetChanged();
                return;
            }
            case 23: {
                EvriVoFragment fragment = (EvriVoFragment) this.target;
                if (fragment.approvedCountText != null) {
                    fragment.approvedCountText.setText(String.valueOf(((ArrayList) this.value).size()));
                }
                return;
            }
            case 27: {
                // The purchase-history query did not answer within its time limit.
                BillingClient client = (BillingClient) this.target;
                client.logEvent(BillingLogHelper.build(24, 11, BillingResponses.SERVICE_TIMEOUT));
                ((BillingQueryCallback) this.value).onResult(BillingResponses.SERVICE_TIMEOUT, null);
                return;
            }
            default:
                throw new IllegalStateException("No task of kind " + this.kind);
        }
    }
}
