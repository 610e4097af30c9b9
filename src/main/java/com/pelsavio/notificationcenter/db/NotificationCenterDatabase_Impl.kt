/*
 * Provides the Room database for the `notification_history` table. It builds the SQLite open
 * helper, tracks invalidation for that single table, wipes the table on request and lazily creates
 * one shared DAO. The DAO is built once under the database lock. Its insert adapter and three
 * queries each hold a reference back to this database, so every DAO call runs through the same
 * open helper.
 */
package com.pelsavio.notificationcenter.db

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteOpenHelper
import delegates.OpenDelegate
import app.melrebex.ClearQuery
import app.store.HistoryInsertAdapter
import app.store.LauncherViews
import debug.DebugLog

@Suppress("DEPRECATION")
class NotificationCenterDatabase_Impl : NotificationCenterDatabase() {
    /**
     * Volatile so that the unlocked fast-path read in notificationDao() sees an instance that
     * another thread has fully published.
     */
    @Volatile
    @JvmField
    var notificationDao: LauncherViews? = null

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        // The two strings are the identity and legacy schema hashes that Room's open helper
        // compares with the stored schema when the database file is opened.
        val delegate = RoomOpenHelper(
            config,
            OpenDelegate(this, OpenDelegate.KIND_NOTIFICATION, false),
            "0f01265224a2337bd0db92dc8bdc8604",
            "06100b10b7bc343280af2672db729bea",
        )
        return config.sqliteOpenHelperFactory.create(
            SupportSQLiteOpenHelper.Configuration(config.context, config.name, delegate, false),
        )
    }

    /**
     * Registers `notification_history` with no shadow tables and no views, so observers are only
     * notified when that one table changes.
     */
    override fun createInvalidationTracker(): InvalidationTracker =
        InvalidationTracker(
            this,
            hashMapOf<String, String>(),
            hashMapOf<String, Set<String>>(),
            "notification_history",
        )

    /**
     * Room forbids this call on the main thread. The delete runs inside a transaction, and the
     * transaction is always ended in finally, even when the delete throws.
     */
    override fun clearAllTables() {
        super.assertNotMainThread()
        val db = super.openHelper.writableDatabase
        try {
            super.beginTransaction()
            db.execSQL("DELETE FROM `notification_history`")
            super.setTransactionSuccessful()
        } finally {
            super.endTransaction()
            // This runs after endTransaction because SQLite cannot VACUUM inside an open
            // transaction. VACUUM runs only when the checkpoint helper returns false, and it
            // rebuilds the file to reclaim space freed by the delete.
            if (!DebugLog.queryInTransaction(db, "PRAGMA wal_checkpoint(FULL)")) {
                db.execSQL("VACUUM")
            }
        }
    }

    override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
        val map: MutableMap<Class<*>, List<Class<*>>> = hashMapOf()
        // The DAO class is declared with an empty list of required type converters.
        map[LauncherViews::class.java] = emptyList()
        return map
    }

    override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> {
        val set: MutableSet<Class<out AutoMigrationSpec>> = hashSetOf()
        return set
    }

    override fun getAutoMigrations(autoMigrationSpecsMap: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
        val list: MutableList<Migration> = ArrayList<Migration>()
        return list
    }

    /**
     * Double-checked lazy creation. The volatile field is copied into a local and returned without
     * locking once it is set. Otherwise the field is checked again under this database's monitor,
     * so concurrent callers get the same instance.
     */
    override fun notificationDao(): LauncherViews {
        val value = notificationDao
        if (value != null) {
            return value
        }
        synchronized(this) {
            if (notificationDao == null) {
                notificationDao = LauncherViews().apply {
                    database = this@NotificationCenterDatabase_Impl
                    insertAdapter = HistoryInsertAdapter(this@NotificationCenterDatabase_Impl, 0)
                    deleteQuery = ClearQuery(this@NotificationCenterDatabase_Impl, 16)
                    clearQuery = ClearQuery(this@NotificationCenterDatabase_Impl, 17)
                    updateQuery = ClearQuery(this@NotificationCenterDatabase_Impl, 18)
                }
            }
            return notificationDao!!
        }
    }
}
