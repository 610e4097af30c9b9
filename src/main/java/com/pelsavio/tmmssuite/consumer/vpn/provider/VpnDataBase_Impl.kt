/*
 * Room database implementation with a single vpn_state table whose schema is defined inline. The
 * delegate creates and drops the table and attaches RoomOpenCallback on every open. The
 * invalidation tracker watches vpn_state, and clearAllTables empties it in a transaction.
 * getVpnDao lazily builds one cached DAO that has an insert adapter but no delete statement.
 */
package com.pelsavio.tmmssuite.consumer.vpn.provider

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import app.database.migration.RoomOpenCallback
import debug.DebugLog
import java.util.Collections
import app.usage.db.DataFetcher
import app.usage.db.PermissionDescriptionBinding

class VpnDataBase_Impl : VpnDataBase() {
  /**
   * Cached DAO, null until getVpnDao first runs. It is volatile so the unlocked read in getVpnDao
   * sees a fully published instance.
   */
  @Volatile
  @JvmField
  var _vpnStateDao: PermissionDescriptionBinding? = null

  public override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
    // vpn_state has the columns of the VPN module's own vpn_state table (VpnSqliteHelper).
    val _openCallback = RoomOpenHelper(config, object : RoomOpenHelper.Delegate(1) {
      override fun createAllTables(db: SupportSQLiteDatabase) {
        // IF NOT EXISTS keeps this from failing on a file that already holds the table. The _id
        // INTEGER PRIMARY KEY column is the SQLite rowid.
        db.execSQL("CREATE TABLE IF NOT EXISTS `vpn_state` (`_id` INTEGER PRIMARY KEY, `is_vpn_on` INTEGER)")
      }

      override fun dropAllTables(db: SupportSQLiteDatabase) {
        db.execSQL("DROP TABLE IF EXISTS `vpn_state`")
      }

      // Nothing runs on first creation beyond the table built in createAllTables.
      override fun onCreate(db: SupportSQLiteDatabase) {
      }

      override fun onOpen(db: SupportSQLiteDatabase) {
        // RoomOpenHelper calls this on every open, so RoomOpenCallback receives this database and
        // the live connection each time.
        RoomOpenCallback.attach(this@VpnDataBase_Impl, db)
      }
    }, "77986b728338a6236567385e1fe655a0", "9032c5e67b3dd876146e6cb1a5fd74f7")
    // The false argument is useNoBackupDirectory, so the file is kept in the normal databases
    // directory.
    val _sqliteConfig = SupportSQLiteOpenHelper.Configuration(config.context, config.name, _openCallback, false)
    return config.sqliteOpenHelperFactory.create(_sqliteConfig)
  }

  public override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = HashMap<String, String>(0)
    val _viewTables: MutableMap<String, Set<String>> = HashMap<String, Set<String>>(0)
    // Only vpn_state is tracked, so observers are notified only for changes to that table.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "vpn_state")
  }

  public override fun clearAllTables() {
    // assertNotMainThread throws on the main thread. The delete runs in a transaction and is
    // rolled back if it throws.
    super.assertNotMainThread()
    val _db: SupportSQLiteDatabase = openHelper.writableDatabase
    try {
      super.beginTransaction()
      _db.execSQL("DELETE FROM `vpn_state`")
      super.setTransactionSuccessful()
    } finally {
      super.endTransaction()
      // VACUUM runs only when the checkpoint call returns false, the same as in the usage
      // database.
      if (!DebugLog.queryInTransaction(_db, "PRAGMA wal_checkpoint(FULL)")) {
        _db.execSQL("VACUUM")
      }
    }
  }

  /**
   * The DAO class needs no type converters, so its list is empty.
   */
  public override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
    val _typeConvertersMap: MutableMap<Class<*>, List<Class<*>>> = HashMap<Class<*>, List<Class<*>>>()
    _typeConvertersMap.put(PermissionDescriptionBinding::class.java, Collections.emptyList())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: Set<Class<out AutoMigrationSpec>> = HashSet<Class<out AutoMigrationSpec>>()
    return _autoMigrationSpecsSet
  }

  public override fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = ArrayList<Migration>()
    return _autoMigrations
  }

  /**
   * The fast path returns the cached DAO. The locked recheck ensures racing callers store one
   * instance.
   */
  public override fun getVpnDao(): PermissionDescriptionBinding {
    _vpnStateDao?.let { return it }
    synchronized(this) {
      if (_vpnStateDao == null) {
        val _dao = PermissionDescriptionBinding(0)
        _dao.database = this
        _dao.insertAdapter = DataFetcher(this, 10)
        _vpnStateDao = _dao
      }
      return _vpnStateDao!!
    }
  }
}
