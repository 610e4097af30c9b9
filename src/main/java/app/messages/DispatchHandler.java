/*
 * Routes Android Handler messages to many unrelated screens, views and services. Each instance
 * stores a kind number and a target object, and handleMessage switches on kind, casts the target
 * and reads msg.what in that target's terms. Most branches update UI state from progress messages
 * posted by background scans and cleaners. Kinds 11, 17 and 19 hand off to private helpers for
 * package-check results, queued local broadcasts and support-log collection. Kind 18 acts as the
 * message side of a media browser service: sendMessageAtTime stamps the caller's binder identity,
 * and handleMessage turns client requests into tasks. The kind given at construction must match
 * the target's real type, or the cast in the matching branch fails.
 */
package app.messages;

import landedor.LandeDorUtil;

import anim.CleaningAnimationView;

import apkmanager.ApkManagerFragment;
import apkmanager.DownloadedAppsFragment;
import app.crash.SortType;

import appinfo.ApkItem;
import appinfo.DownloadedAppItem;
import appinfo.PreInstalledApp;

import billing.AlertManager;
import billing.BillingSettings;
import billing.PayGuardApps;

import binder.ServiceBinderImpl;

import broadcast.LocalBroadcasts;
import broadcast.ReceiverRecord;

import cleanlist.ForceStopList;
import cleanlist.KillList;

import collector.LogCollector;

import f8.AppContextHolder;
import app.util.AppUtils;
import butterknife.internal.Utils;

import enums.ConstraintAnchorType;

import app.feature.FeatureGate;

import jobs.Job;

import logcollect.LogCollectorManager;
import logcollect.SupportLog;

import mediabrowser.ConnectTask;
import mediabrowser.RegisterCallbacksTask;
import mediabrowser.ResultTask;
import mediabrowser.ServiceCallbackTask;
import mediabrowser.ServiceCallbacks;

import memory.MemoryUtils;

import app.debug.AnimationEndListener;
import app.debug.AppEntry;
import app.debug.AppMemoryCleaner;
import optimizer.CleanResult;
import optimizer.OptimizerView;
import optimizer.PostCleanTask;

import optimizerprefs.OptimizerPrefs;

import pairs.ObjectPair;

import evrivo.EvriVoMonitor;

import payguardmodel.CheckResult;
import payguardmodel.InstallItem;

import app.evrivo.ui.AppListAdapter;

import com.pelsavio.vpn.utils.PermissionUtils;

import app.prefs.PrefsHolder;

import rating.RatingHelper;

import region.RegionHelper;

import sizes.MemorySize;

import stats.CleanStats;

import strings.StringUtils2;

import tasks.FiveArgTask;
import tasks.FourArgTask;

import whitelist.WhiteList;

import app.util.Coordinate;
import widgets.ViewUtils;

import work.WorkItem;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageItemInfo;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.B1_2;
import androidx.core.app.BundleCompat;
import androidx.media.MediaBrowserServiceCompat;

import com.pelsavio.landedor_sdk.tmms.TmmsInteractor;
import com.pelsavio.android.base.accessibility.TmA11yService;
import com.pelsavio.appmanager.ui.PreInstalledAppsActivity;
import com.pelsavio.billingsecurity.ui.BillingAlertActivity;
import com.pelsavio.billingsecurity.ui.EvriVoAppAddActivity;
import com.pelsavio.optimizer.service.OptimizerService;
import com.pelsavio.optimizer.ui.BoastActivity;
import com.pelsavio.optimizer.ui.MemoryShortCutActivity;
import com.pelsavio.optimizer.ui.RunningAppsActivity;
import com.pelsavio.optimizer.widget.CircleProgressMemory;
import com.pelsavio.optimizer.widget.CircleView;
import com.pelsavio.tmmssuite.antimalware.ui.PkgInstallerExpireToast;
import com.pelsavio.tmmssuite.consumer.TmmsBaseApplication;
import com.pelsavio.tmmssuite.consumer.license.ui.InputAKActivity;
import com.pelsavio.tmmssuite.consumer.parentalControls.page.APPLockPatternActivity;
import com.pelsavio.tmmssuite.consumer.parentalControls.page.HintLockSettingActivity;
import com.pelsavio.tmmssuite.consumer.parentalControls.page.PermissionsDialogActivity;
import com.pelsavio.tmmssuite.consumer.scanner.ui.CirclePermission;
import com.pelsavio.tmmssuite.supporttool.service.BackendService;
import com.pelsavio.tmmssuite.tracker.TrackerUtils;
import com.pelsavio.tmmssuite.util.PatternView;
import com.pelsavio.tmmssuite.wtp.accessibility.SettingsAccessibility;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * One handler class serves every kind. Since kind is final, each instance only ever runs one
 * branch of handleMessage, plus shared Handler behavior.
 */
public final class DispatchHandler extends Handler {
    /**
     * Selects the branch in handleMessage and, for 18, the identity stamping in sendMessageAtTime.
     * Values 0 through 20 have explicit cases; any other value falls to the default branch, which
     * casts the target to the scanner CircleView.
     */
    public final int kind;
    /**
     * Object the selected branch casts and changes; its required type depends entirely on kind.
     */
    public final Object target;

