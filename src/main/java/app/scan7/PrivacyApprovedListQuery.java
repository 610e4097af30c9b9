package app.scan7;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import com.pelsavio.tmmssuite.scan.internal.database.scandb.ScanDataBase_Impl;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import app.callblock3.ViewUtils;
import app.lock4.AppLockBase;
import app.scan.store.PrivacyApprovedDao;
import scanentry.AppResult;
import continuation.Continuation2;
import coroutines.SuspendLambda;

/**
 * Reads the whole privacy_approved_list table, ordered by AppName, into AppResult objects. The
 * read is blocking, on the calling thread.
 */
public final class PrivacyApprovedListQuery extends SuspendLambda implements Function2 {
    @Override // coroutines.SuspendLambda
    public final Continuation2 create(Object obj, Continuation2 continuation) {
        return new PrivacyApprovedListQuery(2, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object completion) {
        return ((PrivacyApprovedListQuery) create((CoroutineScope) obj, (Continuation2) completion)).invokeSuspend(Unit.INSTANCE);
    }

    public PrivacyApprovedListQuery(int arity, Continuation2 continuation) {
        super(arity, continuation);
    }

    @Override // coroutines.SuspendLambda
    public final Object invokeSuspend(Object obj) {
        ViewUtils.throwOnFailure(obj);
        // This cast throws ClassCastException if the trust repository holds a DAO of another type.
        PrivacyApprovedDao dao = (PrivacyApprovedDao) AppLockBase.getTrustRepository().dao;
        // Zero bind arguments, because this SQL has no placeholders.
        RoomSQLiteQuery query = RoomSQLiteQuery.n(0, "SELECT * from privacy_approved_list ORDER BY AppName ASC");
        RoomDatabase database = (ScanDataBase_Impl) dao.database;
        // Room rejects this blocking read while a suspending transaction is active elsewhere.
        database.assertNotSuspendingTransaction();
        Cursor cursor = com.bumptech.glide.e_2.i(database, query, false);
        ArrayList list;
        try {
            int idIndex = com.bumptech.glide.d_2.f(cursor, "_id");
            int packageNameIndex = com.bumptech.glide.d_2.f(cursor, "PackageName");
            int appNameIndex = com.bumptech.glide.d_2.f(cursor, "AppName");
            int versionCodeIndex = com.bumptech.glide.d_2.f(cursor, "VersionCode");
            int versionNameIndex = com.bumptech.glide.d_2.f(cursor, "VersionName");
            int fileLocateIndex = com.bumptech.glide.d_2.f(cursor, "FileLocate");
            int marsLeakIndex = com.bumptech.glide.d_2.f(cursor, "MarsLeak");
            int marsPrivacyRiskLevelIndex = com.bumptech.glide.d_2.f(cursor, "MarsPrivacyRiskLevel");
            int marsNewAddLeakIndex = com.bumptech.glide.d_2.f(cursor, "MarsNewAddLeak");
            int marsNewAddPrivacyLevelIndex = com.bumptech.glide.d_2.f(cursor, "MarsNewAddPrivacyLevel");
            int typeIndex = com.bumptech.glide.d_2.f(cursor, "Type");
            int marsBehaviorLeakIndex = com.bumptech.glide.d_2.f(cursor, "MarsBehaviorLeak");
            int virusNameIndex = com.bumptech.glide.d_2.f(cursor, "VirusName");
            // The list is sized from the row count up front, so it never regrows.
            list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // Text columns keep SQL NULL as null. Numeric columns read NULL as 0.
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
                // The arguments are positional, so they must follow AppResult's constructor order,
                // not the column order.
                list.add(new AppResult(id, packageName, appName, versionCode, versionName, fileLocate, marsLeak,
                        marsPrivacyRiskLevel, marsNewAddLeak, marsNewAddPrivacyLevel, type, marsBehaviorLeak, virusName));
            }
        } finally {
            // Both close even if mapping throws. After release, the pooled query must not be used.
            cursor.close();
            query.release();
        }
        return list;
    }
}
