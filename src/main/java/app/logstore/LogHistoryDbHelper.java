/*
 * Owns the SQLite table log_history, which has an integer primary key, a Token text column and a
 * logTime text column. Creation only makes the table. Upgrade and downgrade run the same steps in
 * one transaction: make the table if absent, copy its rows into log_history_temp, drop it and
 * recreate it empty. After either version change the table holds no rows, and the old rows remain
 * only in log_history_temp.
 */
package app.logstore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.log.Logger2;

public final class LogHistoryDbHelper extends SQLiteOpenHelper {
    public static final String TAG = Logger2.tagFor(LogHistoryDbHelper.class);

    /**
     * Copies every log_history row, keeping _id, Token and logTime, into log_history_temp, then
     * drops log_history, so the caller must recreate it. The temp table is not created here, and
     * SQLiteDatabase.insert returns -1 instead of throwing when it fails, so rows are kept only if
     * log_history_temp already exists.
     */
    public static void migrateLogHistory(SQLiteDatabase sQLiteDatabase) {
        Logger2.debug(TAG, "start migrate log history database");
        // Makes sure the query below has a table to read, so a database without log_history simply
        // copies nothing.
        sQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS log_history(_id INTEGER PRIMARY KEY, Token TEXT, logTime TEXT )");
        Cursor query = sQLiteDatabase.query("log_history", null, null, null, null, null, null);
        while (query.moveToNext()) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("_id", Integer.valueOf(query.getInt(query.getColumnIndex("_id"))));
            contentValues.put("Token", query.getString(query.getColumnIndex("Token")));
            contentValues.put("logTime", query.getString(query.getColumnIndex("logTime")));
            sQLiteDatabase.insert("log_history_temp", null, contentValues);
            Logger2.debug(TAG, "old record:" + contentValues.toString());
        }
        query.close();
        sQLiteDatabase.execSQL("DROP TABLE IF EXISTS log_history");
    }

    public LogHistoryDbHelper(Context context, String str, SQLiteDatabase.CursorFactory cursorFactory, int i) {
        super(context, str, cursorFactory, i);
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public final void onCreate(SQLiteDatabase sQLiteDatabase) {
        Logger2.debug(TAG, "Create database");
        if (sQLiteDatabase != null) {
            Logger2.debug(TAG, "Create database Log history");
            sQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS log_history(_id INTEGER PRIMARY KEY, Token TEXT, logTime TEXT )");
        }
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public final void onDowngrade(SQLiteDatabase sQLiteDatabase, int i, int i2) {
        Logger2.debug(TAG, "Downgrade database, oldVer:" + i + "  newVer:" + i2);
        if (sQLiteDatabase == null) {
            return;
        }
        sQLiteDatabase.beginTransaction();
        try {
            sQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS log_history(_id INTEGER PRIMARY KEY, Token TEXT, logTime TEXT )");
            migrateLogHistory(sQLiteDatabase);
            sQLiteDatabase.execSQL("DROP TABLE IF EXISTS log_history");
            sQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS log_history(_id INTEGER PRIMARY KEY, Token TEXT, logTime TEXT )");
            sQLiteDatabase.setTransactionSuccessful();
        } finally {
            // If setTransactionSuccessful was not reached, for example because a statement threw,
            // endTransaction rolls back the copy and the drops together.
            sQLiteDatabase.endTransaction();
        }
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public final void onUpgrade(SQLiteDatabase sQLiteDatabase, int i, int i2) {
        Logger2.debug(TAG, "Upgrade database, oldVer:" + i + "  newVer:" + i2);
        if (sQLiteDatabase == null) {
            return;
        }
        sQLiteDatabase.beginTransaction();
        try {
            sQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS log_history(_id INTEGER PRIMARY KEY, Token TEXT, logTime TEXT )");
            migrateLogHistory(sQLiteDatabase);
            sQLiteDatabase.execSQL("DROP TABLE IF EXISTS log_history");
            sQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS log_history(_id INTEGER PRIMARY KEY, Token TEXT, logTime TEXT )");
            sQLiteDatabase.setTransactionSuccessful();
        } finally {
            sQLiteDatabase.endTransaction();
        }
    }
}
