/*
 * A Room open delegate that creates or drops the single handled_url table and, on each open, hands
 * the opened database to RoomOpenCallback together with the owning RoomDatabase.
 */
package remote;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.database.migration.RoomOpenCallback;

/**
 * The open delegate of HandledURLDatabase: the handled_url table keeps each URL already reported
 * (encoded_url), its status and the time it was handled.
 */
public final class WhitelistEntry extends RoomOpenHelper.Delegate {

    private final RoomDatabase database;

    public WhitelistEntry(RoomDatabase database, int version, boolean unused) {
        // The version goes to Room's delegate, which compares it with the schema version stored in
        // the file.
        super(version);
        this.database = database;
    }

    @Override
    public void createAllTables(@NonNull SupportSQLiteDatabase db) {
        // encoded_url is the primary key, so the table holds at most one row per URL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `handled_url` (`encoded_url` TEXT NOT NULL, `status` INTEGER NOT NULL, `time` INTEGER NOT NULL, PRIMARY KEY(`encoded_url`))");
    }

    @Override
    public void dropAllTables(@NonNull SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `handled_url`");
    }

    @Override
    public void onCreate(@NonNull SupportSQLiteDatabase db) {
    }

    @Override
    public void onOpen(@NonNull SupportSQLiteDatabase db) {
        RoomOpenCallback.attach(database, db);
    }
}
