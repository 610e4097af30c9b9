/*
 * Wraps a callback that takes a Throwable, together with the error to hand it, as a coroutine body
 * for a CoroutineScope. invoke builds a copy through create and runs invokeSuspend on it.
 * invokeSuspend checks the resume result, passes error to block and returns Unit without
 * suspending.
 */
package app.client;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class ErrorCoroutine extends SuspendLambda implements Function2<CoroutineScope, Continuation, Object> {
    public final Function1<Throwable, Unit> block;
    public final Throwable error;

    public ErrorCoroutine(Function1<Throwable, Unit> block, Throwable err, Continuation cont) {
        super(2, cont);

        this.block = block;
        this.error = err;
    }

    @Override
    public final Object invoke(CoroutineScope p1, Continuation p2) {
        return ((ErrorCoroutine) create(p1, p2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation cont) {
        // The scope argument is not kept; the copy shares the same block and error.
        return new ErrorCoroutine(block, error, cont);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // throwOnFailure rethrows when the resume value holds a failure, so block then is not
        // called.
        kotlin.ResultKt.throwOnFailure(result);

        block.invoke(error);

        return Unit.INSTANCE;
    }
}
