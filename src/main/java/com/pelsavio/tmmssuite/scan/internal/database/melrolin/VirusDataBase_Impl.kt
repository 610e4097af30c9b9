/*
 * Backs a Room database with one table, `detected`, and hands out one lazily built
 * DetectionManager wired to helper objects that each receive this database. Room uses
 * createOpenHelper to open the SQLite file, createInvalidationTracker to learn which table to
 * watch, and the converter and auto-migration getters during setup. clearAllTables empties
 * `detected` inside a transaction and may then run VACUUM.
 */
package com.pelsavio.tmmssuite.scan.internal.database.melrolin

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteOpenHelper
import debug.DebugLog
import app.database.migration.RoomOpenCallback
import app.melrebex.ClearQuery
import app.usage.db.DataFetcher
import app.melrolin.DetectionManager
import java.util.Arrays
import java.util.Collections
import java.util.HashMap
import java.util.HashSet

internal class VirusDataBase_Impl : VirusDataBase() {
    /**
     * Built on the first virusDao() call and reused after that. `by lazy` is synchronized by
     * default, so concurrent first calls still share one instance. The helpers differ only in
     * their integer arguments, which are passed as they stand.
     */
    private val _detectedDao by lazy {
        DetectionManager().apply {
            appContext = this@VirusDataBase_Impl
            callback = DataFetcher(this@VirusDataBase_Impl, 25)
            alarmManager = ClearQuery(this@VirusDataBase_Impl, 1)
            alarmPendingIntent = ClearQuery(this@VirusDataBase_Impl, 2)
            timerReceiver = ClearQuery(this@VirusDataBase_Impl, 3)
        }
    }

    override fun virusDao(): DetectionManager {
        return _detectedDao
    }

    override fun clearAllTables() {
        // Room throws here on the main thread unless main-thread queries were allowed, because the
        // delete below blocks.
        assertNotMainThread()
        val _db = openHelper.writableDatabase
        try {
            beginTransaction()
            _db.execSQL("DELETE FROM `detected`")
            setTransactionSuccessful()
        } finally {
            // Placed in finally so the transaction always closes. If the DELETE threw before
            // setTransactionSuccessful, the delete is rolled back.
            endTransaction()
            // VACUUM runs only when this call returns false. By then endTransaction has already
            // run, which matters because SQLite refuses VACUUM inside a transaction.
            if (!DebugLog.hasWalCheckpoint(_db, "PRAGMA wal_checkpoint(FULL)")) {
                _db.execSQL("VACUUM")
            }
        }
    }

    override fun createInvalidationTracker(): InvalidationTracker {
        val _shadowTablesMap = HashMap<String, String>(0)
        val _viewTables = HashMap<String, Set<String>>(0)
        return InvalidationTracker(this, _shadowTablesMap, _viewTables, "detected")
    }

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        // RoomOpenHelper checks these identity hashes against the one stored in the database file
        // when it opens. They must stay in step with the schema.
        val _openCallback = RoomOpenHelper(config, RoomOpenCallback(this), "105de9b2e3dc0a1ffa0d837f9efb9624", "6639788d770bd7c0ea271aa4ff28952c")
        val _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name)
                .callback(_openCallback)
                .build()
        return config.sqliteOpenHelperFactory.create(_sqliteConfig)
    }

    override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
        val _typeConvertersMap = HashMap<Class<*>, List<Class<*>>>()
        _typeConvertersMap.put(DetectionManager::class.java, Collections.emptyList())
        return _typeConvertersMap
    }

    override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> {
        val _autoMigrationSpecsSet = HashSet<Class<out AutoMigrationSpec>>()
        return _autoMigrationSpecsSet
    }

    override fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
        // No auto-migrations are declared, matching the empty spec set above.
        val _autoMigrations = Arrays.asList<Migration>()
        return _autoMigrations
    }
}
