/*
 * Coroutine body that records one VirusScanResult through PrivacyRepository.insertRecord. invoke
 * uses create to build a fresh copy bound to the given continuation, then runs invokeSuspend on
 * that copy with Unit. The instance that invoke is called on is therefore never run itself.
 */
package app.scan2;

import kotlin.ResultKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import kotlin.coroutines.Continuation;
import security.scan.VirusScanResult;

public final class ApplyJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final PrivacyRepository owner;
    public final VirusScanResult item;

    public ApplyJob(final PrivacyRepository repositoryImpl, final VirusScanResult virusScanEntry, final Continuation continuation2) {
        super(2, continuation2);
        this.owner = repositoryImpl;
        this.item = virusScanEntry;
    }

    @Override
    public final Continuation create(final Object o, final Continuation continuation2) {
        return new ApplyJob(this.owner, this.item, continuation2);
    }

    @Override
    public final Object invoke(final Object o, final Object o2) {
        return ((ApplyJob)this.create((CoroutineScope)o, (Continuation)o2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(final Object o) {
        // Rethrows if the resumed value is a failure; otherwise the insert runs directly, with no
        // suspension point, and Unit is returned.
        ResultKt.throwOnFailure(o);
        this.owner.insertRecord(this.item);
        return Unit.INSTANCE;
    }
}
