package app.client;

import app.callblock3.ViewUtils;
import continuations.Continuation2;
import coroutines.SuspendLambda;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

/**
 * Delivers the stored Throwable to block when run, in the same way ActionCoroutine delivers its
 * value.
 */
public final class ErrorCoroutine extends SuspendLambda implements Function2<CoroutineScope, Continuation2, Object> {
    public final Function1<Throwable, Unit> block;
    public final Throwable error;

    public ErrorCoroutine(Function1<Throwable, Unit> block, Throwable err, Continuation2 cont) {
        super(2, cont);

        this.block = block;
        this.error = err;
    }

    @Override
    public final Object invoke(CoroutineScope p1, Continuation2 p2) {
        // Copies itself bound to the given continuation and runs the body at once.
        return ((ErrorCoroutine) create(p1, p2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation2 create(Object value, Continuation2 cont) {
        return new ErrorCoroutine(block, error, cont);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Runs before block, so block is reached only if this returns normally.
        ViewUtils.throwOnFailure(result);

        block.invoke(error);

        return Unit.INSTANCE;
    }
}
