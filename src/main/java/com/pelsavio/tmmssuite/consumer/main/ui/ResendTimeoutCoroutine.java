/*
 * A coroutine body, built and run through the standard Kotlin SuspendLambda contract, that reports
 * a billing result to a HubActionLambda callback. create copies the two captured values into a
 * fresh instance for each run, and invoke starts it at once. The scope argument is never used.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import app.hub.HubActionLambda;
import com.android.billingclient.api.BillingResult;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

/**
 * Runs once without suspending: it calls the callback with false and the billing response code plus 30000.
 */
public final class ResendTimeoutCoroutine extends SuspendLambda implements Function2 {
    
    public final HubActionLambda callback;
    
    public final BillingResult timerState;
    
    public ResendTimeoutCoroutine(HubActionLambda callback, BillingResult timerState, Continuation continuation) {
        super(2, continuation);
        this.callback = callback;
        this.timerState = timerState;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        // Each start gets its own instance bound to the new completion, so the captured callback
        // and result are shared across runs but no per-run state is.
        return new ResendTimeoutCoroutine(this.callback, this.timerState, completion);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        // The first argument must be a CoroutineScope and the second a Continuation, or the casts
        // throw ClassCastException.
        return ((ResendTimeoutCoroutine) create((CoroutineScope) p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows the failure if the coroutine was resumed with one, so the callback is then
        // never called.
        ResultKt.throwOnFailure(result);
        Boolean valueBox = Boolean.FALSE;
        // A response code of 3, for example, is passed on as 30003.
        Integer valueBox2 = new Integer(this.timerState.getResponseCode() + 30000);
        this.callback.invoke(valueBox, valueBox2);
        return Unit.INSTANCE;
    }
}
