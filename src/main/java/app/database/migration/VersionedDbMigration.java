/*
 * Upgrades the SQLite schemas behind several Room databases. Each instance carries Room's start
 * and end versions plus a migrationId, and migrate dispatches on that id to one block of SQL run
 * against the SupportSQLiteDatabase that Room hands in. Most blocks follow the same pattern:
 * create the new table, copy rows with INSERT ... SELECT, drop the old table, and sometimes rename
 * the new one. The copy therefore has to run while both tables exist. Some blocks call static
 * members of MarsDataBase, WtpDataBase, ScanDataBase and VirusDataBase, and the virus blocks set
 * the shared static VirusDataBase.initialized flag once their SQL has run. Ids 0 to 27 each have
 * their own case, and any other id falls to the default block.
 */
package app.database.migration;

import com.pelsavio.tmmssuite.core.sys.Logger;

import android.os.Build;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.pelsavio.tmmssuite.scan.internal.database.marsdb.MarsDataBase;
import com.pelsavio.tmmssuite.scan.internal.database.scandb.ScanDataBase;
import com.pelsavio.tmmssuite.scan.internal.database.melrolin.VirusDataBase;
import com.pelsavio.tmmssuite.wtp.database.WtpDataBase;

/**
 * Schema migrations of several databases; migrationId selects which migration this instance runs.
 */
public final class VersionedDbMigration extends Migration {

    /**
     * Picks the branch of the switch in migrate and is fixed at construction. It is independent of
     * the version pair, while Room chooses a Migration only by startVersion and endVersion. The
     * caller must therefore pair each id with the versions whose schema its SQL expects.
     */
    public final int migrationId;

    /**
     * The superclass keeps startVersion and endVersion, which Room uses to choose which Migration
     * objects to run between the installed and target versions. migrationId only decides what SQL
     * runs once this object has been chosen.
     */
    public VersionedDbMigration(int startVersion, int endVersion, int migrationId) {
        super(startVersion, endVersion);
        this.migrationId = migrationId;
    }

