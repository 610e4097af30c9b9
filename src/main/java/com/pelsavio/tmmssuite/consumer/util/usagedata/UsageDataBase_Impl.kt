/*
 * Room database implementation for the scan_usage, wrs_usage and social_usage tables.
 * createOpenHelper connects a RoomOpenHelper, built with OpenHelperDelegate and two hash strings,
 * to the configured SQLite factory, and the invalidation tracker watches the same three tables.
 * Each of the three DAO getters builds its DAO once under the database lock. It sets the DAO's
 * database, insert adapter and delete statement, then caches it in a volatile field.
 * clearAllTables empties all three tables in one transaction and then compacts the file.
 */
package com.pelsavio.tmmssuite.consumer.util.usagedata

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import debug.DebugLog
import java.util.Collections
import migration.OpenHelperDelegate
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import app.tutorial.step.ScanUsageRepository
import app.usage.UsageHelper
import app.usage.db.DataFetcher
import app.usage.db.DeleteUsageStatement
import app.usage.db.PermissionDescriptionBinding

class UsageDataBase_Impl : UsageDataBase() {
  /**
   * Each cached DAO stays null until its getter first runs. The field is volatile so that the
   * unlocked read at the top of the getter sees a fully published instance.
   */
  @Volatile
  @JvmField
  var _scanUsageDao: ScanUsageRepository? = null

  @Volatile
  @JvmField
  var _wrsUsageDao: UsageHelper? = null

  @Volatile
  @JvmField
  var _socialUsageDao: PermissionDescriptionBinding? = null

  protected override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
    // When the database opens, Room compares the first string with the identity hash stored in it.
    // The second string is the legacy hash.
    val _openCallback: SupportSQLiteOpenHelper.Callback = RoomOpenHelper(config, OpenHelperDelegate(this, 0), "def9aaf6e3447c1016d2b4d4cae04ae7", "7ae26ab1faa5fc8d429585d50eaed823")
    val _sqliteConfig: SupportSQLiteOpenHelper.Configuration =
        SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build()
    return config.sqliteOpenHelperFactory.create(_sqliteConfig)
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    // There are no shadow tables or views, so both maps stay empty and only the three named tables
    // are tracked for changes.
    val _shadowTablesMap: MutableMap<String, String> = HashMap<String, String>(0)
    val _viewTables: MutableMap<String, Set<String>> = HashMap<String, Set<String>>(0)
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "scan_usage",
        "wrs_usage", "social_usage")
  }

  public override fun clearAllTables() {
    // Room's assertNotMainThread throws if this runs on the main thread, because the deletes below
    // block.
    super.assertNotMainThread()
    val _db: SupportSQLiteDatabase = super.openHelper.writableDatabase
    try {
      // All three deletes share one transaction, so a failure partway through rolls back every
      // table.
      super.beginTransaction()
      _db.execSQL("DELETE FROM `scan_usage`")
      _db.execSQL("DELETE FROM `wrs_usage`")
      _db.execSQL("DELETE FROM `social_usage`")
      super.setTransactionSuccessful()
    } finally {
      super.endTransaction()
      // After the transaction ends, a full WAL checkpoint goes through
      // DebugLog.queryInTransaction, and VACUUM runs only when that call returns false.
      if (!DebugLog.queryInTransaction(_db, "PRAGMA wal_checkpoint(FULL)")) {
        _db.execSQL("VACUUM")
      }
    }
  }

  /**
   * Each DAO class is registered with an empty list, so none of them needs a type converter.
   */
  protected override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
    val _typeConvertersMap: MutableMap<Class<*>, List<Class<*>>> = HashMap<Class<*>, List<Class<*>>>()
    _typeConvertersMap.put(ScanUsageRepository::class.java, Collections.emptyList())
    _typeConvertersMap.put(UsageHelper::class.java, Collections.emptyList())
    _typeConvertersMap.put(PermissionDescriptionBinding::class.java, Collections.emptyList())
    return _typeConvertersMap
  }

  /**
   * No auto-migration specs are declared, and getAutoMigrations below also returns an empty list.
   */
  public override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: Set<Class<out AutoMigrationSpec>> = HashSet<Class<out AutoMigrationSpec>>()
    return _autoMigrationSpecsSet
  }

  public override fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = ArrayList<Migration>()
    return _autoMigrations
  }

  public override fun getCounterDao(): ScanUsageRepository {
    // The fast path reads without locking. Otherwise the null check is repeated inside
    // synchronized, so two racing callers cannot both build and store a DAO.
    _scanUsageDao?.let { return it }
    synchronized(this) {
      if (_scanUsageDao == null) {
        val _dao = ScanUsageRepository(0)
        _dao.database = this
        _dao.insertAdapter = DataFetcher(this, 2)
        DeleteUsageStatement(this, 4)
        _dao.deleteStatement = DeleteUsageStatement(this, 5)
        _scanUsageDao = _dao
      }
      return _scanUsageDao!!
    }
  }

  /**
   * This getter follows the same double-checked pattern as getCounterDao and caches its DAO in
   * _wrsUsageDao.
   */
  public override fun getSummaryDao(): UsageHelper {
    _wrsUsageDao?.let { return it }
    synchronized(this) {
      if (_wrsUsageDao == null) {
        val _dao = UsageHelper()
        _dao.database = this
        _dao.insertAdapter = DataFetcher(this, 1)
        DeleteUsageStatement(this, 2)
        _dao.deleteStatement = DeleteUsageStatement(this, 3)
        _wrsUsageDao = _dao
      }
      return _wrsUsageDao!!
    }
  }

  /**
   * This getter follows the same double-checked pattern and caches its DAO in _socialUsageDao.
   */
  public override fun getUsageDao(): PermissionDescriptionBinding {
    _socialUsageDao?.let { return it }
    synchronized(this) {
      if (_socialUsageDao == null) {
        val _dao = PermissionDescriptionBinding(0)
        _dao.database = this
        _dao.insertAdapter = DataFetcher(this, 0)
        DeleteUsageStatement(this, 0)
        _dao.deleteStatement = DeleteUsageStatement(this, 1)
        _socialUsageDao = _dao
      }
      return _socialUsageDao!!
    }
  }
}
