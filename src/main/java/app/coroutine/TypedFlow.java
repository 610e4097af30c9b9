/*
 * Wraps an upstream flow so each collector is first wrapped in an AppLog built with the stored
 * type, and hands that wrapper to upstream.collect.
 */
package app.coroutine;


import app.log.AppLog;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.Unit;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class TypedFlow implements Flow {
    public final Flow upstream;
    public final Class type;

    public TypedFlow(Flow upstream, Class type) {
        this.upstream = upstream;
        this.type = type;
    }

    @Override
    public final Object collect(FlowCollector collector, Continuation continuation) {
        AppLog logger = new AppLog(collector, type);
        Object result = upstream.collect(logger, continuation);
        // Passes the suspension marker through unchanged so the caller suspends too; any other
        // result means upstream finished, reported as Unit.
        if (result == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return result;
        }
        return Unit.INSTANCE;
    }
}
