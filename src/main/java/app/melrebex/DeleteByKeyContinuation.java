/*
 * Coroutine body that runs the registry's ClearQuery statement from stateHolder with the key bound
 * at index 1, inside a Room transaction on the database held in context. create copies owner and
 * key into a fresh instance for each invocation, and invoke runs the body once; nothing in it
 * suspends.
 */
package app.melrebex;

import kotlin.coroutines.Continuation;
import kotlin.ResultKt;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.pelsavio.tmmssuite.scan.internal.database.updatedb.UpdateDataBase_Impl;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class DeleteByKeyContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
        public final String key;
        public final UpdateDatabaseHolder owner;
        public DeleteByKeyContinuation(UpdateDatabaseHolder owner, String key, Continuation completion) {
            super(2, completion);
            this.owner=owner;
            this.key = key;
        }

        @Override
        public final Continuation create(Object value, Continuation c) {
            DeleteByKeyContinuation continuation = new DeleteByKeyContinuation(owner, key, c);
            return continuation;
        }

        @Override
        public final Object invoke(Object scope, Object continuation) {
            return ((DeleteByKeyContinuation) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
        }

        @Override
        public final Object invokeSuspend(Object value) {
            ResultKt.throwOnFailure(value);
            ResourceRegistry registry = owner.registry;
            RoomDatabase database = (UpdateDataBase_Impl) registry.context;
            database.assertNotSuspendingTransaction();
            SharedSQLiteStatement statement = (ClearQuery) registry.stateHolder;
            SupportSQLiteStatement sqlStatement = statement.acquire();
            // A null key binds SQL NULL; in a "= ?" comparison that matches no row, so nothing is
            // deleted.
            if (key == null) {
                sqlStatement.bindNull(1);
            } else {
                sqlStatement.bindString(1, key);
            }
            database.beginTransaction();
            try {
                // The affected-row count this returns is not used.
                sqlStatement.executeUpdateDelete();
                database.setTransactionSuccessful();
            } finally {
                // The transaction ends before the statement is released, on success or failure
                // alike, leaving the statement free for the next acquire.
                database.endTransaction();
                statement.release(sqlStatement);
            }
            return Unit.INSTANCE;
        }
    }
