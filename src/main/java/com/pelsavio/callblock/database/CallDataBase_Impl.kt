/*
 * Room database implementation for the single CallHistory table, handing out one lazily created
 * CallBlockTools dao per database instance. getCallDao follows the same double-checked locking
 * pattern. clearAllTables deletes every row inside a transaction and then compacts the file.
 * createOpenHelper wires Room's open callback into the configured SQLite helper factory.
 */
package com.pelsavio.callblock.database

import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import app.callblock2.CallBlockTools
import debug.DebugLog
import delegates.OpenDelegate
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import androidx.sqlite.db.SupportSQLiteOpenHelper

class CallDataBase_Impl : CallDataBase() {
   @Volatile
   @JvmField
   var callDao: CallBlockTools? = null

   override fun getCallDao(): CallBlockTools {
      val current = this.callDao
      if (current != null) {
         return current
      } else {
         // Locking on the database means two threads that both saw null create only one
         // CallBlockTools; the second finds the field already set.
         synchronized(this) {
            if (this.callDao == null) {
               this.callDao = CallBlockTools(this)
            }

            return this.callDao!!
         }
      }
   }

   override fun clearAllTables() {
      super.assertNotMainThread()
      val writableDatabase = super.openHelper.writableDatabase

      try {
         super.beginTransaction()
         writableDatabase.execSQL("DELETE FROM `CallHistory`")
         super.setTransactionSuccessful()
      } finally {
         // Ends the transaction even if the delete failed, rolling it back; VACUUM runs only when
         // queryInTransaction returns false.
         super.endTransaction()
         if (!DebugLog.queryInTransaction(writableDatabase, "PRAGMA wal_checkpoint(FULL)")) {
            writableDatabase.execSQL("VACUUM")
         }

      }

   }

   public override fun createInvalidationTracker(): InvalidationTracker {
      val shadowTablesMap = HashMap<String, String>(0)
      val viewTables = HashMap<String, Set<String>>(0)
      // There are no shadow tables or views, so only changes to CallHistory notify observers.
      return InvalidationTracker(this, shadowTablesMap, viewTables, "CallHistory")
   }

   public override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
      return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration(config.context, config.name, RoomOpenHelper(config, OpenDelegate(this, 12, false), "fcb73f25765e3d5665089737caa10ad5", "dd0b767a113de1e9ed70b3295bb9e50d"), false))
   }

   override fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
      return ArrayList()
   }

   override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> {
      return HashSet()
   }

   public override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
      val _typeConvertersMap = HashMap<Class<*>, List<Class<*>>>()
      // The dao class maps to an empty list, meaning it needs no type converters.
      _typeConvertersMap.put(CallBlockTools::class.java, Collections.emptyList())
      return _typeConvertersMap
   }
}
