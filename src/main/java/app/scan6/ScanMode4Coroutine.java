/*
 * Coroutine body that reports scan event 4 through the scan manager's callback, with the last flag
 * true. create makes a fresh instance tied to the completion continuation, and invoke creates one
 * and runs it immediately with Unit. invokeSuspend rethrows a failed incoming result before its
 * single, non-suspending step.
 */
package app.scan6;

import app.scan7.ScanManager;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlin.ResultKt;

public final class ScanMode4Coroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public ScanMode4Coroutine(int arity, Continuation continuation2) {
        super(arity, continuation2);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new ScanMode4Coroutine(2, completion);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object value, Object completion) {
        return ((ScanMode4Coroutine) create((CoroutineScope) value, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        ResultKt.throwOnFailure($result);
        ScanManager.getCallback().notifyScanEvent(false, false, 4, true);
        return Unit.INSTANCE;
    }
}
