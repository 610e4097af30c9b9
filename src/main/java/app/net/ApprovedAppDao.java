/*
 * Reads and writes approved-app rows through a Room database held by the given
 * NetworkCacheHandler, whose store is the database, target a shared statement and index the row
 * inserter. remove and insert each wrap one write in a transaction that commits only if the write
 * returns normally, while getAll maps each row of a query to an ApprovedApp.
 */
package app.net;

import androidx.room.util.DBUtil;

import androidx.room.util.CursorUtil;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import com.pelsavio.billingsecurity.database.EvriVoDataBase_Impl;

import java.util.ArrayList;
import java.util.UUID;

import androidx.sqlite.db.SupportSQLiteStatement;

import app.usage.db.DataFetcher;
import app.melrebex.ClearQuery;
import app.evrivo.core.HistoryRepository;

public final class ApprovedAppDao {
    public static final String TAG;
    public static final Object LOCK = new Object();
    public static ApprovedAppDao instance;
    public final NetworkCacheHandler database;

    static {
        TAG = HistoryRepository.class.getSimpleName();
    }

    public ApprovedAppDao(NetworkCacheHandler database) {
        this.database = database;
    }

    /**
     * Runs the shared statement with value as its first parameter, binding SQL NULL when value is
     * null because bindString rejects a null string.
     */
    public final void remove(final String value) {
        final RoomDatabase mDatabase = (EvriVoDataBase_Impl)this.database.store;
        mDatabase.assertNotSuspendingTransaction();
        final SharedSQLiteStatement statement = (ClearQuery)this.database.target;
        final SupportSQLiteStatement acquire = statement.acquire();
        if (value == null) {
            acquire.bindNull(1);
        }
        else {
            acquire.bindString(1, value);
        }
        // The transaction starts after binding; if executeUpdateDelete throws, endTransaction in
        // the finally block rolls back since setTransactionSuccessful was never reached.
        mDatabase.beginTransaction();
        try {
            acquire.executeUpdateDelete();
            mDatabase.setTransactionSuccessful();
        }
        finally {
            mDatabase.endTransaction();
            statement.release(acquire);
        }
    }

    public final ArrayList getAll() {
        final NetworkCacheHandler database = this.database;
        database.getClass();
        // Takes no bind arguments; rows come back newest first, so approval dates 100, 300 and 200
        // are returned as 300, 200, 100.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * from EvriVoApprovedApp ORDER BY ApprovedDate DESC", 0);
        final EvriVoDataBase_Impl mDatabase = (EvriVoDataBase_Impl)database.store;
        mDatabase.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query((RoomDatabase)mDatabase, query, false, null);
        try {
            // All four column indexes are looked up before any row is read, so a missing column
            // throws IllegalArgumentException and no list is returned.
            final int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            final int appNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "AppName");
            final int packageNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "PackageName");
            final int dateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ApprovedDate");
            final ArrayList list = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                // The three text columns are null-checked so SQL NULL becomes Java null; the date
                // is read first to match the ApprovedApp constructor's argument order.
                list.add(new ApprovedApp(cursor.getLong(dateIndex), cursor.isNull(idIndex) ? null : cursor.getString(idIndex), cursor.isNull(appNameIndex) ? null : cursor.getString(appNameIndex), cursor.isNull(packageNameIndex) ? null : cursor.getString(packageNameIndex)));
            }
            return list;
        }
        finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Each call builds a record with a fresh random UUID string as its id, so calling twice with
     * the same names yields two distinct records.
     */
    public final void insert(final long approvedDate, final String appName, final String packageName) {
        final ApprovedApp approvedApp = new ApprovedApp(approvedDate, UUID.randomUUID().toString(), appName, packageName);
        final RoomDatabase mDatabase = (EvriVoDataBase_Impl)this.database.store;
        mDatabase.assertNotSuspendingTransaction();
        mDatabase.beginTransaction();
        try {
            ((DataFetcher)this.database.index).insert(approvedApp);
            mDatabase.setTransactionSuccessful();
        }
        finally {
            mDatabase.endTransaction();
        }
    }
}
