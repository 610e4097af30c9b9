package com.pelsavio.tmmssuite.consumer.vpn.provider

import androidx.room.g_2
import androidx.room.k_2
import androidx.room.s_2
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import debug.DebugLog
import java.util.Collections
import migration.OpenHelperDelegate
import s0.a_2
import s0.c_2
import app.usage.db.DataFetcher
import app.settings2.ResultHolder

/**
 * Room database holding only the vpn_state table.
 */
class VpnDataBase_Impl : VpnDataBase() {
  @Volatile
  @JvmField
  var _vpnStateDao: ResultHolder? = null

  public override fun createOpenHelper(config: androidx.room.c_2): c_2 {
    val _openCallback: s_2 = s_2(config, OpenHelperDelegate(this, 6, false), "77986b728338a6236567385e1fe655a0", "9032c5e67b3dd876146e6cb1a5fd74f7")
    val _sqliteConfig: g_2 = g_2(config.a, config.b, _openCallback, false)
    return config.c.d(_sqliteConfig)
  }

  public override fun createInvalidationTracker(): k_2 {
    val _shadowTablesMap: MutableMap<String, String> = HashMap<String, String>(0)
    val _viewTables: MutableMap<String, Set<String>> = HashMap<String, Set<String>>(0)
    // Only vpn_state is tracked for invalidation.
    return k_2(this, _shadowTablesMap, _viewTables, "vpn_state")
  }

  /**
   * Must run off the main thread. The delete is transactional, and VACUUM follows only after the
   * transaction ends.
   */
  public override fun clearAllTables() {
    super.assertNotMainThread()
    val _db: a_2 = getOpenHelper().writableDatabase
    try {
      super.beginTransaction()
      _db.c("DELETE FROM `vpn_state`")
      super.setTransactionSuccessful()
    } finally {
      super.endTransaction()
      if (!DebugLog.queryInTransaction(_db, "PRAGMA wal_checkpoint(FULL)")) {
        _db.c("VACUUM")
      }
    }
  }

  public override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
    val _typeConvertersMap: MutableMap<Class<*>, List<Class<*>>> = HashMap<Class<*>, List<Class<*>>>()
    _typeConvertersMap.put(ResultHolder::class.java, Collections.emptyList())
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
   * Double-checked lazy creation. Only an insert adapter is wired, so this DAO has no delete
   * statement.
   */
  public override fun getVpnDao(): ResultHolder {
    _vpnStateDao?.let { return it }
    synchronized(this) {
      if (_vpnStateDao == null) {
        val _dao = ResultHolder()
        _dao.database = this
        _dao.insertAdapter = DataFetcher(this, 10)
        // Assigned after configuration so other threads see a complete DAO.
        _vpnStateDao = _dao
      }
      return _vpnStateDao!!
    }
  }
}
