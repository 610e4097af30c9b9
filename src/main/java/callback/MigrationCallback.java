/*
 * Supplies Room with the schemas of two databases from one delegate, chosen by the database's
 * class. The constructor picks the version (14 for WtpDataBase, 5 for any other database) and the
 * matching table and index statements. createAllTables runs those statements on a new file and
 * dropAllTables removes the tables. onOpen hands the opened connection to RoomOpenCallback.attach
 * together with the owning database.
 */
package callback;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.database.migration.RoomOpenCallback;

import com.pelsavio.tmmssuite.wtp.database.WtpDataBase;

/**
 * The open delegate of WtpDataBase (version 14) and SymeNixDataBase (version 5): it creates and
 * drops their tables and indices, in the schema that VersionedDbMigration brings older files to.
 */
public final class MigrationCallback extends RoomOpenHelper.Delegate {

    private static final String[] WTP_TABLES = {
            "CREATE TABLE IF NOT EXISTS `WtpHistory` (`_id` TEXT NOT NULL, `URL` TEXT, `PkgName` TEXT, `Type` INTEGER NOT NULL, `Category` INTEGER NOT NULL, `Level` INTEGER NOT NULL, `DateCreated` INTEGER NOT NULL, `Purged` INTEGER NOT NULL, PRIMARY KEY(`_id`))",
            "CREATE TABLE IF NOT EXISTS `WtpBWList` (`_id` TEXT NOT NULL, `URL` TEXT, `Name` TEXT, `Type` INTEGER NOT NULL, PRIMARY KEY(`_id`))",
            "CREATE TABLE IF NOT EXISTS `WtpCache` (`_id` TEXT NOT NULL, `URL` TEXT, `Type` INTEGER NOT NULL, `Category` INTEGER NOT NULL, `Level` INTEGER NOT NULL, `Score` INTEGER NOT NULL, `DateCreated` INTEGER NOT NULL, `WildcardLevel` INTEGER NOT NULL DEFAULT -1, `TTL` INTEGER NOT NULL DEFAULT 604800000, PRIMARY KEY(`_id`))"
    };
    private static final String[] WTP_INDICES = {
            "CREATE INDEX IF NOT EXISTS `index_WtpHistory_PkgName` ON `WtpHistory` (`PkgName`)",
            "CREATE INDEX IF NOT EXISTS `index_WtpBWList_URL` ON `WtpBWList` (`URL`)"
    };
    private static final String[] SYMENIX_TABLES = {
            "CREATE TABLE IF NOT EXISTS `smsFma_v3` (`_id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, `smsSha1` TEXT NOT NULL, `batchId` INTEGER NOT NULL, `senderId` TEXT NOT NULL, `fmaRes` TEXT NOT NULL, `fbnArbiter` TEXT, `fbnIsSpam` INTEGER NOT NULL, `source` TEXT NOT NULL, `expireDate` INTEGER NOT NULL, `alreadyExposed` INTEGER NOT NULL, `date` INTEGER NOT NULL, `isDetectedBefore` INTEGER NOT NULL)",
            "CREATE TABLE IF NOT EXISTS `notiScan_v2` (`_id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, `url` TEXT, `category` INTEGER NOT NULL, `level` INTEGER NOT NULL, `score` INTEGER NOT NULL, `risk` INTEGER NOT NULL, `counted` INTEGER NOT NULL, `dateCreated` INTEGER NOT NULL)"
    };

    private final RoomDatabase database;
    private final String[] tables;
    private final String[] indices;

    public MigrationCallback(RoomDatabase database) {
        // The version must reach the superclass in the first statement, before any field is set,
        // so the instanceof test is repeated below; both tests must agree.
        super(database instanceof WtpDataBase ? 14 : 5);
        this.database = database;
        boolean wtp = database instanceof WtpDataBase;
        this.tables = wtp ? WTP_TABLES : SYMENIX_TABLES;
        // SymeNixDataBase has no indices, so an empty array makes the index loop run zero times
        // and needs no null check.
        this.indices = wtp ? WTP_INDICES : new String[0];
    }

    @Override
    public void createAllTables(@NonNull SupportSQLiteDatabase db) {
        // Tables go first because CREATE INDEX fails on a table that does not exist yet. IF NOT
        // EXISTS lets the same statements run on a file that already has them.
        for (String sql : tables) {
            db.execSQL(sql);
        }
        for (String sql : indices) {
            db.execSQL(sql);
        }
    }

    @Override
    public void dropAllTables(@NonNull SupportSQLiteDatabase db) {
        for (String sql : tables) {
            // Only tables are dropped, since SQLite removes a table's indices along with it. Each
            // name comes from the table's own CREATE statement through RoomOpenCallback.tableName,
            // so the drop list follows the create list.
            db.execSQL("DROP TABLE IF EXISTS " + RoomOpenCallback.tableName(sql));
        }
    }

    /**
     * Nothing is left to do after creation, because createAllTables has already made every table.
     */
    @Override
    public void onCreate(@NonNull SupportSQLiteDatabase db) {
    }

    @Override
    public void onOpen(@NonNull SupportSQLiteDatabase db) {
        RoomOpenCallback.attach(database, db);
    }
}
