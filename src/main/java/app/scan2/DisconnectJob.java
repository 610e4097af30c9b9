package app.scan2;

import B9.j_2;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import app.callblock3.ViewUtils;
import coroutines.Continuation2;

/**
 * Coroutine body that deletes mars records whose file path equals topic. create gives each run its
 * own copy bound to a new continuation.
 */
public final class DisconnectJob extends j_2 implements Function2 {

    public final PrivacyRepository owner;

    public final String topic;

    public DisconnectJob(final PrivacyRepository repositoryImpl, final String s, final Continuation2 continuation2) {
        super(2, continuation2);
        this.owner = repositoryImpl;
        this.topic = s;
    }

    @Override
    public final Continuation2 create(final Object o, final Continuation2 continuation2) {
        return new DisconnectJob(this.owner, this.topic, continuation2);
    }

    @Override
    public final Object invoke(final Object o, final Object o2) {
        return ((DisconnectJob)this.create((CoroutineScope)o, (Continuation2)o2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(final Object o) {
        // A failed earlier result is rethrown here, so the delete is skipped.
        ViewUtils.throwOnFailure(o);
        this.owner.deleteByFilePath(this.topic);
        return Unit.INSTANCE;
    }
}
