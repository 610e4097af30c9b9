/*
 * Answers whether a package name or a file path appears in the approved list by passing lookups to
 * a CrashReportStore held as delegate. It also offers a helper that reports the answer to a
 * callback. The lookups require the delegate to have been given to the Object constructor as a
 * CrashReportStore.
 */
package app.scan.store;

import app.alert.handler.DefaultAppHandler;
import app.cache.BoundedCache;
import app.scan.apps.CleanupQuery;
import app.usage.db.DataFetcher;

import com.pelsavio.tmmssuite.scan.internal.database.scandb.ScanDataBase_Impl;

public final class PrivacyApprovedStore {
    public final Object delegate;

    public PrivacyApprovedStore(Object delegate) {
        this.delegate = delegate;
    }

    /**
     * Null or empty names return false without a query. Otherwise the result is true exactly when
     * findByPackageName finds a row of Type 1, so "" gives false and a name with no such row also
     * gives false.
     */
    public boolean isPackageApproved(String packageName) {
        return (packageName != null && packageName.length() != 0
                ? ((CrashReportStore) this.delegate).findByPackageName(packageName) : null) != null;
    }

    /**
     * Uses the same null and empty guard, but findByFileLocate does not filter by Type, so a
     * matching path of any Type counts.
     */
    public boolean isFileApproved(String fileLocate) {
        return (fileLocate != null && fileLocate.length() != 0
                ? ((CrashReportStore) this.delegate).findByFileLocate(fileLocate) : null) != null;
    }

    /** Reports on the main thread whether the package or the file is approved (ScanHistoryActivity). */
    public void checkAndNotify(String packageName, String fileLocate, app.login.listeners.WelcomeActionCallback target) {
        app.scan7.CheckAndNotifyKt.checkAndNotify(this, packageName, fileLocate, target);
    }

    public static PrivacyApprovedStore instance;
    public static PrivacyApprovedStore fallbackInstance;
    public static final BoundedCache cache = new BoundedCache(4);
    public static final Object instanceLock = new Object();
    public static final DefaultAppHandler sharedCache = new DefaultAppHandler(4);
    public static final Object sharedCacheLock = new Object();

    /**
     * Puts the database itself in delegate, so the lookup methods, which cast delegate to
     * CrashReportStore, cannot be used on an instance built here.
     */
    public PrivacyApprovedStore(ScanDataBase_Impl scanDataBase) {
        this.delegate = scanDataBase;
        // The statement objects are created here but not kept.
        new DataFetcher(scanDataBase, 22);
        new CleanupQuery(scanDataBase, 22);
        new CleanupQuery(scanDataBase, 23);
        new CleanupQuery(scanDataBase, 24);
        new CleanupQuery(scanDataBase, 25);
    }
}
