/*
 * Coroutine body that reports scan event 5 through the scan manager's callback and then clears the
 * shared ScanState2.enabled flag. create makes a new instance tied to the completion continuation,
 * and invoke creates one and runs it at once with Unit. invokeSuspend rethrows a failed incoming
 * result before either step.
 */
package app.scan6;

import app.scan7.ScanManager;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlin.ResultKt;

public final class ScanMode5Coroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public ScanMode5Coroutine(int arity, Continuation continuation2) {
        super(arity, continuation2);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new ScanMode5Coroutine(2, completion);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object value, Object completion) {
        return ((ScanMode5Coroutine) create((CoroutineScope) value, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        ResultKt.throwOnFailure($result);
        ScanManager.getCallback().notifyScanEvent(false, false, 5, true);
        ScanState2.enabled = false;
        return Unit.INSTANCE;
    }
}
