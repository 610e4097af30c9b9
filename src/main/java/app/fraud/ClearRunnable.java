/*
 * Runs one of two parameterless statements from a WtpDataStore through executeUpdateDelete inside
 * one Room transaction, picked by taskType: 0 uses clearCacheStatement and any other value uses
 * clearBWListStatement. Both branches keep the same order: check the calling context, acquire the
 * statement, begin the transaction, execute, mark it successful, then end the transaction and
 * release the statement in finally.
 */
package app.fraud;

import androidx.room.RoomDatabase;

import androidx.sqlite.db.SupportSQLiteStatement;
import app.usage.db.DeleteUsageStatement;

import com.pelsavio.tmmssuite.wtp.database.WtpDataBase_Impl;

public final class ClearRunnable implements Runnable {
    public final int taskType;
    public final WtpDataStore store;

    public ClearRunnable(final WtpDataStore store, final int taskType) {
        this.taskType = taskType;
        this.store = store;
    }

    @Override
    public final void run() {
        switch (this.taskType) {
            default: {
                final WtpDataStore store = this.store;
                final RoomDatabase db = (WtpDataBase_Impl)store.database;
                // Room throws here if the call runs inside a suspending transaction, before any
                // statement is acquired or any transaction opened.
                db.assertNotSuspendingTransaction();
                final SupportSQLiteStatement statement = ((DeleteUsageStatement)store.clearBWListStatement).acquire();
                db.beginTransaction();
                try {
                    statement.executeUpdateDelete();
                    db.setTransactionSuccessful();
                }
                finally {
                    // Ending without setTransactionSuccessful rolls the change back, so an
                    // exception from the execute line leaves the table as it was, and the release
                    // below still runs.
                    db.endTransaction();
                    ((DeleteUsageStatement)store.clearBWListStatement).release(statement);
                }
                break;
            }
            case 0: {
                final WtpDataStore store = this.store;
                final RoomDatabase db = (WtpDataBase_Impl)store.database;
                db.assertNotSuspendingTransaction();
                final SupportSQLiteStatement statement = ((DeleteUsageStatement)store.clearCacheStatement).acquire();
                db.beginTransaction();
                try {
                    statement.executeUpdateDelete();
                    db.setTransactionSuccessful();
                }
                finally {
                    db.endTransaction();
                    ((DeleteUsageStatement)store.clearCacheStatement).release(statement);
                }
                break;
            }
        }
    }
}
