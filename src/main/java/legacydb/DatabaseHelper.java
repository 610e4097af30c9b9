package legacydb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's plain SQLite files. Kind 1 is the SSO store (ssotoken.db) behind SsoTokenProvider:
 * one table per content URI (token, login flag, OIDC state, SafetyNet token). Kind 2 opens an
 * existing database file as it is (the legacy wtp.db that DatabaseMigration copies from) and
 * creates nothing in it.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private final int kind;

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, int kind) {
        super(context, name, factory, version);
        this.kind = kind;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (kind == 1) {
            db.execSQL("CREATE TABLE IF NOT EXISTS ssotoken (_id INTEGER PRIMARY KEY AUTOINCREMENT, token TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS login (_id INTEGER PRIMARY KEY AUTOINCREMENT, islogin TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS oidc (_id INTEGER PRIMARY KEY AUTOINCREMENT, oidcstate TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS safetynet (_id INTEGER PRIMARY KEY AUTOINCREMENT, safetynet TEXT)");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Tables that an older file lacks are created; existing rows stay.
        onCreate(db);
    }
}
