/*
 * A two-argument coroutine body that empties the detection table through the repository's DAO.
 * create copies the repository into a fresh job bound to the given continuation, and invoke builds
 * that copy and runs it at once. SQLite and illegal-state errors from the delete are printed and
 * swallowed, so the coroutine still completes with Unit.
 */
package app.melrolin;

import kotlin.coroutines.Continuation;
import kotlin.ResultKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;

import android.database.sqlite.SQLiteException;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;


public final class ClearDatabaseJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final VirusRepository store;

    public ClearDatabaseJob(VirusRepository store, Continuation completion) {
        super(2, completion);
        this.store = store;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new ClearDatabaseJob(this.store, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((ClearDatabaseJob) this.create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows when the resumed value carries a failure, before any database work starts.
        ResultKt.throwOnFailure(result);
        VirusRepository repo = this.store;

        try {
            repo.dao.deleteAll();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        return Unit.INSTANCE;
    }
}
