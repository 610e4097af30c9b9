/*
 * Coroutine body that runs one parameterless shared SQL statement inside a Room transaction. The
 * holder's registry supplies the database in context and the statement in localeStrings, each cast
 * to a concrete type, so a registry filled for another role fails with ClassCastException. create
 * copies the owner into a fresh instance and invoke runs the body once with Unit; the body itself
 * never suspends.
 */
package app.melrebex;

import kotlin.coroutines.Continuation;
import kotlin.ResultKt;
import app.scan.apps.CleanupQuery;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.pelsavio.tmmssuite.scan.internal.database.updatedb.UpdateDataBase_Impl;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

    public final class DeleteAllContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
        public final UpdateDatabaseHolder owner;
        public DeleteAllContinuation(UpdateDatabaseHolder owner, Continuation completion) {
            super(2, completion);
            this.owner=owner;

        }

        @Override
        public final Continuation create(Object value, Continuation c) {
            DeleteAllContinuation continuation = new DeleteAllContinuation(owner, c);
            return continuation;
        }

        @Override
        public final Object invoke(Object scope, Object continuation) {
            return ((DeleteAllContinuation) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
        }

        @Override
        public final Object invokeSuspend(Object value2) {
            ResultKt.throwOnFailure(value2);
            ResourceRegistry registry = owner.registry;
            RoomDatabase database = (UpdateDataBase_Impl) registry.context;
            // Room's guard against running this blocking work from within a suspending
            // transaction.
            database.assertNotSuspendingTransaction();
            SharedSQLiteStatement statement = (CleanupQuery) registry.localeStrings;
            SupportSQLiteStatement sqlStatement = statement.acquire();
            database.beginTransaction();
            try {
                sqlStatement.executeUpdateDelete();
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
                statement.release(sqlStatement);
            }
            return Unit.INSTANCE;
        }
    }
