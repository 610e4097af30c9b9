/*
 * Loads the scan history rows with a non-empty VirusName, a ScanType other than 3 and a Purged
 * value of 0, newest ScanTime first, into ScanHistoryItem objects. The scan history repository
 * supplies the DAO whose database runs the hand-written Room query. Column positions are resolved
 * once by name, and each cursor row is mapped field by field. create and invoke build and run a
 * fresh instance, and the query runs synchronously inside invokeSuspend.
 */
package app.scan7;

import androidx.room.util.DBUtil;

import androidx.room.util.CursorUtil;

import kotlin.ResultKt;
import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import com.tencent.mmkv.MMKV;
import com.pelsavio.tmmssuite.scan.internal.database.scandb.ScanDataBase_Impl;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import app.lock4.AppLockBase;
import scanentry.ScanHistoryItem;
import app.tasks.ActionModeCallbackWrapper;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;

public final class ScanHistoryQuery extends SuspendLambda implements Function2<Object, Object, Object> {
    @Override // coroutines.SuspendLambda
    public final Continuation create(Object obj, Continuation continuation) {
        return new ScanHistoryQuery(2, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object completion) {
        return ((ScanHistoryQuery) create((CoroutineScope) obj, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    public ScanHistoryQuery(int arity, Continuation continuation) {
        super(arity, continuation);
    }

    @Override // coroutines.SuspendLambda
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        MMKV mmkv = ScanDataStore.dataStore;
        // The callback field of this DAO wrapper holds the Room database; the cast below to
        // ScanDataBase_Impl throws ClassCastException for any other type.
        ActionModeCallbackWrapper dao = AppLockBase.getScanHistoryRepository().getDatabase();
        // The 2 is the number of ? placeholders, which bindLong fills by 1-based position;
        // VirusName <> '' also drops rows whose VirusName is NULL, because an SQL comparison with
        // NULL is never true.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * from scan_history where VirusName <> '' and ScanType != ? and Purged = ? ORDER BY ScanTime DESC", 2);
        // ScanType != 3 and Purged = 0
        query.bindLong(1, 3);
        query.bindLong(2, 0);
        RoomDatabase database = (ScanDataBase_Impl) dao.callback;
        // Room throws here instead of running the blocking query from another thread inside an
        // active suspending transaction.
        database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(database, query, false, null);
        ArrayList list;
        try {
            // Fourteen columns are looked up, and getColumnIndexOrThrow throws
            // IllegalArgumentException for a missing one, so a renamed column fails the whole
            // load.
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            int packageNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "PackageName");
            int appNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "AppName");
            int fileLocateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "FileLocate");
            int scanTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ScanTime");
            int appTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "AppType");
            int scanTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ScanType");
            int marsLeakIndex = CursorUtil.getColumnIndexOrThrow(cursor, "MarsLeak");
            int marsPrivacyRiskLevelIndex = CursorUtil.getColumnIndexOrThrow(cursor, "MarsPrivacyRiskLevel");
            int virusNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "VirusName");
            int marsNewAddLeakIndex = CursorUtil.getColumnIndexOrThrow(cursor, "MarsNewAddLeak");
            int marsNewAddPrivacyLevelIndex = CursorUtil.getColumnIndexOrThrow(cursor, "MarsNewAddPrivacyLevel");
            int purgedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "Purged");
            int behaviorLeakIndex = CursorUtil.getColumnIndexOrThrow(cursor, "BehaviorLeak");
            list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // Text columns go through isNull so that SQL NULL maps to a Java null; numeric
                // columns, including ScanTime read as a long, skip that check.
                String id = cursor.isNull(idIndex) ? null : cursor.getString(idIndex);
                String packageName = cursor.isNull(packageNameIndex) ? null : cursor.getString(packageNameIndex);
                String appName = cursor.isNull(appNameIndex) ? null : cursor.getString(appNameIndex);
                String fileLocate = cursor.isNull(fileLocateIndex) ? null : cursor.getString(fileLocateIndex);
                long scanTime = cursor.getLong(scanTimeIndex);
                int appType = cursor.getInt(appTypeIndex);
                int scanType = cursor.getInt(scanTypeIndex);
                String marsLeak = cursor.isNull(marsLeakIndex) ? null : cursor.getString(marsLeakIndex);
                int marsPrivacyRiskLevel = cursor.getInt(marsPrivacyRiskLevelIndex);
                String virusName = cursor.isNull(virusNameIndex) ? null : cursor.getString(virusNameIndex);
                String marsNewAddLeak = cursor.isNull(marsNewAddLeakIndex) ? null : cursor.getString(marsNewAddLeakIndex);
                int marsNewAddPrivacyLevel = cursor.getInt(marsNewAddPrivacyLevelIndex);
                int purged = cursor.getInt(purgedIndex);
                String behaviorLeak = cursor.isNull(behaviorLeakIndex) ? null : cursor.getString(behaviorLeakIndex);
                // The arguments are positional and several share a type, so their order must
                // follow ScanHistoryItem's constructor whenever a column is added.
                list.add(new ScanHistoryItem(id, packageName, appName, fileLocate, scanTime, appType, scanType, marsLeak,
                        marsPrivacyRiskLevel, virusName, marsNewAddLeak, marsNewAddPrivacyLevel, purged, behaviorLeak));
            }
        } finally {
            // Closes the cursor and returns the pooled query even when mapping throws; the
            // exception still reaches the caller.
            cursor.close();
            query.release();
        }
        return list;
    }
}
