package com.pelsavio.tmmssuite.feedback

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteOpenHelper
import remote.WhitelistEntry
import app.login.MultiPurposeHandler
import debug.DebugLog
import java.util.Collections

class HandledURLDatabase_Impl : HandledURLDatabase() {

  @Volatile
  @JvmField
  var _handledUrlDao: MultiPurposeHandler? = null

  override fun clearAllTables() {
    // Room rejects this call on the main thread unless main-thread queries are allowed.
    super.assertNotMainThread()
    val _db = super.openHelper.writableDatabase
    try {
      super.beginTransaction()
      _db.execSQL("DELETE FROM `handled_url`")
      super.setTransactionSuccessful()
    } finally {
      // The transaction must end before VACUUM, because SQLite cannot VACUUM inside a transaction.
      // This block runs even when the delete throws.
      super.endTransaction()
      if (!DebugLog.queryInTransaction(_db, "PRAGMA wal_checkpoint(FULL)")) {
        _db.execSQL("VACUUM")
      }
    }
  }

    override fun createInvalidationTracker(): InvalidationTracker{
  val _shadowTablesMap = HashMap<String, String>(0)
  val _viewTables = HashMap<String, Set<String>>(0)
  // There are no shadow tables or views, so only handled_url is watched for changes.
  return InvalidationTracker(this, _shadowTablesMap, _viewTables, "handled_url")
}

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper{
  val _openCallback = WhitelistEntry(this, 13, false)
  // Room compares the schema identity stored in the file against these hashes when it opens the
  // database.
  val _roomOpenHelper = RoomOpenHelper(config, _openCallback, "70861a37a4f5765429c13ad06064fe1a", "7c5fb527705d5e405dbb70096029e768")
  val _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
      .name(config.name)
      .callback(_roomOpenHelper)
      .build()
  return config.sqliteOpenHelperFactory.create(_sqliteConfig)
}

    override fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> = ArrayList()

  override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>>{
  val _specsSet = HashSet<Class<out AutoMigrationSpec>>()
  return _specsSet
}

  override fun getHandledUrlDao(): MultiPurposeHandler {
    if(_handledUrlDao!= null){
        return _handledUrlDao!!
    }
    // The lock and the second null check stop two threads that both passed the first check from
    // each building a DAO.
    synchronized(this) {
        if(_handledUrlDao == null) {
            _handledUrlDao = MultiPurposeHandler(this)
        }
        return _handledUrlDao!!
    }
  }
    override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>>{
  val _typeConvertersMap = HashMap<Class<*>, List<Class<*>>>()
  // MultiPurposeHandler is registered with an empty list, so it needs no type converters.
  _typeConvertersMap.put(MultiPurposeHandler::class.java, Collections.emptyList())
  return _typeConvertersMap
}
}
