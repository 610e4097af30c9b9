/*
 * Coroutine body that removes rows for one package name by passing its topic field to
 * PrivacyRepository.deleteByPackageName. create copies the repository and the name onto a new
 * continuation, and invoke runs that copy's invokeSuspend with Unit.
 */
package app.scan2;

import kotlin.ResultKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import kotlin.coroutines.Continuation;

public final class ConnectJob extends SuspendLambda implements Function2<Object, Object, Object> {

    public final PrivacyRepository owner;

    public final String topic;

    public ConnectJob(final PrivacyRepository repositoryImpl, final String s, final Continuation continuation2) {
        super(2, continuation2);
        this.owner = repositoryImpl;
        this.topic = s;
    }

    @Override
    public final Continuation create(final Object o, final Continuation continuation2) {
        return new ConnectJob(this.owner, this.topic, continuation2);
    }

    @Override
    public final Object invoke(final Object o, final Object o2) {
        return ((ConnectJob)this.create((CoroutineScope)o, (Continuation)o2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(final Object o) {
        // A failed result is rethrown before the delete; otherwise the delete runs synchronously
        // and Unit is returned.
        ResultKt.throwOnFailure(o);
        this.owner.deleteByPackageName(this.topic);
        return Unit.INSTANCE;
    }
}
