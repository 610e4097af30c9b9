/*
 * Coroutine body whose result is ScanDataStore.getUnapprovedItems, the virus entries the trust
 * repository has not approved. create and invoke build and run a fresh instance with no captured
 * state.
 */
package app.scan7;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;

public final class UnapprovedItemsLoader extends SuspendLambda implements Function2<Object, Object, Object> {
    @Override // coroutines.SuspendLambda
    public final Continuation create(Object obj, Continuation continuation) {
        return new UnapprovedItemsLoader(2, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object completion) {
        return ((UnapprovedItemsLoader) create((CoroutineScope) obj, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    public UnapprovedItemsLoader(int arity, Continuation continuation) {
        super(arity, continuation);
    }

    @Override // coroutines.SuspendLambda
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        // The repository reads run on the coroutine's dispatcher with no suspension point, so the
        // caller's choice of dispatcher decides the thread.
        return ScanDataStore.getUnapprovedItems();
    }
}
