/*
 * Runs a statement that takes one string, chosen by taskType: 0 uses deleteCacheByUrlStatement, 1
 * uses deleteBWListByUrlStatement, and any other value uses deleteCacheByTypeStatement, each taken
 * from the repository's WtpDataStore. Every branch binds url as parameter 1, then runs the
 * statement through executeUpdateDelete in one Room transaction and releases it afterwards.
 * Nothing is caught here, so any failure reaches the code that calls run.
 */
package app.fraud;

import androidx.room.RoomDatabase;

import androidx.sqlite.db.SupportSQLiteStatement;
import app.usage.db.DeleteUsageStatement;

import com.pelsavio.tmmssuite.wtp.database.WtpDataBase_Impl;

public final class DeleteRunnable implements Runnable {
    public final int taskType;
    public final WtpRepository repository;
    /**
     * Bound as-is in every branch, including the default one; null is allowed.
     */
    public final String url;

    public DeleteRunnable(final WtpRepository repository, final String url, final int taskType) {
        this.taskType = taskType;
        this.repository = repository;
        this.url = url;
    }

    @Override
    public final void run() {
        switch (this.taskType) {
            default: {
                final String url = this.url;
                final WtpRepository repository = this.repository;
                final WtpDataStore dataStore = repository.dataStore;
                final RoomDatabase db = (WtpDataBase_Impl)dataStore.database;
                // Room throws here if called inside a suspending transaction, before the statement
                // is acquired.
                db.assertNotSuspendingTransaction();
                final SupportSQLiteStatement statement = ((DeleteUsageStatement)dataStore.deleteCacheByTypeStatement).acquire();
                // bindString is never handed null; a null url is bound as SQL NULL with bindNull
                // instead.
                if (url == null) {
                    statement.bindNull(1);
                }
                else {
                    statement.bindString(1, url);
                }
                db.beginTransaction();
                try {
                    statement.executeUpdateDelete();
                    db.setTransactionSuccessful();
                }
                finally {
                    // If the execute line throws, ending without setTransactionSuccessful rolls
                    // the change back, and the release below still runs.
                    db.endTransaction();
                    ((DeleteUsageStatement)dataStore.deleteCacheByTypeStatement).release(statement);
                }
                break;
            }
            // Same steps as the default branch, with the BW-list statement in place of the
            // cache-by-type one.
            case 1: {
                final String url = this.url;
                final WtpRepository repository = this.repository;
                final WtpDataStore dataStore = repository.dataStore;
                final RoomDatabase db = (WtpDataBase_Impl)dataStore.database;
                db.assertNotSuspendingTransaction();
                final SupportSQLiteStatement statement = ((DeleteUsageStatement)dataStore.deleteBWListByUrlStatement).acquire();
                if (url == null) {
                    statement.bindNull(1);
                }
                else {
                    statement.bindString(1, url);
                }
                db.beginTransaction();
                try {
                    statement.executeUpdateDelete();
                    db.setTransactionSuccessful();
                }
                finally {
                    db.endTransaction();
                    ((DeleteUsageStatement)dataStore.deleteBWListByUrlStatement).release(statement);
                }
                break;
            }
            // Same steps again, with the cache-by-url statement.
            case 0: {
                final String url = this.url;
                final WtpRepository repository = this.repository;
                final WtpDataStore dataStore = repository.dataStore;
                final RoomDatabase db = (WtpDataBase_Impl)dataStore.database;
                db.assertNotSuspendingTransaction();
                final SupportSQLiteStatement statement = ((DeleteUsageStatement)dataStore.deleteCacheByUrlStatement).acquire();
                if (url == null) {
                    statement.bindNull(1);
                }
                else {
                    statement.bindString(1, url);
                }
                db.beginTransaction();
                try {
                    statement.executeUpdateDelete();
                    db.setTransactionSuccessful();
                }
                finally {
                    db.endTransaction();
                    ((DeleteUsageStatement)dataStore.deleteCacheByUrlStatement).release(statement);
                }
                break;
            }
        }
    }
}
