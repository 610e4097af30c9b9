package app.scan.store;

import androidx.room.util.DBUtil;

import androidx.room.util.CursorUtil;

import android.app.ActivityManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.lifecycle.D_2;
import androidx.lifecycle.Observer;
import androidx.room.g_2;
import androidx.room.RoomSQLiteQuery;

import com.google.android.datatransport.Encoding;
import com.google.android.datatransport.Transport;
import com.google.android.datatransport.cct.CCTDestination;
import com.google.android.datatransport.runtime.TransportRuntime;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.pelsavio.tmmssuite.consumer.main.ui.onboarding.MaxHeightScrollView;
import com.pelsavio.tmmssuite.consumer.parentalControls.BackgroundTransparencyView;
import com.pelsavio.tmmssuite.scan.internal.database.scandb.ScanDataBase_Impl;

import app.alert.handler.DefaultAppHandler;
import app.callback.MultiTaskRunnable;
import app.config.ConfigProvider;
import app.devicescan.SimStateListener;
import com.pelsavio.tmmssuite.core.sys.Logger;
import app.log2.DebugLogger;
import app.login.MultiPurposeHandler;
import app.manager.holder.PermissionsBinding;
import app.receiver.DispatchWrapper;
import app.report.KeyValueMap;
import app.report.LogSource;
import app.report.ReportData;
import app.report.parse.ReportParser;
import app.evrivo.EvriVoDemoBinding;
import app.report.store.ReportFileStore;
import app.scan.apps.CleanupQuery;
import app.scan.apps.PromptInfo;
import app.settings2.ResultHolder;
import app.sort.AppSortComparator;
import app.tasks.ActionModeCallbackWrapper;
import app.tasks3.PendingReport;
import app.tasks3.ReportBuilder;
import app.tasks3.ReportMetadata;
import app.task.DispatchTask;
import app.transport2.ReportDispatcher;
import app.transport2.ThrottledReportSender;
import app.usage.db.DataFetcher;
import app.util2.AppData;
import app.util2.CrashReport;
import app.util2.ExceptionInfo;
import app.util2.PropertyEntry;
import app.util2.ReportEvent;
import app.util2.ReportList;
import app.util2.ReportRecord;
import app.util2.SignalInfo;
import app.util2.StringPayload;
import app.melrolin.DetectionManager;
import scanentry.AppResult;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicMarkableReference;

/**
 * The five slots are untyped, and what they hold depends on which constructor ran. Each method
 * casts them to the types it expects, so a method called on an instance built by a different
 * constructor fails with ClassCastException.
 */
public final class CrashReportStore implements Observer {
    public final Object inserter;
    public final Object senderOrCache;
    public final Object deleteStatement;
    public Object deletePackageStatement;
    public Object database;

    public CrashReportStore(RelativeLayout relativeLayout, BackgroundTransparencyView backgroundTransparencyView, Button button, LinearLayout linearLayout, LinearLayout secondLinearLayout, MaxHeightScrollView maxHeightScrollView) {
        this.database = backgroundTransparencyView;
        this.inserter = button;
        this.senderOrCache = linearLayout;
        this.deleteStatement = secondLinearLayout;
        this.deletePackageStatement = maxHeightScrollView;
    }

    public CrashReportStore(PromptInfo promptInfo, Object value, DefaultAppHandler defaultAppHandler, D_2 source) {
        this.database = null;
        this.inserter = promptInfo;
        this.senderOrCache = value;
        this.deleteStatement = defaultAppHandler;
        this.deletePackageStatement = source;
    }

    /**
     * The asset manager is only reachable through a View. Any other callback leaves
     * deleteStatement null and logs a warning.
     */
    public CrashReportStore(Drawable.Callback callback) {
        this.database = new DispatchWrapper(6);
        this.inserter = new HashMap();
        this.senderOrCache = new HashMap();
        this.deletePackageStatement = ".ttf";
        if (!(callback instanceof View)) {
            Logger.warn("LottieDrawable must be inside of a view for images to work.");
            this.deleteStatement = null;
        } else {
            this.deleteStatement = ((View) callback).getContext().getAssets();
        }
    }

