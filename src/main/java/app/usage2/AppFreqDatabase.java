/*
 * Singleton SQLite helper for a database that holds one table, app_freq, mapping a package name to
 * its last-used time. The primary key on pkg_name keeps at most one row per package. Transaction
 * callbacks only write trace logs when the helper is registered as a transaction listener.
 */
package app.usage2;

import app.log.AppGlobals;
import app.log.AppLog;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteTransactionListener;

public final class AppFreqDatabase extends SQLiteOpenHelper implements SQLiteTransactionListener {
    private static final String DB_NAME = "app_man.dat";

    public static AppFreqDatabase instance;

    public AppFreqDatabase(Context
                                    context, String name, SQLiteDatabase.CursorFactory
                                    factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Lazily creates the helper at schema version 1 on the application context; synchronization
     * makes concurrent first callers share one instance.
     */
    public static synchronized AppFreqDatabase getInstance() {
        if (instance == null) {
            instance = new AppFreqDatabase(AppGlobals.appContext, DB_NAME, null, 1);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS app_freq("
                + " pkg_name TEXT NOT NULL,"
                + "last_used_time INTEGER NOT NULL,"
                + " primary key (pkg_name) );");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table, so all stored usage times are lost.
        db.execSQL("DROP TABLE IF EXISTS app_freq");
        db.execSQL("CREATE TABLE IF NOT EXISTS app_freq("
                + " pkg_name TEXT NOT NULL,"
                + "last_used_time INTEGER NOT NULL,"
                + " primary key (pkg_name) );");
    }

    @Override
    public void onBegin() {
        AppLog.trace("AppFreq-Transaction-Begin");
    }

    @Override
    public void onCommit() {
        AppLog.trace("AppFreq-Transaction-Commit");
    }

    @Override
    public void onRollback() {
        AppLog.trace("AppFreq-Transaction-Rollback");
    }

}
