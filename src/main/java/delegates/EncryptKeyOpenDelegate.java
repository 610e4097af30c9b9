/*
 * Tells Room how to create, drop and open this database. Room calls these callbacks, and onOpen
 * hands the opened file to RoomOpenCallback.
 */
package delegates;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.database.migration.RoomOpenCallback;

/**
 * The open delegate of EncryptKeyDatabase (tmms.db): the encrypt_key table maps an EncryptKey to
 * its EncryptValue.
 */
public final class EncryptKeyOpenDelegate extends RoomOpenHelper.Delegate {

    private final RoomDatabase database;

    public EncryptKeyOpenDelegate(RoomDatabase database, int version, boolean unused) {
        // The version goes to RoomOpenHelper.Delegate; the boolean argument is ignored.
        super(version);
        this.database = database;
    }

    @Override
    public void createAllTables(@NonNull SupportSQLiteDatabase db) {
        // EncryptKey is the primary key, so each key holds one value, and IF NOT EXISTS makes a
        // repeated call harmless.
        db.execSQL("CREATE TABLE IF NOT EXISTS `encrypt_key` (`EncryptKey` TEXT NOT NULL, `EncryptValue` TEXT, PRIMARY KEY(`EncryptKey`))");
    }

    @Override
    public void dropAllTables(@NonNull SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `encrypt_key`");
    }

    @Override
    public void onCreate(@NonNull SupportSQLiteDatabase db) {
    }

    @Override
    public void onOpen(@NonNull SupportSQLiteDatabase db) {
        RoomOpenCallback.attach(database, db);
    }
}
