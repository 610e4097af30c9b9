/*
 * Runs, as a coroutine body, one delete statement that takes no bound values against the scan
 * database of a PrivacyApprovedStore's CrashReportStore delegate. invoke builds a fresh job
 * through create and calls invokeSuspend at once. invokeSuspend never suspends, so the delete is
 * finished on the calling thread before Unit is returned.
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

public final class ClearReportsJob extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Its delegate must be a CrashReportStore built from a ScanDataBase_Impl; any other delegate
     * makes the casts in invokeSuspend throw ClassCastException.
     */
    public final PrivacyApprovedStore store;

    public ClearReportsJob(PrivacyApprovedStore privacyApprovedStore, Continuation continuation) {
        super(2, continuation);
        this.store = privacyApprovedStore;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new ClearReportsJob(this.store, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object scope, Object continuation) {
        ClearReportsJob clearReportsJob = (ClearReportsJob) create((CoroutineScope) scope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        clearReportsJob.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        CrashReportStore crashReportStore = (CrashReportStore) this.store.delegate;
        ScanDataBase_Impl database = (ScanDataBase_Impl) crashReportStore.database;
        database.assertNotSuspendingTransaction();
        CleanupQuery cleanupQuery = (CleanupQuery) crashReportStore.deletePackageStatement;
        SupportSQLiteStatement statement = cleanupQuery.acquire();
        // The statement is acquired before the transaction and released only after endTransaction,
        // so it goes back to the pool whether the delete commits or throws and rolls back.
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