    /**
     * Every case except 20 runs its SQL on database.
     */
    @Override
    public final void migrate(SupportSQLiteDatabase database) {
        // Each case is a braced block so every branch can declare its own db and SQL locals under
        // repeated names. The break after each block keeps one migration from running into the
        // next.
        switch (migrationId) {
            case 0: {
                SupportSQLiteDatabase db = database;
                Logger.info("UsageDataBase",
                        "2 usage data db upgrade...");

                // CREATE TABLE here has no IF NOT EXISTS, so executing it fails if scan_usage is
                // already present. The Type column is not listed in the later insert, so every
                // copied row gets NULL there.
                final String CreateScanUsage = "CREATE TABLE scan_usage "+
                        "(_id TEXT NOT NULL, "+
                        "ScanCount INTEGER NOT NULL, "+
                        "Concerns INTEGER NOT NULL,"+
                        "HighRiskConcerns INTEGER NOT NULL, "+
                        "Fixed INTEGER NOT NULL, "+
                        "ScanTime INTEGER NOT NULL,"+
                        "Type TEXT, PRIMARY KEY(_id))";

                final String CreateSocialUsage = "CREATE TABLE social_usage "+
                        "(_id TEXT NOT NULL, "+
                        "ScanCount INTEGER NOT NULL, "+
                        "Concerns INTEGER NOT NULL,"+
                        "Fixed INTEGER NOT NULL, "+
                        "ScanTime INTEGER NOT NULL, "+
                        "PRIMARY KEY(_id))";

                // CheckTime and PackageName are filled by the copy from wrs_block below, not by
                // defaults, since neither column declares one.
                final String CreateWRSUsage = "CREATE TABLE wrs_usage "+
                        "(_id TEXT NOT NULL, "+
                        "CheckCount INTEGER NOT NULL, "+
                        "BlockCount INTEGER NOT NULL, "+
                        "CheckTime INTEGER NOT NULL,"+
                        "PackageName TEXT, PRIMARY KEY(_id))";
                // This index also lacks IF NOT EXISTS, so it assumes a fresh wrs_usage table
                // created just before it.
                final String IndexWRSUsage = "CREATE  INDEX `index_wrs_usage_PackageName` ON `wrs_usage` (`PackageName`)";
                // virus_scan has no high-risk count in the SELECT, so the literal 0 fills
                // HighRiskConcerns for every copied row, and Type stays NULL.
                final String InsertScanUsage = "INSERT INTO scan_usage "+
                        "(_id,ScanCount,Concerns,HighRiskConcerns,Fixed,ScanTime)"+
                        "SELECT _id,ScanCount,Concerns,0,Fixed,ScanTime FROM virus_scan";

                final String InsertSocialUsage = "INSERT INTO social_usage "+
                        "(_id,ScanCount,Concerns,Fixed,ScanTime)" +
                        "SELECT _id,ScanCount,Concerns,Fixed,ScanTime FROM facebook_scan";

                // The source BlockTime column is copied into CheckTime, and PackageName gets an
                // empty string. For example, a wrs_block row with BlockTime 500 becomes a
                // wrs_usage row with CheckTime 500 and PackageName ''.
                final String InsertWRSUsage = "INSERT INTO wrs_usage "+
                        "(_id,CheckCount,BlockCount,CheckTime,PackageName)" +
                        "SELECT _id,CheckCount,BlockCount,BlockTime,''"+
                        "FROM wrs_block";

                // These tables are dropped with IF EXISTS, so a missing table is a no-op. Their
                // rows are discarded rather than copied anywhere.
                db.execSQL(   "DROP TABLE IF EXISTS block_call"   );
                db.execSQL(    "DROP TABLE IF EXISTS block_text"  );
                db.execSQL(   "DROP TABLE IF EXISTS checked_call" );
                db.execSQL(    "DROP TABLE IF EXISTS checked_text");
                db.execSQL(   "DROP TABLE IF EXISTS scan_count"   );
                db.execSQL(    "DROP TABLE IF EXISTS privacy_scan");
                db.execSQL(   "DROP TABLE IF EXISTS im_security"  );
                // The three usage tables and the index must exist before the INSERT ... SELECT
                // statements that fill them.
                db.execSQL( CreateScanUsage                         );
                db.execSQL( CreateSocialUsage                     );
                db.execSQL(CreateWRSUsage                 );
                db.execSQL(IndexWRSUsage);
                // The copies read virus_scan, facebook_scan and wrs_block, so they must run before
                // those source tables are dropped below.
                db.execSQL(InsertScanUsage);
                db.execSQL(InsertSocialUsage);
                db.execSQL(InsertWRSUsage);
                // The source tables are dropped only after their rows have been copied into the
                // new usage tables.
                db.execSQL(   "DROP TABLE IF EXISTS virus_scan"       );
                db.execSQL(    "DROP TABLE IF EXISTS facebook_scan"   );
                db.execSQL(         "DROP TABLE IF EXISTS wrs_block"  );
            }
            break;
            case 1: {
                SupportSQLiteDatabase db = database;
                // With ON UPDATE CASCADE and ON DELETE CASCADE, changing or deleting a WorkSpec id
                // updates or removes the matching SystemIdInfo row.
                final String CREATE_SYSTEM_ID_INFO = "CREATE TABLE IF NOT EXISTS `SystemIdInfo` (`work_spec_id` TEXT NOT NULL, `system_id` INTEGER NOT NULL, PRIMARY KEY(`work_spec_id`), FOREIGN KEY(`work_spec_id`) REFERENCES `WorkSpec`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )";
                // Each alarmInfo row's alarm_id becomes the system_id of a SystemIdInfo row with
                // the same work_spec_id.
                final String MIGRATE_ALARM_INFO_TO_SYSTEM_ID_INFO = "INSERT INTO SystemIdInfo(work_spec_id, system_id) SELECT work_spec_id, alarm_id AS system_id FROM alarmInfo";
                final String DROP_ALARM_INFO = "DROP TABLE IF EXISTS alarmInfo";
                final String WORKTAG_MIGRATION = "INSERT OR IGNORE INTO worktag(tag, work_spec_id) SELECT worker_class_name AS tag, id AS work_spec_id FROM workspec";
                // Creating SystemIdInfo, copying from alarmInfo and then dropping alarmInfo has to
                // happen in this order, or the alarm ids would be lost.
                db.execSQL(CREATE_SYSTEM_ID_INFO);
                db.execSQL(MIGRATE_ALARM_INFO_TO_SYSTEM_ID_INFO);
                db.execSQL(DROP_ALARM_INFO);

                // Every workspec row gets a worktag row whose tag is its worker_class_name. OR
                // IGNORE skips any row that would break a constraint on worktag instead of
                // aborting the migration.
                db.execSQL(WORKTAG_MIGRATION);
            }
            break;
            case 2: {
                SupportSQLiteDatabase db = database;
                // On devices below API level 23 this case runs no SQL at all.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Resets schedule_requested_at from -1 to 0 only for workspec rows whose state
                    // is outside the listed values and whose interval_duration is nonzero. All
                    // other rows are left unchanged.
                    final String MIGRATE_RUNNING_TO_SCHEDULED = "UPDATE workspec " +
                            "SET schedule_requested_at=0 " +
                            "WHERE state NOT IN " + "(2, 3, 5) " +
                            "AND schedule_requested_at=-1 " +
                            "AND interval_duration<>0";
                    db.execSQL(MIGRATE_RUNNING_TO_SCHEDULED);
                }
            }
            break;
            case 3: {
                SupportSQLiteDatabase db = database;
                // SQLite needs a non-NULL default when ALTER TABLE adds a NOT NULL column, so
                // every existing workspec row receives -1 in both new columns.
                final String WORKSPEC_TRIGGER_CONTENT_UPDATE_DELAY = "ALTER TABLE workspec " +
                        "ADD COLUMN `trigger_content_update_delay` INTEGER NOT NULL DEFAULT -1";
                final String WORKSPEC_TRIGGER_MAX_CONTENT_DELAY = "ALTER TABLE workspec " +
                        "ADD COLUMN `trigger_max_content_delay` INTEGER NOT NULL DEFAULT -1";
                db.execSQL(WORKSPEC_TRIGGER_CONTENT_UPDATE_DELAY);
                db.execSQL(WORKSPEC_TRIGGER_MAX_CONTENT_DELAY);
            }
            break;
            case 4: {
                SupportSQLiteDatabase db = database;
                // IF NOT EXISTS makes rerunning harmless. The cascading foreign key removes or
                // re-keys a progress row together with its WorkSpec row.
                final String CREATE_WORK_PROGRESS = "CREATE TABLE IF NOT EXISTS " +
                        "`WorkProgress` (`work_spec_id` TEXT NOT NULL, `progress` BLOB NOT NULL, " +
                        "PRIMARY KEY(`work_spec_id`), FOREIGN KEY(`work_spec_id`) " +
                        "REFERENCES `WorkSpec`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )";
                db.execSQL(CREATE_WORK_PROGRESS);
            }
            break;
            case 5: {
                SupportSQLiteDatabase db = database;
                // IF NOT EXISTS leaves an already present index untouched instead of failing.
                final String INDEX_WORKSPEC_PERIOD_START_TIME = "CREATE INDEX IF NOT EXISTS " +
                        "`index_WorkSpec_period_start_time` ON `workspec` (`period_start_time`)";
                db.execSQL(INDEX_WORKSPEC_PERIOD_START_TIME);
            }
            break;
            case 6: {
                SupportSQLiteDatabase db = database;
                // Existing workspec rows receive 0 for run_in_foreground through the required NOT
                // NULL default.
                final String WORKSPEC_ADD_FOREGROUND = "ALTER TABLE workspec " +
                        "ADD COLUMN `run_in_foreground` INTEGER NOT NULL DEFAULT 0";
                db.execSQL(WORKSPEC_ADD_FOREGROUND);
            }
            break;
            case 7: {
                SupportSQLiteDatabase db = database;
                // Existing workspec rows receive 0 for out_of_quota_policy through the NOT NULL
                // default.
                final String WORKSPEC_ADD_OUT_OF_QUOTA_POLICY = "ALTER TABLE workspec" +
                        " ADD COLUMN `out_of_quota_policy` INTEGER NOT NULL DEFAULT 0";
                db.execSQL(WORKSPEC_ADD_OUT_OF_QUOTA_POLICY);
            }
            break;
            // Cases 8 to 11 differ only in their log text and all delegate to
            // MarsDataBase.createTables. A change to that method therefore affects all four
            // migrations.
            case 8: {
                SupportSQLiteDatabase db = database;
                Logger.info("MarsDataBase",
                        "7 mars db upgrade...");
                MarsDataBase.createTables(db);
            }
            break;
            case 9: {
                SupportSQLiteDatabase db = database;
                Logger.info("MarsDataBase",
                        "8 mars db upgrade...");
                MarsDataBase.createTables(db);
            }
            break;
            case 10: {
                SupportSQLiteDatabase db = database;
                Logger.info("MarsDataBase",
                        "9 mars db upgrade...");
                MarsDataBase.createTables(db);
            }
            break;
            case 11: {
                SupportSQLiteDatabase db = database;
                Logger.info("MarsDataBase",
                        "103 mars db upgrade...");
                MarsDataBase.createTables(db);
            }
            break;
            case 12: {
                SupportSQLiteDatabase db = database;
                Logger.debug("SymeNixDataBase",
                        "fraud buster database upgrade from version 1 to 2");
                // The new table repeats the old smsFma columns and adds isDetectedBefore.
                String CREATE_V2_SMS_TABLE_SQL = "\n" +
                        "            CREATE TABLE IF NOT EXISTS smsFma_v2 (\n" +
                        "            _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\n" +
                        "            smsSha1 TEXT NOT NULL,\n" +
                        "            batchId INTEGER NOT NULL,\n" +
                        "            senderId TEXT NOT NULL,\n" +
                        "            fmaRes TEXT NOT NULL,\n" +
                        "            source TEXT NOT NULL,\n" +
                        "            expireDate INTEGER NOT NULL,\n" +
                        "            alreadyExposed INTEGER NOT NULL,\n" +
                        "            date INTEGER NOT NULL,\n" +
                        "            isDetectedBefore INTEGER NOT NULL)\n" +
                        "        ";
                // smsFma_v2 is created outside the try, so a failure here aborts the migration
                // instead of being printed and skipped.
                db.execSQL(CREATE_V2_SMS_TABLE_SQL);

                // Delete old table, but keep the data.
                String CREATE_OLD_SMS_TABLE_SQL = "\n" +
                        "            CREATE TABLE IF NOT EXISTS smsFma (\n" +
                        "            _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\n" +
                        "            smsSha1 TEXT NOT NULL,\n" +
                        "            batchId INTEGER NOT NULL,\n" +
                        "            senderId TEXT NOT NULL,\n" +
                        "            fmaRes TEXT NOT NULL,\n" +
                        "            source TEXT NOT NULL,\n" +
                        "            expireDate INTEGER NOT NULL,\n" +
                        "            alreadyExposed INTEGER NOT NULL,\n" +
                        "            date INTEGER NOT NULL)\n" +
                        "        ";

                // Any exception in this block is printed and the migration carries on to the drop
                // below. The old table is therefore dropped whether or not its rows were copied.
                try {
                    // IF NOT EXISTS lets the following SELECT succeed on a database without
                    // smsFma: the empty table copies no rows.
                    db.execSQL(CREATE_OLD_SMS_TABLE_SQL);
                    // _id is not copied, so AUTOINCREMENT assigns new ids to the copied rows, and
                    // isDetectedBefore is set to 0 for each one.
                    final String INSERT_TEMPLATE = "INSERT INTO smsFma_v2 (\n" +
                            "smsSha1, batchId, senderId, fmaRes, source, expireDate, alreadyExposed, date, isDetectedBefore\n" +
                            ")\n" +
                            "SELECT smsSha1, batchId, senderId, fmaRes, source, expireDate, alreadyExposed, date, 0\n" +
                            "FROM smsFma";
                    db.execSQL(INSERT_TEMPLATE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The drop runs after the try. It removes smsFma in every outcome, including the
                // empty table the try may have just created.
                db.execSQL("DROP TABLE IF EXISTS smsFma");
            }
            break;
            case 13: {
                SupportSQLiteDatabase db = database;
                Logger.debug("SymeNixDataBase",
                        "fraud buster database upgrade from version 2 to 3");
                String CREATE_V1_NOTI_SCAN_SQL = "\n" +
                        "            CREATE TABLE IF NOT EXISTS notiScan_v1 (\n" +
                        "            _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\n" +
                        "            url TEXT,\n" +
                        "            pkgName TEXT NOT NULL,\n" +
                        "            category INTEGER NOT NULL,\n" +
                        "            level INTEGER NOT NULL,\n" +
                        "            score INTEGER NOT NULL,\n" +
                        "            risk INTEGER NOT NULL,\n" +
                        "            counted INTEGER NOT NULL,\n" +
                        "            notificationKey TEXT NOT NULL,\n" +
                        "            dateCreated INTEGER NOT NULL)\n" +
                        "        ";
                db.execSQL(CREATE_V1_NOTI_SCAN_SQL);

                String CREATE_INDEX_FOR_NOTI_SCAN_TABLE_SQL = "CREATE INDEX IF NOT EXISTS `index_notiScan_v1_notificationKey` ON `notiScan_v1` (`notificationKey`)";
                db.execSQL(CREATE_INDEX_FOR_NOTI_SCAN_TABLE_SQL);
            }
            break;
            case 14: {
                SupportSQLiteDatabase db = database;
                Logger.debug("SymeNixDataBase",
                        "fraud buster database upgrade from version 3 to 4");
                // Add arbiter and isSpam columns.
                String CREATE_V3_SMS_TABLE_SQL = "\n" +
                        "            CREATE TABLE IF NOT EXISTS smsFma_v3 (\n" +
                        "            _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\n" +
                        "            smsSha1 TEXT NOT NULL,\n" +
                        "            batchId INTEGER NOT NULL,\n" +
                        "            senderId TEXT NOT NULL,\n" +
                        "            fmaRes TEXT NOT NULL,\n" +
                        "            fbnArbiter TEXT,\n" +
                        "            fbnIsSpam INTEGER NOT NULL,\n" +
                        "            source TEXT NOT NULL,\n" +
                        "            expireDate INTEGER NOT NULL,\n" +
                        "            alreadyExposed INTEGER NOT NULL,\n" +
                        "            date INTEGER NOT NULL,\n" +
                        "            isDetectedBefore INTEGER NOT NULL)\n" +
                        "        ";
                // smsFma_v3 adds fbnArbiter, which is nullable, and fbnIsSpam, which is NOT NULL
                // without a default, so the copy below must supply fbnIsSpam itself.
                db.execSQL(CREATE_V3_SMS_TABLE_SQL);

                try {
                    String CREATE_OLD_SMS_TABLE_SQL = "\n" +
                            "            CREATE TABLE IF NOT EXISTS smsFma_v2 (\n" +
                            "            _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\n" +
                            "            smsSha1 TEXT NOT NULL,\n" +
                            "            batchId INTEGER NOT NULL,\n" +
                            "            senderId TEXT NOT NULL,\n" +
                            "            fmaRes TEXT NOT NULL,\n" +
                            "            source TEXT NOT NULL,\n" +
                            "            expireDate INTEGER NOT NULL,\n" +
                            "            alreadyExposed INTEGER NOT NULL,\n" +
                            "            date INTEGER NOT NULL,\n" +
                            "            isDetectedBefore INTEGER NOT NULL)\n" +
                            "        ";
                    // Recreating smsFma_v2 when it is absent keeps the SELECT valid, so an
                    // installation without that table simply copies nothing.
                    db.execSQL(CREATE_OLD_SMS_TABLE_SQL);

                    // SQLite reads the double-quoted "swift" as a string literal only because
                    // smsFma_v2 has no column of that name. Every copied row gets that arbiter and
                    // fbnIsSpam 0, and _id is renumbered by AUTOINCREMENT.
                    final String INSERT_TEMPLATE = "INSERT INTO smsFma_v3 (\n" +
                            "smsSha1, batchId, senderId, fmaRes, fbnArbiter, fbnIsSpam, source, expireDate, alreadyExposed, date, isDetectedBefore\n" +
                            ")\n" +
                            "SELECT smsSha1, batchId, senderId, fmaRes, \"swift\", 0, source, expireDate, alreadyExposed, date, isDetectedBefore\n" +
                            "FROM smsFma_v2";
                    db.execSQL(INSERT_TEMPLATE);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Both older SMS tables are dropped after the try. This also clears an smsFma
                // table left on a database that reaches this step directly.
                db.execSQL("DROP TABLE IF EXISTS smsFma");
                db.execSQL("DROP TABLE IF EXISTS smsFma_v2");
            }
            break;
            case 15: {
                SupportSQLiteDatabase db = database;
                Logger.debug("SymeNixDataBase",
                        "fraud buster database upgrade from version 4 to 5");
                long start_time = System.currentTimeMillis();
                // Create table V2 interface: remove pkg name.
                String CREATE_V2_NOTI_SCAN_SQL = "\n" +
                        "            CREATE TABLE IF NOT EXISTS notiScan_v2 (\n" +
                        "            _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\n" +
                        "            url TEXT,\n" +
                        "            category INTEGER NOT NULL,\n" +
                        "            level INTEGER NOT NULL,\n" +
                        "            score INTEGER NOT NULL,\n" +
                        "            risk INTEGER NOT NULL,\n" +
                        "            counted INTEGER NOT NULL,\n" +
                        "            dateCreated INTEGER NOT NULL)\n" +
                        "        ";
                // notiScan_v2 keeps the notiScan_v1 columns except pkgName and notificationKey.
                db.execSQL(CREATE_V2_NOTI_SCAN_SQL);

                try {
                    String CREATE_OLD_NOTI_SCAN_SQL = "\n" +
                            "            CREATE TABLE IF NOT EXISTS notiScan_v1 (\n" +
                            "            _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\n" +
                            "            url TEXT,\n" +
                            "            pkgName TEXT NOT NULL,\n" +
                            "            category INTEGER NOT NULL,\n" +
                            "            level INTEGER NOT NULL,\n" +
                            "            score INTEGER NOT NULL,\n" +
                            "            risk INTEGER NOT NULL,\n" +
                            "            counted INTEGER NOT NULL,\n" +
                            "            notificationKey TEXT NOT NULL,\n" +
                            "            dateCreated INTEGER NOT NULL)\n" +
                            "        ";
                    // Creating notiScan_v1 if it is absent lets the copy below run as a no-op
                    // instead of failing on a missing table.
                    db.execSQL(CREATE_OLD_NOTI_SCAN_SQL);

                    final String INSERT_NOTI_SCAN_TEMPLATE = "INSERT INTO notiScan_v2 (\n" +
                            "url, category, level, score, risk, counted, dateCreated\n" +
                            ")\n" +
                            "SELECT url, category, level, score, risk, counted, dateCreated\n" +
                            "FROM notiScan_v1";
                    // pkgName and notificationKey values are left behind, and _id is not copied,
                    // so rows are renumbered in notiScan_v2.
                    db.execSQL(INSERT_NOTI_SCAN_TEMPLATE);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Dropping notiScan_v1 also removes index_notiScan_v1_notificationKey, because
                // SQLite drops a table's indexes along with it.
                db.execSQL("DROP TABLE IF EXISTS notiScan_v1");
            }
            break;
            case 16: {
                SupportSQLiteDatabase db = database;
                Logger.info("WtpDataBase",
                        "upgrade wtp database from 2 to 11...");
                // The tables use IF NOT EXISTS, but the indexes below do not. An index that
                // already exists makes its execSQL call throw.
                final String CREATE_MAR_SLOG_HISTORY="CREATE TABLE IF NOT EXISTS `WtpHistory` (`_id` TEXT NOT NULL, `URL` TEXT, `PkgName` TEXT, `Type` INTEGER NOT NULL, `Category` INTEGER NOT NULL, `Level` INTEGER NOT NULL, `DateCreated` INTEGER NOT NULL, `Purged` INTEGER NOT NULL, PRIMARY KEY(`_id`))";
                final String INDEX_MAR_SLOG_HISTORY="CREATE  INDEX `index_WtpHistory_PkgName` ON `WtpHistory` (`PkgName`)";
                final String CREATE_WTP_BW_LIST="CREATE TABLE IF NOT EXISTS `WtpBWList` (`_id` TEXT NOT NULL, `URL` TEXT, `Name` TEXT, `Type` INTEGER NOT NULL, PRIMARY KEY(`_id`))";
                final String INDEX_WTP_BW_LIST="CREATE  INDEX `index_WtpBWList_URL` ON `WtpBWList` (`URL`)";
                final String CREATE_WTP_CACHE="CREATE TABLE IF NOT EXISTS `WtpCache` (`_id` TEXT NOT NULL, `URL` TEXT, `Type` INTEGER NOT NULL, `Category` INTEGER NOT NULL, `Level` INTEGER NOT NULL, `Score` INTEGER NOT NULL, `DateCreated` INTEGER NOT NULL, PRIMARY KEY(`_id`))";
                final String CREATE_TRUSTED_WIFI="CREATE TABLE IF NOT EXISTS `TrustedWifi` (`_id` TEXT NOT NULL, `Bssid` TEXT, `Name` TEXT, `DateCreated` INTEGER NOT NULL, PRIMARY KEY(`_id`))";
                final String INDEX_TRUSTED_WIFI="CREATE  INDEX `index_TrustedWifi_Bssid` ON `TrustedWifi` (`Bssid`)";
                final String CREATE_ROOM_TABLE="CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)";
                // INSERT OR REPLACE keeps a single room_master_table row with id 42 holding this
                // fixed identity hash, so a rerun overwrites the row instead of adding a second
                // one.
                final String INSERT_ROOM_TABLE="INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"aa355a3a925f2e7aed3ca24d5ed21d53\")" ;
                final String DROP_TMwtpLog = "DROP TABLE IF EXISTS TMwtpLog";

                // Legacy TMwtpLog rows become WtpHistory rows with an empty PkgName and Purged 0.
                final String INSERT_MARSLOG_HISTORY="INSERT INTO WtpHistory (_id, URL, PkgName, Type, Category, Level, DateCreated, Purged) SELECT _id, URL, '', Type, Category, Level, DateCreated, 0 FROM TMwtpLog";
                // The four inserts share one WtpBWList key space, so each prefixes the source _id
                // and records its origin in Type 0 to 3. For example, _id 7 from TMwrsWhiteList
                // becomes 'SS_W_7' with Type 0, and _id 7 from TMpcBlackList becomes 'PC_B_7' with
                // Type 3.
                final String INSERT_WTP_BW_LIST_1="INSERT INTO WtpBWList (_id, URL, Name, Type) SELECT 'SS_W_'||_id, url, name, 0 FROM TMwrsWhiteList";
                final String INSERT_WTP_BW_LIST_2="INSERT INTO WtpBWList (_id, URL, Name, Type) SELECT 'PC_W_'||_id, url, name, 1 FROM TMpcWhiteList";
                final String INSERT_WTP_BW_LIST_3="INSERT INTO WtpBWList (_id, URL, Name, Type) SELECT 'SS_B_'||_id, url, name, 2 FROM TMwrsBlackList";
                final String INSERT_WTP_BW_LIST_4="INSERT INTO WtpBWList (_id, URL, Name, Type) SELECT 'PC_B_'||_id, url, name, 3 FROM TMpcBlackList";
                // Column names change on the way across: WifiBSSID goes to Bssid, WifiName to
                // Name, and created to DateCreated.
                final String INSERT_TRUSTED_WIFI="INSERT INTO TrustedWifi (_id, Bssid, Name, DateCreated) SELECT _id, WifiBSSID, WifiName, created FROM TMWifiTrustedList";
                final String DROP_TMWifiTrusted="DROP TABLE IF EXISTS TMWifiTrustedList";
                final String DROP_TMwrsBlackList="DROP TABLE IF EXISTS TMwrsBlackList";
                final String DROP_TMwrsWhiteList="DROP TABLE IF EXISTS TMwrsWhiteList";
                final String DROP_TMpcBlackList="DROP TABLE IF EXISTS TMpcBlackList";
                final String DROP_TMpcWhiteList="DROP TABLE IF EXISTS TMpcWhiteList";
                final String DROP_TMCacheUrl="DROP TABLE IF EXISTS TMCacheUrl";
                // All target tables and indexes are created with plain execSQL before any copy, so
                // failures in this setup stop the migration.
                db.execSQL(CREATE_MAR_SLOG_HISTORY);
                db.execSQL(INDEX_MAR_SLOG_HISTORY);
                db.execSQL(CREATE_WTP_BW_LIST);
                db.execSQL(INDEX_WTP_BW_LIST);
                db.execSQL(CREATE_WTP_CACHE);

                db.execSQL(CREATE_TRUSTED_WIFI);
                db.execSQL(INDEX_TRUSTED_WIFI);
                db.execSQL(CREATE_ROOM_TABLE);
                db.execSQL(INSERT_ROOM_TABLE);
                // The copies go through WtpDataBase.execSqlSafely and run after the targets exist
                // but before the legacy tables are dropped.
                WtpDataBase.execSqlSafely(db, INSERT_MARSLOG_HISTORY);
                WtpDataBase.execSqlSafely(db, INSERT_WTP_BW_LIST_1);
                WtpDataBase.execSqlSafely(db, INSERT_WTP_BW_LIST_2);
                WtpDataBase.execSqlSafely(db, INSERT_WTP_BW_LIST_3);
                WtpDataBase.execSqlSafely(db, INSERT_WTP_BW_LIST_4);
                WtpDataBase.execSqlSafely(db, INSERT_TRUSTED_WIFI);

                // The legacy tables are dropped only after every copy has been attempted.
                // TMCacheUrl has no copy and its rows are discarded.
                WtpDataBase.execSqlSafely(db, DROP_TMwtpLog);
                WtpDataBase.execSqlSafely(db, DROP_TMWifiTrusted);
                WtpDataBase.execSqlSafely(db, DROP_TMwrsBlackList);
                WtpDataBase.execSqlSafely(db, DROP_TMwrsWhiteList);
                WtpDataBase.execSqlSafely(db, DROP_TMpcBlackList);
                WtpDataBase.execSqlSafely(db, DROP_TMpcWhiteList);
                WtpDataBase.execSqlSafely(db, DROP_TMCacheUrl);
            }
            break;
            case 17: {
                SupportSQLiteDatabase db = database;
                Logger.info("WtpDataBase",
                        "upgrade wtp database from 10 to 11 ...");
                // Existing WtpHistory rows receive an empty string in the added PkgName column.
                String ALTER_HISTORY_TABLE1 = "ALTER TABLE WtpHistory ADD PkgName TEXT DEFAULT ''";
                WtpDataBase.execSqlSafely(db, ALTER_HISTORY_TABLE1);

                // The NOT NULL column needs its default, so existing rows get Purged 0.
                String ALTER_HISTORY_TABLE2 = "ALTER TABLE WtpHistory ADD Purged INTEGER NOT NULL DEFAULT 0";
                WtpDataBase.execSqlSafely(db, ALTER_HISTORY_TABLE2);

                // The index is created after the PkgName column is added, because it indexes that
                // column.
                String INDEX_MAR_SLOG_HISTORY="CREATE INDEX `index_WtpHistory_PkgName` ON `WtpHistory` (`PkgName`)";
                WtpDataBase.execSqlSafely(db, INDEX_MAR_SLOG_HISTORY);
            }
            break;
            case 18: {
                SupportSQLiteDatabase db = database;
                Logger.info("WtpDataBase",
                        "upgrade wtp database from 11 to 12 ...");
                // Existing WtpCache rows receive -1 as their WildcardLevel through the NOT NULL
                // default.
                String ALTER_CACHE_TABLE = "ALTER TABLE WtpCache ADD WildcardLevel INTEGER NOT NULL DEFAULT -1";
                WtpDataBase.execSqlSafely(db, ALTER_CACHE_TABLE);
            }
            break;
            case 19: {
                SupportSQLiteDatabase db = database;
                Logger.info("WtpDataBase",
                        "upgrade wtp database from 12 to 13 ...");
                // Existing WtpCache rows take the declared default as their TTL, and the NOT NULL
                // constraint requires that default.
                String ALTER_CACHE_TABLE = "ALTER TABLE WtpCache ADD TTL INTEGER NOT NULL DEFAULT 604800000";
                WtpDataBase.execSqlSafely(db, ALTER_CACHE_TABLE);
            }
            break;
            // Only logs, and changes no schema.
            case 20: {
                Logger.info("WtpDataBase",
                        "upgrade wtp database from 13 to 14 ...");
            }
            break;
            case 21: {
                SupportSQLiteDatabase db = database;
                //History
                db.execSQL("DROP TABLE IF EXISTS scan_history");
                // The preceding drop and this create leave scan_history empty, so all earlier
                // history rows are discarded rather than copied.
                db.execSQL(" CREATE TABLE scan_history (\n" +
                        "                    _id TEXT NOT NULL, \n" +
                        "                    PackageName TEXT, \n" +
                        "                    AppName TEXT, \n" +
                        "                    FileLocate TEXT, \n" +
                        "                    ScanTime INTEGER NOT NULL, \n" +
                        "                    AppType INTEGER NOT NULL, \n" +
                        "                    ScanType INTEGER NOT NULL, \n" +
                        "                    MarsLeak TEXT, \n" +
                        "                    MarsPrivacyRiskLevel INTEGER NOT NULL, \n" +
                        "                    VirusName TEXT, \n" +
                        "                    MarsNewAddLeak TEXT, \n" +
                        "                    MarsNewAddPrivacyLevel INTEGER NOT NULL, \n" +
                        "                    Purged INTEGER NOT NULL, \n" +
                        "                    PRIMARY KEY(_id))\n" +
                        "                    ");
                // Reading the field loads ScanDataBase; the value itself is not used.
                Object scanScope = ScanDataBase.scanScope;
                // VersionCode, MarsPrivacyRiskLevel and MarsNewAddPrivacyLevel are NOT NULL here,
                // so the copy below has to replace NULLs or supply values.
                String CREATE_TABLE_PRIVACY_APPROVED_NEW_PROOF = "CREATE TABLE privacy_approved_list_new (\n" +
                        "            _id TEXT NOT NULL, \n" +
                        "            PackageName TEXT, \n" +
                        "            AppName TEXT, \n" +
                        "            VersionCode INTEGER NOT NULL, \n" + // NOT NULL
                        "            VersionName TEXT, \n" +
                        "            FileLocate TEXT, \n" +
                        "            MarsLeak TEXT, \n" +
                        "            MarsPrivacyRiskLevel INTEGER NOT NULL, \n" + //NOT NULL
                        "            MarsNewAddLeak TEXT, \n" +
                        "            MarsNewAddPrivacyLevel INTEGER NOT NULL, \n" + //NOT NULL
                        "            Type INTEGER NOT NULL, PRIMARY KEY(_id))\n" +
                        "            ";
                // IFNULL turns a NULL VersionCode into 0. MarsNewAddPrivacyLevel is set to 0 and
                // MarsNewAddLeak is not listed, so it stays NULL. A NULL MarsPrivacyRiskLevel in
                // the source would make this insert fail.
                String INSERT_INTO_PRIVACY_APPROPRIATED_NEW_PROOF_FROM_PRIVACY_APPROVED_LIST = "INSERT INTO privacy_approved_list_new (\n" +
                        "                _id,PackageName,AppName,VersionCode,VersionName,FileLocate,MarsLeak,MarsPrivacyRiskLevel,MarsNewAddPrivacyLevel,Type) \n" +
                        "                SELECT _id,PackageName,AppName,IFNULL(VersionCode,0),VersionName,FileLocate, MarsLeak,MarsPrivacyRiskLevel,0,Type \n" +
                        "                FROM privacy_approved_list";
                String DROP_PRIVACY_APPROPRIATED_TABLE = "DROP TABLE IF EXISTS privacy_approved_list";
                String ALTER_PRIVACY_APPROPRIATED_NEW_TABLE_AS_PRIVACY_APPROVED_LIST = "ALTER TABLE privacy_approved_list_new RENAME TO privacy_approved_list";

                // Create, copy, drop, then rename: the rename can take the name
                // privacy_approved_list only once the old table is gone.
                db.execSQL(CREATE_TABLE_PRIVACY_APPROVED_NEW_PROOF);
                db.execSQL(INSERT_INTO_PRIVACY_APPROPRIATED_NEW_PROOF_FROM_PRIVACY_APPROVED_LIST);
                db.execSQL(DROP_PRIVACY_APPROPRIATED_TABLE);
                db.execSQL(ALTER_PRIVACY_APPROPRIATED_NEW_TABLE_AS_PRIVACY_APPROVED_LIST);
            }
            break;
            case 22: {
                Logger.info("ScanDataBase",
                        "82 scan history log db upgrade...");
                // Reading the field loads ScanDataBase; the value itself is not used.
                Object scanScope = ScanDataBase.scanScope;
                SupportSQLiteDatabase db = database;

                // modify TABLE scan_history_new -> TABLE scan_history
                String TABLE_SCAN_HISTORY_TEMPLATE = "CREATE TABLE scan_history_new (\n" +
                        "                _id TEXT NOT NULL, \n" +
                        "                PackageName TEXT, \n" +
                        "                AppName TEXT, \n" +
                        "                FileLocate TEXT, \n" +
                        "                ScanTime INTEGER NOT NULL, \n" +
                        "                AppType INTEGER NOT NULL, \n" +
                        "                ScanType INTEGER NOT NULL, \n" +
                        "                MarsLeak TEXT, \n" +
                        "                MarsPrivacyRiskLevel INTEGER NOT NULL, \n" +
                        "                VirusName TEXT, \n" +
                        "                MarsNewAddLeak TEXT, \n" +
                        "                MarsNewAddPrivacyLevel INTEGER NOT NULL, \n" +
                        "                Purged INTEGER NOT NULL, \n" +
                        "                PRIMARY KEY(_id))\n" +
                        "            ";
                // Every copied row gets Purged 0, and a NULL MarsNewAddPrivacyLevel becomes 0. For
                // example, a source row with NULL there and Purged absent lands with 0 in both.
                String COPY_SCAN_HISTORY_TEMPLATE = "INSERT INTO scan_history_new (\n" +
                        "                _id,PackageName,AppName,FileLocate,ScanTime,AppType,ScanType,MarsLeak,MarsPrivacyRiskLevel,VirusName,MarsNewAddLeak,MarsNewAddPrivacyLevel,Purged)\n" +
                        "                SELECT _id,PackageName,AppName,FileLocate,ScanTime,AppType,ScanType,MarsLeak,MarsPrivacyRiskLevel,VirusName,MarsNewAddLeak,IFNULL(MarsNewAddPrivacyLevel,0),0 \n" +
                        "                FROM scan_history";
                String DROP_SCAN_HISTORY_TABLE = "DROP TABLE IF EXISTS scan_history";
                String RENAME_SCAN_HISTORY_TABLE = "ALTER TABLE scan_history_new RENAME TO scan_history";

                // modify TABLE privacy_approved_list_new to privacy_approved_list
                String TABLE_PRIVACY_APPROVED_LIST_TEMPLATE = "CREATE TABLE privacy_approved_list_new (\n" +
                        "            _id TEXT NOT NULL, \n" +
                        "            PackageName TEXT, \n" +
                        "            AppName TEXT, \n" +
                        "            VersionCode INTEGER NOT NULL, \n" +
                        "            VersionName TEXT, \n" +
                        "            FileLocate TEXT, \n" +
                        "            MarsLeak TEXT, \n" +
                        "            MarsPrivacyRiskLevel INTEGER NOT NULL, \n" +
                        "            MarsNewAddLeak TEXT, \n" +
                        "            MarsNewAddPrivacyLevel INTEGER NOT NULL, \n" +
                        "            Type INTEGER NOT NULL, PRIMARY KEY(_id))\n" +
                        "            ";
                // Unlike case 21, this copy carries MarsNewAddLeak across and keeps existing
                // MarsNewAddPrivacyLevel values, applying IFNULL only to NULLs.
                String COPY_PRIVACY_APPROVED_LIST_TEMPLATE = "INSERT INTO privacy_approved_list_new (\n" +
                        "                _id,PackageName,AppName,VersionCode,VersionName,FileLocate,MarsLeak,MarsPrivacyRiskLevel,MarsNewAddLeak,MarsNewAddPrivacyLevel,Type)\n" +
                        "                SELECT _id,PackageName,AppName,IFNULL(VersionCode,0),VersionName,FileLocate,MarsLeak,MarsPrivacyRiskLevel,MarsNewAddLeak,IFNULL(MarsNewAddPrivacyLevel,0),Type \n" +
                        "                FROM privacy_approved_list";
                String DROP_PRIVACY_APPROVED_LIST_TEMPLATE = "DROP TABLE IF EXISTS privacy_approved_list";
                String RENAME_PRIVACY_APPROVED_LIST_TEMPLATE = "ALTER TABLE privacy_approved_list_new RENAME TO privacy_approved_list";

                // Each table is rebuilt completely, with create, copy, drop and rename, before the
                // next one starts. The _new name is therefore free again for the second rebuild.
                db.execSQL(TABLE_SCAN_HISTORY_TEMPLATE);
                db.execSQL(COPY_SCAN_HISTORY_TEMPLATE);
                db.execSQL(DROP_SCAN_HISTORY_TABLE);
                db.execSQL(RENAME_SCAN_HISTORY_TABLE);

                db.execSQL(TABLE_PRIVACY_APPROVED_LIST_TEMPLATE);
                db.execSQL(COPY_PRIVACY_APPROVED_LIST_TEMPLATE);
                db.execSQL(DROP_PRIVACY_APPROVED_LIST_TEMPLATE);
                db.execSQL(RENAME_PRIVACY_APPROVED_LIST_TEMPLATE);
            }
            break;
            case 23: {
                Logger.info("ScanDataBase",
                        "migration_83_84...");
                // Reading the field loads ScanDataBase; the value itself is not used.
                Object scanScope = ScanDataBase.scanScope;
                SupportSQLiteDatabase db = database;
                // create TABLE mdm_approved_list
                String TABLE_MDN_APPROVED_LIST = "CREATE TABLE IF NOT EXISTS `mdm_approved_list` (`_id` TEXT NOT NULL, `PackageName` TEXT NOT NULL, `CertHash` TEXT NOT NULL, `VersionCode` INTEGER NOT NULL, PRIMARY KEY(`_id`))";
                db.execSQL(TABLE_MDN_APPROVED_LIST);
            }
            break;
            case 24: {
                SupportSQLiteDatabase db = database;
                Logger.info("ScanDataBase",
                        "migration_84_85...");
                // The added columns are nullable with no default, so existing rows read NULL.
                // Adding a column that already exists makes execSQL throw.
                String ADD_MARS_PRIVACY_BEHAVIOR = "ALTER TABLE privacy_approved_list ADD COLUMN MarsBehaviorLeak TEXT";
                String ADD_VIRUS_NAME_PRIVACY_APPROVED = "ALTER TABLE privacy_approved_list ADD COLUMN VirusName TEXT";
                String ADD_MARS_PRIVACY_BEHAVIOR_FOR_SCAN_HISTORY = "ALTER TABLE scan_history ADD COLUMN BehaviorLeak TEXT";
                db.execSQL(ADD_MARS_PRIVACY_BEHAVIOR);
                db.execSQL(ADD_VIRUS_NAME_PRIVACY_APPROVED);
                db.execSQL(ADD_MARS_PRIVACY_BEHAVIOR_FOR_SCAN_HISTORY);
            }
            break;
            case 25: {
                SupportSQLiteDatabase db = database;
                Logger.info("UpdateDataBase",
                        "update db upgrade...");
                // modify TABLE TMUpdateLog
                String UPDATE_LOG_TEMPLATE = "CREATE TABLE TMUpdateLog_new (_id TEXT NOT NULL, Type INTEGER NOT NULL, Result TEXT, DateCreated INTEGER NOT NULL, PRIMARY KEY(_id))";
                // Only _id, Type, Result and DateCreated are copied. Any other column of the old
                // TMUpdateLog does not survive the rebuild.
                String COPY_LOG_SQL = "INSERT INTO TMUpdateLog_new (_id,Type,Result,DateCreated) SELECT _id,Type,Result,DateCreated FROM TMUpdateLog";
                String DROP_TEMPLATE = "DROP TABLE IF EXISTS TMUpdateLog";
                String RENAME_TEMPLATE = "ALTER TABLE TMUpdateLog_new RENAME TO TMUpdateLog";
                // The rename can take the TMUpdateLog name only once the old table has been
                // dropped after the copy.
                db.execSQL(UPDATE_LOG_TEMPLATE);
                db.execSQL(COPY_LOG_SQL);
                db.execSQL(DROP_TEMPLATE);
                db.execSQL(RENAME_TEMPLATE);
            }
            break;
            case 26: {
                SupportSQLiteDatabase db = database;
                Logger.debug("VirusDataBase",
                        "virus db upgrade...1 to 2");
                // The drop has no IF EXISTS, so the detected table must already exist or SQLite
                // raises an error. All detected rows are discarded and the table is recreated
                // empty.
                db.execSQL("DROP TABLE detected");
                final String TABLE_DETECTED = "CREATE TABLE detected (_id TEXT NOT NULL, malwareInfo TEXT, malwarePackageName TEXT, scanResultType INTEGER NOT NULL, scanResultDetail TEXT, PRIMARY KEY(_id))";
                db.execSQL(TABLE_DETECTED);
                // The flag is set only after both statements have run, because an exception from
                // either leaves it untouched.
                VirusDataBase.initialized = true;
            }
            break;
            // Runs the same statements and flag update as case 26.
            case 27: {
                SupportSQLiteDatabase db = database;
                Logger.debug("VirusDataBase",
                        "virus db upgrade...2 to 3");
                db.execSQL("DROP TABLE detected");
                final String TABLE_DETECTED = "CREATE TABLE detected (_id TEXT NOT NULL, malwareInfo TEXT, malwarePackageName TEXT, scanResultType INTEGER NOT NULL, scanResultDetail TEXT, PRIMARY KEY(_id))";
                db.execSQL(TABLE_DETECTED);
                VirusDataBase.initialized = true;
            }
            break;
            // Every migrationId outside 0 to 27, including negative ids, lands here.
            default: {
                SupportSQLiteDatabase db = database;
                Logger.debug("VirusDataBase",
                        "virus db upgrade...3 to 4");
                // Existing detected rows get NULL in behaviorBitmap. Running this on a table that
                // already has the column makes execSQL throw before the flag is set.
                db.execSQL("ALTER TABLE detected ADD COLUMN behaviorBitmap TEXT");
                VirusDataBase.initialized = true;
            }
            break;
        }
    }
}
