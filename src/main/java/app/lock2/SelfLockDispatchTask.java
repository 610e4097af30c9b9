package app.lock2;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

/**
 * Passes packageName to each registered SelfLockListener in the order they registered.
 */
public final class SelfLockDispatchTask extends B9.j_2 implements Function2 {
    public SelfLockDispatchTask(String str, z9.f continuation) {
        super(2, continuation);
        this.packageName = str;
    }

    @Override
    public final z9.f create(Object obj, z9.f continuation) {
        // Each invocation runs on a new copy carrying the same packageName.
        return new SelfLockDispatchTask(this.packageName, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((SelfLockDispatchTask) create((CoroutineScope) obj, (z9.f) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        f5.j_2.i(obj);
        for (SelfLockListener onSelfLock : (List<SelfLockListener>) AppLockCallbacks.selfLockCallbacks) {
            onSelfLock.onSelfLock(this.packageName);
        }
        return Unit.INSTANCE;
    }

    public final String packageName;
}
