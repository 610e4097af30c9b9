/*
 * A coroutine body that writes one detection record through VirusRepository.saveEntry, using five
 * values captured at construction: package name, info text, result type, result detail and
 * behavior bitmap string. create copies all of them, with the repository, into a fresh job bound
 * to the given continuation. invoke creates and immediately runs that copy, so each launch works
 * on its own instance. invokeSuspend rethrows a failed resumed value first, and repository
 * exceptions are not caught.
 */
package app.melrolin;

import kotlin.coroutines.Continuation;
import kotlin.ResultKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;


public final class UpdateDetectedJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String behaviorBitmap;
    public final String packageName;
    public final String malwareInfo;
    public final String resultDetail;
    public final int resultType;
    public final VirusRepository store;

    public UpdateDetectedJob(VirusRepository store, String packageName, String malwareInfo, int resultType, String resultDetail, String behaviorBitmap, Continuation completion) {
        super(2, completion);
        this.store = store;
        this.packageName = packageName;
        this.malwareInfo = malwareInfo;
        this.resultType = resultType;
        this.resultDetail = resultDetail;
        this.behaviorBitmap = behaviorBitmap;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new UpdateDetectedJob(this.store, this.packageName, this.malwareInfo, this.resultType, this.resultDetail, this.behaviorBitmap, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((UpdateDetectedJob) this.create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        // saveEntry takes resultType first, followed by package name, info, detail and bitmap,
        // which differs from the constructor's argument order.
        store.saveEntry(this.resultType, this.packageName, this.malwareInfo, this.resultDetail, this.behaviorBitmap);
        return Unit.INSTANCE;
    }
}
