/*
 * Gives Room the schema of one scan database. A constructor picks a fixed list of CREATE TABLE
 * statements and a schema version, createAllTables runs the list, and dropAllTables derives each
 * table name from the same statements. onOpen then binds the opened file to the RoomDatabase by
 * reflection. The chosen list is the only per-instance state; tableName and attach are static, so
 * other code can call them on their own.
 */
package app.database.migration;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.pelsavio.tmmssuite.scan.internal.database.melrolin.VirusDataBase;
import com.pelsavio.tmmssuite.scan.internal.database.scandb.ScanDataBase;

import java.lang.reflect.Field;

/**
 * The open delegate of the scan databases (VirusDataBase, ScanDataBase, UpdateDataBase): it creates
 * and drops their tables, in the schema that VersionedDbMigration brings older files to, and binds
 * the opened file to the database.
 */
public final class RoomOpenCallback extends RoomOpenHelper.Delegate {

    private static final String[] VIRUS_TABLES = {
            "CREATE TABLE IF NOT EXISTS `detected` (`_id` TEXT NOT NULL, `malwareInfo` TEXT, `malwarePackageName` TEXT, `scanResultType` INTEGER NOT NULL, `scanResultDetail` TEXT, `behaviorBitmap` TEXT, PRIMARY KEY(`_id`))"
    };
    private static final String[] SCAN_TABLES = {
            "CREATE TABLE IF NOT EXISTS `scan_history` (`_id` TEXT NOT NULL, `PackageName` TEXT, `AppName` TEXT, `FileLocate` TEXT, `ScanTime` INTEGER NOT NULL, `AppType` INTEGER NOT NULL, `ScanType` INTEGER NOT NULL, `MarsLeak` TEXT, `MarsPrivacyRiskLevel` INTEGER NOT NULL, `VirusName` TEXT, `MarsNewAddLeak` TEXT, `MarsNewAddPrivacyLevel` INTEGER NOT NULL, `Purged` INTEGER NOT NULL, `BehaviorLeak` TEXT, PRIMARY KEY(`_id`))",
            "CREATE TABLE IF NOT EXISTS `privacy_approved_list` (`_id` TEXT NOT NULL, `PackageName` TEXT, `AppName` TEXT, `VersionCode` INTEGER NOT NULL, `VersionName` TEXT, `FileLocate` TEXT, `MarsLeak` TEXT, `MarsPrivacyRiskLevel` INTEGER NOT NULL, `MarsNewAddLeak` TEXT, `MarsNewAddPrivacyLevel` INTEGER NOT NULL, `Type` INTEGER NOT NULL, `MarsBehaviorLeak` TEXT, `VirusName` TEXT, PRIMARY KEY(`_id`))",
            "CREATE TABLE IF NOT EXISTS `mdm_approved_list` (`_id` TEXT NOT NULL, `PackageName` TEXT NOT NULL, `CertHash` TEXT NOT NULL, `VersionCode` INTEGER NOT NULL, PRIMARY KEY(`_id`))"
    };
    private static final String[] UPDATE_TABLES = {
            "CREATE TABLE IF NOT EXISTS `TMUpdateLog` (`_id` TEXT NOT NULL, `Type` INTEGER NOT NULL, `Result` TEXT, `DateCreated` INTEGER NOT NULL, PRIMARY KEY(`_id`))"
    };

    private final RoomDatabase database;
    /**
     * createSql serves both creating and dropping, so a table added to a list is also dropped.
     * Each statement must hold its table name as its first backtick-quoted text.
     */
    private final String[] createSql;

    /** VirusDataBase (version 4) or ScanDataBase (version 85). */
    public RoomOpenCallback(RoomDatabase database) {
        // Room compares this version with the file's stored one: 4 for VirusDataBase, and 85 for
        // any other database passed here, which also gets SCAN_TABLES.
        super(database instanceof VirusDataBase ? 4 : 85);
        this.database = database;
        this.createSql = database instanceof VirusDataBase ? VIRUS_TABLES : SCAN_TABLES;
    }

    /** UpdateDataBase (version 2). */
    public RoomOpenCallback(RoomDatabase database, int kind) {
        // kind is not read; this overload always uses version 2 and UPDATE_TABLES.
        super(2);
        this.database = database;
        this.createSql = UPDATE_TABLES;
    }

    @Override
    public void createAllTables(@NonNull SupportSQLiteDatabase db) {
        for (String sql : createSql) {
            db.execSQL(sql);
        }
    }

    @Override
    public void dropAllTables(@NonNull SupportSQLiteDatabase db) {
        for (String sql : createSql) {
            // For the TMUpdateLog statement this runs DROP TABLE IF EXISTS `TMUpdateLog`.
            db.execSQL("DROP TABLE IF EXISTS " + tableName(sql));
        }
    }

    @Override
    public void onCreate(@NonNull SupportSQLiteDatabase db) {
    }

    @Override
    public void onOpen(@NonNull SupportSQLiteDatabase db) {
        attach(database, db);
    }

    /** The quoted table name of a CREATE TABLE statement. */
    public static String tableName(String createSql) {
        // For "CREATE TABLE IF NOT EXISTS `detected` (...", start is the first backtick. The
        // second indexOf finds the closing one and +1 keeps it, which gives "`detected`" with its
        // quotes. A statement without a backtick makes start -1, and substring then throws.
        int start = createSql.indexOf('`');
        return createSql.substring(start, createSql.indexOf('`', start + 1) + 1);
    }

    /**
     * What Room's generated onOpen does: the database keeps the opened file and its invalidation
     * tracker starts on it. mDatabase is protected in RoomDatabase, so it is set by reflection.
     */
    public static void attach(RoomDatabase database, SupportSQLiteDatabase db) {
        try {
            Field field = RoomDatabase.class.getDeclaredField("mDatabase");
            field.setAccessible(true);
            field.set(database, db);
        } catch (ReflectiveOperationException e) {
            // A missing or inaccessible field becomes an unchecked exception, so the open fails
            // instead of going on with no file bound.
            throw new IllegalStateException(e);
        }
        database.getInvalidationTracker().internalInit$room_runtime_release(db);
    }
}
