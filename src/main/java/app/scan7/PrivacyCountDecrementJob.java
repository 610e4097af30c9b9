/*
 * Lowers by one the stored privacy risk counter that matches type: 1 for low, 2 for medium and 3
 * for high; any other type changes nothing. create copies type into a fresh instance, and invoke
 * runs it straight away.
 */
package app.scan7;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.Continuation;

public final class PrivacyCountDecrementJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final int type;

    public PrivacyCountDecrementJob(int type, Continuation continuation) {
        super(2, continuation);
        this.type = type;
    }

    @Override // coroutines.SuspendLambda
    public final Continuation create(Object obj, Continuation continuation) {
        return new PrivacyCountDecrementJob(this.type, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object completion) {
        return ((PrivacyCountDecrementJob) create((CoroutineScope) obj, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // coroutines.SuspendLambda
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        int type = this.type;
        // Each branch reads the current count and writes it back minus one. Example: a stored
        // medium count of 4 with type 2 is written as 3.
        if (type == 1) {
            ScanDataStore.setLowPrivacyRiskCount(ScanDataStore.getLowPrivacyRiskCount() - 1);
        } else if (type == 2) {
            ScanDataStore.setMediumPrivacyRiskCount(ScanDataStore.getMediumPrivacyRiskCount() - 1);
        } else if (type == 3) {
            ScanDataStore.setHighPrivacyRiskCount(ScanDataStore.getHighPrivacyRiskCount() - 1);
        }
        return Unit.INSTANCE;
    }
}
