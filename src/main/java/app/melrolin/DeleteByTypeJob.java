/*
 * A coroutine body that hands its captured package name to VirusRepository.removeEntrySync. create
 * copies the repository and name into a job bound to the given continuation, and invoke creates
 * and runs it immediately. invokeSuspend first rethrows any failure in the resumed value.
 * Repository exceptions are not caught, so they end the coroutine with that failure.
 */
package app.melrolin;

import kotlin.coroutines.Continuation;
import kotlin.ResultKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;


public final class DeleteByTypeJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String packageName;
    public final VirusRepository store;

    public DeleteByTypeJob(VirusRepository store, String packageName, Continuation completion) {
        super(2, completion);
        this.store = store;
        this.packageName = packageName;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new DeleteByTypeJob(this.store, this.packageName, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((DeleteByTypeJob) this.create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        store.removeEntrySync(this.packageName);
        return Unit.INSTANCE;
    }
}
