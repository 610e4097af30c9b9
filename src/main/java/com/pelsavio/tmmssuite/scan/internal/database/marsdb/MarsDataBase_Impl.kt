package com.pelsavio.tmmssuite.scan.internal.database.marsdb

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import app.database.migration.RoomOpenCallback
import app.scan.apps.PromptInfo
import app.scan.apps.SafetyNetTokenStore
import app.scan2.MarsRequestHelper
import app.usage.db.AppEntryDao
import app.usage.db.DeleteUsageStatement
import debug.DebugLog

/**
 * Room database implementation of marsresult.db (version 104, the version the migrations lead to):
 * mars_record, mars_billing_app and mars_unknown_app, created by MarsDataBase.createTables.
 */
@Suppress("DEPRECATION")
class MarsDataBase_Impl : MarsDataBase() {
    private val _billingAppDao by lazy {
        // holder is the database, cache the insert adapter, context the delete-by-PackageName statement.
        SafetyNetTokenStore(this, AppEntryDao(this, AppEntryDao.KIND_BILLING), DeleteUsageStatement(this, 29))
    }
    private val _billingDao by lazy {
        MarsRequestHelper(this)
    }
    private val _unknownAppDao by lazy {
        PromptInfo(this)
    }

    override fun billingAppDao(): SafetyNetTokenStore = _billingAppDao

    override fun billingDao(): MarsRequestHelper = _billingDao

    override fun unknownAppDao(): PromptInfo = _unknownAppDao

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        val delegate = RoomOpenHelper(
            config,
            object : RoomOpenHelper.Delegate(104) {
                override fun createAllTables(db: SupportSQLiteDatabase) {
                    MarsDataBase.createTables(db)
                }

                override fun dropAllTables(db: SupportSQLiteDatabase) {
                    db.execSQL("DROP TABLE IF EXISTS `mars_record`")
                    db.execSQL("DROP TABLE IF EXISTS `mars_billing_app`")
                    db.execSQL("DROP TABLE IF EXISTS `mars_unknown_app`")
                }

                override fun onCreate(db: SupportSQLiteDatabase) {
                }

                override fun onOpen(db: SupportSQLiteDatabase) {
                    RoomOpenCallback.attach(this@MarsDataBase_Impl, db)
                }
            },
            "4bb2a792c849fd92d93ccbaaeaaf2229",
            "bfada949c0b3b615b6355b07e0089b0f",
        )
        return config.sqliteOpenHelperFactory.create(
            SupportSQLiteOpenHelper.Configuration(config.context, config.name, delegate, false),
        )
    }

    override fun createInvalidationTracker(): InvalidationTracker =
        InvalidationTracker(this, hashMapOf<String, String>(), hashMapOf<String, Set<String>>(), "mars_record", "mars_billing_app", "mars_unknown_app")

    override fun clearAllTables() {
        super.assertNotMainThread()
        val db = super.openHelper.writableDatabase
        try {
            super.beginTransaction()
            db.execSQL("DELETE FROM `mars_record`")
            db.execSQL("DELETE FROM `mars_billing_app`")
            db.execSQL("DELETE FROM `mars_unknown_app`")
            super.setTransactionSuccessful()
        } finally {
            super.endTransaction()
            // SQLite refuses VACUUM inside a transaction, so it runs after endTransaction.
            if (!DebugLog.queryInTransaction(db, "PRAGMA wal_checkpoint(FULL)")) {
                db.execSQL("VACUUM")
            }
        }
    }

    override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> =
        hashMapOf<Class<*>, List<Class<*>>>(
            SafetyNetTokenStore::class.java to emptyList(),
            MarsRequestHelper::class.java to emptyList(),
            PromptInfo::class.java to emptyList(),
        )

    override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> = hashSetOf()

    override fun getAutoMigrations(autoMigrationSpecsMap: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> =
        ArrayList()
}