    /**
     * The three CleanupQuery statements are used by DeleteByPackageJob (senderOrCache),
     * DeleteByFileLocateJob (deleteStatement) and ClearReportsJob (deletePackageStatement).
     */
    public CrashReportStore(ScanDataBase_Impl scanDataBase) {
        this.database = scanDataBase;
        this.inserter = new DataFetcher(scanDataBase, 23);
        this.senderOrCache = new CleanupQuery(scanDataBase, 26);
        this.deleteStatement = new CleanupQuery(scanDataBase, 27);
        this.deletePackageStatement = new CleanupQuery(scanDataBase, 28);
    }

    public CrashReportStore(ReportBuilder reportBuilder, ReportFileStore reportFileStore, ReportDispatcher reportDispatcher, ReportData reportData, EvriVoDemoBinding keysBinding) {
        this.database = reportBuilder;
        this.inserter = reportFileStore;
        this.senderOrCache = reportDispatcher;
        this.deleteStatement = reportData;
        this.deletePackageStatement = keysBinding;
    }

    /**
     * Wires the report builder, file store and throttled sender into one store.
     * TransportRuntime.initialize must run before getInstance, and reports are sent JSON-encoded
     * under the "FIREBASE_CRASHLYTICS_REPORT" name.
     */
    public static CrashReportStore create(Context context, ReportMetadata reportMetadata, EvriVoDemoBinding storeBinding, PermissionsBinding permissionsBinding, ReportData reportData, EvriVoDemoBinding keysBinding, MultiPurposeHandler multiPurposeHandler, ConfigProvider configProvider, ResultHolder resultHolder) {
        ReportBuilder reportBuilder = new ReportBuilder(context, reportMetadata, permissionsBinding, multiPurposeHandler, configProvider);
        ReportFileStore reportFileStore = new ReportFileStore(storeBinding, configProvider);
        ReportParser reportParser = ReportDispatcher.parser;
        TransportRuntime.initialize(context);
        Transport transport = TransportRuntime.getInstance().newFactory(new CCTDestination(ReportDispatcher.endpoint, ReportDispatcher.model)).getTransport("FIREBASE_CRASHLYTICS_REPORT", ReportRecord.class, Encoding.of("json"), ReportDispatcher.registrar);
        return new CrashReportStore(reportBuilder, reportFileStore, new ReportDispatcher(new ThrottledReportSender(transport, configProvider.getSettings(), resultHolder), ReportDispatcher.registrar), reportData, keysBinding);
    }

    /**
     * Copies the report into a builder, then replaces its log with the current log text when there
     * is any. Sorted key lists are attached only when at least one of the two maps is non-empty.
     * Otherwise the original event is kept as is.
     */
    public static CrashReport enrichEvent(CrashReport crashReport, ReportData reportData, EvriVoDemoBinding keysBinding) {
        ReportEvent reportEvent;
        DetectionManager detectionManager = new DetectionManager();
        detectionManager.appContext = crashReport.timestamp;
        detectionManager.callback = crashReport.type;
        ReportEvent originalEvent = crashReport.event;
        detectionManager.alarmManager = originalEvent;
        detectionManager.alarmPendingIntent = crashReport.device;
        detectionManager.timerReceiver = crashReport.log;
        // A null log keeps whatever log the report already carried.
        String log = ((LogSource) reportData.log).readLog();
        if (log != null) {
            detectionManager.timerReceiver = new StringPayload(log);
        } else if (Log.isLoggable("FirebaseCrashlytics", 2)) {
            Log.v("FirebaseCrashlytics", "No log data to include with this event.", null);
        }
        // getReference ignores the mark, so both maps are read in their current state whatever the
        // mark is.
        ArrayList sortedPairs = toSortedPairs(((KeyValueMap) ((AtomicMarkableReference) ((g_2) keysBinding.nonFatalReports).b).getReference()).getEntries());
        ArrayList sortedPairs2 = toSortedPairs(((KeyValueMap) ((AtomicMarkableReference) ((g_2) keysBinding.fatalReports).b).getReference()).getEntries());
        if (!sortedPairs.isEmpty() || !sortedPairs2.isEmpty()) {
            AppData appData = originalEvent.app;
            ReportList reportList = new ReportList(sortedPairs);
            ReportList reportList2 = new ReportList(sortedPairs2);
            // Keys cannot be attached to an event without app data, so that case throws
            // IllegalStateException instead of building a partial event.
            String missing = appData == null ? " execution" : "";
            if (!missing.isEmpty()) {
                throw new IllegalStateException("Missing required properties:".concat(missing));
            }
            reportEvent = new ReportEvent(appData, reportList, reportList2, originalEvent.isForeground, originalEvent.orientation);
        } else {
            reportEvent = originalEvent;
        }
        detectionManager.alarmManager = reportEvent;
        return detectionManager.buildResult();
    }

