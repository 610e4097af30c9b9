/*
 * Runs as a coroutine body that deletes rows for one package name. It uses the shared Room
 * statement in tokenStore's context slot, inside a transaction on the database in its holder slot.
 * create copies the captured fields into a fresh instance and invoke runs it. invokeSuspend never
 * suspends and returns Unit.
 */
package app.scan.apps;

import kotlin.ResultKt;
import app.usage.db.DeleteUsageStatement;

import androidx.room.SharedSQLiteStatement;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import com.pelsavio.tmmssuite.scan.internal.database.marsdb.MarsDataBase_Impl;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import androidx.sqlite.db.SupportSQLiteStatement;
import kotlin.coroutines.Continuation;


public final class DeleteRecordTask extends SuspendLambda implements Function2<Object, Object, Object> {
	public final String packageName;
	public final DatabaseHolder database;

	public DeleteRecordTask(DatabaseHolder databaseHolder, String PackageName, Continuation continuation) {
		super(2, continuation);
		this.database = databaseHolder;
		this.packageName = PackageName;
	}

	@Override
	public final Continuation create(Object obj, Continuation continuation) {
		return new DeleteRecordTask(this.database, this.packageName, continuation);
	}

	@Override
	public final Object invoke(Object coroutinescope, Object continuation) {
		return ((DeleteRecordTask) create((CoroutineScope) coroutinescope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
	}

	@Override
	public final Object invokeSuspend(Object obj) {
		// Rethrows if the coroutine was resumed with a failure; otherwise the resume value is
		// unused.
		ResultKt.throwOnFailure(obj);
		try {
			SafetyNetTokenStore tokenStore = this.database.tokenStore;
			String str = this.packageName;
			MarsDataBase_Impl dataBase_Impl = (MarsDataBase_Impl) tokenStore.holder;
			dataBase_Impl.assertNotSuspendingTransaction();
			SharedSQLiteStatement release = (DeleteUsageStatement) tokenStore.context;
			SupportSQLiteStatement acquire = release.acquire();
			// A null name is bound as SQL NULL, so parameter 1 is always bound before execution.
			if (str == null) {
				acquire.bindNull(1);
			} else {
				acquire.bindString(1, str);
			}
			dataBase_Impl.beginTransaction();
			try {
				acquire.executeUpdateDelete();
				dataBase_Impl.setTransactionSuccessful();
			} finally {
				dataBase_Impl.endTransaction();
				release.release(acquire);
			}
		} catch (Throwable th) {
			th.printStackTrace();
		}
		return Unit.INSTANCE;
	}
}
