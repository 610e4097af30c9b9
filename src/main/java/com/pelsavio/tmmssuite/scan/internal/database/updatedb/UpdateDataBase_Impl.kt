/*
 * Backs a Room database with one table, `TMUpdateLog`, exposing a single lazily built
 * ResourceRegistry whose helper fields are each given this database. Room opens the file through
 * createOpenHelper, watches `TMUpdateLog` through the invalidation tracker, and reads the
 * converter and auto-migration getters at setup. clearAllTables empties the table in a transaction
 * and may follow with VACUUM.
 */
package com.pelsavio.tmmssuite.scan.internal.database.updatedb

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteOpenHelper
import debug.DebugLog
import app.database.migration.RoomOpenCallback
import app.scan.apps.CleanupQuery
import app.melrebex.ClearQuery
import app.melrebex.ResourceRegistry
import app.usage.db.DataFetcher
import java.util.Arrays
import java.util.Collections
import java.util.HashMap
import java.util.HashSet

internal class UpdateDataBase_Impl : UpdateDataBase() {
    /**
     * Created on the first updateDao() call and reused after that. The helpers take this database
     * plus an integer, which is passed as it stands.
     */
    private val _tmUpdateLogDao by lazy {
        ResourceRegistry().apply {
            context = this@UpdateDataBase_Impl
            preferenceHolder = DataFetcher(this@UpdateDataBase_Impl, 24)
            localeStrings = CleanupQuery(this@UpdateDataBase_Impl, 29)
            stateHolder = ClearQuery(this@UpdateDataBase_Impl, 0)
        }
    }

    override fun updateDao(): ResourceRegistry {
        return _tmUpdateLogDao
    }

    override fun clearAllTables() {
        // Throws on the main thread unless Room was configured to allow main-thread queries.
        assertNotMainThread()
        val _db = openHelper.writableDatabase
        try {
            beginTransaction()
            _db.execSQL("DELETE FROM `TMUpdateLog`")
            // Only this call makes endTransaction commit. Without it, the delete is rolled back.
            setTransactionSuccessful()
        } finally {
            endTransaction()
            // Runs even when the delete failed. VACUUM executes only if the call returns false,
            // and only after the transaction has ended, since SQLite disallows VACUUM inside one.
            if (!DebugLog.hasWalCheckpoint(_db, "PRAGMA wal_checkpoint(FULL)")) {
                _db.execSQL("VACUUM")
            }
        }
    }

    override fun createInvalidationTracker(): InvalidationTracker {
        val _shadowTablesMap = HashMap<String, String>(0)
        val _viewTables = HashMap<String, Set<String>>(0)
        // The table name must match the schema for observers of `TMUpdateLog` to be notified.
        return InvalidationTracker(this, _shadowTablesMap, _viewTables, "TMUpdateLog")
    }

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        // Unlike the other two databases, the open callback here receives an extra integer. The
        // identity hashes are checked against the stored schema when the file opens.
        val _openCallback = RoomOpenHelper(config, RoomOpenCallback(this, 8), "5a0f3c30dca5ffb02a9380fc9db07437", "d8902bee718dff9c215d95de364450a7")
        val _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name)
                .callback(_openCallback)
                .build()
        return config.sqliteOpenHelperFactory.create(_sqliteConfig)
    }

    override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
        val _typeConvertersMap = HashMap<Class<*>, List<Class<*>>>()
        // ResourceRegistry is registered as needing no type converters.
        _typeConvertersMap.put(ResourceRegistry::class.java, Collections.emptyList())
        return _typeConvertersMap
    }

    override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> {
        val _autoMigrationSpecsSet = HashSet<Class<out AutoMigrationSpec>>()
        return _autoMigrationSpecsSet
    }

    override fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
        // Returns an empty list, consistent with the empty spec set above.
        val _autoMigrations = Arrays.asList<Migration>()
        return _autoMigrations
    }
}