    /**
     * Returns one PropertyEntry per map entry, sorted with AppSortComparator(8). An empty map
     * gives an empty list. A null key or value throws NullPointerException and no list is
     * returned.
     */
    public static ArrayList toSortedPairs(Map map) {
        ArrayList pairs = new ArrayList();
        // Sizes the list once, so it never regrows during the loop.
        pairs.ensureCapacity(map.size());
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            String key = (String) entry.getKey();
            if (key == null) {
                throw new NullPointerException("Null key");
            }
            String value = (String) entry.getValue();
            if (value == null) {
                throw new NullPointerException("Null value");
            }
            pairs.add(new PropertyEntry(key, value));
        }
        Collections.sort(pairs, new AppSortComparator(8));
        return pairs;
    }

    /**
     * Inserts in a single transaction. If insert throws, setTransactionSuccessful is skipped and
     * endTransaction rolls the insert back.
     */
    public void insert2(AppResult appResult) {
        ScanDataBase_Impl scanDataBase = (ScanDataBase_Impl) this.database;
        scanDataBase.assertNotSuspendingTransaction();
        scanDataBase.beginTransaction();
        try {
            ((DataFetcher) this.inserter).insert(appResult);
            scanDataBase.setTransactionSuccessful();
        } finally {
            scanDataBase.endTransaction();
        }
    }

    /**
     * Builds an event from the throwable and writes it through the file store. Only eventType
     * "crash" marks the written report as a crash, and a null eventType throws
     * NullPointerException.
     */
    public void recordException(Throwable throwable, Thread thread, String sessionId, String eventType, long timestamp, boolean includeAllThreads) {
        ActionModeCallbackWrapper causeWrapper;
        boolean isCrash = eventType.equals("crash");
        ReportBuilder reportBuilder = (ReportBuilder) this.database;
        int orientation = reportBuilder.context.getResources().getConfiguration().orientation;
        String localizedMessage = throwable.getLocalizedMessage();
        String className = throwable.getClass().getName();
        // The same filtered trace is used for the crashing thread and for the exception frames, so
        // the two always agree.
        StackTraceElement[] stackTrace = reportBuilder.handler.filterStackTrace(throwable.getStackTrace());
        Throwable cause = throwable.getCause();
        if (cause != null) {
            causeWrapper = new ActionModeCallbackWrapper(cause, reportBuilder.handler);
        } else {
            causeWrapper = null;
        }
        DetectionManager detectionManager = new DetectionManager();
        detectionManager.callback = eventType;
        detectionManager.appContext = timestamp;
        PermissionsBinding permissionsBinding = (PermissionsBinding) reportBuilder.permissions;
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = ((ActivityManager) reportBuilder.context.getSystemService("activity")).getRunningAppProcesses();
        // Find this app's own process to tell whether it is in the foreground.
        ActivityManager.RunningAppProcessInfo processInfo = null;
        if (runningAppProcesses != null) {
            Iterator<ActivityManager.RunningAppProcessInfo> it = runningAppProcesses.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                ActivityManager.RunningAppProcessInfo next = it.next();
                if (next.processName.equals((String) permissionsBinding.processName)) {
                    processInfo = next;
                    break;
                }
            }
        }
        // 100 is RunningAppProcessInfo.IMPORTANCE_FOREGROUND, so any other importance counts as
        // background. The value stays null when the process list is null or has no entry for this
        // process.
        Boolean isBackground = processInfo != null ? Boolean.valueOf(processInfo.importance != 100) : null;
        ArrayList threads = new ArrayList();
        // The crashing thread is always first in the list. Other live threads follow only when
        // includeAllThreads is set, and the crashing one is skipped so it is not listed twice.
        threads.add(ReportBuilder.buildThread(thread, stackTrace, 4));
        if (includeAllThreads) {
            for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
                Thread key = entry.getKey();
                if (!key.equals(thread)) {
                    threads.add(ReportBuilder.buildThread(key, reportBuilder.handler.filterStackTrace(entry.getValue()), 0));
                }
            }
        }
        ReportList threadList = new ReportList(threads);
        ReportList frames = ReportBuilder.buildStack(stackTrace, 4);
        ReportList frameList = new ReportList(frames);
        // Cause details are built only when the throwable has a cause.
        ExceptionInfo causeInfo = causeWrapper != null ? ReportBuilder.buildCause(causeWrapper, 1) : null;
        ExceptionInfo exceptionInfo = new ExceptionInfo(className, localizedMessage, frameList, causeInfo, 0);
        // Signal info is always fixed to zeros on this path.
        SignalInfo signalInfo = new SignalInfo("0", "0", 0L);
        ReportList processes = reportBuilder.buildProcesses();
        AppData appData = new AppData(threadList, exceptionInfo, null, signalInfo, processes);
        detectionManager.alarmManager = new ReportEvent(appData, null, null, isBackground, orientation);
        detectionManager.alarmPendingIntent = reportBuilder.buildPendingIntent(orientation);
        ((ReportFileStore) this.inserter).writeReport(enrichEvent(detectionManager.buildResult(), (ReportData) this.deleteStatement, (EvriVoDemoBinding) this.deletePackageStatement), sessionId, isCrash);
    }

    /**
     * Matches only rows with Type 1 and maps just the first row. It returns null when nothing
     * matches. The cursor and query are released even if mapping throws.
     */
    public AppResult findByPackageName(String packageName) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * from privacy_approved_list where PackageName = ? and Type = ?", 2);
        if (packageName == null) {
            app.util2.J(1);
        } else {
            query.bindString(1, packageName);
        }
        query.bindLong(2, 1);
        ScanDataBase_Impl scanDataBase = (ScanDataBase_Impl) this.database;
        scanDataBase.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(scanDataBase, query, false, null);
        try {
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            int packageNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "PackageName");
            int appNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "AppName");
            int versionCodeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "VersionCode");
            int versionNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "VersionName");
            int fileLocateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "FileLocate");
            int marsLeakIndex = CursorUtil.getColumnIndexOrThrow(cursor, "MarsLeak");
            int marsPrivacyRiskLevelIndex = CursorUtil.getColumnIndexOrThrow(cursor, "MarsPrivacyRiskLevel");
            int marsNewAddLeakIndex = CursorUtil.getColumnIndexOrThrow(cursor, "MarsNewAddLeak");
            int marsNewAddPrivacyLevelIndex = CursorUtil.getColumnIndexOrThrow(cursor, "MarsNewAddPrivacyLevel");
            int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "Type");
            int marsBehaviorLeakIndex = CursorUtil.getColumnIndexOrThrow(cursor, "MarsBehaviorLeak");
            int virusNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "VirusName");
            AppResult appResult = null;
            // Any further matching rows are ignored.
            if (cursor.moveToFirst()) {
                String id = cursor.isNull(idIndex) ? null : cursor.getString(idIndex);
                String appPackageName = cursor.isNull(packageNameIndex) ? null : cursor.getString(packageNameIndex);
                String appName = cursor.isNull(appNameIndex) ? null : cursor.getString(appNameIndex);
                int versionCode = cursor.getInt(versionCodeIndex);
                String versionName = cursor.isNull(versionNameIndex) ? null : cursor.getString(versionNameIndex);
                String fileLocate = cursor.isNull(fileLocateIndex) ? null : cursor.getString(fileLocateIndex);
                String marsLeak = cursor.isNull(marsLeakIndex) ? null : cursor.getString(marsLeakIndex);
                int marsPrivacyRiskLevel = cursor.getInt(marsPrivacyRiskLevelIndex);
                String marsNewAddLeak = cursor.isNull(marsNewAddLeakIndex) ? null : cursor.getString(marsNewAddLeakIndex);
                int marsNewAddPrivacyLevel = cursor.getInt(marsNewAddPrivacyLevelIndex);
                int type = cursor.getInt(typeIndex);
                String marsBehaviorLeak = cursor.isNull(marsBehaviorLeakIndex) ? null : cursor.getString(marsBehaviorLeakIndex);
                String virusName = cursor.isNull(virusNameIndex) ? null : cursor.getString(virusNameIndex);
                appResult = new AppResult(id, appPackageName, appName, versionCode, versionName, fileLocate, marsLeak, marsPrivacyRiskLevel, marsNewAddLeak, marsNewAddPrivacyLevel, type, marsBehaviorLeak, virusName);
            }
            return appResult;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Same mapping as findByPackageName, but with no Type filter, so a row of any Type can be
     * returned.
     */
    public AppResult findByFileLocate(String fileLocate) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * from privacy_approved_list where FileLocate = ?", 1);
        if (fileLocate == null) {
            app.util2.J(1);
        } else {
            query.bindString(1, fileLocate);
        }
        ScanDataBase_Impl scanDataBase = (ScanDataBase_Impl) this.database;
        scanDataBase.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(scanDataBase, query, false, null);
        try {
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            int packageNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "PackageName");
            int appNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "AppName");
            int versionCodeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "VersionCode");
            int versionNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "VersionName");
            int fileLocateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "FileLocate");
            int marsLeakIndex = CursorUtil.getColumnIndexOrThrow(cursor, "MarsLeak");
            int marsPrivacyRiskLevelIndex = CursorUtil.getColumnIndexOrThrow(cursor, "MarsPrivacyRiskLevel");
            int marsNewAddLeakIndex = CursorUtil.getColumnIndexOrThrow(cursor, "MarsNewAddLeak");
            int marsNewAddPrivacyLevelIndex = CursorUtil.getColumnIndexOrThrow(cursor, "MarsNewAddPrivacyLevel");
            int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "Type");
            int marsBehaviorLeakIndex = CursorUtil.getColumnIndexOrThrow(cursor, "MarsBehaviorLeak");
            int virusNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "VirusName");
            AppResult appResult = null;
            if (cursor.moveToFirst()) {
                String id = cursor.isNull(idIndex) ? null : cursor.getString(idIndex);
                String packageName = cursor.isNull(packageNameIndex) ? null : cursor.getString(packageNameIndex);
                String appName = cursor.isNull(appNameIndex) ? null : cursor.getString(appNameIndex);
                int versionCode = cursor.getInt(versionCodeIndex);
                String versionName = cursor.isNull(versionNameIndex) ? null : cursor.getString(versionNameIndex);
                String appFileLocate = cursor.isNull(fileLocateIndex) ? null : cursor.getString(fileLocateIndex);
                String marsLeak = cursor.isNull(marsLeakIndex) ? null : cursor.getString(marsLeakIndex);
                int marsPrivacyRiskLevel = cursor.getInt(marsPrivacyRiskLevelIndex);
                String marsNewAddLeak = cursor.isNull(marsNewAddLeakIndex) ? null : cursor.getString(marsNewAddLeakIndex);
                int marsNewAddPrivacyLevel = cursor.getInt(marsNewAddPrivacyLevelIndex);
                int type = cursor.getInt(typeIndex);
                String marsBehaviorLeak = cursor.isNull(marsBehaviorLeakIndex) ? null : cursor.getString(marsBehaviorLeakIndex);
                String virusName = cursor.isNull(virusNameIndex) ? null : cursor.getString(virusNameIndex);
                appResult = new AppResult(id, packageName, appName, versionCode, versionName, appFileLocate, marsLeak, marsPrivacyRiskLevel, marsNewAddLeak, marsNewAddPrivacyLevel, type, marsBehaviorLeak, virusName);
            }
            return appResult;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Loads every stored report file. With no file name, every report goes straight to sendReport.
     * With a name, only the matching report goes through the bounded queue. The returned task
     * finishes when all per-report tasks do.
     */
    public Task enqueueReports(String specificFileName, ExecutorService executor) {
        ArrayList reportFiles = ((ReportFileStore) this.inserter).listReportFiles();
        ArrayList<PendingReport> pendingReports = new ArrayList<>();
        Iterator it = reportFiles.iterator();
        while (it.hasNext()) {
            File file = (File) it.next();
            try {
                ReportParser reportParser = ReportFileStore.parser;
                String fileContents = ReportFileStore.readFile(file);
                reportParser.getClass();
                pendingReports.add(new PendingReport(ReportParser.parse(fileContents), file.getName(), file));
            } catch (IOException e) {
                Log.w("FirebaseCrashlytics", "Could not load report file " + file + "; deleting", e);
                file.delete();
            }
        }
        ArrayList tasks = new ArrayList();
        for (PendingReport report : pendingReports) {
            if (specificFileName == null || specificFileName.equals(report.fileName)) {
                ReportDispatcher reportDispatcher = (ReportDispatcher) this.senderOrCache;
                boolean enqueue = specificFileName != null;
                ThrottledReportSender throttledReportSender = reportDispatcher.sender;
                TaskCompletionSource taskCompletionSource;
                // Holding the queue lock keeps the size check and the hand-off to the executor
                // consistent with other callers.
                synchronized (throttledReportSender.queue) {
                    taskCompletionSource = new TaskCompletionSource();
                    if (enqueue) {
                        ((AtomicInteger) throttledReportSender.notifier.enqueued).getAndIncrement();
                        boolean hasRoom = throttledReportSender.queue.size() < throttledReportSender.queueCapacity;
                        if (hasRoom) {
                            DebugLogger debugLogger = DebugLogger.instance;
                            debugLogger.log("Enqueueing report: " + report.fileName);
                            debugLogger.log("Queue size: " + throttledReportSender.queue.size());
                            throttledReportSender.executor.execute(new MultiTaskRunnable(throttledReportSender, report, taskCompletionSource, 15, false));
                            debugLogger.log("Closing task for report: " + report.fileName);
                            // The task completes as soon as the report is handed to the executor,
                            // not when sending finishes.
                            taskCompletionSource.trySetResult(report);
                        } else {
                            throttledReportSender.computeLevel();
                            String message = "Dropping report due to queue being full: " + report.fileName;
                            if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                                Log.d("FirebaseCrashlytics", message, null);
                            }
                            ((AtomicInteger) throttledReportSender.notifier.dropped).getAndIncrement();
                            // A dropped report still completes the task with its report, so a full
                            // queue never fails the combined whenAll task.
                            taskCompletionSource.trySetResult(report);
                        }
                    } else {
                        throttledReportSender.sendReport(report, taskCompletionSource);
                    }
                }
                // The follow-up step runs on the caller's executor, not the sender's.
                tasks.add(taskCompletionSource.getTask().continueWith(executor, new SimStateListener(this, 11)));
            }
        }
        return Tasks.whenAll(tasks);
    }

    /**
     * Forwards the value to the PromptInfo dispatcher, so it only works on instances built with
     * the PromptInfo constructor.
     */
    @Override
    public void onChanged(Object value) {
        ((PromptInfo) this.inserter).dispatch(new DispatchTask(this, value, 6));
    }
}
