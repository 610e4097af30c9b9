package app.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * The app's plain SQLite helper with one more kind: kind 0 is the feedback queue of mpa.dat
 * (table FeebackData: one row per log file waiting to be uploaded, with its retry count).
 * The other kinds are those of legacydb.DatabaseHelper.
 */
public class DatabaseHelper extends legacydb.DatabaseHelper {

    /** The shared mpa.dat helper, created once by AppCallbackAdapter. */
    public static DatabaseHelper instance;

    private final int kind;

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, int kind) {
        super(context, name, factory, version, kind);
        this.kind = kind;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        super.onCreate(db);
        if (kind == 0) {
            db.execSQL("CREATE TABLE IF NOT EXISTS FeebackData (_id INTEGER PRIMARY KEY AUTOINCREMENT, token TEXT, "
                    + "file_name TEXT, retry_num INTEGER, type INTEGER, extra TEXT)");
        }
    }
}
