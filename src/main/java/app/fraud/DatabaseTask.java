/*
 * Runs one deferred call, chosen by taskType, on a target object with a stored long. With 0 it
 * binds the long into a statement from a WtpRepository's data store and runs it in a Room
 * transaction. With 1 it calls positionAdvancing on an audio EventDispatcher, and any other value
 * calls onNotRespondingTimeout on a PrivacyResultFragment. The target must be the type its branch
 * casts to, or run throws ClassCastException.
 */
package app.fraud;

import androidx.room.RoomDatabase;

import androidx.sqlite.db.SupportSQLiteStatement;
import app.usage.db.DeleteUsageStatement;

import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.pelsavio.socialprivacyscanner.view.PrivacyResultFragment;
import com.pelsavio.tmmssuite.wtp.database.WtpDataBase_Impl;

public final class DatabaseTask implements Runnable {
    public final Object target;
    public final int taskType;
    public final long timestamp;

    public DatabaseTask(final Object target, final long timestamp, final int taskType) {
        this.taskType = taskType;
        this.target = target;
        this.timestamp = timestamp;
    }

    @Override
    public final void run() {
        switch (this.taskType) {
            default: {
                PrivacyResultFragment.onNotRespondingTimeout((PrivacyResultFragment)this.target, this.timestamp);
                break;
            }
            case 1: {
                ((AudioRendererEventListener.EventDispatcher)this.target).positionAdvancing(this.timestamp);
                break;
            }
            case 0: {
                final long timestamp = this.timestamp;
                final WtpRepository wtpRepository = (WtpRepository)this.target;
                // Throws NullPointerException here when the target is null, before any database
                // work starts.
                wtpRepository.getClass();
                try {
                    final WtpDataStore dataStore = wtpRepository.dataStore;
                    final RoomDatabase db = (WtpDataBase_Impl)dataStore.database;
                    db.assertNotSuspendingTransaction();
                    final SupportSQLiteStatement statement = ((DeleteUsageStatement)dataStore.updateTtlStatement).acquire();
                    // Binding happens before beginTransaction, so a failed bind never opens a
                    // transaction.
                    statement.bindLong(1, timestamp);
                    db.beginTransaction();
                    try {
                        statement.executeUpdateDelete();
                        db.setTransactionSuccessful();
                    }
                    finally {
                        db.endTransaction();
                        ((DeleteUsageStatement)dataStore.updateTtlStatement).release(statement);
                    }
                }
                catch (IllegalStateException ex) {
                    // An IllegalStateException anywhere in this block, such as one from Room's
                    // suspending-transaction check, is printed and swallowed, so run returns
                    // normally; other exceptions still propagate.
                    ex.printStackTrace();
                }
                break;
            }
        }
    }
}
