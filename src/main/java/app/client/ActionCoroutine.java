/*
 * Wraps a one-argument callback and its argument as a coroutine body that takes a CoroutineScope.
 * invoke makes a fresh copy through create, bound to the given continuation, and runs
 * invokeSuspend on that copy. invokeSuspend rethrows a failed result, otherwise calls block with
 * value once, and returns Unit without ever suspending.
 */
package app.client;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

/**
 * A function object to represent an action what would be run later.
 */
public final class ActionCoroutine<P> extends SuspendLambda implements Function2<CoroutineScope, Continuation, Object> {
    public final Function1<P, Unit> block;
    public final P value;

    public ActionCoroutine(Function1<P, Unit> block, P value, Continuation cont) {
        // Arity 2 matches the two parameters of the Function2 this implements.
        super(2, cont);

        this.block = block;
        this.value = value;
    }

    @Override
    public final Object invoke(CoroutineScope p1, Continuation p2) {
        return ((ActionCoroutine) create(p1, p2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation cont) {
        // The first argument, the scope, is dropped; only block and the stored value are carried
        // into the copy.
        return new ActionCoroutine(block, this.value, cont);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        kotlin.ResultKt.throwOnFailure(result);

        block.invoke(value);

        return Unit.INSTANCE;
    }
}
