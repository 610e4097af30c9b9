/*
 * Builds one lazily created Room database in scanlog.db that exposes scan history, privacy
 * approved list and approved list DAOs, and supplies the schema migrations from versions 81 and 82
 * to 83 and from 83 to 84. Each migration runs raw SQL against the open database. The rebuild
 * helpers create a *_new table, copy rows while filling NOT NULL columns, drop the old table and
 * rename the new one. A database at 81 or 82 reaches 84 by one migration to 83 followed by
 * migration83To84.
 */
package com.pelsavio.tmmssuite.scan.database.scandb

import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import f8.AppContextHolder
import com.pelsavio.tmmssuite.core.sys.AppLogger
import qe.PrivacyApprovedDao
import re.ApprovedListDao
import re.ScanHistoryDao

abstract class ScanDataBase : RoomDatabase() {

    abstract fun getHistoryDao(): ScanHistoryDao
    abstract fun getPrivacyApprovedDao(): PrivacyApprovedDao
    abstract fun getApprovedListDao(): ApprovedListDao

    companion object {
        /**
         * Built on first access, so AppContextHolder must already hold a context or the !! throws.
         * allowMainThreadQueries lets DAO calls run on the main thread without Room rejecting
         * them.
         */
        val instance: ScanDataBase by lazy {
            val context = AppContextHolder.get()!!
            Room.databaseBuilder(
                context,
                ScanDataBase::class.java,
                "scanlog.db"
            ).allowMainThreadQueries()
                .addMigrations(
                    migration81To83,
                    migration82To83,
                    migration83To84
                )
                .build()
        }

        private val migration81To83 = object : Migration(81, 83) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Unlike migration82To83, this path keeps no scan history: the old table is
                // dropped and recreated empty, while the privacy approved list is still copied
                // over.
                database.execSQL("DROP TABLE IF EXISTS scan_history")
                // Same columns and constraints as scan_history_new in migrateScanHistory, so both
                // paths to version 83 leave an identical table for Room to validate.
                database.execSQL(
                    " CREATE TABLE scan_history (\n" +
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
                            "                    "
                )

                migratePrivacyApprovedList(database)
            }
        }

        /**
         * Preserves scan history rows and uses the V2 privacy copy, which also carries
         * MarsNewAddLeak across.
         */
        private val migration82To83 = object : Migration(82, 83) {
            override fun migrate(database: SupportSQLiteDatabase) {
                AppLogger.d("ScanDataBase","82 scan history log db upgrade...")
                migrateScanHistory(database)

                migratePrivacyApprovedListV2(database)
            }
        }

        private val migration83To84 = object : Migration(83, 84) {
            override fun migrate(database: SupportSQLiteDatabase) {
                AppLogger.d("ScanDataBase","migration_83_84...")
                // IF NOT EXISTS makes this a no-op when mdm_approved_list is already present, so
                // the step does not fail on an existing table.
                createMdmApprovedList(database)
            }
        }
        private fun createMdmApprovedList(database: SupportSQLiteDatabase){
            database.execSQL(
                "CREATE TABLE IF NOT EXISTS `mdm_approved_list` " +
                        "(`_id` TEXT NOT NULL, " +
                        "`PackageName` TEXT NOT NULL, " +
                        "`CertHash` TEXT NOT NULL, " +
                        "`VersionCode` INTEGER NOT NULL," +
                        " PRIMARY KEY(`_id`))"
            )
        }

        private fun migratePrivacyApprovedList(database: SupportSQLiteDatabase) {
            // SQLite cannot change a column's NOT NULL constraint in place, so the table is
            // rebuilt: create the new shape, copy, drop, rename.
            database.execSQL(
                "CREATE TABLE privacy_approved_list_new (\n" +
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
                        "            "
            )

            // The copy leaves MarsNewAddLeak NULL and writes a literal 0 for
            // MarsNewAddPrivacyLevel. IFNULL turns a NULL VersionCode into 0 because the new
            // column is NOT NULL, and one NULL would abort the insert and the migration. Example:
            // a row with VersionCode NULL arrives as 0.
            database.execSQL(
                "INSERT INTO privacy_approved_list_new (\n" +
                        "                _id,PackageName,AppName,VersionCode,VersionName,FileLocate,MarsLeak,MarsPrivacyRiskLevel,MarsNewAddPrivacyLevel,Type) \n" +
                        "                SELECT _id,PackageName,AppName,IFNULL(VersionCode,0),VersionName,FileLocate, MarsLeak,MarsPrivacyRiskLevel,0,Type \n" +
                        "                FROM privacy_approved_list"
            )

            database.execSQL("DROP TABLE IF EXISTS privacy_approved_list")

            // The drop must come first, since renaming onto an existing privacy_approved_list name
            // would fail.
            database.execSQL("ALTER TABLE privacy_approved_list_new RENAME TO privacy_approved_list")
        }

        private fun migratePrivacyApprovedListV2(database: SupportSQLiteDatabase) {
            database.execSQL(
                "CREATE TABLE privacy_approved_list_new (\n" +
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
                        "            "
            )

            // Same rebuild as migratePrivacyApprovedList, except that MarsNewAddLeak is copied and
            // a NULL MarsNewAddPrivacyLevel becomes 0, so existing level values survive instead of
            // being reset.
            database.execSQL(
                "INSERT INTO privacy_approved_list_new (\n" +
                        "                _id,PackageName,AppName,VersionCode,VersionName,FileLocate,MarsLeak,MarsPrivacyRiskLevel,MarsNewAddLeak,MarsNewAddPrivacyLevel,Type)\n" +
                        "                SELECT _id,PackageName,AppName,IFNULL(VersionCode,0),VersionName,FileLocate,MarsLeak,MarsPrivacyRiskLevel,MarsNewAddLeak,IFNULL(MarsNewAddPrivacyLevel,0),Type \n" +
                        "                FROM privacy_approved_list"
            )

            database.execSQL("DROP TABLE IF EXISTS privacy_approved_list")

            database.execSQL("ALTER TABLE privacy_approved_list_new RENAME TO privacy_approved_list")
        }

        private fun migrateScanHistory(database: SupportSQLiteDatabase) {
            database.execSQL(
                "CREATE TABLE scan_history_new (\n" +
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
                        "            "
            )

            // Every copied row gets Purged = 0 regardless of old data, and a NULL
            // MarsNewAddPrivacyLevel becomes 0. ScanTime, AppType, ScanType and
            // MarsPrivacyRiskLevel are copied without IFNULL, so the old rows must hold non-null
            // values there for the NOT NULL insert to succeed.
            database.execSQL(
                "INSERT INTO scan_history_new (\n" +
                        "                _id,PackageName,AppName,FileLocate,ScanTime,AppType,ScanType,MarsLeak,MarsPrivacyRiskLevel,VirusName,MarsNewAddLeak,MarsNewAddPrivacyLevel,Purged)\n" +
                        "                SELECT _id,PackageName,AppName,FileLocate,ScanTime,AppType,ScanType,MarsLeak,MarsPrivacyRiskLevel,VirusName,MarsNewAddLeak,IFNULL(MarsNewAddPrivacyLevel,0),0 \n" +
                        "                FROM scan_history"
            )

            database.execSQL("DROP TABLE IF EXISTS scan_history")

            // Renamed only after the old scan_history is dropped, leaving the rebuilt table under
            // the original name.
            database.execSQL("ALTER TABLE scan_history_new RENAME TO scan_history")
        }
    }

}
