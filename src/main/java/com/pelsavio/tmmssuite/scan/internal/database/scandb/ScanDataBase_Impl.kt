/*
 * Backs a Room database holding `scan_history`, `privacy_approved_list` and `mdm_approved_list`,
 * exposing three DAO objects that are each created lazily with this database as their only
 * argument. Room calls createOpenHelper to open the file and createInvalidationTracker to register
 * the three tables for change notification. It also reads the converter and auto-migration getters
 * during setup. clearAllTables wipes all three tables in a single transaction and may then run
 * VACUUM.
 */
package com.pelsavio.tmmssuite.scan.internal.database.scandb

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteOpenHelper
import debug.DebugLog
import app.database.migration.RoomOpenCallback
import app.scan.store.CrashReportStore
import app.scan.store.PrivacyApprovedStore
import app.tasks.ActionModeCallbackWrapper
import java.util.Arrays
import java.util.Collections
import java.util.HashMap
import java.util.HashSet

internal class ScanDataBase_Impl : ScanDataBase() {
    /**
     * Each DAO is created once, on first use of its getter, and the same instance is returned
     * after that. Thread-safe initialisation comes from the default synchronized `lazy`.
     */
    private val _scanResultDao by lazy {
        ActionModeCallbackWrapper(this)
    }
    private val _scanFileDao by lazy {
        CrashReportStore(this)
    }
    private val _scanRecordDao by lazy {
        PrivacyApprovedStore(this);
    }

    override fun scanResultDao(): ActionModeCallbackWrapper {
        return _scanResultDao
    }

    override fun scanFileDao(): CrashReportStore {
        return _scanFileDao
    }

    override fun scanRecordDao(): PrivacyApprovedStore {
        return _scanRecordDao
    }

    override fun clearAllTables() {
        // Fails fast on the main thread, since three deletes and a possible VACUUM block.
        assertNotMainThread()
        val _db = openHelper.writableDatabase
        try {
            beginTransaction()
            // All three deletes share one transaction, so either every table is emptied or, if one
            // statement throws, none are.
            _db.execSQL("DELETE FROM `scan_history`")
            _db.execSQL("DELETE FROM `privacy_approved_list`")
            _db.execSQL("DELETE FROM `mdm_approved_list`")
            setTransactionSuccessful()
        } finally {
            endTransaction()
            // Reached even after a failed delete. VACUUM runs only if this call returns false, and
            // only after endTransaction, because SQLite rejects VACUUM inside a transaction.
            if (!DebugLog.hasWalCheckpoint(_db, "PRAGMA wal_checkpoint(FULL)")) {
                _db.execSQL("VACUUM")
            }
        }
    }

    override fun createInvalidationTracker(): InvalidationTracker {
        val _shadowTablesMap = HashMap<String, String>(0)
        val _viewTables = HashMap<String, Set<String>>(0)
        // These names must match the schema's tables, or observers of a missing name get no
        // invalidation. The empty maps mean there are no shadow tables or views.
        return InvalidationTracker(this, _shadowTablesMap, _viewTables, "scan_history", "privacy_approved_list", "mdm_approved_list")
    }

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        // The identity hashes are compared with the value stored in the database file when it
        // opens, so they go with the schema.
        val _openCallback = RoomOpenHelper(config, RoomOpenCallback(this), "7eb86a709dec043c08e0e0be9a39a131", "57a3b023d92702d7e3216cd31924b414")
        val _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name)
                .callback(_openCallback)
                .build()
        return config.sqliteOpenHelperFactory.create(_sqliteConfig)
    }

    override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
        val _typeConvertersMap = HashMap<Class<*>, List<Class<*>>>()
        // Each DAO class is registered with an empty list, meaning none needs a type converter.
        _typeConvertersMap.put(ActionModeCallbackWrapper::class.java, Collections.emptyList())
        _typeConvertersMap.put(CrashReportStore::class.java, Collections.emptyList())
        _typeConvertersMap.put(PrivacyApprovedStore::class.java, Collections.emptyList())
        return _typeConvertersMap
    }

    override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> {
        // Empty: no auto-migration specs. getAutoMigrations likewise returns an empty list.
        val _autoMigrationSpecsSet = HashSet<Class<out AutoMigrationSpec>>()
        return _autoMigrationSpecsSet
    }

    override fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
        val _autoMigrations = Arrays.asList<Migration>()
        return _autoMigrations
    }
}
