package com.pelsavio.tmmssuite.scan.internal.cache

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import app.database.migration.RoomOpenCallback
import app.store.HistoryInsertAdapter
import app.store.LauncherViews
import debug.DebugLog

/**
 * Room database implementation of the scan cache (version 1): local_scan_returns (LocalScanRecord)
 * and mars_sdk_task_key (TaskKeyRecord), keyed by the columns the UpdateOrAbortQuery WHERE clauses
 * name. Both DAOs are LauncherViews holders whose HistoryInsertAdapter writes their table.
 */
@Suppress("DEPRECATION")
class ScanCacheDB_Impl : ScanCacheDB() {
    @Volatile
    private var scanCacheDao: LauncherViews? = null

    @Volatile
    private var scanCacheMetaDao: LauncherViews? = null

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        val delegate = RoomOpenHelper(
            config,
            object : RoomOpenHelper.Delegate(1) {
                override fun createAllTables(db: SupportSQLiteDatabase) {
                    db.execSQL("CREATE TABLE IF NOT EXISTS `local_scan_returns` (`package_name` TEXT, `version_code` INTEGER NOT NULL, `file_size` INTEGER NOT NULL, `last_modified` INTEGER NOT NULL, `is_malware` INTEGER NOT NULL, `malware_name` TEXT, `pattern_version_code` TEXT, `scanned_time` INTEGER NOT NULL, PRIMARY KEY(`package_name`, `version_code`, `file_size`, `last_modified`))")
                    db.execSQL("CREATE TABLE IF NOT EXISTS `mars_sdk_task_key` (`name` TEXT NOT NULL, `version_code` INTEGER NOT NULL, `file_size` INTEGER NOT NULL, `last_modified` INTEGER NOT NULL, `task_key` TEXT NOT NULL, PRIMARY KEY(`name`, `version_code`, `file_size`, `last_modified`))")
                }

                override fun dropAllTables(db: SupportSQLiteDatabase) {
                    db.execSQL("DROP TABLE IF EXISTS `local_scan_returns`")
                    db.execSQL("DROP TABLE IF EXISTS `mars_sdk_task_key`")
                }

                override fun onCreate(db: SupportSQLiteDatabase) {
                }

                override fun onOpen(db: SupportSQLiteDatabase) {
                    RoomOpenCallback.attach(this@ScanCacheDB_Impl, db)
                }
            },
            "c54f87fc6ccaf85c494cc3eae7a6287a",
            "ae85583ac919c3405c5317d0936765d2",
        )
        return config.sqliteOpenHelperFactory.create(
            SupportSQLiteOpenHelper.Configuration(config.context, config.name, delegate, false),
        )
    }

    override fun createInvalidationTracker(): InvalidationTracker =
        InvalidationTracker(this, hashMapOf<String, String>(), hashMapOf<String, Set<String>>(), "local_scan_returns", "mars_sdk_task_key")

    override fun clearAllTables() {
        super.assertNotMainThread()
        val db = super.openHelper.writableDatabase
        try {
            super.beginTransaction()
            db.execSQL("DELETE FROM `local_scan_returns`")
            db.execSQL("DELETE FROM `mars_sdk_task_key`")
            super.setTransactionSuccessful()
        } finally {
            super.endTransaction()
            // SQLite refuses VACUUM inside a transaction, so it runs after endTransaction.
            if (!DebugLog.queryInTransaction(db, "PRAGMA wal_checkpoint(FULL)")) {
                db.execSQL("VACUUM")
            }
        }
    }

    override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> =
        hashMapOf<Class<*>, List<Class<*>>>(LauncherViews::class.java to emptyList())

    override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> = hashSetOf()

    override fun getAutoMigrations(autoMigrationSpecsMap: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> =
        ArrayList()

    /** The local_scan_returns DAO (table 3 of HistoryInsertAdapter), built once. */
    override fun scanCacheDao(): LauncherViews {
        scanCacheDao?.let { return it }
        synchronized(this) {
            if (scanCacheDao == null) {
                scanCacheDao = LauncherViews().apply {
                    database = this@ScanCacheDB_Impl
                    insertAdapter = HistoryInsertAdapter(this@ScanCacheDB_Impl, 3)
                }
            }
            return scanCacheDao!!
        }
    }

    /** The mars_sdk_task_key DAO (table 4 of HistoryInsertAdapter), built once. */
    override fun scanCacheMetaDao(): LauncherViews {
        scanCacheMetaDao?.let { return it }
        synchronized(this) {
            if (scanCacheMetaDao == null) {
                scanCacheMetaDao = LauncherViews().apply {
                    database = this@ScanCacheDB_Impl
                    insertAdapter = HistoryInsertAdapter(this@ScanCacheDB_Impl, 4)
                }
            }
            return scanCacheMetaDao!!
        }
    }
}
