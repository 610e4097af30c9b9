/*
 * Runs one of four jobs on its own thread, chosen by taskType, and the payload's type is fixed by
 * that choice: 0 takes a PreInstalledAppsActivity, 1 a BroadcastReceiver.PendingResult, 2 a
 * CrashHandler, and any other value a Function0 that is simply invoked. Job 0 gathers package
 * names from AppUtils, looks up each PackageInfo, builds a map from package name to a running pid,
 * and sends one ToggleAppInfo per package to the activity's handler as message 1, followed by
 * message 2. Job 1 sends usage feedback and then finishes the pending broadcast. Job 2 runs a
 * crash-log collection with upload turned off.
 */
package app.crash;

import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Debug;
import android.text.TextUtils;

import app.background2.SupportLogCollector;
import app.browserhistory.MpaNetworkUtils;
import app.info.ToggleAppInfo;
import app.lock4.SupportLogManager;
import app.log.AppGlobals;
import app.util.AppUtils;
import app.log.Logger2;
import app.util.CrashHandler;
import app.util.SpanHolder;
import app.util.UsageStatsHelper;

import com.pelsavio.appmanager.ui.PreInstalledAppsActivity;
import com.pelsavio.appmanager.util.ChildCheckChangeListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import kotlin.jvm.functions.Function0;

public final class BackgroundTask extends Thread {
    /**
     * Its type must match taskType, because run casts it without checking.
     */
    public final Object payload;

    public final int taskType;

    public BackgroundTask(Object payload, int taskType) {
        this.taskType = taskType;
        this.payload = payload;
    }

    /**
     * Holds the CrashHandler's monitor while collecting, so two collections on the same handler
     * run one after the other. The DEBUG flag and upload are turned off before runCollection, and
     * completion is logged after the lock is released.
     */
    private final void collectCrashLog() {
        synchronized (this.payload) {
            CrashHandler crashHandler = (CrashHandler) this.payload;
            Context context = crashHandler.context;
            SupportLogManager.DEBUG = false;
            SupportLogCollector supportLogCollector = new SupportLogCollector();
            supportLogCollector.context = context;
            supportLogCollector.uploadEnabled = false;
            supportLogCollector.runCollection();
        }
        Logger2.logWithTag(CrashHandler.TAG, "finish collect crash log");
    }

