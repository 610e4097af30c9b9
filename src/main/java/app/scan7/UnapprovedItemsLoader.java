package app.scan7;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import app.callblock3.ViewUtils;
import continuation.Continuation2;
import coroutines.SuspendLambda;

/**
 * Coroutine wrapper around ScanDataStore.getUnapprovedItems. The scope argument is ignored, and
 * every run re-reads the virus and trust data.
 */
public final class UnapprovedItemsLoader extends SuspendLambda implements Function2 {
    @Override // coroutines.SuspendLambda
    public final Continuation2 create(Object obj, Continuation2 continuation) {
        return new UnapprovedItemsLoader(2, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object completion) {
        return ((UnapprovedItemsLoader) create((CoroutineScope) obj, (Continuation2) completion)).invokeSuspend(Unit.INSTANCE);
    }

    public UnapprovedItemsLoader(int arity, Continuation2 continuation) {
        super(arity, continuation);
    }

    @Override // coroutines.SuspendLambda
    public final Object invokeSuspend(Object obj) {
        ViewUtils.throwOnFailure(obj);
        return ScanDataStore.getUnapprovedItems();
    }
}
