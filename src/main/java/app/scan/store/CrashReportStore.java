/*
 * Reads and writes rows of the privacy_approved_list table through a Room database, and also acts
 * as a LiveData observer that forwards changed values to a dispatcher. The database constructor
 * builds the inserter and three reusable delete statements, which insert2 and the coroutine delete
 * jobs use. The two lookup methods build their own pooled query on each call. Each database method
 * asserts it is not inside a suspending transaction before touching the database.
 */
package app.scan.store;

import androidx.room.util.DBUtil;

import androidx.room.util.CursorUtil;

import android.database.Cursor;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.lifecycle.Observer;
import androidx.room.RoomSQLiteQuery;

import com.pelsavio.tmmssuite.consumer.main.ui.onboarding.MaxHeightScrollView;
import com.pelsavio.tmmssuite.consumer.parentalControls.BackgroundTransparencyView;
import com.pelsavio.tmmssuite.scan.internal.database.scandb.ScanDataBase_Impl;

import app.alert.handler.DefaultAppHandler;
import app.scan.apps.CleanupQuery;
import app.scan.apps.PromptInfo;
import app.task.DispatchTask;
import app.usage.db.DataFetcher;
import scanentry.AppResult;


public final class CrashReportStore implements Observer {
    /**
     * The fields are typed Object because each constructor stores different kinds of object in
     * them, and the methods cast them back; for example, insert2 needs database to be a
     * ScanDataBase_Impl.
     */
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

    /**
     * Leaves database null, so insert2 and the find methods cannot be used on this instance; it
     * serves onChanged, which casts inserter to PromptInfo.
     */
    public CrashReportStore(PromptInfo promptInfo, Object value, DefaultAppHandler defaultAppHandler, Object source) {
        this.database = null;
        this.inserter = promptInfo;
        this.senderOrCache = value;
        this.deleteStatement = defaultAppHandler;
        this.deletePackageStatement = source;
    }

    /**
     * inserter feeds insert2, senderOrCache is bound by DeleteByPackageJob, deleteStatement by
     * DeleteByFileLocateJob, and deletePackageStatement runs with no bound values in
     * ClearReportsJob.
     */
    public CrashReportStore(ScanDataBase_Impl scanDataBase) {
        this.database = scanDataBase;
        this.inserter = new DataFetcher(scanDataBase, 23);
        this.senderOrCache = new CleanupQuery(scanDataBase, 26);
        this.deleteStatement = new CleanupQuery(scanDataBase, 27);
        this.deletePackageStatement = new CleanupQuery(scanDataBase, 28);
    }

    /**
     * If insert throws, setTransactionSuccessful is skipped and endTransaction in the finally
     * block rolls back, so no partial write is kept and the exception reaches the caller.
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

    public AppResult findByPackageName(String packageName) {
        // Two placeholders: the package name and the Type value, which is fixed at 1. For example,
        // "com.example" matches only a row whose PackageName is "com.example" and whose Type is 1.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * from privacy_approved_list where PackageName = ? and Type = ?", 2);
        // A null name is bound as SQL NULL, and PackageName = NULL never holds in SQL, so the
        // lookup then returns null.
        if (packageName == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, packageName);
        }
        query.bindLong(2, 1);
        ScanDataBase_Impl scanDataBase = (ScanDataBase_Impl) this.database;
        scanDataBase.assertNotSuspendingTransaction();
        // false asks for the cursor without copying it, and null passes no cancellation signal;
        // the finally block closes the cursor and returns the query to the pool even if a column
        // lookup throws.
        Cursor cursor = DBUtil.query(scanDataBase, query, false, null);
        try {
            // getColumnIndexOrThrow throws IllegalArgumentException when the result lacks a
            // column, instead of reading a wrong index later.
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
            // Only the first row is mapped, and any further matches are ignored; an empty result
            // leaves appResult null. Text columns are checked for NULL, while integer columns use
            // getInt, which gives 0 for a NULL value.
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

    public AppResult findByFileLocate(String fileLocate) {
        // Unlike findByPackageName there is no Type filter, so a row of any Type with this exact
        // FileLocate is returned; the column mapping is the same.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * from privacy_approved_list where FileLocate = ?", 1);
        // A null path binds SQL NULL and finds nothing.
        if (fileLocate == null) {
            query.bindNull(1);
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
     * LiveData calls this with each new value. It wraps this store and the value in a DispatchTask
     * built with the constant 6 and hands that to the PromptInfo held in inserter, so it only
     * works on instances made by the four-argument constructor.
     */
    @Override
    public void onChanged(Object value) {
        ((PromptInfo) this.inserter).dispatch(new DispatchTask(this, value, 6));
    }
}
