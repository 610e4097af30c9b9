/*
 * Loads every row of the privacy_approved_list table, sorted by AppName ascending, into a list of
 * AppResult objects through a hand-written Room query. The trust repository's delegate supplies
 * the DAO whose database runs the query. Column positions are looked up once by name, then each
 * cursor row is mapped field by field. create and invoke build and run a fresh instance, and the
 * query runs synchronously inside invokeSuspend with no suspension point.
 */
package app.scan7;

import androidx.room.util.DBUtil;

import androidx.room.util.CursorUtil;

import kotlin.ResultKt;
import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import com.pelsavio.tmmssuite.scan.internal.database.scandb.ScanDataBase_Impl;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import app.lock4.AppLockBase;
import app.scan.store.CrashReportStore;
import scanentry.AppResult;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;

public final class PrivacyApprovedListQuery extends SuspendLambda implements Function2<Object, Object, Object> {
    @Override // coroutines.SuspendLambda
    public final Continuation create(Object obj, Continuation continuation) {
        return new PrivacyApprovedListQuery(2, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object completion) {
        return ((PrivacyApprovedListQuery) create((CoroutineScope) obj, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    public PrivacyApprovedListQuery(int arity, Continuation continuation) {
        super(arity, continuation);
    }

    @Override // coroutines.SuspendLambda
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        // The casts of delegate to CrashReportStore and of its database to ScanDataBase_Impl throw
        // ClassCastException if the repository holds another type.
        CrashReportStore dao = (CrashReportStore) AppLockBase.getTrustRepository().delegate;
        // The statement has no bind parameters, hence the argument count of 0; acquire takes the
        // query object from Room's shared pool, so it must be released once the cursor is done.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * from privacy_approved_list ORDER BY AppName ASC", 0);
        RoomDatabase database = (ScanDataBase_Impl) dao.database;
        // Room's check that this blocking query is not run from another thread inside an active
        // suspending transaction; it throws instead of running.
        database.assertNotSuspendingTransaction();
        // The false and null arguments mean the cursor is not copied and the query has no
        // cancellation signal.
        Cursor cursor = DBUtil.query(database, query, false, null);
        ArrayList list;
        try {
            // getColumnIndexOrThrow throws IllegalArgumentException for a missing column, so
            // dropping or renaming any of these 13 columns fails the whole load, not a single row.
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
            // Sized to the row count up front; an empty table yields an empty list, never null.
            list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // Text columns go through isNull so that SQL NULL maps to a Java null; the integer
                // columns are read with getInt without that check.
                String id = cursor.isNull(idIndex) ? null : cursor.getString(idIndex);
                String packageName = cursor.isNull(packageNameIndex) ? null : cursor.getString(packageNameIndex);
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
                // The arguments are positional and several share a type, so AppResult's parameter
                // order must be kept whenever columns are added or reordered.
                list.add(new AppResult(id, packageName, appName, versionCode, versionName, fileLocate, marsLeak,
                        marsPrivacyRiskLevel, marsNewAddLeak, marsNewAddPrivacyLevel, type, marsBehaviorLeak, virusName));
            }
        } finally {
            // Runs even when a column lookup or a row read throws, so the cursor is closed and the
            // pooled query returned; the exception then still reaches the caller.
            cursor.close();
            query.release();
        }
        return list;
    }
}
