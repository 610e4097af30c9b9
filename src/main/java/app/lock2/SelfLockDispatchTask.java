/*
 * Coroutine body that tells every registered self-lock listener which package triggered a
 * self-lock. create copies the package name into a new instance, and invokeSuspend walks
 * AppLockCallbacks.selfLockCallbacks in order.
 */
package app.lock2;

import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.Continuation;
import kotlin.ResultKt;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class SelfLockDispatchTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public SelfLockDispatchTask(String str, Continuation continuation) {
        super(2, continuation);
        this.packageName = str;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new SelfLockDispatchTask(this.packageName, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((SelfLockDispatchTask) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        // If one listener throws, the loop stops, so listeners registered after it are not called
        // for this package.
        for (SelfLockListener onSelfLock : (List<SelfLockListener>) AppLockCallbacks.selfLockCallbacks) {
            onSelfLock.onSelfLock(this.packageName);
        }
        return Unit.INSTANCE;
    }

    public final String packageName;
}
