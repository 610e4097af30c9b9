/*
 * Coroutine body that records one UpdateLogItem: the constructor's kind and label plus a fresh
 * random UUID and the current time, inserted through the DataFetcher held in
 * registry.preferenceHolder within a Room transaction on the database in context. create copies
 * kind, label and owner, so each invocation builds its own record.
 */
package app.melrebex;

import kotlin.coroutines.Continuation;
import kotlin.ResultKt;
import app.usage.db.DataFetcher;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import androidx.room.RoomDatabase;

import com.pelsavio.tmmssuite.scan.internal.database.updatedb.UpdateDataBase_Impl;

import java.util.Date;
import java.util.UUID;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import scanentry.UpdateLogItem;

public final  class InsertRecordContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
        public final String label;
        public final int kind;
        public final UpdateDatabaseHolder owner;
        public InsertRecordContinuation(int kind, String label, UpdateDatabaseHolder owner, Continuation completion) {
            super(2, completion);
           this.kind=kind;
                   this.label=label;
                   this.owner=owner;
        }

        @Override
        public final Continuation create(Object value, Continuation completion) {
            InsertRecordContinuation continuation = new InsertRecordContinuation(kind, label, owner, completion);
            return continuation;
        }

        @Override
        public final Object invoke(Object scope, Object continuation) {
            return ((InsertRecordContinuation) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
        }

        @Override
        public final Object invokeSuspend(Object value) {
            ResultKt.throwOnFailure(value);
            // Generated per run, so invoking twice inserts two items with distinct ids rather than
            // repeating one.
            String uuid = UUID.randomUUID().toString();
            // Milliseconds since the epoch from the device clock, which can be changed and move
            // backward.
            long offset = (new Date()).getTime();
            String label = this.label;
            int kind = this.kind;
            // Argument order is kind, time, UUID, label, unlike the constructor's kind, label,
            // owner.
            UpdateLogItem item = new UpdateLogItem(kind, offset, uuid, label);
            ResourceRegistry registry = owner.registry;
            RoomDatabase database = (UpdateDataBase_Impl) registry.context;
            database.assertNotSuspendingTransaction();
            database.beginTransaction();
            try {
                ((DataFetcher)registry.preferenceHolder).insert(item);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
            return Unit.INSTANCE;
        }
    }
