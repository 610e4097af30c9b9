/*
 * Adapts a plain one-argument action into a two-argument suspend lambda. invoke builds a fresh
 * instance through create, binding the value, then runs invokeSuspend. That rethrows a failed
 * resume result, passes the value to collectAction and returns Unit, with no suspension point.
 */
package app.coroutine;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class CollectorInvoker extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object value;
    public final Function1 collectAction;

    public CollectorInvoker(Function1 collectAction, Continuation completion) {
        // Arity 2 covers the value plus the completion continuation.
        super(2, completion);
        this.collectAction = collectAction;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        CollectorInvoker invoker = new CollectorInvoker(collectAction, completion);
        invoker.value = value;
        return invoker;
    }

    @Override
    public final Object invoke(Object value, Object completion) {
        return ((CollectorInvoker) create(value, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object o) {
        kotlin.ResultKt.throwOnFailure(o);
        Object value = this.value;
        collectAction.invoke(value);
        return Unit.INSTANCE;
    }
}
