/*
 * Deletes, as a coroutine body, by running a CrashReportStore's deleteStatement with one
 * FileLocate value bound. create copies the store and the path into a new job, and invoke runs
 * that job straight away. Because invokeSuspend never suspends, the delete is finished on the
 * calling thread when Unit comes back.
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

public final class DeleteByFileLocateJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final PrivacyApprovedStore store;
    /**
     * Bound to the statement's first placeholder; a null value is bound as SQL NULL instead of
     * being rejected.
     */
    public final String fileLocate;

    public DeleteByFileLocateJob(PrivacyApprovedStore privacyApprovedStore, String fileLocate, Continuation continuation) {
        super(2, continuation);
        this.store = privacyApprovedStore;
        this.fileLocate = fileLocate;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new DeleteByFileLocateJob(this.store, this.fileLocate, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object scope, Object continuation) {
        DeleteByFileLocateJob deleteByFileLocateJob = (DeleteByFileLocateJob) create((CoroutineScope) scope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        deleteByFileLocateJob.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows if the job is resumed with a failed result; invoke always passes Unit, so that
        // path is not taken from there.
        ResultKt.throwOnFailure(result);
        CrashReportStore crashReportStore = (CrashReportStore) this.store.delegate;
        ScanDataBase_Impl database = (ScanDataBase_Impl) crashReportStore.database;
        database.assertNotSuspendingTransaction();
        CleanupQuery cleanupQuery = (CleanupQuery) crashReportStore.deleteStatement;
        SupportSQLiteStatement statement = cleanupQuery.acquire();
        String fileLocate = this.fileLocate;
        if (fileLocate == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, fileLocate);
        }
        // The value is bound before the transaction starts. The delete and the commit share one
        // transaction, and the finally block ends it, rolling back if executeUpdateDelete threw,
        // then releases the statement for reuse.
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
