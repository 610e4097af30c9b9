/*
 * Room implementation of the encrypt-key database. It builds the SQLite open helper from the open
 * delegate, tracks changes to the encrypt_key table, empties that table on request and hands out
 * one shared DAO. It declares no type converters, no auto-migration specs and no auto-migrations.
 */
package com.pelsavio.tmmssuite.database

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import app.dispatch4.MultiRoleHandler
import delegates.EncryptKeyOpenDelegate
import java.util.Arrays
import java.util.Collections

public class EncryptKeyDatabase_Impl : EncryptKeyDatabase() {
  @JvmField
  @Volatile
  public var _encryptKeyDao: MultiRoleHandler? = null

  protected override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
    // The open delegate is wrapped in a RoomOpenHelper, and its callback goes to the configured
    // factory under the database name taken from config.
    val _openCallback: SupportSQLiteOpenHelper.Callback = RoomOpenHelper(config, EncryptKeyOpenDelegate(this, 11, false),
        "c1638643f044972b691942d6746f0903", "0184877582e9198347609cdcf5ef51e6")
    val _helperConfig: SupportSQLiteOpenHelper.Configuration =
        SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build()
    val _helper: SupportSQLiteOpenHelper = config.sqliteOpenHelperFactory.create(_helperConfig)
    return _helper
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: HashMap<String, String> = HashMap<String, String>(0)
    val _viewTables: HashMap<String, Set<String>> = HashMap<String, Set<String>>(0)
    // With no shadow tables or views, only writes to encrypt_key notify observers.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "encrypt_key")
  }

  public override fun clearAllTables() {
    // Room throws here when this runs on the main thread, unless main-thread queries are allowed,
    // because the delete and VACUUM below block.
    super.assertNotMainThread()
    val _db: SupportSQLiteDatabase = super.openHelper.writableDatabase
    try {
      super.beginTransaction()
      _db.execSQL("DELETE FROM `encrypt_key`")
      super.setTransactionSuccessful()
    } finally {
      super.endTransaction()
      // The checkpoint runs only after the transaction ends, and VACUUM runs only when no outer
      // transaction is open, since SQLite refuses VACUUM inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close()
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM")
      }
    }
  }

  protected override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
    val _typeConvertersMap: HashMap<Class<*>, List<Class<*>>> = HashMap<Class<*>, List<Class<*>>>()
    _typeConvertersMap.put(MultiRoleHandler::class.java, Collections.emptyList())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: HashSet<Class<out AutoMigrationSpec>> = HashSet<Class<out AutoMigrationSpec>>()
    return _autoMigrationSpecsSet
  }

  public override fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: List<Migration> = Arrays.asList()
    return _autoMigrations
  }

  // Double-checked lazy creation of the DAO.
  public override fun getDao(): MultiRoleHandler {
    // Reading the field once into a local skips the lock on the fast path. The second null check
    // inside the lock stops two racing threads from each creating a DAO.
    val _dao = _encryptKeyDao
    if (_dao != null) {
      return _dao
    }
    synchronized(this) {
      if (_encryptKeyDao == null) {
        _encryptKeyDao = MultiRoleHandler(this, 0)
      }
      return _encryptKeyDao!!
    }
  }
}
