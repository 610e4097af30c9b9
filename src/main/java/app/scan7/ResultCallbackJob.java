package app.scan7;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import app.callblock3.ViewUtils;
import app.login.listeners.WelcomeActionCallback;
import continuation.Continuation2;
import coroutines.SuspendLambda;

/**
 * Reports to the callback, once per run, whether it was forced or silent.
 */
public final class ResultCallbackJob extends SuspendLambda implements Function2 {
    public final WelcomeActionCallback callback;
    public final boolean force;
    public final boolean silent;

    public ResultCallbackJob(WelcomeActionCallback callback, boolean force, boolean silent, Continuation2 continuation) {
        super(2, continuation);
        this.callback = callback;
        this.force = force;
        this.silent = silent;
    }

    @Override // coroutines.SuspendLambda
    public final Continuation2 create(Object obj, Continuation2 continuation) {
        return new ResultCallbackJob(this.callback, this.force, this.silent, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object completion) {
        return ((ResultCallbackJob) create((CoroutineScope) obj, (Continuation2) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // coroutines.SuspendLambda
    public final Object invokeSuspend(Object obj) {
        ViewUtils.throwOnFailure(obj);
        // The callback gets true if force or silent is set, and false only when both are clear. It
        // runs on whatever dispatcher runs this coroutine.
        this.callback.invoke(Boolean.valueOf(this.force || this.silent));
        return Unit.INSTANCE;
    }
}