    /**
     * Uses the no-argument Handler constructor, so it binds to the Looper of the constructing
     * thread, which must have one. The media constructor below does the same.
     */
    public DispatchHandler(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    /**
     * Same pairing of target and kind, but messages run on the given looper's thread instead of
     * the constructing thread's.
     */
    public DispatchHandler(Object obj, Looper looper, int i) {
        super(looper);
        this.kind = i;
        this.target = obj;
    }

    // Handler for the media browser service binder messages.
    public DispatchHandler(MediaBrowserServiceCompat compat) {
        // Kind 18 turns on the binder-identity stamping in sendMessageAtTime and the
        // client-request switch in handleMessage. The target is a ServiceBinderImpl built around
        // the service, whose owner field that branch later casts back to
        // MediaBrowserServiceCompat.
        this.kind = 18;
        this.target = new ServiceBinderImpl(compat, 21);
    }

    /**
     * Compares against this handler's looper thread, which is not necessarily the main thread.
     * When the caller is already on it, the runnable runs synchronously before returning;
     * otherwise it is queued and runs later, so callers cannot rely on its order relative to the
     * current call.
     */
    public void runOnMainThread(Runnable runnable) {
        if (Thread.currentThread() == getLooper().getThread()) {
            runnable.run();
        } else {
            post(runnable);
        }
    }

    @Override
    public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
        // Only media-browser handlers need the caller identity; every other kind queues its
        // messages unchanged.
        if (this.kind != 18) {
            return super.sendMessageAtTime(msg, uptimeMillis);
        }
        Bundle data = msg.getData();
        // The data bundle may hold parcelables from the media support library, so it needs that
        // library's class loader before anything reads it.
        data.setClassLoader(MediaBrowserCompat.class.getClassLoader());
        // Binder.getCallingUid and getCallingPid report the remote client only while still on the
        // sending binder thread. Once the message is handled on the looper they would report this
        // process, so the values are copied into the bundle here.
        data.putInt("data_calling_uid", Binder.getCallingUid());
        int pid = Binder.getCallingPid();
        // A positive pid overwrites any earlier value. Otherwise an existing pid is kept and -1 is
        // written only when none exists, so a later reader always finds the key.
        if (pid > 0) {
            data.putInt("data_calling_pid", pid);
        } else if (!data.containsKey("data_calling_pid")) {
            data.putInt("data_calling_pid", -1);
        }
        return super.sendMessageAtTime(msg, uptimeMillis);
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (this.kind) {
            case 0: {
                // Runs the most recently queued task (removeLast, so newest first) on the loader's
                // executor, then takes one download permit. acquire blocks this handler's thread
                // until a permit is free, and an interrupt just ends the message without a retry.
                ImageLoader imageLoader = (ImageLoader) this.target;
                imageLoader.executor.execute((Runnable) imageLoader.pendingQueue.removeLast());
                try {
                    imageLoader.downloadPermits.acquire();
                    return;
                } catch (InterruptedException ignored) {
                    return;
                }
            }
            case 1: {
                // The fragment is only touched while it is added and not detached, so messages
                // arriving after its view is gone are dropped. what 0 marks the scan start, 1 adds
                // one ApkItem, and 2 and 30 both end the scan.
                ApkManagerFragment app_removed_fragment = (ApkManagerFragment) this.target;
                if (app_removed_fragment.isAdded() && !app_removed_fragment.isDetached()) {
                    int what = msg.what;
                    if (what != 0) {
                        if (what != 1) {
                            // Both finishing codes re-enable the buttons, sort by the fragment's
                            // current order and store app_man_apk_num and app_man_apk_size. Code 2
                            // hides the loading view (visibility 8 is View.GONE); code 30 hides
                            // the scan view and also writes the count into the result text.
                            if (what == 2) {
                                app_removed_fragment.deleteButton.setEnabled(true);
                                app_removed_fragment.sortButton.setEnabled(true);
                                app_removed_fragment.loadingView.setVisibility(8);
                                SortType sortType = app_removed_fragment.getSortType();
                                boolean ascending = app_removed_fragment.ascending;
                                app_removed_fragment.adapter.sort(sortType, ascending);
                                int infoCount = app_removed_fragment.adapter.getApkCount();
                                PrefsHolder.store.putInt("app_man_apk_num", infoCount);
                                long apkSize = app_removed_fragment.adapter.getTotalSize();
                                PrefsHolder.store.putLong("app_man_apk_size", apkSize);
                            } else if (what == 30) {
                                app_removed_fragment.deleteButton.setEnabled(true);
                                app_removed_fragment.sortButton.setEnabled(true);
                                app_removed_fragment.scanView.setVisibility(8);
                                int infoCount2 = app_removed_fragment.adapter.getApkCount();
                                app_removed_fragment.resultText.setText(app_removed_fragment.getString(2131888536, Integer.valueOf(infoCount2)));
                                SortType sortType2 = app_removed_fragment.getSortType();
                                boolean ascending2 = app_removed_fragment.ascending;
                                app_removed_fragment.adapter.sort(sortType2, ascending2);
                                PrefsHolder.store.putInt("app_man_apk_num", infoCount2);
                                long apkSize2 = app_removed_fragment.adapter.getTotalSize();
                                PrefsHolder.store.putLong("app_man_apk_size", apkSize2);
                            }
                        } else {
                            ApkItem app_started = (ApkItem) msg.obj;
                            // Items are added with false as the second argument while the scan
                            // runs; the list is only ordered by the sort in a finishing branch.
                            app_removed_fragment.adapter.add(app_started, false);
                        }
                    } else {
                        app_removed_fragment.deleteButton.setEnabled(false);
                        app_removed_fragment.sortButton.setEnabled(false);
                    }
                }
                return;
            }
            case 2: {
                // Same lifecycle guard and what codes as the APK list. 0 resets the labels to "0"
                // and "0KB" and shows the loader (visibility 0 is View.VISIBLE), 1 adds a
                // DownloadedAppItem, and 2 finishes.
                DownloadedAppsFragment app_running_fragment = (DownloadedAppsFragment) this.target;
                if (app_running_fragment.isAdded() && !app_running_fragment.isDetached()) {
                    int what = msg.what;
                    if (what != 0) {
                        if (what != 1) {
                            if (what == 2) {
                                app_running_fragment.deleteButton.setEnabled(true);
                                app_running_fragment.loadingView.setVisibility(8);
                                // Sorting happens before the count and size are read. The same
                                // adapter totals are both shown and stored under
                                // app_man_down_app_num and app_man_down_app_size.
                                app_running_fragment.sortList(app_running_fragment.getSortType(), app_running_fragment.ascending);
                                app_running_fragment.countText.setText("" + app_running_fragment.adapter.getAppCount());
                                app_running_fragment.sizeText.setText(Utils.formatSize(app_running_fragment.adapter.getTotalSize()));
                                int downloadedAppCount = app_running_fragment.adapter.getAppCount();
                                PrefsHolder.store.putInt("app_man_down_app_num", downloadedAppCount);
                                long downloadedAppSize = app_running_fragment.adapter.getTotalSize();
                                PrefsHolder.store.putLong("app_man_down_app_size", downloadedAppSize);
                            }
                        } else {
                            DownloadedAppItem downloadedApk = (DownloadedAppItem) msg.obj;
                            app_running_fragment.adapter.add(downloadedApk, false);
                        }
                    } else {
                        app_running_fragment.deleteButton.setEnabled(false);
                        app_running_fragment.countText.setText("0");
                        app_running_fragment.sizeText.setText("0KB");
                        app_running_fragment.loadingView.setVisibility(0);
                    }
                }
                return;
            }
            case 3: {
                PreInstalledAppsActivity preactivity = (PreInstalledAppsActivity) this.target;
                // Messages are ignored once the activity is finishing. what 1 adds a
                // PreInstalledApp and skips a null one; what 2 hides the loader and refreshes the
                // adapter.
                if (!preactivity.isFinishing()) {
                    int what = msg.what;
                    if (what != 1) {
                        if (what == 2) {
                            preactivity.loadingView.setVisibility(8);
                            preactivity.adapter.refresh();
                            // The total-size label is filled only on API level 23 and below. On
                            // newer releases the size view is hidden instead.
                            if (Build.VERSION.SDK_INT <= 23) {
                                TextView textView2 = preactivity.sizeText;
                                String string = preactivity.getString(2131887391, new Object[]{Utils.formatSize(preactivity.adapter.getTotalSize())});
                                textView2.setText(string);
                            } else {
                                preactivity.sizeText.setVisibility(8);
                            }
                        }
                    } else {
                        PreInstalledApp app = (PreInstalledApp) msg.obj;
                        if (app != null) {
                            preactivity.adapter.add(app, false);
                        }
                    }
                }
                return;
            }
            case 4: {
                // The same debug line is written whether or not an Intent is attached. If reading
                // its action throws, the line is still written before the throwable leaves
                // handleMessage.
                Intent intent = (Intent) msg.obj;
                if (intent != null) {
                    try {
                        intent.getAction();
                    } catch (Throwable th) {
                        int wakeLockState = OptimizerService.wakeLockState;
                        Utils.logDebug("OptimizerService", "sWakeLock is null");
                        throw th;
                    }
                }
                int wakeLockState = OptimizerService.wakeLockState;
                Utils.logDebug("OptimizerService", "sWakeLock is null");
                return;
            }
            case 5: {
                try {
                    // When BoastActivity's shared handler is set, it sees every message first. An
                    // exception from it is printed and does not stop this activity's own handling
                    // below.
                    Handler handler = BoastActivity.sharedState;
                    if (handler != null) {
                        handler.dispatchMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                int what = msg.what;
                BoastActivity optimizerBoastActivity = (BoastActivity) this.target;
                // Codes: 401 names the app being cleaned, and 402 adds one app's freed bytes (a
                // Long in obj) and bumps the count. 500 ends the run: it stops and hides the
                // animation, adjusts the action bar and shows the totals collected so far.
                if (what != 401) {
                    if (what != 402) {
                        if (what == 500) {
                            CleaningAnimationView animationView = optimizerBoastActivity.animationView;
                            animationView.stop();
                            CleaningAnimationView animationView2 = optimizerBoastActivity.animationView;
                            animationView2.hide();
                            ActionBar supportActionBar = optimizerBoastActivity.getSupportActionBar();
                            supportActionBar.r(true);
                            supportActionBar.v();
                            supportActionBar.A(2131887585);
                            optimizerBoastActivity.resultToast.show(optimizerBoastActivity.cleanedSize, optimizerBoastActivity.cleanedCount, true);
                        }
                    } else {
                        Long cleaned = (Long) msg.obj;
                        optimizerBoastActivity.cleanedSize += cleaned.longValue();
                        optimizerBoastActivity.cleanedCount++;
                    }
                } else {
                    ViewUtils.setVisibility(0, optimizerBoastActivity.animationView.container);
                    AppEntry cleaningApp = (AppEntry) msg.obj;
                    Utils.logDebug("BoastActivity", "cleaning " + cleaningApp);
                    // When showAppLabel is false the label uses the entry's toString. When true it
                    // uses summary, falling back to an empty string so a null summary is never
                    // set.
                    if (!optimizerBoastActivity.showAppLabel) {
                        CleaningAnimationView animationView3 = optimizerBoastActivity.animationView;
                        String cleaningApp2 = cleaningApp.toString();
                        animationView3.labelText.setText(cleaningApp2);
                    } else {
                        CleaningAnimationView animationView4 = optimizerBoastActivity.animationView;
                        String appName = TextUtils.isEmpty(cleaningApp.summary) ? "" : cleaningApp.summary;
                        animationView4.labelText.setText(appName);
                    }
                }
                return;
            }
            case 6: {
                OptimizerView optimizerviewClick = (OptimizerView) this.target;
                // Messages are ignored when the view has no activity, since several branches need
                // it for resources, animations and permission checks.
                if (optimizerviewClick.activity != null) {
                    int what = msg.what;
                    // Codes: 123 sets the bar weight, 125 switches to the result layout, 127
                    // updates progress from a CleanResult in obj, and 129 finishes using the
                    // view's stored result.
                    if (what != 123) {
                        if (what != 125) {
                            if (what != 127) {
                                if (what == 129) {
                                    CleanResult result = optimizerviewClick.result;
                                    OptimizerView.updateProgress(optimizerviewClick, result.cleanedMemory, result.cleanedCount);
                                    if (optimizerviewClick.result.forceStop) {
                                        int viewMode = ViewUtils.mode;
                                        String whiteListTag = WhiteList.TAG;
                                        Activity activity = optimizerviewClick.activity;
                                        boolean accessibilityReady = true;
                                        // Above API 23 the icon needs overlay permission, the
                                        // accessibility service and usage access all at once. On
                                        // 23 and below only the accessibility service is checked.
                                        if (Build.VERSION.SDK_INT > 23) {
                                            if (!PermissionUtils.hasOverlayPermission(activity)
                                                    || !TmA11yService.isServiceEnabled(TmmsBaseApplication.appContext)
                                                    || !PermissionUtils.hasUsageAccess(activity)) {
                                                accessibilityReady = false;
                                            }
                                        } else {
                                            accessibilityReady = TmA11yService.isServiceEnabled(TmmsBaseApplication.appContext);
                                        }
                                        if (accessibilityReady) {
                                            ViewUtils.setVisibility(0, optimizerviewClick.accessibilityIcon);
                                            optimizerviewClick.accessibilityIcon.startAnimation(AnimationUtils.loadAnimation(optimizerviewClick.activity, 2130772011));
                                        }
                                    }
                                    if (!optimizerviewClick.result.forceStop) {
                                        optimizerviewClick.statusText.setVisibility(0);
                                    }
                                    // Freed memory as a share of total, cut to an int: for
                                    // example, 500 of 2000 units gives 25. The review request
                                    // fires only when reviews are not disabled, the region check
                                    // passes and the share is above 20, so exactly 20 does not
                                    // trigger it.
                                    int percent = (int) (((float) optimizerviewClick.result.cleanedMemory) / MemoryUtils.getTotalMemory() * 100.0f);
                                    Utils.debug("clean memory:" + optimizerviewClick.result.cleanedMemory + ";total memory:" + MemoryUtils.getTotalMemory() + ";percent:" + percent);
                                    if (!PrefsHolder.isReviewDisabled()) {
                                        if (!RegionHelper.isSupported()) {
                                            String ratingTag = RatingHelper.TAG;
                                        } else if (percent > 20) {
                                            com.google.common.util.concurrent.e_2.requestAppReview(optimizerviewClick.activity);
                                        }
                                    }
                                }
                            } else {
                                CleanResult cleaningStatus = (CleanResult) msg.obj;
                                OptimizerView.updateProgress(optimizerviewClick, cleaningStatus.cleanedMemory, cleaningStatus.cleanedCount);
                            }
                        } else {
                            // Swaps the progress layout for the result layout. A null statusText
                            // is allowed here, although branch 129 uses it directly.
                            optimizerviewClick.progressLayout.setVisibility(8);
                            ViewUtils.setVisibility(0, optimizerviewClick.resultLayout);
                            TextView textView3 = optimizerviewClick.statusText;
                            if (textView3 != null) {
                                textView3.setText(2131887572);
                            }
                            if (optimizerviewClick.result.forceStop) {
                                // The title uses the single-item resource only when exactly one
                                // app was force-stopped; zero and several share the other
                                // resource.
                                int size = ForceStopList.items.size();
                                if (size > 1 || size == 0) {
                                    optimizerviewClick.titleText.setText(2131886351);
                                } else {
                                    optimizerviewClick.titleText.setText(2131886352);
                                }
                            } else {
                                optimizerviewClick.titleText.setText(2131887147);
                            }
                            if (!optimizerviewClick.result.forceStop) {
                                optimizerviewClick.summaryText.setVisibility(0);
                                // The summary is shown, then hidden again when the relevant list
                                // is empty. With one item it uses a fixed string; with more it
                                // formats the count, so 3 killed apps fills the plural resource
                                // with 3.
                                int killedCount = KillList.items.size();
                                if (killedCount == 0) {
                                    optimizerviewClick.summaryText.setVisibility(8);
                                } else {
                                    optimizerviewClick.summaryText.setVisibility(0);
                                    if (killedCount > 1) {
                                        optimizerviewClick.summaryText.setText(AppContextHolder.appContext.getString(2131886282, Integer.valueOf(killedCount)));
                                    } else {
                                        optimizerviewClick.summaryText.setText(2131886283);
                                    }
                                }
                            } else {
                                optimizerviewClick.summaryText.setVisibility(0);
                                int stoppedCount = ForceStopList.items.size();
                                if (stoppedCount == 0) {
                                    optimizerviewClick.summaryText.setVisibility(8);
                                } else {
                                    optimizerviewClick.summaryText.setVisibility(0);
                                    if (stoppedCount > 1) {
                                        optimizerviewClick.summaryText.setText(AppContextHolder.appContext.getString(2131886345, Integer.valueOf(stoppedCount)));
                                    } else {
                                        optimizerviewClick.summaryText.setText(2131886346);
                                    }
                                }
                            }
                            // Starts a new background thread for follow-up work after the result
                            // is laid out, passing this handler in.
                            new Thread(new WorkItem(this, 19)).start();
                        }
                    } else {
                        // obj must be an Integer. The bar fills both axes (-1 is MATCH_PARENT),
                        // and this weight sets its share of the parent.
                        int weigth = ((Integer) msg.obj).intValue();
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -1, weigth);
                        optimizerviewClick.weightView.setLayoutParams(layoutParams);
                    }
                }
                return;
            }
            case 7: {
                int what = msg.what;
                MemoryShortCutActivity completeActivity = (MemoryShortCutActivity) this.target;
                // 401 shows the next app's icon in a rotating slot and 500 ends the run; any other
                // code is ignored.
                if (what != 401) {
                    if (what == 500) {
                        completeActivity.outerCircle.setAnimation(null);
                        completeActivity.middleCircle.setAnimation(null);
                        completeActivity.innerCircle.setAnimation(null);
                        completeActivity.centerIcon.setAnimation(null);
                        // Every ring, the center icon and each per-app view lose their animation
                        // before the result is shown, so nothing keeps spinning after completion.
                        int index = 0;
                        while (true) {
                            View[] viewArr = completeActivity.animationViews;
                            if (index >= viewArr.length) {
                                break;
                            }
                            viewArr[index].setAnimation(null);
                            index++;
                        }
                        completeActivity.progressView.setVisibility(8);
                        // The gain is available memory now minus the amount recorded before
                        // cleaning. Only a positive gain is stored, stamped with the current time
                        // and reported as a memory_gained event; the toast is shown either way.
                        long gained = MemoryUtils.getAvailableMemory(completeActivity.getApplicationContext()) - completeActivity.availableBefore;
                        String string2 = completeActivity.getString(2131886364);
                        if (gained > 0) {
                            MemorySize memory = MemoryUtils.toMemorySize(completeActivity.getApplicationContext(), gained);
                            string2 = completeActivity.getString(2131886364);
                            String gainedText = memory.toString();
                            OptimizerPrefs.store.putString("optimizer_gained_memory", gainedText);
                            long currentTimeMillis = System.currentTimeMillis();
                            OptimizerPrefs.store.putLong("last_optimized_stamp", currentTimeMillis);
                            String value = memory.toString();
                            HashMap map = new HashMap<>();
                            map.put("value", value);
                            map.put("timestamp", TrackerUtils.currentTimeString());
                            TrackerUtils.sendEvent(completeActivity, "memory_gained", TrackerUtils.buildRequestParams(completeActivity, "memory_gained", map));
                        }
                        Toast.makeText(completeActivity.getApplicationContext(), string2, 1).show();
                        Animation animation = AnimationUtils.loadAnimation(completeActivity, 2130771981);
                        animation.setDuration(300L);
                        // One animation object drives both halves so they slide out together; its
                        // end listener receives this handler.
                        animation.setAnimationListener(new AnimationEndListener(this, 3));
                        completeActivity.topView.startAnimation(animation);
                        completeActivity.bottomView.startAnimation(animation);
                        return;
                    }
                } else {
                    AppEntry app2 = (AppEntry) msg.obj;
                    // The slot rotates through the animation views: with 4 views and cleanIndex 6
                    // the icon goes to slot 2. cleanIndex advances even when animation is off,
                    // keeping later slots in step.
                    if (completeActivity.isAnimating) {
                        ViewUtils.setVisibility(0, completeActivity.progressView);
                        int cleanIndex = completeActivity.cleanIndex;
                        String ajustpack = app2.title;
                        View[] animationViews = completeActivity.animationViews;
                        int slot = cleanIndex % animationViews.length;
                        View shortCutView = animationViews[slot];
                        // A missing package or a failed icon load leaves the previous icon in the
                        // slot rather than aborting the message.
                        try {
                            PackageItemInfo applabel = completeActivity.packageManager.getApplicationInfo(ajustpack, 0);
                            completeActivity.iconViews[slot].setImageDrawable(applabel.loadIcon(completeActivity.packageManager));
                        } catch (Exception ignored) {
                        }
                        // The pop animation starts only when setVisibility reports a change, so a
                        // view already shown is not restarted.
                        if (ViewUtils.setVisibility(0, shortCutView)) {
                            Animation loadAnimation = AnimationUtils.loadAnimation(completeActivity, 2130772013);
                            loadAnimation.setAnimationListener(new AnimationEndListener(shortCutView, 2));
                            shortCutView.startAnimation(loadAnimation);
                        }
                    }
                    completeActivity.cleanIndex++;
                }
                return;
            }
            case 8: {
                int what = msg.what;
                // Codes for the running-apps screen: 200 adds a scanned app, 300 ends the scan,
                // 500 ends cleaning, 600 and 605 cancel, 401 reports the app being cleaned and 402
                // records one cleaned app.
                if (what != 200) {
                    if (what != 300) {
                        if (what != 500) {
                            if (what != 600) {
                                if (what != 605) {
                                    if (what != 401) {
                                        if (what == 402) {
                                            long cleaned2 = (Long) msg.obj;
                                            RunningAppsActivity optimizerRunningAppsActivity = (RunningAppsActivity) this.target;
                                            int cleanedCount = optimizerRunningAppsActivity.cleanedCount;
                                            int totalCount = optimizerRunningAppsActivity.totalCount;
                                            // Progress reaches 0.9 once every counted app is done.
                                            // For example, cleanedCount 2 of totalCount 10 becomes
                                            // 3, giving progress 3*0.9/10 = 0.27. Messages past
                                            // the total only add 0.01 each, and cleanedSize stops
                                            // growing.
                                            if (cleanedCount < totalCount) {
                                                int newCount = optimizerRunningAppsActivity.cleanedCount = cleanedCount + 1;
                                                optimizerRunningAppsActivity.cleanedSize += cleaned2;
                                                optimizerRunningAppsActivity.progress = newCount * 0.9f / totalCount;
                                            } else {
                                                optimizerRunningAppsActivity.progress = (float) (optimizerRunningAppsActivity.progress + 0.01d);
                                            }
                                        }
                                    } else {
                                        AppEntry cleaningstate = (AppEntry) msg.obj;
                                        Log.d("RunningAppsActivity", "cleaning " + cleaningstate.title);
                                        RunningAppsActivity optimizerRunningAppsActivity = (RunningAppsActivity) this.target;
                                        // Force-stop mode labels the app with its summary or an
                                        // empty string; otherwise its toString is used, the same
                                        // rule as the BoastActivity labels.
                                        if (optimizerRunningAppsActivity.forceStop) {
                                            optimizerRunningAppsActivity.reportProgress(true, optimizerRunningAppsActivity.progress, TextUtils.isEmpty(cleaningstate.summary) ? "" : cleaningstate.summary);
                                        } else {
                                            optimizerRunningAppsActivity.reportProgress(true, optimizerRunningAppsActivity.progress, cleaningstate.toString());
                                        }
                                    }
                                } else {
                                    RunningAppsActivity optimizerRunningAppsActivity = (RunningAppsActivity) this.target;
                                    // 605 cancels only in force-stop mode. The kill thread is
                                    // flagged cancelled, and PostCleanTask 0 runs two seconds
                                    // later on the activity's handler.
                                    if (optimizerRunningAppsActivity.forceStop) {
                                        AppMemoryCleaner killThread = optimizerRunningAppsActivity.scanThread;
                                        Utils.debug("KillProcessThread cancel");
                                        killThread.cancelled = true;
                                        ((RunningAppsActivity) this.target).handler.postDelayed(new PostCleanTask(this, 0), 2000L);
                                    }
                                }
                            } else {
                                // 600 cancels unconditionally, also stops the accessibility
                                // force-stop task, and schedules PostCleanTask 1 after five
                                // seconds. A failure to post is printed rather than thrown.
                                AppMemoryCleaner killThread = ((RunningAppsActivity) this.target).scanThread;
                                Utils.debug("KillProcessThread cancel");
                                killThread.cancelled = true;
                                SettingsAccessibility.stopForceStopTask();
                                try {
                                    ((RunningAppsActivity) this.target).handler.postDelayed(new PostCleanTask(this, 1), 5000L);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            RunningAppsActivity optimizerRunningAppsActivity = (RunningAppsActivity) this.target;
                            // In auto-optimize mode the screen closes itself and shows
                            // finishedToast only when it is not empty. Otherwise results go to
                            // stats and the optimizer view, and the screen moves to state 5.
                            if (optimizerRunningAppsActivity.autoOptimize) {
                                optimizerRunningAppsActivity.dialogState.k();
                                ((RunningAppsActivity) this.target).finish();
                                RunningAppsActivity runningAppsActivity = (RunningAppsActivity) this.target;
                                if (!TextUtils.isEmpty(runningAppsActivity.finishedToast)) {
                                    Toast.makeText(runningAppsActivity.getApplicationContext(), runningAppsActivity.finishedToast, 1).show();
                                }
                            } else {
                                B1_2 controller = optimizerRunningAppsActivity.dialogState;
                                int cleanedCount = optimizerRunningAppsActivity.cleanedCount;
                                long cleanedSize = optimizerRunningAppsActivity.cleanedSize;
                                // The controller is locked while its animation and view are used,
                                // so these updates do not interleave with other code locking the
                                // same object.
                                synchronized (controller) {
                                    CleaningAnimationView animationView5 = (CleaningAnimationView) controller.f;
                                    if (animationView5 != null) {
                                        animationView5.stop();
                                        ((CleaningAnimationView) controller.f).hide();
                                    }
                                    CleanStats.getInstance((Activity) controller.c).addCleaned(cleanedCount);
                                    OptimizerView optimizerviewClick2 = (OptimizerView) controller.g;
                                    if (optimizerviewClick2 != null) {
                                        optimizerviewClick2.onCleanFinished(cleanedSize, cleanedCount, false);
                                    }
                                }
                                RunningAppsActivity runningAppsActivity = (RunningAppsActivity) this.target;
                                runningAppsActivity.scanState = 5;
                                runningAppsActivity.updateState(5);
                                ((RunningAppsActivity) this.target).isCleaning = false;
                            }
                        }
                    } else {
                        // Scan finished: the list is disabled and scrolled to the top. The state
                        // becomes 3 when the adapter has items and 6 when it has none, and an
                        // empty appItems swaps the list for the empty view.
                        RunningAppsActivity optimizerRunningAppsActivity = (RunningAppsActivity) this.target;
                        optimizerRunningAppsActivity.scanState = 3;
                        app.debug.AppListAdapter adapter = optimizerRunningAppsActivity.appAdapter;
                        adapter.disabled = true;
                        adapter.notifyDataSetChanged();
                        ((RunningAppsActivity) this.target).appAdapter.notifyDataSetChanged();
                        ((RunningAppsActivity) this.target).appList.setSelection(0);
                        if (((RunningAppsActivity) this.target).appAdapter.items.size() > 0) {
                            ((RunningAppsActivity) this.target).updateState(3);
                        } else {
                            RunningAppsActivity runningAppsActivity = (RunningAppsActivity) this.target;
                            runningAppsActivity.scanState = 6;
                            runningAppsActivity.updateState(6);
                        }
                        if (((RunningAppsActivity) this.target).appItems.size() == 0) {
                            ((RunningAppsActivity) this.target).emptyView.setVisibility(0);
                            ((RunningAppsActivity) this.target).appList.setVisibility(8);
                        }
                    }
                } else {
                    AppEntry cleaningapp = (AppEntry) msg.obj;
                    // Selection rules apply in order and the last one wins. Force-stop mode starts
                    // unselected; otherwise apps not on the whitelist are selected. Smart clean
                    // reapplies the whitelist rule even in force-stop mode, and auto-optimize
                    // selects everything. Excluded packages are never added.
                    if (!((RunningAppsActivity) this.target).forceStop) {
                        cleaningapp.selected = !WhiteList.contains(cleaningapp.title);
                    } else {
                        cleaningapp.selected = false;
                    }
                    if (OptimizerPrefs.isSmartClean()) {
                        cleaningapp.selected = !WhiteList.contains(cleaningapp.title);
                    }
                    RunningAppsActivity optimizerRunningAppsActivity = (RunningAppsActivity) this.target;
                    if (optimizerRunningAppsActivity.autoOptimize) {
                        cleaningapp.selected = true;
                    }
                    if (!AppUtils.isExcludedPackage(optimizerRunningAppsActivity, cleaningapp.title)) {
                        ((RunningAppsActivity) this.target).appItems.add(cleaningapp);
                        ((RunningAppsActivity) this.target).appAdapter.notifyDataSetChanged();
                    }
                }
                return;
            }
            case 9: {
                CircleProgressMemory circleProgressMemory = (CircleProgressMemory) this.target;
                // When another handler is set, it receives each message first; only what 2100
                // refreshes the memory display here.
                Handler handler2 = circleProgressMemory.transHandler;
                if (handler2 != null) {
                    handler2.dispatchMessage(msg);
                }
                if (msg.what == 2100) {
                    Context context = circleProgressMemory.getContext();
                    // A negative totalMemory means it has not been read yet, so the total and its
                    // label are computed once and cached.
                    if (circleProgressMemory.totalMemory < 0) {
                        MemorySize memory2 = MemoryUtils.toMemorySize(context, circleProgressMemory.totalMemory = MemoryUtils.getTotalMemory());
                        circleProgressMemory.totalText.setText(context.getString(2131888496) + " " + memory2.toString());
                    }
                    long available = MemoryUtils.getAvailableMemory(context);
                    // Used memory is total minus currently available, formatted for display.
                    MemorySize memory3 = MemoryUtils.toMemorySize(context, circleProgressMemory.totalMemory - available);
                    circleProgressMemory.usedText.setText(memory3.toString());
                    CircleView circleView = circleProgressMemory.circleView;
                    // Both values are cut to int: progress becomes the circle's progress and max
                    // becomes its displayedProgress. An empty message 0 is then sent to the
                    // circle's own handler if it has one.
                    int progress = (int) circleProgressMemory.progress;
                    int percent = (int) circleProgressMemory.max;
                    circleView.progress = progress;
                    circleView.displayedProgress = percent;
                    Handler handler3 = circleView.progressHandler;
                    if (handler3 != null) {
                        handler3.sendEmptyMessage(0);
                    }
                }
                return;
            }
            case 10:
                if (msg.what == 0) {
                    CircleView circleView2 = (CircleView) this.target;
                    int percent = circleView2.displayedProgress;
                    int startColor;
                    int endColor;
                    // The color pair is chosen by displayedProgress: 80 and above gets the first
                    // pair, 60 to 79 the second, and below 60 the third, so 70 picks the middle
                    // pair. postInvalidate requests a redraw from any thread.
                    if (percent >= 80) {
                        startColor = 2131099715;
                        endColor = 2131099716;
                    } else if (percent >= 60) {
                        startColor = 2131099713;
                        endColor = 2131099714;
                    } else {
                        startColor = 2131099711;
                        endColor = 2131099712;
                    }
                    circleView2.gradientColors = new int[]{circleView2.context.getResources().getColor(startColor), circleView2.context.getResources().getColor(endColor)};
                    circleView2.postInvalidate();
                }
                return;
            case 11:
                handlePackageCheck(msg);
                return;
            case 12:
                if (msg.what == 1) {
                    // what 1 closes the toast-style activity; other codes are ignored.
                    PkgInstallerExpireToast expireToast = (PkgInstallerExpireToast) this.target;
                    expireToast.finish();
                    Utils.logDebug("PkgInstallerExpireToast", "finish activity");
                }
                return;
            case 13:
                if (msg.what == 100) {
                    // obj must be a String; it goes into the first input field of the view found
                    // by id.
                    String token = (String) msg.obj;
                    InputAKActivity inputAKActivity = (InputAKActivity) this.target;
                    View viewById = inputAKActivity.findViewById(2131362036);
                    String tag = InputAKActivity.TAG;
                    inputAKActivity.setFirstFieldText(viewById, token);
                }
                return;
            case 14: {
                int what = msg.what;
                EvriVoAppAddActivity evriVoAppAddActivity = (EvriVoAppAddActivity) this.target;
                // 10 loads the app list from the PayGuardApps singleton and shares the same list
                // object between activity and adapter. 11 marks loading done, enables the adapter
                // and hides the list when it is empty.
                if (what != 10) {
                    if (what == 11) {
                        evriVoAppAddActivity.loadState = 3;
                        AppListAdapter listAdapter = evriVoAppAddActivity.adapter;
                        listAdapter.disabled = false;
                        listAdapter.notifyDataSetChanged();
                        evriVoAppAddActivity.adapter.notifyDataSetChanged();
                        evriVoAppAddActivity.listView.setSelection(0);
                        // The adapter is reattached only when the ordinal helper returns 1 or 2
                        // for argument 3.
                        int stateKind = ConstraintAnchorType.ordinal(3);
                        if (stateKind == 1 || stateKind == 2) {
                            evriVoAppAddActivity.listView.setAdapter(evriVoAppAddActivity.adapter);
                        }
                        if (evriVoAppAddActivity.items.size() == 0) {
                            evriVoAppAddActivity.listView.setVisibility(8);
                        }
                    }
                } else {
                    ArrayList items = evriVoAppAddActivity.items = PayGuardApps.getInstance().getApps();
                    AppListAdapter appListAdapter = evriVoAppAddActivity.adapter;
                    appListAdapter.items = items;
                    appListAdapter.notifyDataSetChanged();
                }
                return;
            }
            case 15: {
                int what = msg.what;
                APPLockPatternActivity aPPLockPatternActivity = (APPLockPatternActivity) this.target;
                // Codes 0 and 1 both reset the pattern with the same color and the same clearing;
                // only the hint text resource differs.
                if (what != 0) {
                    if (what == 1) {
                        aPPLockPatternActivity.hintText.setText(2131887620);
                        aPPLockPatternActivity.hintText.setTextColor(aPPLockPatternActivity.getResources().getColor(2131099688));
                        PatternView patternView = aPPLockPatternActivity.patternView;
                        // Each selected point's count is zeroed before the list is cleared. The
                        // view is then redrawn and accepts input again.
                        ArrayList arr = patternView.selectedPoints;
                        Iterator iterator = arr.iterator();
                        while (iterator.hasNext()) {
                            ((Coordinate) iterator.next()).count = 0;
                        }
                        arr.clear();
                        patternView.postInvalidate();
                        aPPLockPatternActivity.patternView.setEnabled(true);
                    }
                } else {
                    aPPLockPatternActivity.hintText.setText(2131887621);
                    aPPLockPatternActivity.hintText.setTextColor(aPPLockPatternActivity.getResources().getColor(2131099688));
                    PatternView patternView2 = aPPLockPatternActivity.patternView;
                    ArrayList arr2 = patternView2.selectedPoints;
                    Iterator iterator2 = arr2.iterator();
                    while (iterator2.hasNext()) {
                        ((Coordinate) iterator2.next()).count = 0;
                    }
                    arr2.clear();
                    patternView2.postInvalidate();
                    aPPLockPatternActivity.patternView.setEnabled(true);
                }
                return;
            }
            case 16:
                // 100 opens HintLockSettingActivity with hint_extra_type 2 and the
                // FLAG_ACTIVITY_CLEAR_TOP and FLAG_ACTIVITY_NEW_TASK flags (67108864 and
                // 268435456). Every message, including 100, also reaches the base
                // Handler.handleMessage.
                if (msg.what == 100) {
                    Intent intent2 = new Intent((PermissionsDialogActivity) this.target, HintLockSettingActivity.class);
                    intent2.putExtra("hint_extra_type", 2);
                    intent2.addFlags(67108864);
                    intent2.addFlags(268435456);
                    ((PermissionsDialogActivity) this.target).startActivity(intent2);
                }
                super.handleMessage(msg);
                return;
            case 17:
                handleReceiverMessage(msg);
                return;
            case 18: {
                // The bundle already carries data_calling_pid and data_calling_uid, stamped in
                // sendMessageAtTime. Each request wraps msg.replyTo in ServiceCallbacks and passes
                // a task to e.runOnMainThread on the owner service.
                Bundle data2 = msg.getData();
                ServiceBinderImpl mediaBrowserServiceCompat = (ServiceBinderImpl) this.target;
                switch (msg.what) {
                    case 1: {
                        Bundle rootHints = data2.getBundle("data_root_hints");
                        MediaSessionCompat.ensureClassLoader(rootHints);
                        String pkg = data2.getString("data_package_name");
                        int callingPid = data2.getInt("data_calling_pid");
                        int callingUid = data2.getInt("data_calling_uid");
                        ServiceCallbacks oemr = new ServiceCallbacks(msg.replyTo);
                        MediaBrowserServiceCompat mediaBrowserServiceCompat2 = (MediaBrowserServiceCompat) mediaBrowserServiceCompat.owner;
                        // The connect request is accepted only when data_package_name is among the
                        // packages the platform lists for the stamped uid. A null package or no
                        // match throws IllegalArgumentException naming the uid and package.
                        if (pkg != null) {
                            String[] packages = mediaBrowserServiceCompat2.getPackageManager().getPackagesForUid(callingUid);
                            int length = packages.length;
                            for (int i = 0; i < length; i++) {
                                if (packages[i].equals(pkg)) {
                                    ConnectTask connection = new ConnectTask(callingPid, callingUid, mediaBrowserServiceCompat, rootHints, oemr, pkg);
                                    mediaBrowserServiceCompat2.e.runOnMainThread(connection);
                                    return;
                                }
                            }
                        }
                        throw new IllegalArgumentException(StringUtils2.concat(callingUid, "Package/uid mismatch: uid=", " package=", pkg));
                    }
                    case 2: {
                        ServiceCallbacks oemr1 = new ServiceCallbacks(msg.replyTo);
                        MediaBrowserServiceCompat mediaBrowserServiceCompat3 = (MediaBrowserServiceCompat) mediaBrowserServiceCompat.owner;
                        ServiceCallbackTask operation = new ServiceCallbackTask(mediaBrowserServiceCompat, oemr1, 0);
                        mediaBrowserServiceCompat3.e.runOnMainThread(operation);
                        break;
                    }
                    case 3: {
                        // A subscription request is identified by data_media_item_id plus the
                        // binder under data_callback_token; the options bundle gets the library
                        // class loader before use.
                        Bundle options = data2.getBundle("data_options");
                        MediaSessionCompat.ensureClassLoader(options);
                        String parentId = data2.getString("data_media_item_id");
                        IBinder token2 = BundleCompat.getBinder(data2, "data_callback_token");
                        ServiceCallbacks oemr2 = new ServiceCallbacks(msg.replyTo);
                        MediaBrowserServiceCompat mediaBrowserServiceCompat4 = (MediaBrowserServiceCompat) mediaBrowserServiceCompat.owner;
                        FiveArgTask addTask = new FiveArgTask(mediaBrowserServiceCompat, oemr2, parentId, token2, options, 2);
                        mediaBrowserServiceCompat4.e.runOnMainThread(addTask);
                        break;
                    }
                    case 4: {
                        // Removal uses the same item id and callback token keys as the add
                        // request, with no options bundle.
                        String mediaid = data2.getString("data_media_item_id");
                        IBinder binder = BundleCompat.getBinder(data2, "data_callback_token");
                        ServiceCallbacks oemr3 = new ServiceCallbacks(msg.replyTo);
                        MediaBrowserServiceCompat mediaBrowserServiceCompat5 = (MediaBrowserServiceCompat) mediaBrowserServiceCompat.owner;
                        FourArgTask removeTask = new FourArgTask(mediaBrowserServiceCompat, oemr3, mediaid, binder, 3);
                        mediaBrowserServiceCompat5.e.runOnMainThread(removeTask);
                        break;
                    }
                    case 5: {
                        String query = data2.getString("data_media_item_id");
                        ResultReceiver str = (ResultReceiver) data2.getParcelable("data_result_receiver");
                        ServiceCallbacks oemr4 = new ServiceCallbacks(msg.replyTo);
                        // Item, search and custom-action requests are dropped silently when their
                        // string key is empty or no ResultReceiver was sent: no task runs and the
                        // receiver gets no reply.
                        if (!TextUtils.isEmpty(query) && str != null) {
                            MediaBrowserServiceCompat mediaBrowserServiceCompat6 = (MediaBrowserServiceCompat) mediaBrowserServiceCompat.owner;
                            ResultTask itemTask = new ResultTask(mediaBrowserServiceCompat, oemr4, query, str);
                            mediaBrowserServiceCompat6.e.runOnMainThread(itemTask);
                        }
                        break;
                    }
                    case 6: {
                        Bundle rootHints2 = data2.getBundle("data_root_hints");
                        MediaSessionCompat.ensureClassLoader(rootHints2);
                        ServiceCallbacks relr = new ServiceCallbacks(msg.replyTo);
                        String pkg2 = data2.getString("data_package_name");
                        int callingPid = data2.getInt("data_calling_pid");
                        int callingUid = data2.getInt("data_calling_uid");
                        MediaBrowserServiceCompat mediaBrowserServiceCompat7 = (MediaBrowserServiceCompat) mediaBrowserServiceCompat.owner;
                        // Unlike connect, this request passes uid before pid and makes no
                        // package/uid check here.
                        RegisterCallbacksTask connection2 = new RegisterCallbacksTask(callingUid, callingPid, mediaBrowserServiceCompat, rootHints2, relr, pkg2);
                        mediaBrowserServiceCompat7.e.runOnMainThread(connection2);
                        break;
                    }
                    case 7: {
                        ServiceCallbacks relr2 = new ServiceCallbacks(msg.replyTo);
                        MediaBrowserServiceCompat mediaBrowserServiceCompat8 = (MediaBrowserServiceCompat) mediaBrowserServiceCompat.owner;
                        ServiceCallbackTask operation2 = new ServiceCallbackTask(mediaBrowserServiceCompat, relr2, 1);
                        mediaBrowserServiceCompat8.e.runOnMainThread(operation2);
                        break;
                    }
                    case 8: {
                        Bundle extras = data2.getBundle("data_search_extras");
                        MediaSessionCompat.ensureClassLoader(extras);
                        String query2 = data2.getString("data_search_query");
                        ResultReceiver receiver2 = (ResultReceiver) data2.getParcelable("data_result_receiver");
                        ServiceCallbacks reeir = new ServiceCallbacks(msg.replyTo);
                        // Search needs a non-empty data_search_query and a receiver;
                        // data_search_extras may be absent.
                        if (!TextUtils.isEmpty(query2) && receiver2 != null) {
                            MediaBrowserServiceCompat mediaBrowserServiceCompat9 = (MediaBrowserServiceCompat) mediaBrowserServiceCompat.owner;
                            ResultTask searchTask = new ResultTask(mediaBrowserServiceCompat, reeir, query2, extras, receiver2);
                            mediaBrowserServiceCompat9.e.runOnMainThread(searchTask);
                        }
                        break;
                    }
                    case 9: {
                        Bundle extras2 = data2.getBundle("data_custom_action_extras");
                        MediaSessionCompat.ensureClassLoader(extras2);
                        String action = data2.getString("data_custom_action");
                        ResultReceiver ar = (ResultReceiver) data2.getParcelable("data_result_receiver");
                        ServiceCallbacks oemtr = new ServiceCallbacks(msg.replyTo);
                        // A custom action needs a non-empty data_custom_action and a receiver
                        // before its task is queued.
                        if (!TextUtils.isEmpty(action) && ar != null) {
                            MediaBrowserServiceCompat mediaBrowserServiceCompat10 = (MediaBrowserServiceCompat) mediaBrowserServiceCompat.owner;
                            FiveArgTask actionTask = new FiveArgTask(mediaBrowserServiceCompat, oemtr, action, extras2, ar, 3);
                            mediaBrowserServiceCompat10.e.runOnMainThread(actionTask);
                        }
                        break;
                    }
                    default:
                        // Unknown codes are only logged, with arg1 reported as the client's
                        // version.
                        Log.w("MBServiceCompat", "Unhandled message: " + msg + "\n  Service version: 2\n  Client version: " + msg.arg1);
                        break;
                }
                return;
            }
            case 19:
                handleLogCollection(msg);
                return;
            case 20:
                if (msg.what == 0) {
                    // what 0 copies the stored angle into the circle's progress.
                    CirclePermission permissionped = (CirclePermission) this.target;
                    permissionped.circle.setProgress(permissionped.angle);
                }
                return;
            default:
                if (msg.what == 0) {
                    com.pelsavio.tmmssuite.consumer.scanner.ui.CircleView appSystemCircle = (com.pelsavio.tmmssuite.consumer.scanner.ui.CircleView) this.target;
                    int sweepAngle = appSystemCircle.progress;
                    // The color follows progress: up to 120 gets the first color, 121 to 270 the
                    // second, and above 270 the third, so 200 uses the second.
                    int color4 = sweepAngle <= 120 ? 2131100046 : sweepAngle <= 270 ? 2131100045 : 2131100044;
                    appSystemCircle.paint.setColor(appSystemCircle.getResources().getColor(color4));
                    appSystemCircle.postInvalidate();
                }
                return;
        }
    }

    /**
     * Handles package-check traffic for EvriVoMonitor: what 0 starts a check for key_pkg_name, and
     * what 100 carries its result. A null message or any other code is ignored.
     */
    private void handlePackageCheck(Message msg) {
        if (msg != null) {
            int msgId = msg.what;
            EvriVoMonitor evriVoService = (EvriVoMonitor) this.target;
            if (msgId == 0) {
                if (msg.getData() != null) {
                    String pkgName = msg.getData().getString("key_pkg_name");
                    if (!TextUtils.isEmpty(pkgName)) {
                        Context context = evriVoService.context;
                        // An alert is requested only when FeatureGate passes for 10, billing
                        // settings are enabled, the check_risks_without_evrivo preference (default
                        // true) is on, and isRiskApp flags the package. The monitor's state for
                        // the package is reset first, so the alert starts from a clean count.
                        if (FeatureGate.isEnabled(10, context) && BillingSettings.isEnabled(context) && PrefsHolder.store.getBoolean("check_risks_without_evrivo", true) && evriVoService.isRiskApp(pkgName)) {
                            evriVoService.pendingPackage = pkgName;
                            evriVoService.riskCount = 0;
                            evriVoService.alertShown = false;
                            EvriVoMonitor.currentResult = null;
                            BillingAlertActivity.alertType = 8;
                            EvriVoMonitor.alertRequested = true;
                            AlertManager.getInstance().show(context);
                        }
                    }
                }
            } else if (msgId == 100) {
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    String pkgName2 = bundle.getString("key_pkg_name");
                    boolean rsp = bundle.getBoolean("key_success");
                    // On success a CheckResult and an InstallItem are built. Category 1 also
                    // copies the original flag, URL and label and sets install type 1; any other
                    // category sets type 0.
                    if (rsp) {
                        CheckResult rspInfo = new CheckResult();
                        rspInfo.packageName = pkgName2;
                        int category = bundle.getInt("key_category");
                        rspInfo.category = category;
                        InstallItem insItem = new InstallItem();
                        insItem.packageName = pkgName2;
                        if (category == 1) {
                            rspInfo.isOriginal = bundle.getInt("key_isOri");
                            String str = bundle.getString("key_oriurl");
                            rspInfo.originalUrl = str;
                            rspInfo.originalLabel = bundle.getString("key_orilabel");
                            insItem.type = 1;
                        } else {
                            insItem.type = 0;
                        }
                        evriVoService.saveInstallItem(insItem);
                        // The result cache is written while locked on the monitor, so readers that
                        // lock the same object see complete entries.
                        synchronized (evriVoService) {
                            EvriVoMonitor.resultCache.put(rspInfo.packageName, rspInfo);
                        }
                        // currentPackage must be non-null here, since equals is called on it. A
                        // result for another package is only cached; a match becomes currentResult
                        // and is shown.
                        boolean isEqual = evriVoService.currentPackage.equals(pkgName2);
                        if (isEqual) {
                            EvriVoMonitor.currentResult = rspInfo;
                            evriVoService.showResult();
                            return;
                        }
                        return;
                    }
                    // On a failed check nothing is cached. The result is shown only when the
                    // package is the current one and isRiskApp still flags it.
                    String pkgName3 = evriVoService.currentPackage;
                    boolean isEqual2 = pkgName3.equals(pkgName2);
                    if (!isEqual2) {
                        return;
                    }
                    boolean abnormal = evriVoService.isRiskApp(evriVoService.currentPackage);
                    if (abnormal) {
                        evriVoService.showResult();
                    }
                }
            }
        }
    }

    /**
     * what 1 drains pending broadcasts; any other code goes to the base handler.
     */
    private void handleReceiverMessage(Message message) {
        if (message.what != 1) {
            super.handleMessage(message);
            return;
        }
        LocalBroadcasts receiverList = (LocalBroadcasts) this.target;
        while (true) {
            int N;
            ObjectPair[] allReceivers;
            // The queue is copied and cleared under the receivers lock, and receivers run after
            // the lock is released. Broadcasts queued during delivery are picked up by the next
            // loop pass, which returns once the queue is empty.
            synchronized (receiverList.receivers) {
                N = receiverList.pendingBroadcasts.size();
                if (N <= 0) {
                    return;
                }
                allReceivers = new ObjectPair[N];
                receiverList.pendingBroadcasts.toArray(allReceivers);
                receiverList.pendingBroadcasts.clear();
            }
            for (int i = 0; i < N; i++) {
                ObjectPair curReceivers = allReceivers[i];
                int M = ((ArrayList) curReceivers.second).size();
                // Each pending entry pairs an Intent with its matching records. Records marked
                // dead are skipped; the rest receive the intent with the shared app context.
                for (int j = 0; j < M; j++) {
                    ReceiverRecord curFilter = (ReceiverRecord) ((ArrayList) curReceivers.second).get(j);
                    if (!curFilter.dead) {
                        curFilter.receiver.onReceive(receiverList.appContext, (Intent) curReceivers.first);
                    }
                }
            }
        }
    }

    /**
     * Codes: 4 releases and shuts down the service, 10 shows a recovery-code toast, 6 starts
     * collection, 7 only logs, and 8 stops and saves. Every path that does not return early ends
     * in the base handler, and any throwable, checked or not, leaves through sneakyThrow.
     */
    private void handleLogCollection(Message message) {
        try {
            int i = 0;
            int n = message.what;
            BackendService backendService = (BackendService) this.target;
            if (n != 4) {
                if (n != 10) {
                    String TAG = backendService.logTag;
                    if (n != 6) {
                        if (n != 7) {
                            if (n == 8) {
                                // Stop-and-save copies each collected log file into the log
                                // directory and replaces the collector with a fresh one bound to
                                // the app context. It then waits 200 ms and finishes with a mode
                                // code.
                                SupportLog.write(TAG, "TMMS_LOG_COLLECT_STOP_AND_SAVE");
                                Context appContext = AppContextHolder.appContext;
                                String logDirPath = LogCollectorManager.getLogDir(true);
                                File logDir = new File(logDirPath);
                                new LogCollectorManager(AppContextHolder.appContext);
                                File[] logFiles = LogCollectorManager.getLogFiles();
                                for (; i < logFiles.length; i++) {
                                    Utils.copyFile(logFiles[i], logDir);
                                }
                                (backendService.collector = new LogCollector()).context = AppContextHolder.appContext;
                                try {
                                    Thread.sleep(200L);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // The code is 103 in SimLock mode, else 102 when full logging is
                                // off, else 100; General mode with fullLog true finishes with 100.
                                int resultCode = backendService.collectMode.equals("SimLock") ? 103 : !LogCollectorManager.fullLog ? 102 : 100;
                                backendService.collector.finish(resultCode);
                                String landeDorTag = LandeDorUtil.TAG;
                                Log.d("LandeDorUtil", "collectLogFinish");
                                TmmsInteractor.collectLogFinish();
                                com.google.common.util.concurrent.e_2.startSupportToolCollect(AppContextHolder.appContext, true);
                            }
                        } else {
                            SupportLog.write(TAG, "SEND_FILE_TO_CTIS, SKIP, change to use AutoFeedbackModule to maven server");
                        }
                    } else {
                        SupportLog.write(TAG, "TMMS_LOG_COLLECT");
                        // A second start while a collector exists does not restart it. In SimLock
                        // mode it zips the current logs locally, notifies result 10 and switches
                        // the mode back to General; in other modes it returns without acting.
                        if (backendService.collector != null) {
                            SupportLog.write(TAG, "log collection already start");
                            if (backendService.collectMode.equals("SimLock")) {
                                LogCollector localizedCategory = backendService.collector;
                                String fileType = localizedCategory.tag;
                                SupportLog.write(fileType, "save2Local for sim card lock");
                                LogCollectorManager logCollectorManager = new LogCollectorManager((Context) localizedCategory.context);
                                LogCollectorManager.prepare();
                                // The archive path joins the data directory, files/zip, the device
                                // id, _simlock_ and a timestamp; prepare is called on the manager
                                // first.
                                String zipPath = LogCollectorManager.getDataDir() + "/files/zip/" + logCollectorManager.deviceId + "_simlock_" + LogCollectorManager.getTimestamp() + ".zip";
                                File zipFile = new File(zipPath);
                                String logPath = LogCollectorManager.getLogDir(LogCollectorManager.fullLog);
                                String absolutePath = zipFile.getAbsolutePath();
                                Utils.logInfo("ZipUtil", "Zipping " + logPath + " --> " + absolutePath);
                                ArrayList temp = Utils.listFiles(new File(logPath));
                                ZipOutputStream zipOutputStream = null;
                                boolean zipped = false;
                                try {
                                    FileOutputStream fileOutputStream = new FileOutputStream(absolutePath);
                                    zipOutputStream = new ZipOutputStream(fileOutputStream);
                                    // Regular files become entries with their path relative to
                                    // logPath, their size and modification time, and their copied
                                    // content. Anything else gets a directory entry ending in the
                                    // platform separator.
                                    for (File file : (ArrayList<File>) temp) {
                                        if (file.isFile()) {
                                            String name = Utils.relativePath(file, logPath);
                                            ZipEntry zipEntry = new ZipEntry(name);
                                            zipEntry.setSize(file.length());
                                            zipEntry.setTime(file.lastModified());
                                            zipOutputStream.putNextEntry(zipEntry);
                                            FileInputStream inputStream = new FileInputStream(file);
                                            BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
                                            Utils.copyStream(bufferedInputStream, zipOutputStream);
                                            Utils.closeQuietly(bufferedInputStream);
                                            Utils.logDebug("ZipUtil", "file compressed: " + file.getCanonicalPath());
                                            continue;
                                        }
                                        String name = Utils.relativePath(file, logPath);
                                        String separator = File.separator;
                                        String dirName = name + separator;
                                        zipOutputStream.putNextEntry(new ZipEntry(dirName));
                                        Utils.logDebug("ZipUtil", "dir compressed: " + file.getCanonicalPath() + separator);
                                    }
                                    // zipped is set only after every entry is written. Any failure
                                    // is logged and printed, the stream is closed in finally
                                    // either way, and result 10 is still notified below.
                                    zipped = true;
                                } catch (FileNotFoundException var27) {
                                    Utils.logWarn("ZipUtil", "Failed to zip " + logPath);
                                    var27.printStackTrace();
                                } catch (IOException var28) {
                                    Utils.logWarn("ZipUtil", "Failed to zip " + logPath);
                                    var28.printStackTrace();
                                } catch (Exception var29) {
                                    Utils.logWarn("ZipUtil", "Failed to zip " + logPath);
                                    var29.printStackTrace();
                                } finally {
                                    Utils.closeQuietly(zipOutputStream);
                                }
                                if (zipped) {
                                    Utils.logInfo("ZipUtil", "Succeeded to zip " + logPath);
                                }
                                SupportLog.write(fileType, "zip.getName():" + zipFile.getName());
                                logCollectorManager.notifyResult(10);
                                backendService.collectMode = "General";
                            }
                            return;
                        }
                        // First start: a new collector is bound to this service. Full-log mode is
                        // used only when the mode is not SimLock and fullLog is on.
                        LogCollector localizedCategory1 = new LogCollector();
                        backendService.collector = localizedCategory1;
                        backendService.collector.context = backendService;
                        if (backendService.collectMode.equals("SimLock")) {
                            backendService.collector.fullLogMode = false;
                        } else if (!LogCollectorManager.fullLog) {
                            backendService.collector.fullLogMode = false;
                        } else {
                            backendService.collector.fullLogMode = true;
                        }
                        // Collection work runs on the service's shared executor. For SimLock or
                        // non-full logging, message 8 is queued after 1500 ms to stop and save
                        // automatically; full logging waits for an explicit 8.
                        BackendService.executor.execute(new Job(this, 29));
                        if (!LogCollectorManager.fullLog || backendService.collectMode.equals("SimLock")) {
                            backendService.handler.sendEmptyMessageDelayed(8, 1500L);
                        }
                    }
                } else {
                    try {
                        // The token from the data bundle fills the formatted message. A failure
                        // here is printed and does not stop the base handling that follows.
                        String recoveryCode = message.getData().getString("token");
                        Context context = backendService.getApplicationContext();
                        String toastText = String.format(backendService.getString(2131888534), recoveryCode);
                        Toast backgroundService = Toast.makeText(context, toastText, 1);
                        backgroundService.show();
                    } catch (Exception var17) {
                        var17.printStackTrace();
                    }
                }
            } else {
                ExecutorService executor = BackendService.executor;
                // Releases resources before shutting the service down.
                backendService.release();
                backendService.shutdown();
            }
            super.handleMessage(message);
        } catch (Throwable error) {
            // Rethrows the original throwable. Because sneakyThrow is declared to return
            // RuntimeException, throwing its result lets this method avoid declaring checked
            // exceptions.
            throw sneakyThrow(error);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At the call site the type parameter is taken as an unchecked exception, and the cast is
        // not checked at run time. The original throwable, checked or not, therefore propagates
        // unchanged, and the method never returns normally.
        throw (T) thrown;
    }
}
