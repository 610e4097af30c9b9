/*
 * Builds the Room open helper for schema version 2 with two tables, TrustedWifi and wifi_history,
 * both keyed by a text _id. RoomOpenHelper calls the delegate to create or drop the tables, and on
 * open it hands the database to the invalidation tracker, which watches both tables by name.
 * clearAllTables empties both tables in one transaction and then runs a WAL checkpoint, or VACUUM
 * when the checkpoint call reports false. dao() hands out a single shared WifiDao, created on the
 * first call.
 */
package com.pelsavio.tmmssuite.wifisecurity.internel.database

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration as RoomMigration
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import debug.DebugLog
import wifi.WifiDao

/**
 * Room database over TrustedWifi and wifi_history, with one lazily created DAO.
 */
class WifiDataBase_Impl : WifiDataBase() {
    /**
     * Volatile so that the unlocked first read in dao() sees a DAO that another thread has already
     * stored.
     */
    @Volatile
    private var wifiDao: WifiDao? = null

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        // Schema version 2; RoomOpenHelper calls these methods to create, drop and open the two
        // tables.
        val delegate = object : RoomOpenHelper.Delegate(2) {
            override fun createAllTables(db: SupportSQLiteDatabase) {
                // IF NOT EXISTS makes a second create harmless, and DateCreated must always be
                // set.
                db.execSQL("CREATE TABLE IF NOT EXISTS `TrustedWifi` (`_id` TEXT NOT NULL, `Bssid` TEXT, `Name` TEXT, `DateCreated` INTEGER NOT NULL, PRIMARY KEY(`_id`))")
                // Index on Bssid so lookups by BSSID avoid a full scan.
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_TrustedWifi_Bssid` ON `TrustedWifi` (`Bssid`)")
                db.execSQL("CREATE TABLE IF NOT EXISTS `wifi_history` (`_id` TEXT NOT NULL, `WifiSSID` TEXT, `WifiSuspicious` INTEGER NOT NULL, `WifiPassword` INTEGER NOT NULL, `WifiIssues` INTEGER NOT NULL, `CheckDate` INTEGER NOT NULL, PRIMARY KEY(`_id`))")
            }

            override fun dropAllTables(db: SupportSQLiteDatabase) {
                db.execSQL("DROP TABLE IF EXISTS `TrustedWifi`")
                db.execSQL("DROP TABLE IF EXISTS `wifi_history`")
            }

            override fun onCreate(db: SupportSQLiteDatabase) {
            }

            // Room's query and invalidation machinery needs the opened database stored and the
            // tracker initialised on it before any change can be observed.
            override fun onOpen(db: SupportSQLiteDatabase) {
                mDatabase = db
                internalInitInvalidationTracker(db)
            }
        }
        // RoomOpenHelper checks this hash against the stored schema on open, so it changes only
        // with the schema.
        val openCallback = RoomOpenHelper(config, delegate, "5b1f0c3a9e2d4c7b8a6f1e0d2c3b4a59", "9a0e8d7c6b5a4f3e2d1c0b9a8f7e6d5c")
        // The caller's sqliteOpenHelperFactory decides which SQLite helper actually opens the
        // file.
        val sqliteConfig = SupportSQLiteOpenHelper.Configuration(config.context, config.name, openCallback, false)
        return config.sqliteOpenHelperFactory.create(sqliteConfig)
    }

    /**
     * The shadow-table and view maps are empty, so the tracker follows only the two named tables.
     */
    override fun createInvalidationTracker(): InvalidationTracker =
        InvalidationTracker(this, HashMap(0), HashMap(0), "TrustedWifi", "wifi_history")

    override fun clearAllTables() {
        // Room's check that rejects this call on the main thread.
        super.assertNotMainThread()
        val db = super.openHelper.writableDatabase
        try {
            // Both deletes share one transaction, so either both tables are emptied or neither is.
            super.beginTransaction()
            db.execSQL("DELETE FROM `TrustedWifi`")
            db.execSQL("DELETE FROM `wifi_history`")
            super.setTransactionSuccessful()
        } finally {
            // Ending in finally rolls back a failed delete and never leaves the transaction open.
            super.endTransaction()
            if (!DebugLog.execWalCheckpoint(db, "PRAGMA wal_checkpoint(FULL)")) {
                db.execSQL("VACUUM")
            }
        }
    }

    /**
     * WifiDao maps to an empty list because it needs no type converters.
     */
    override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> =
        hashMapOf(WifiDao::class.java to emptyList())

    override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> = HashSet()

    override fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>): List<RoomMigration> = emptyList()

    override fun dao(): WifiDao {
        // Fast path without the lock once the DAO exists.
        wifiDao?.let { return it }
        synchronized(this) {
            // Checked again under the lock so that two racing first calls create only one WifiDao.
            if (wifiDao == null) {
                wifiDao = WifiDao(this)
            }
            return wifiDao!!
        }
    }
}
