package app.scan7;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import com.tencent.mmkv.MMKV;
import com.pelsavio.tmmssuite.scan.internal.database.scandb.ScanDataBase_Impl;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import app.callblock3.ViewUtils;
import app.lock4.AppLockBase;
import scanentry.ScanHistoryItem;
import app.scanhistory.ScanHistoryDao;
import continuation.Continuation2;
import coroutines.SuspendLambda;

/**
 * Runs the scan_history query blocking inside the coroutine body. Each row maps to a
 * ScanHistoryItem, newest ScanTime first.
 */
public final class ScanHistoryQuery extends SuspendLambda implements Function2 {
    @Override // coroutines.SuspendLambda
    public final Continuation2 create(Object obj, Continuation2 continuation) {
        return new ScanHistoryQuery(2, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object completion) {
        return ((ScanHistoryQuery) create((CoroutineScope) obj, (Continuation2) completion)).invokeSuspend(Unit.INSTANCE);
    }

    public ScanHistoryQuery(int arity, Continuation2 continuation) {
        super(arity, continuation);
    }

    @Override // coroutines.SuspendLambda
    public final Object invokeSuspend(Object obj) {
        ViewUtils.throwOnFailure(obj);
        MMKV mmkv = ScanDataStore.dataStore;
        ScanHistoryDao dao = AppLockBase.getScanHistoryRepository().dao;
        // The 2 is the number of ? placeholders and must match the bind calls below.
        RoomSQLiteQuery query = RoomSQLiteQuery.n(2,
                "SELECT * from scan_history where VirusName <> '' and ScanType != ? and Purged = ? ORDER BY ScanTime DESC");
        // ScanType != 3 and Purged = 0
        query.A(1, 3);
        // Room bind indexes are 1-based and follow placeholder order.
        query.A(2, 0);
        RoomDatabase database = (ScanDataBase_Impl) dao.database;
        // Room rejects this blocking read while a suspending transaction is active elsewhere.
        database.assertNotSuspendingTransaction();
        Cursor cursor = com.bumptech.glide.e_2.i(database, query, false);
        ArrayList list;
        try {
            int idIndex = com.bumptech.glide.d_2.f(cursor, "_id");
            int packageNameIndex = com.bumptech.glide.d_2.f(cursor, "PackageName");
            int appNameIndex = com.bumptech.glide.d_2.f(cursor, "AppName");
            int fileLocateIndex = com.bumptech.glide.d_2.f(cursor, "FileLocate");
            int scanTimeIndex = com.bumptech.glide.d_2.f(cursor, "ScanTime");
            int appTypeIndex = com.bumptech.glide.d_2.f(cursor, "AppType");
            int scanTypeIndex = com.bumptech.glide.d_2.f(cursor, "ScanType");
            int marsLeakIndex = com.bumptech.glide.d_2.f(cursor, "MarsLeak");
            int marsPrivacyRiskLevelIndex = com.bumptech.glide.d_2.f(cursor, "MarsPrivacyRiskLevel");
            int virusNameIndex = com.bumptech.glide.d_2.f(cursor, "VirusName");
            int marsNewAddLeakIndex = com.bumptech.glide.d_2.f(cursor, "MarsNewAddLeak");
            int marsNewAddPrivacyLevelIndex = com.bumptech.glide.d_2.f(cursor, "MarsNewAddPrivacyLevel");
            int purgedIndex = com.bumptech.glide.d_2.f(cursor, "Purged");
            int behaviorLeakIndex = com.bumptech.glide.d_2.f(cursor, "BehaviorLeak");
            // The list is sized from the row count up front, so it never regrows.
            list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // Text columns keep SQL NULL as null. Numeric columns read NULL as 0 through
                // getInt and getLong.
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
                // The arguments are positional, so they must follow ScanHistoryItem's constructor
                // order, not the column order.
                list.add(new ScanHistoryItem(id, packageName, appName, fileLocate, scanTime, appType, scanType, marsLeak,
                        marsPrivacyRiskLevel, virusName, marsNewAddLeak, marsNewAddPrivacyLevel, purged, behaviorLeak));
            }
        } finally {
            // Both close even if mapping throws. release returns the query to Room's pool, so it
            // must not be touched afterwards.
            cursor.close();
            query.release();
        }
        return list;
    }
}
