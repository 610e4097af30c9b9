/*
 * Coroutine body that scans the shared event collection and checks each holder's value. For every
 * holder whose value is 0, it submits one lock task for a "dismissed" top-package entry to the
 * lock manager's executor. Holders with any other value are skipped.
 */
package app.lock2;

import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.Continuation;
import kotlin.ResultKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import app.lock3.AppLockManager;
import app.lock3.LockTask;
import app.lock3.ServiceStateHolder;
import app.task4.TopPackageData;

public final class DismissedEventTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public DismissedEventTask(int i, Continuation continuation) {
        super(i, continuation);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Passes arity 2 to match the Function2 scope-and-continuation shape; the scope argument
        // itself is not used.
        return new DismissedEventTask(2, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((DismissedEventTask) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        // Every element is cast to ServiceStateHolder, so an element of any other type throws
        // ClassCastException here.
        for (Object event : AppLockCallbacks.events) {
            switch (((ServiceStateHolder) event).value) {
                case 0: {
                    AppLockManager manager = AppLockManager.INSTANCE;
                    // This only queues the task; the coroutine returns without waiting for it to
                    // run.
                    AppLockManager.executor.submit(new LockTask(new TopPackageData("dismissed", "none"), 0));
                    break;
                }
                default:
                    break;
            }
        }
        return Unit.INSTANCE;
    }
}
