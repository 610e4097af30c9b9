/*
 * Coroutine body that reloads a list through AppUtils.loadList(false) and swaps its contents into
 * AppLockManager's shared copy-on-write listener list.
 */
package app.lock3;

import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.Continuation;
import kotlin.ResultKt;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import app.util.AppUtils;

public final class CacheRefreshCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

    public CacheRefreshCoroutine(int i, Continuation continuation) {
        super(i, continuation);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // The scope argument is ignored; each call builds a fresh instance with arity 2.
        return new CacheRefreshCoroutine(2, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Function2 entry point: creates the coroutine for the given scope and continuation and
        // runs it at once with Unit.
        return ((CacheRefreshCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows when resumed with a failure result.
        ResultKt.throwOnFailure(obj);
        // Replace the cached listener list with a freshly loaded one.
        ArrayList list = AppUtils.loadList(false);
        // Clear and addAll are two separate steps, so a concurrent reader can briefly see an empty
        // list.
        CopyOnWriteArrayList listeners = AppLockManager.listeners;
        listeners.clear();
        listeners.addAll(list);
        return Unit.INSTANCE;
    }
}
