/*
 * Runs a CrashReportStore's senderOrCache statement with a package name and the Type value 1, the
 * same pair findByPackageName searches for, inside one database transaction. invoke creates a
 * fresh job with the given continuation and runs invokeSuspend directly. Nothing suspends, so the
 * delete completes before invoke returns Unit.
 */
package app.scan.store;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import androidx.sqlite.db.SupportSQLiteStatement;
import app.scan.apps.CleanupQuery;
import kotlin.coroutines.jvm.internal.SuspendLambda;

import com.pelsavio.tmmssuite.scan.internal.database.scandb.ScanDataBase_Impl;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class DeleteByPackageJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final PrivacyApprovedStore store;
    /**
     * Bound to the first placeholder; a null name is bound as SQL NULL rather than being rejected.
     */
    public final String packageName;

    public DeleteByPackageJob(PrivacyApprovedStore privacyApprovedStore, String packageName, Continuation continuation) {
        super(2, continuation);
        this.store = privacyApprovedStore;
        this.packageName = packageName;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new DeleteByPackageJob(this.store, this.packageName, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object scope, Object continuation) {
        DeleteByPackageJob deleteByPackageJob = (DeleteByPackageJob) create((CoroutineScope) scope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        deleteByPackageJob.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        // These casts throw ClassCastException unless the store's delegate is a CrashReportStore
        // built from a ScanDataBase_Impl.
        CrashReportStore crashReportStore = (CrashReportStore) this.store.delegate;
        ScanDataBase_Impl database = (ScanDataBase_Impl) crashReportStore.database;
        database.assertNotSuspendingTransaction();
        CleanupQuery cleanupQuery = (CleanupQuery) crashReportStore.senderOrCache;
        SupportSQLiteStatement statement = cleanupQuery.acquire();
        String packageName = this.packageName;
        if (packageName == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, packageName);
        }
        // The second placeholder gets 1, matching the Type bound by findByPackageName; for
        // example, "com.example" makes the statement receive ("com.example", 1).
        statement.bindLong(2, 1);
        database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            database.setTransactionSuccessful();
            return Unit.INSTANCE;
        } finally {
            database.endTransaction();
            cleanupQuery.release(statement);
        }
    }
}