    @Override
    public final void run() {
        switch (this.taskType) {
            case 0:
                ArrayList<PackageInfo> arrayList = new ArrayList<>();
                Context appContext = AppGlobals.appContext;
                PackageManager packageManager = appContext.getPackageManager();
                String selfPackageName = appContext.getPackageName();
                // Records this app's own package name if nothing has set it yet.
                if (TextUtils.isEmpty(AppUtils.selfPackage)) {
                    AppUtils.selfPackage = selfPackageName;
                }
                ArrayList<String> pkgNames;
                // Under AppUtils.lock the shared lists are loaded only when neither has been
                // filled yet. pendingItems is then copied, de-duplicated through a HashSet, which
                // drops the original order, and stripped of this app's own package. Working on the
                // copy lets the lookups below run outside the lock.
                synchronized (AppUtils.lock) {
                    if (AppGlobals.resultList == null && AppGlobals.pendingItems == null) {
                        AppUtils.loadPackageLists(appContext);
                    }
                    ArrayList<String> list = new ArrayList<>();
                    ArrayList pendingItems = AppGlobals.pendingItems;
                    if (pendingItems != null) {
                        list.addAll(pendingItems);
                    }
                    HashSet<String> unique = new HashSet<>(list);
                    pkgNames = new ArrayList<>(unique);
                    pkgNames.remove(AppUtils.getSelfPackage());
                }
                for (String pkgName : pkgNames) {
                    // Names the package manager cannot resolve are logged and skipped, so
                    // arrayList can be shorter than pkgNames.
                    try {
                        arrayList.add(packageManager.getPackageInfo(pkgName, 512));
                    } catch (PackageManager.NameNotFoundException e) {
                        Logger2.warn(pkgName + " not found");
                        e.printStackTrace();
                    }
                }
                // With no packages found, all lookups are skipped and only the final message 2 is
                // sent.
                if (arrayList.size() > 0) {
                    Context context = AppGlobals.appContext;
                    ActivityManager am = (ActivityManager) context.getSystemService("activity");
                    // package name -> pid of a running process of that package
                    HashMap pidMap;
                    // There are two ways to find running processes, chosen by
                    // useRunningAppProcesses. This one reads getRunningAppProcesses and maps every
                    // package of each process to that process's pid; a later process overwrites an
                    // earlier pid for the same package.
                    if (app.util.AppUtils.useRunningAppProcesses(context)) {
                        ChildCheckChangeListener sizeCache = PreInstalledAppsActivity.sizeCache;
                        pidMap = new HashMap();
                        List<ActivityManager.RunningAppProcessInfo> processes = ((ActivityManager) context.getSystemService("activity")).getRunningAppProcesses();
                        if (processes != null && !processes.isEmpty()) {
                            for (ActivityManager.RunningAppProcessInfo pi : processes) {
                                for (String pn : pi.pkgList) {
                                    pidMap.put(pn, Integer.valueOf(pi.pid));
                                }
                            }
                        }
                    } else {
                        ChildCheckChangeListener sizeCache = PreInstalledAppsActivity.sizeCache;
                        pidMap = new HashMap();
                        ArrayList<SpanHolder> running = new ArrayList<>();
                        int sdkInt = Build.VERSION.SDK_INT;
                        // Above API 23 the running set is built from recent usage stats, plus
                        // running services below API 26; on older platforms the output of ps is
                        // parsed instead.
                        if (sdkInt > 23) {
                            List<UsageStats> stats = UsageStatsHelper.queryRecentUsageStats(context);
                            ArrayList allowedPkgs = new ArrayList();
                            ArrayList result = new ArrayList();
                            app.util.AppUtils.prepareProcessLists(context, allowedPkgs, allowedPkgs);
                            if (sdkInt < 26) {
                                // Merge the pids of running services per package
                                try {
                                    List<ActivityManager.RunningServiceInfo> rSvcs = ((ActivityManager) context.getApplicationContext().getSystemService("activity")).getRunningServices(200);
                                    if (rSvcs != null && rSvcs.size() > 0) {
                                        // Each SpanHolder pairs a package name in text with its
                                        // pids in values, and result records the names already
                                        // present so the usage-stats pass below does not add them
                                        // again.
                                        services:
                                        for (ActivityManager.RunningServiceInfo runningServiceInfo : rSvcs) {
                                            String pkgName2 = runningServiceInfo.service.getPackageName();
                                            SpanHolder holder = null;
                                            for (SpanHolder next : running) {
                                                if (next.text.equals(pkgName2)) {
                                                    holder = next;
                                                    break;
                                                }
                                            }
                                            // The first service of a package starts a holder with
                                            // its pid; later services append their pid unless it
                                            // is already listed, in which case the labeled
                                            // continue skips them. Example: values {100} and a
                                            // service with pid 200 become {100, 200}, while a
                                            // second service with pid 100 leaves it unchanged.
                                            if (holder == null) {
                                                holder = new SpanHolder();
                                                holder.text = pkgName2;
                                                holder.values = new int[]{runningServiceInfo.pid};
                                                result.add(pkgName2);
                                                running.add(holder);
                                            } else {
                                                for (int pid : holder.values) {
                                                    if (pid == runningServiceInfo.pid) {
                                                        continue services;
                                                    }
                                                }
                                                int[] pids = Arrays.copyOf(holder.values, holder.values.length + 1);
                                                pids[holder.values.length] = runningServiceInfo.pid;
                                                holder.values = pids;
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (stats != null) {
                                for (UsageStats usageStats : stats) {
                                    String pkgName3 = usageStats.getPackageName();
                                    // A usage-stats package is added only if its name has no ':',
                                    // appears in allowedPkgs and was not already added from
                                    // services; it is recorded with pid 0.
                                    if (!pkgName3.contains(":") && allowedPkgs.contains(pkgName3) && !result.contains(pkgName3)) {
                                        SpanHolder holder = new SpanHolder();
                                        holder.text = pkgName3;
                                        holder.values = new int[]{0};
                                        result.add(pkgName3);
                                        running.add(holder);
                                    }
                                }
                            }
                        } else {
                            // Older platforms: read the process list from "ps"
                            BufferedReader bufferedReader = null;
                            try {
                                Process process = Runtime.getRuntime().exec("ps");
                                bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                                ArrayList arrayList2 = new ArrayList();
                                app.util.AppUtils.prepareProcessLists(context, null, arrayList2);
                                running = app.util.AppUtils.parsePsOutput(arrayList2, bufferedReader);
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                if (bufferedReader != null) {
                                    try {
                                        bufferedReader.close();
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                        // Only the first pid of each holder goes into the map.
                        if (running.size() > 0) {
                            for (SpanHolder potentialProcess : running) {
                                pidMap.put(potentialProcess.text, Integer.valueOf(potentialProcess.values[0]));
                            }
                        }
                    }
                    // destroyed is checked before each item, so closing the activity stops the
                    // loop early, and message 2 is still sent before returning.
                    for (PackageInfo pkg : arrayList) {
                        PreInstalledAppsActivity activity = (PreInstalledAppsActivity) this.payload;
                        if (activity.destroyed) {
                            activity.handler.obtainMessage(2).sendToTarget();
                            return;
                        }
                        ToggleAppInfo item = activity.createItem(pkg);
                        if (item != null) {
                            // A package with a mapped pid is marked isUpdated and gets that
                            // process's PSS as cacheSize; getTotalPss reports kilobytes, hence the
                            // factor 1024. Without a pid, cacheSize is not touched here.
                            if (pidMap.containsKey(pkg.packageName)) {
                                item.isUpdated = true;
                                Debug.MemoryInfo[] memoryRes = am.getProcessMemoryInfo(new int[]{(Integer) pidMap.get(pkg.packageName)});
                                long memorySize = 0;
                                // One pid is requested, and the value written last is the one
                                // kept.
                                for (Debug.MemoryInfo memoryInfo : memoryRes) {
                                    memorySize = memoryInfo.getTotalPss() * 1024;
                                }
                                item.cacheSize = memorySize;
                            } else {
                                item.isUpdated = false;
                            }
                            Logger2.debug(item.toString());
                            ((PreInstalledAppsActivity) this.payload).handler.obtainMessage(1, item).sendToTarget();
                        }
                    }
                }
                ((PreInstalledAppsActivity) this.payload).handler.obtainMessage(2).sendToTarget();
                return;
            // The pending result is finished even when feedback fails, because the exception is
            // caught before this point; finishing releases the broadcast that handed it over.
            case 1:
                try {
                    MpaNetworkUtils.sendUsageFeedback(AppGlobals.appContext);
                } catch (Exception e) {
                    Logger2.logWithTag("AlarmBroadcastReceiver", "feedback usage data exception!");
                    e.printStackTrace();
                }
                final BroadcastReceiver.PendingResult pendingResult = (BroadcastReceiver.PendingResult) this.payload;
                pendingResult.setResultCode(0);
                pendingResult.finish();
                return;
            case 2:
                collectCrashLog();
                return;
            // Any other taskType runs the payload as a plain callback.
            default:
                ((Function0) this.payload).invoke();
                return;
        }
    }
}
