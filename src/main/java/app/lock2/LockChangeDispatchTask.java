/*
 * Coroutine body that reports one lock-state change to every registered result listener. The
 * listener gets the package name, label, locked flag and self-lock flag. The values are held in
 * final fields, and create copies them into a fresh instance that then runs invokeSuspend.
 */
package app.lock2;

import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.Continuation;
import kotlin.ResultKt;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class LockChangeDispatchTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String label;
    public final boolean locked;

    public LockChangeDispatchTask(String packageName, String label,
                                  boolean locked, boolean selfLock,
                                  String reason, Continuation continuation) {
        super(2, continuation);
        this.packageName = packageName;
        this.label = label;
        this.locked = locked;
        this.selfLock = selfLock;
        this.reason = reason;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // All five values are copied, so the new instance dispatches exactly the same change.
        return new LockChangeDispatchTask(this.packageName, this.label, this.locked, this.selfLock, this.reason, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((LockChangeDispatchTask) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        // Listeners run in registration order on the coroutine's thread. If one throws, the loop
        // ends and later listeners never see the change.
        for (LockResultListener lockResultListener : (List<LockResultListener>) AppLockCallbacks.resultCallbacks) {
            String str = this.packageName;
            String str2 = this.label;
            boolean z = this.locked;
            boolean z2 = this.selfLock;
            lockResultListener.onResult(str, str2, z, z2);
        }
        return Unit.INSTANCE;
    }

    public final String packageName;
    public final boolean selfLock;
    public final String reason;
}
