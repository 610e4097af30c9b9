/*
 * Runs as a coroutine body that empties the extra-data store of one ExtraDataBase. invoke builds a
 * fresh instance bound to the given continuation and runs it at once. create keeps the same
 * database reference, so every copy clears the same store.
 */
package app.extrascan;

import kotlin.ResultKt;

import kotlin.coroutines.jvm.internal.SuspendLambda;



import com.pelsavio.tmmssuite.scan.internal.database.extradb.ExtraDataBase;

import kotlin.coroutines.Continuation;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import kotlin.Lazy;

public final class ExtraDataBaseCleanup extends SuspendLambda implements Function2<CoroutineScope, Continuation, Object> {
    public final ExtraDataBase $database;

    public ExtraDataBaseCleanup(ExtraDataBase extraDataBase, Continuation continuation) {
        super(2, continuation);
        this.$database = extraDataBase;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(CoroutineScope coroutineScope, Continuation continuation) {
        return ((ExtraDataBaseCleanup) create(coroutineScope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation completion) {
        return new ExtraDataBaseCleanup(this.$database, completion);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows a failure delivered as the resume value, so nothing is deleted in that case.
        ResultKt.throwOnFailure(obj);
        Lazy lazyValue = ExtraDataBase.extraDataScope;
        this.$database.clearExtraData();
        return Unit.INSTANCE;
    }
}
