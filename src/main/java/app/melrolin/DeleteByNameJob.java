/*
 * A coroutine body that removes one detection entry through VirusRepository.removeEntry, keyed by
 * the package name captured at construction. create rebuilds the job with the same repository and
 * name for a new continuation, and invoke creates and runs it immediately. Unlike the clear job,
 * it catches no exceptions, so a repository failure ends the coroutine with that failure.
 */
package app.melrolin;

import kotlin.coroutines.Continuation;
import kotlin.ResultKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;


public final class DeleteByNameJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String packageName;
    public final VirusRepository store;

    public DeleteByNameJob(VirusRepository store, String packageName, Continuation completion) {
        super(2, completion);
        this.store = store;
        this.packageName = packageName;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new DeleteByNameJob(this.store, this.packageName, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((DeleteByNameJob) this.create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        store.removeEntry(this.packageName);
        return Unit.INSTANCE;
    }
}
