/*
 * Coroutine body that reports scan event 6 through the scan manager's callback, with the last flag
 * true, and then completes. create binds a fresh instance to the completion continuation, and
 * invoke builds one and runs it at once with Unit. invokeSuspend first rethrows a failed incoming
 * result, then does its single step without suspending.
 */
package app.scan6;

import app.scan7.ScanManager;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlin.ResultKt;

public final class EnableScanCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public EnableScanCoroutine(int arity, Continuation continuation2) {
        super(arity, continuation2);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new EnableScanCoroutine(2, completion);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object value, Object completion) {
        return ((EnableScanCoroutine) create((CoroutineScope) value, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        ResultKt.throwOnFailure($result);
        ScanManager.getCallback().notifyScanEvent(false, false, 6, true);
        return Unit.INSTANCE;
    }
}
