/*
 * Manages a SQLite database file stored in a fixed subfolder of external storage, holding a
 * product table, VPN host and state tables and a feature table. The constructor opens the file
 * once so the schema exists, falls back to recreateDatabase when that open throws, and then closes
 * its handle. On API 21 and up, the constructor and both getters open the file through the Context
 * with write-ahead logging; below that, the file is opened directly and rebuilt only when it
 * cannot be opened. extendDBSchema adds newer product columns one ALTER at a time, and
 * alterTableColumns runs it on its own.
 */
package com.pelsavio.vpn.common;

import android.content.Context;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.os.Environment;
import android.provider.BaseColumns;
import android.util.Log;

import java.io.File;

public class VpnSqliteHelper {

    private final static String TAG = "VPN_DB";

    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "VPN.db";
    public static final File DATABASE_FILE_PATH = Environment.getExternalStorageDirectory();
    /**
     * Both paths start at the external storage root: for a root R, the folder is R plus the
     * subfolder plus a trailing separator, and the full path is that folder followed by VPN.db.
     */
    public static final String DATABASE_FOLDER_PATH = DATABASE_FILE_PATH.getAbsolutePath() + File.separator + "yamato" + File.separator;
    public static final String DATABASE_FULL_PATH = DATABASE_FILE_PATH.getAbsolutePath() + File.separator + "yamato"
            + File.separator + DATABASE_NAME;

    private static final String TEXT_TYPE = " TEXT";
    private static final String INTEGER_TYPE = " INTEGER";
    private static final String FLOAT_TYPE = " FLOAT";
    private static final String COMMA_SEP = ",";

    /**
     * Already holds the four columns that extendDBSchema adds, so on a freshly created table those
     * ALTER statements fail as duplicates and are caught.
     */
    private static final String SQL_CREATE_PRODUCT_TABLE =
            "CREATE TABLE IF NOT EXISTS " + ProductInfoEntry.TABLE_NAME + " (" +
                    ProductInfoEntry._ID + " INTEGER PRIMARY KEY" + COMMA_SEP +
                    ProductInfoEntry.COLUMN_NAME_PRODUCT_ID + TEXT_TYPE + COMMA_SEP +
                    ProductInfoEntry.COLUMN_NAME_PRODUCT_VERSION + TEXT_TYPE + COMMA_SEP +
                    ProductInfoEntry.COLUMN_NAME_IS_PRODUCT_ENABLE + TEXT_TYPE + COMMA_SEP +
                    ProductInfoEntry.COLUMN_NAME_IS_CLOUD_MODE + INTEGER_TYPE + " DEFAULT 0 " + COMMA_SEP +
                    ProductInfoEntry.COLUMN_NAME_YAMATO_VERSIONE + FLOAT_TYPE + " DEFAULT 1.0 " + COMMA_SEP +
                    ProductInfoEntry.COLUMN_NAME_PRODUCT_CODE + INTEGER_TYPE + " DEFAULT 0" + COMMA_SEP +
                    ProductInfoEntry.COLUMN_NAME_PRODUCT_FEATURES + INTEGER_TYPE + " DEFAULT 0 " +
            ")";

    /**
     * Each ALTER repeats the type and default from the CREATE statement, so a file upgraded this
     * way matches a freshly created one.
     */
    private final static String upgradeAddIsCloudColumn = "ALTER TABLE " + ProductInfoEntry.TABLE_NAME +
                                                          " ADD COLUMN " + ProductInfoEntry.COLUMN_NAME_IS_CLOUD_MODE + " INTEGER DEFAULT 0 ";
    private final static String upgradeAddYamatoVersionColumn = "ALTER TABLE " + ProductInfoEntry.TABLE_NAME +
                                                          " ADD COLUMN " + ProductInfoEntry.COLUMN_NAME_YAMATO_VERSIONE + " FLOAT DEFAULT 1.0 ";
    private final static String upgradeAddProductFeaturesColumn = "ALTER TABLE " + ProductInfoEntry.TABLE_NAME +
            " ADD COLUMN " + ProductInfoEntry.COLUMN_NAME_PRODUCT_FEATURES + " INTEGER DEFAULT 0 ";
    private final static String upgradeAddProductCodeColumn = "ALTER TABLE " + ProductInfoEntry.TABLE_NAME +
            " ADD COLUMN " + ProductInfoEntry.COLUMN_NAME_PRODUCT_CODE + " INTEGER DEFAULT 0 ";

