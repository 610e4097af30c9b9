/*
 * Room database implementation over the EvriVoHistory and EvriVoApprovedApp tables, handing out
 * two lazily created dao objects shared per database instance. Each dao getter uses double-checked
 * locking on the database object, so each volatile field is written at most once, under the lock.
 * clearAllTables empties both tables in one transaction and then compacts the file.
 * createOpenHelper and createInvalidationTracker are the hooks Room calls when building the
 * database, and no auto-migrations or type converters are declared.
 */
package com.pelsavio.billingsecurity.database

import app.net.NetworkCacheHandler
import android.content.Context
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import debug.DebugLog
import delegates.OpenDelegate
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import app.evrivo.core.PayloadHolder
import androidx.sqlite.db.SupportSQLiteOpenHelper
import app.melrebex.ClearQuery
import app.usage.db.DataFetcher

class EvriVoDataBase_Impl : EvriVoDataBase() {
   /**
    * Read without the lock in the fast path of getEvriVoDao; volatile makes a value set under the
    * lock visible to other threads.
    */
   @Volatile
   @JvmField
   var evriVoDao: PayloadHolder? = null
   @Volatile
   @JvmField
   var alertDao: NetworkCacheHandler? = null

   override fun clearAllTables() {
      // Room throws here when called on the main thread, since the deletes and the vacuum below
      // block.
      super.assertNotMainThread()
      val writableDatabase = super.openHelper.writableDatabase

      try {
         super.beginTransaction()
         writableDatabase.execSQL("DELETE FROM `EvriVoHistory`")
         writableDatabase.execSQL("DELETE FROM `EvriVoApprovedApp`")
         super.setTransactionSuccessful()
      } finally {
         super.endTransaction()
         if (!DebugLog.queryInTransaction(writableDatabase, "PRAGMA wal_checkpoint(FULL)")) {
            writableDatabase.execSQL("VACUUM")
         }

      }

   }

   public override fun createInvalidationTracker(): InvalidationTracker {
      val shadowTablesMap = HashMap<String, String>(0)
      val viewTables = HashMap<String, Set<String>>(0)
      return InvalidationTracker(this, shadowTablesMap, viewTables, "EvriVoHistory", "EvriVoApprovedApp")
   }

   public override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
      // The two strings are schema hashes that Room checks against the ones stored in the opened
      // file.
      val _openCallback = RoomOpenHelper(config, OpenDelegate(this, 10, 0.toByte()), "3466892fe06cc76dd09d427eb87c0a80", "152e1ea2d513b787c0b30bf09f4e1834")
      val context: Context = config.context
      val path = config.name
      val configuration = SupportSQLiteOpenHelper.Configuration(context, path, _openCallback, false)
      return config.sqliteOpenHelperFactory.create(configuration)
   }

   override fun getEvriVoDao(): PayloadHolder {
      val current = this.evriVoDao
      if (current != null) {
         return current
      } else {
         synchronized(this) {
            if (this.evriVoDao == null) {
               this.evriVoDao = PayloadHolder(this)
            }

            return this.evriVoDao!!
         }
      }
   }

   override fun getAlertDao(): NetworkCacheHandler {
      val current = this.alertDao
      if (current != null) {
         return current
      } else {
         synchronized(this) {
            if (this.alertDao == null) {
               val dao = NetworkCacheHandler()
               // All fields are set before the volatile write to alertDao, so a caller on the fast
               // path never gets a half-built dao.
               dao.store = this
               dao.index = DataFetcher(this, 27)
               ClearQuery(this, 6)
               ClearQuery(this, 7)
               dao.target = ClearQuery(this, 8)
               this.alertDao = dao
            }

            return this.alertDao!!
         }
      }
   }

   override fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
      return ArrayList()
   }

   override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> {
      return HashSet()
   }

   public override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
      val _typeConvertersMap = HashMap<Class<*>, List<Class<*>>>()
      val key: Class<*> = PayloadHolder::class.java
      val value: List<Class<*>> = Collections.emptyList()
      _typeConvertersMap.put(key, value)
      _typeConvertersMap.put(NetworkCacheHandler::class.java, value)
      return _typeConvertersMap
   }
}
