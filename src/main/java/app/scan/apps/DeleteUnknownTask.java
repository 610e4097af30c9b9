/*
 * Runs as a coroutine body that deletes the unknown-app rows for one package name, using the
 * CleanupQuery held by the dao and the Room database behind it. Each run gets a new instance from
 * create, started by invoke. invokeSuspend completes without suspending.
 */
package app.scan.apps;

import kotlin.ResultKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;

import androidx.room.SharedSQLiteStatement;

import com.pelsavio.tmmssuite.scan.internal.database.marsdb.MarsDataBase_Impl;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import androidx.sqlite.db.SupportSQLiteStatement;
import kotlin.coroutines.Continuation;


public final class DeleteUnknownTask extends SuspendLambda implements Function2<Object, Object, Object> {
	public final String packageName;
	public final DatabaseHolder database;

	public DeleteUnknownTask(DatabaseHolder databaseHolder, String PackageName, Continuation continuation) {
		super(2, continuation);
		this.database = databaseHolder;
		this.packageName = PackageName;
	}

	@Override
	public final Continuation create(Object obj, Continuation continuation) {
		return new DeleteUnknownTask(this.database, this.packageName, continuation);
	}

	@Override
	public final Object invoke(Object coroutinescope, Object continuation) {
		return ((DeleteUnknownTask) create((CoroutineScope) coroutinescope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
	}

	@Override
	public final Object invokeSuspend(Object obj) {
		ResultKt.throwOnFailure(obj);
		try {
			PromptInfo dao = this.database.dao;
			String str = this.packageName;
			MarsDataBase_Impl dataBase_Impl = (MarsDataBase_Impl) dao.database;
			// Room's guard is run before the shared statement is taken from the dao.
			dataBase_Impl.assertNotSuspendingTransaction();
			SharedSQLiteStatement release = (CleanupQuery) dao.unknownAppQuery;
			SupportSQLiteStatement acquire = release.acquire();
			if (str == null) {
				acquire.bindNull(1);
			} else {
				acquire.bindString(1, str);
			}
			// Binding happens before the transaction opens, and the commit is marked only after
			// the delete returns normally.
			dataBase_Impl.beginTransaction();
			try {
				acquire.executeUpdateDelete();
				dataBase_Impl.setTransactionSuccessful();
			} finally {
				// Closing the transaction and releasing the statement sit in finally so a throwing
				// delete still leaves the shared compiled statement free for the next acquire.
				dataBase_Impl.endTransaction();
				release.release(acquire);
			}
		} catch (Throwable th) {
			th.printStackTrace();
		}
		return Unit.INSTANCE;
	}
}
