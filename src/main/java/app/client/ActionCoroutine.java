package app.client;

import app.callblock3.ViewUtils;
import continuations.Continuation2;
import coroutines.SuspendLambda;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

/**
 * A function object to represent an action what would be run later.
 */
public final class ActionCoroutine<P> extends SuspendLambda implements Function2<CoroutineScope, Continuation2, Object> {
    public final Function1<P, Unit> block;
    public final P value;

    public ActionCoroutine(Function1<P, Unit> block, P value, Continuation2 cont) {
        super(2, cont);

        this.block = block;
        this.value = value;
    }

    @Override
    public final Object invoke(CoroutineScope p1, Continuation2 p2) {
        // Copies itself bound to the given continuation, then runs the body at once with Unit as
        // the result.
        return ((ActionCoroutine) create(p1, p2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation2 create(Object value, Continuation2 cont) {
        // The value argument is ignored, so the copy keeps this.value.
        return new ActionCoroutine(block, this.value, cont);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // This check runs before block, so block only runs if it returns normally.
        ViewUtils.throwOnFailure(result);

        block.invoke(value);

        return Unit.INSTANCE;
    }
}
