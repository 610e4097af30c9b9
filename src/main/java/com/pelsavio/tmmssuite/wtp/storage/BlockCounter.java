/*
 * Keeps block history and trusted Wi-Fi networks in wtp_block.db through a single helper created
 * on the first db() call. Every static method goes through db(), which returns the shared writable
 * database. Log queries and deletes filter on Type, so the two log kinds never mix. A version
 * change drops both tables and creates them again, so all stored rows are lost.
 */
package com.pelsavio.tmmssuite.wtp.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The web-protection history and the trusted Wi-Fi list, in one SQLite database.
 * Log type 0 is a web threat block, 1 a parental-control block; each row has the URL, its category
 * (or the category text when the number is -1), the level and the time it was blocked.
 */
public final class BlockCounter extends SQLiteOpenHelper {
    private static final String DB_NAME = "wtp_block.db";
    /**
     * Raising this runs onUpgrade, which wipes both tables.
     */
    private static final int DB_VERSION = 1;
    private static final String TABLE_LOG = "block_log";
    private static final String TABLE_TRUSTED_WIFI = "trusted_wifi";

    /**
     * Guarded by the synchronized db().
     */
    private static BlockCounter instance;

    private BlockCounter(Context context) {
        // The application context keeps the helper from holding on to an activity; the given
        // context is used only when it has none.
        super(context.getApplicationContext() != null ? context.getApplicationContext() : context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Synchronized so that concurrent first calls create only one helper; getWritableDatabase
     * opens or creates the file, running onCreate the first time, and may touch the disk.
     */
    private static synchronized SQLiteDatabase db(Context context) {
        if (instance == null) {
            instance = new BlockCounter(context);
        }
        return instance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Category defaults to -1, the case where Category_str holds the category text; Level
        // defaults to 0.
        db.execSQL("CREATE TABLE " + TABLE_LOG + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, Type INTEGER NOT NULL,"
                + " URL TEXT, Category INTEGER DEFAULT -1, Category_str TEXT, Level INTEGER DEFAULT 0,"
                + " DateCreated INTEGER NOT NULL)");
        // The UNIQUE BSSID lets addTrustedWifi replace an existing entry instead of adding a
        // duplicate.
        db.execSQL("CREATE TABLE " + TABLE_TRUSTED_WIFI + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " WifiBSSID TEXT NOT NULL UNIQUE, WifiName TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOG);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TRUSTED_WIFI);
        onCreate(db);
    }

    // ---- block history ----

    /** The logs of one type, newest first. */
    public static Cursor queryLogs(Context context, int type) {
        // The type is bound as text, and SQLite's integer affinity on Type makes "0" match 0. The
        // caller must close the returned cursor.
        return db(context).query(TABLE_LOG, null, "Type = ?", new String[] {String.valueOf(type)},
                null, null, "DateCreated DESC");
    }

    public static int getBlockCount(Context context, int type) {
        // Runs COUNT(*) with the same Type filter; the long result is narrowed to int.
        return (int) DatabaseUtils.queryNumEntries(db(context), TABLE_LOG, "Type = ?",
                new String[] {String.valueOf(type)});
    }

    public static int getCount(Context context, int type) {
        return getBlockCount(context, type);
    }

    public static void deleteLog(Context context, int type, int id) {
        // Both the type and the id must match, so an id taken from the other log type deletes
        // nothing.
        db(context).delete(TABLE_LOG, "Type = ? AND _id = ?", new String[] {String.valueOf(type), String.valueOf(id)});
    }

    public static void deleteAllLogs(Context context, int type) {
        db(context).delete(TABLE_LOG, "Type = ?", new String[] {String.valueOf(type)});
    }

    // ---- trusted Wi-Fi ----

    public static Cursor queryTrustedWifi(Context context) {
        // Sorted by WifiName ascending, so rows with a null name come first.
        return db(context).query(TABLE_TRUSTED_WIFI, null, null, null, null, null, "WifiName");
    }

    public static int getTrustedWifiCount(Context context) {
        return (int) DatabaseUtils.queryNumEntries(db(context), TABLE_TRUSTED_WIFI);
    }

    public static boolean isTrustedWifi(Context context, String bssid) {
        // A null BSSID is never trusted, and no query is run.
        if (bssid == null) {
            return false;
        }
        return DatabaseUtils.queryNumEntries(db(context), TABLE_TRUSTED_WIFI, "WifiBSSID = ?",
                new String[] {bssid}) > 0;
    }

    public static void addTrustedWifi(Context context, String bssid, String name) {
        ContentValues values = new ContentValues();
        values.put("WifiBSSID", bssid);
        values.put("WifiName", name);
        // With CONFLICT_REPLACE, adding "aa:bb" a second time deletes the old row and inserts a
        // new one with a new _id and the new name.
        db(context).insertWithOnConflict(TABLE_TRUSTED_WIFI, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static void deleteTrustedWifi(Context context, int id) {
        db(context).delete(TABLE_TRUSTED_WIFI, "_id = ?", new String[] {String.valueOf(id)});
    }

    public static void deleteAllTrustedWifi(Context context) {
        // A null where clause deletes every row.
        db(context).delete(TABLE_TRUSTED_WIFI, null, null);
    }
}
