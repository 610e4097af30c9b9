/*
 * Wraps a single insert of a scan history entry as a Kotlin suspend lambda with two arguments.
 * create copies the repository and entry into a fresh instance bound to the given completion.
 * invoke builds that instance and runs invokeSuspend straight away. invokeSuspend rethrows a
 * failed prior result, inserts through the repository's database wrapper and returns Unit.
 */
package app.tasks;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import scanentry.ScanHistoryItem;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class SaveEntryCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

    public final ScanHistoryRepository repository;
    public final ScanHistoryItem entry;

    public SaveEntryCoroutine(ScanHistoryRepository repository, ScanHistoryItem entry, Continuation continuation) {
        super(2, continuation);
        this.repository = repository;
        this.entry = entry;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new SaveEntryCoroutine(repository, entry, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        SaveEntryCoroutine coroutine = (SaveEntryCoroutine) create((CoroutineScope) scope, (Continuation) completion);
        return coroutine.invokeSuspend(Unit.INSTANCE);
    }

    // Inserts the entry into the scan database.
    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        ActionModeCallbackWrapper database = repository.database;
        // There is no suspension point, so the insert runs synchronously on whatever thread
        // resumes this coroutine. insertEntry needs a wrapper built from the scan database.
        database.insertEntry(entry);
        return Unit.INSTANCE;
    }
}
