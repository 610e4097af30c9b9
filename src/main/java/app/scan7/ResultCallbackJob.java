/*
 * Coroutine body that hands a single Boolean to a WelcomeActionCallback: true when force or silent
 * is set. create copies the callback and both flags into a fresh instance for the given
 * continuation, and invoke runs it at once.
 */
package app.scan7;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import app.login.listeners.WelcomeActionCallback;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;

public final class ResultCallbackJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final WelcomeActionCallback callback;
    public final boolean force;
    public final boolean silent;

    public ResultCallbackJob(WelcomeActionCallback callback, boolean force, boolean silent, Continuation continuation) {
        super(2, continuation);
        this.callback = callback;
        this.force = force;
        this.silent = silent;
    }

    @Override // coroutines.SuspendLambda
    public final Continuation create(Object obj, Continuation continuation) {
        return new ResultCallbackJob(this.callback, this.force, this.silent, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object completion) {
        return ((ResultCallbackJob) create((CoroutineScope) obj, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // coroutines.SuspendLambda
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        // Example: force false and silent true pass true; false is passed only when both flags are
        // false. The callback runs on whatever dispatcher the coroutine was started on.
        this.callback.invoke(Boolean.valueOf(this.force || this.silent));
        return Unit.INSTANCE;
    }
}
