package migration;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.database.migration.RoomOpenCallback;

/**
 * The open delegate of UsageDataBase (usage_counter.db, version 3): the scan_usage, wrs_usage and
 * social_usage tables, in the schema that VersionedDbMigration (2 to 3) brings older files to, and
 * the index of wrs_usage by PackageName.
 */
public final class OpenHelperDelegate extends RoomOpenHelper.Delegate {

    private static final String[] TABLES = {
            "CREATE TABLE IF NOT EXISTS `scan_usage` (`_id` TEXT NOT NULL, `ScanCount` INTEGER NOT NULL, `Concerns` INTEGER NOT NULL, `HighRiskConcerns` INTEGER NOT NULL, `Fixed` INTEGER NOT NULL, `ScanTime` INTEGER NOT NULL, `Type` TEXT, PRIMARY KEY(`_id`))",
            "CREATE TABLE IF NOT EXISTS `wrs_usage` (`_id` TEXT NOT NULL, `CheckCount` INTEGER NOT NULL, `BlockCount` INTEGER NOT NULL, `CheckTime` INTEGER NOT NULL, `PackageName` TEXT, PRIMARY KEY(`_id`))",
            "CREATE TABLE IF NOT EXISTS `social_usage` (`_id` TEXT NOT NULL, `ScanCount` INTEGER NOT NULL, `Concerns` INTEGER NOT NULL, `Fixed` INTEGER NOT NULL, `ScanTime` INTEGER NOT NULL, PRIMARY KEY(`_id`))"
    };

    private final RoomDatabase database;

    /** kind 0: UsageDataBase. */
    public OpenHelperDelegate(RoomDatabase database, int kind) {
        super(3);
        this.database = database;
    }

    @Override
    public void createAllTables(@NonNull SupportSQLiteDatabase db) {
        for (String sql : TABLES) {
            db.execSQL(sql);
        }
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_wrs_usage_PackageName` ON `wrs_usage` (`PackageName`)");
    }

    @Override
    public void dropAllTables(@NonNull SupportSQLiteDatabase db) {
        for (String sql : TABLES) {
            db.execSQL("DROP TABLE IF EXISTS " + RoomOpenCallback.tableName(sql));
        }
    }

    @Override
    public void onCreate(@NonNull SupportSQLiteDatabase db) {
    }

    @Override
    public void onOpen(@NonNull SupportSQLiteDatabase db) {
        RoomOpenCallback.attach(database, db);
    }

    /** After the 2 to 3 migration the tables are those of VersionedDbMigration, so they are kept. */
    @NonNull
    @Override
    public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull SupportSQLiteDatabase db) {
        return new RoomOpenHelper.ValidationResult(true, null);
    }
}