    /**
     * host_id is declared as a foreign key to product.product_id.
     */
    private static final String SQL_CREATE_VPN_HOST_TABLE =
            "CREATE TABLE vpn_host (_id INTEGER PRIMARY KEY,host_id INTEGER,auth_key TEXT,FOREIGN KEY(host_id) REFERENCES product(product_id) )";

    private static final String SQL_CREATE_VPN_STATE_TABLE =
            "CREATE TABLE vpn_state (_id INTEGER PRIMARY KEY,is_vpn_on INTEGER )";

    private static final String SQL_CREATE_YAMATO_FEATURE_TABLE =
            "CREATE TABLE IF NOT EXISTS " + YamatoCloudFeature.TABLE_NAME + " (" +
                    YamatoCloudFeature._ID + " INTEGER PRIMARY KEY" + COMMA_SEP +
                    YamatoCloudFeature.COLUMN_NAME_YAMATO_FEATURE + INTEGER_TYPE + " DEFAULT 0" +
                    " )";

    /**
     * Static, so every instance shares the context from the latest constructor call; it stays null
     * until an instance is built, and getDatabaseEnableWAL reads it.
     */
    private static Context mContext = null;

    /**
     * Opens the file only to ensure it exists with its tables, then closes that handle; callers
     * obtain their own handles from the getters.
     */
    public VpnSqliteHelper(Context context) {
        SQLiteDatabase db = null;
        mContext = context;
        Log.d(TAG, "VpnSqliteHelper");
        try {
            if (isEnableWAL()) {
                Log.d(TAG, "64 bit");
                db = getDatabaseEnableWAL();
                Log.d(TAG, "get database success");
                // getDatabaseEnableWAL returns null when its open throws, and in that case table
                // creation is skipped.
                if (db != null) {
                    // Table errors are handled here so they don't reach the outer catch and
                    // trigger recreateDatabase.
                    try {
                        createTables(db);
                        Log.d(TAG, "create tables");
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Below API 21 the file is only opened, never created, so a missing or unreadable
                // file throws and leads to recreateDatabase.
                db = SQLiteDatabase.openDatabase(DATABASE_FULL_PATH, null, SQLiteDatabase.OPEN_READWRITE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            recreateDatabase();
        } finally {
            // Closes only the handle opened in the try block.
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
    }

    /**
     * Creates the four tables, then runs extendDBSchema so an older product table missing newer
     * columns gains them.
     */
    private void createTables(SQLiteDatabase db) {
        Log.d(TAG, "[createTables] start createTables()");
        db.execSQL(SQL_CREATE_PRODUCT_TABLE);
        db.execSQL(SQL_CREATE_VPN_HOST_TABLE);
        db.execSQL(SQL_CREATE_VPN_STATE_TABLE);
        db.execSQL(SQL_CREATE_YAMATO_FEATURE_TABLE);
        extendDBSchema(db);
    }

    /**
     * Each ALTER has its own try because SQLite rejects adding a column that already exists;
     * isolating them lets the later columns still be added when earlier ones are present.
     */
    private void extendDBSchema(SQLiteDatabase db) {
        Log.d(TAG, "extendDBSchema");
        try {
            Log.d(TAG,  "add column is_cloud to product table");
            db.execSQL(upgradeAddIsCloudColumn);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.toString());
        }
        try {
            Log.d(TAG,  "add column yamato_version to product table");
            db.execSQL(upgradeAddYamatoVersionColumn);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.toString());
        }
        try {
            Log.d(TAG,  "add column product_feature to product table");
            db.execSQL(upgradeAddProductFeaturesColumn);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

        try {
            Log.d(TAG,  "add column product_code to product table");
            db.execSQL(upgradeAddProductCodeColumn);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Opens or creates the file through the stored Context with write-ahead logging, and returns
     * null when that throws, so callers must check.
     */
    private SQLiteDatabase getDatabaseEnableWAL() {
        SQLiteDatabase db = null;
        try {
            db = mContext.openOrCreateDatabase(DATABASE_FULL_PATH, Context.MODE_ENABLE_WRITE_AHEAD_LOGGING, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return db;
    }

    /**
     * True from API 21 (LOLLIPOP) onward; for example, API 19 returns false and the direct open
     * paths are used.
     */
    private boolean isEnableWAL() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }
        return false;
    }

    /**
     * Rebuilds from scratch: makes the folder if absent, opens or creates the file read-write and
     * creates the tables. A failed mkdirs is only logged, after which the open throws and the
     * method returns null. The returned handle stays open for the caller.
     */
    private SQLiteDatabase recreateDatabase() {
        Log.d(TAG,  "[recreateDatabase] start recreateDatabase()");
        SQLiteDatabase db = null;
        try {
            File folder = new File(DATABASE_FOLDER_PATH);
            if (!folder.exists()) {
                if (folder.mkdirs()) {
                    Log.d(TAG, "[recreateDatabase] mkdirs success");
                } else {
                    Log.w(TAG, "[recreateDatabase] mkdirs failed");
                }
            }
            db = SQLiteDatabase.openOrCreateDatabase(DATABASE_FULL_PATH, null);
            createTables(db);
        } catch (SQLiteException se) {
            se.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return db;
    }

    /**
     * Brings the product table of an existing file up to date without running the CREATE
     * statements, creating the folder and file first if needed.
     */
    public void alterTableColumns() {
        Log.d(TAG,  "[alterTableColumns]");
        SQLiteDatabase db = null;
        try {
            File folder = new File(DATABASE_FOLDER_PATH);
            if (!folder.exists()) {
                if (folder.mkdirs()) {
                    Log.d(TAG, "[recreateDatabase] mkdirs success");
                } else {
                    Log.w(TAG, "[recreateDatabase] mkdirs failed");
                }
            }
            db = SQLiteDatabase.openOrCreateDatabase(DATABASE_FULL_PATH, null);
            extendDBSchema(db);
        } catch (SQLiteException se) {
            se.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * On API 21 and up, returns the same kind of WAL read-write handle as getWritableDatabase.
     * Below that, it opens read-only; a file that cannot be opened is rebuilt and the read-write
     * handle from recreateDatabase is returned, while any other SQLiteException yields null.
     */
    public synchronized SQLiteDatabase getReadableDatabase() {
        SQLiteDatabase database = null;
        if (isEnableWAL()) {
            database = getDatabaseEnableWAL();
        } else {
            try {
                database = SQLiteDatabase.openDatabase(DATABASE_FULL_PATH, null, SQLiteDatabase.OPEN_READONLY);
            } catch(SQLiteCantOpenDatabaseException ce) {
                ce.printStackTrace();
                return recreateDatabase();
            } catch (SQLiteException se) {
                se.printStackTrace();
                return database;
            }
            // The lock check is only logged and does not change the result.
            if (database.isDbLockedByCurrentThread()) {
                Log.d(TAG, "isDbLockedByCurrentThread()");
            }
        }
        return database;
    }

    /**
     * Mirrors getReadableDatabase but opens with OPEN_READWRITE; a generic SQLiteException leaves
     * the result null. Callers can receive null on either path.
     */
    public synchronized SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase database = null;
        if (isEnableWAL()) {
            database = getDatabaseEnableWAL();
        } else {
            try {
                database = SQLiteDatabase.openDatabase(DATABASE_FULL_PATH, null, SQLiteDatabase.OPEN_READWRITE);
            } catch (SQLiteCantOpenDatabaseException ce) {
                ce.printStackTrace();
                database = recreateDatabase();
            } catch (SQLiteException se) {
                se.printStackTrace();
            }
        }
        return database;
    }

    /**
     * Table and column names for the product table; _ID comes from BaseColumns.
     */
    public static abstract class ProductInfoEntry implements BaseColumns {
        public static final String TABLE_NAME = "product";
        public static final String COLUMN_NAME_PRODUCT_ID = "product_id";
        public static final String COLUMN_NAME_PRODUCT_VERSION = "product_version";
        public static final String COLUMN_NAME_SUBTITLE = "subtitle";
        public static final String COLUMN_NAME_IS_PRODUCT_ENABLE = "is_product_enable";
        public static final String COLUMN_NAME_IS_CLOUD_MODE = "is_cloud_mode";
        public static final String COLUMN_NAME_YAMATO_VERSIONE = "yamato_version";
        public static final String COLUMN_NAME_PRODUCT_CODE = "product_code";
        public static final String COLUMN_NAME_PRODUCT_FEATURES = "product_features";
    }

    /**
     * Names for the feature table, which has a single integer column besides _ID.
     */
    public static abstract class YamatoCloudFeature implements BaseColumns {
        public static final String TABLE_NAME = "yamato_features";
        public static final String COLUMN_NAME_YAMATO_FEATURE = "yamato_feature";
    }
}
