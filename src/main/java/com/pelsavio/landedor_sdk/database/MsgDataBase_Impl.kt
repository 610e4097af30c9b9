/*
 * Room database implementation that holds a single table, msg_table, and exposes one lazily
 * created DAO. createOpenHelper wires a RoomOpenHelper delegate at schema version 2. Its hooks
 * create or drop the table, forward lifecycle events to registered callbacks, remove content-sync
 * triggers before migration and check the on-disk schema column by column. clearAllTables empties
 * the table inside a transaction, then checkpoints and compacts the file. The auto-migration list
 * and the set of auto-migration specs are both empty.
 */
package com.pelsavio.landedor_sdk.database

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper


import java.util.Arrays
import java.util.HashMap
import java.util.HashSet

@Suppress("UNCHECKED_CAST")
class MsgDataBase_Impl : MsgDataBase() {
    /**
     * Created on the first call of MsgDao and reused afterwards, so every caller shares the same
     * DAO instance.
     */
    private val _msgDao by lazy { MsgDao_Impl(this) }
    override fun clearAllTables() {
        // Throws when called on the main thread, because the delete, checkpoint and VACUUM below
        // all block on disk work.
        super.assertNotMainThread()
        val _db = openHelper.writableDatabase
        try {
            // The delete runs through Room's own transaction methods rather than directly on the
            // raw database.
            super.beginTransaction()
            _db.execSQL("DELETE FROM `msg_table`")
            super.setTransactionSuccessful()
        } finally {
            // Runs even when the delete throws, so the transaction is always closed before the
            // cleanup steps.
            super.endTransaction()
            // A full WAL checkpoint writes logged pages back into the main file, so the following
            // VACUUM can reclaim the freed space.
            _db.query("PRAGMA wal_checkpoint(FULL)").close()
            // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction
            // is still open, for example when clearAllTables is called within one.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM")
            }
        }
    }

    /**
     * Only msg_table is tracked, and the two empty maps mean there are no shadow tables and no
     * views.
     */
    override fun createInvalidationTracker(): InvalidationTracker = InvalidationTracker(this,
            mapOf(),
            mapOf(), "msg_table")

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        // The 2 is the schema version, and the two hash strings passed at the end are compared
        // with the hash stored in room_master_table to detect a schema mismatch.
        val _openCallback = RoomOpenHelper(config, object : RoomOpenHelper.Delegate(2) {
            override fun createAllTables(db: SupportSQLiteDatabase) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `msg_table` (`_id` TEXT NOT NULL, `token` TEXT, `sequence` TEXT, `messageType` INTEGER NOT NULL, `messageText` TEXT, `imageUrl` TEXT, `videoUrl` TEXT, `mDate` INTEGER, `stopremote` INTEGER NOT NULL, `isSent` INTEGER NOT NULL, `state` INTEGER NOT NULL, PRIMARY KEY(`_id`))")
                // room_master_table stores the identity hash written on the next line, so later
                // opens can check it against the compiled schema.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '8571be0f38e39bb551be883bfd9fd27e')")

            }

            override fun dropAllTables(db: SupportSQLiteDatabase) {
                db.execSQL("DROP TABLE IF EXISTS `msg_table`")
                // Registered callbacks are notified after the table has been dropped during a
                // destructive migration.
                if (mCallbacks != null) {
                    for (_i in mCallbacks!!.indices) {
                        mCallbacks!![_i].onDestructiveMigration(db)
                    }
                }

            }

            override fun onCreate(db: SupportSQLiteDatabase) {
                if (mCallbacks != null) {
                    for (_i in mCallbacks!!.indices) {
                        mCallbacks!![_i].onCreate(db)
                    }
                }

            }

            override fun onOpen(db: SupportSQLiteDatabase) {
                // The open database is stored before tracker setup and the callbacks run, so both
                // can reach it through the Room instance.
                mDatabase = db
                internalInitInvalidationTracker(db)
                if (mCallbacks != null) {
                    for (_i in mCallbacks!!.indices) {
                        mCallbacks!![_i].onOpen(db)
                    }
                }

            }

            override fun onPreMigrate(db: SupportSQLiteDatabase) {
                // Drops Room's FTS content-sync triggers before migrating.
                val triggers = ArrayList<String>()
                // Trigger names are collected first and dropped afterwards, so the cursor is
                // closed before any DROP statement runs.
                db.query("SELECT name FROM sqlite_master WHERE type = 'trigger'").use { c ->
                    while (c.moveToNext()) triggers.add(c.getString(0))
                }
                for (t in triggers) if (t.startsWith("room_fts_content_sync_")) db.execSQL("DROP TRIGGER IF EXISTS $t")
            }

            override fun onPostMigrate(db: SupportSQLiteDatabase) {
            }

            override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult {
                // Expected schema, with one entry per column giving its declared type, NOT NULL
                // flag and primary key position; only _id has position 1, which makes it the sole
                // key.
                val _columnsMsgTable = HashMap<String, TableInfo.Column>(11)
                _columnsMsgTable.put("_id", TableInfo.Column("_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsMsgTable.put("token", TableInfo.Column("token", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsMsgTable.put("sequence", TableInfo.Column("sequence", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsMsgTable.put("messageType", TableInfo.Column("messageType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsMsgTable.put("messageText", TableInfo.Column("messageText", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsMsgTable.put("imageUrl", TableInfo.Column("imageUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsMsgTable.put("videoUrl", TableInfo.Column("videoUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsMsgTable.put("mDate", TableInfo.Column("mDate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsMsgTable.put("stopremote", TableInfo.Column("stopremote", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsMsgTable.put("isSent", TableInfo.Column("isSent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsMsgTable.put("state", TableInfo.Column("state", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                // The empty sets mean the expected table has no foreign keys and no indices.
                val _foreignKeysMsgTable = HashSet<TableInfo.ForeignKey>(0)
                val _indicesMsgTable = HashSet<TableInfo.Index>(0)
                val _infoMsgTable = TableInfo("msg_table", _columnsMsgTable, _foreignKeysMsgTable, _indicesMsgTable)
                val _existingMsgTable = TableInfo.read(db, "msg_table")
                // A mismatch fails validation, and the message prints the expected layout next to
                // the one found on disk.
                if (!_infoMsgTable.equals(_existingMsgTable)) {
                    return RoomOpenHelper.ValidationResult(false, "msg_table(com.pelsavio.landedor_sdk.database.MsgEntry).\n" + " Expected:\n" + _infoMsgTable + "\n" + " Found:\n" + _existingMsgTable)
                }
                return RoomOpenHelper.ValidationResult(true, null)
            }
        }, "8571be0f38e39bb551be883bfd9fd27e", "9e00d4b291b8266727137944ea921a2b")
        // The factory from the configuration builds the actual SQLite helper, using the configured
        // file name and the callback above.
        val _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build()
        return config.sqliteOpenHelperFactory.create(_sqliteConfig)
    }

    override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
        val _typeConvertersMap = HashMap<Class<*>, List<Class<*>>>()
        // Maps the DAO class to the type converters it needs, so Room can check that they were
        // supplied.
        _typeConvertersMap.put(MsgDao::class.java, MsgDao_Impl.getRequiredConverters())
        return _typeConvertersMap
    }

    override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> {
        val _autoMigrationSpecsSet = HashSet<Class<out AutoMigrationSpec>>()
        return _autoMigrationSpecsSet
    }

    override fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
        val _autoMigrations: List<Migration> = Arrays.asList()
        return _autoMigrations
    }

    public override fun MsgDao(): MsgDao = _msgDao
}
