/*
 * Holds the single Room database for messages and the shared objects around it. getDatabase builds
 * it once under a class lock and caches it in INSTANCE. The version 1 to 2 migration and the
 * creation callback are registered on the builder, and both reach back into INSTANCE, mContext and
 * databaseWriteExecutor from worker threads.
 */
package com.pelsavio.landedor_sdk.database

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

// Database
abstract class MsgDataBase  : RoomDatabase() {

    abstract fun MsgDao(): MsgDao

    companion object {
        @JvmField
        var mContext: Context? = null

        /**
         * Volatile so that the unlocked null check in getDatabase sees an instance published by
         * another thread.
         */
        @Volatile
        @JvmField
        var INSTANCE: MsgDataBase? = null
        @JvmField
        val MIGRATION_1_2: Migration = MediaUrlMigration(1, 2)
        private const val NUMBER_OF_THREADS = 4
        @JvmField
        val databaseWriteExecutor: ExecutorService = Executors.newFixedThreadPool(NUMBER_OF_THREADS)
        private var sRoomDatabaseCallback: RoomDatabase.Callback = ClearMessagesCallback()
        @JvmStatic
        fun getDatabase(context: Context): MsgDataBase? {
            // Only the first call's context is stored. Later calls return the cached instance and
            // ignore their argument.
            if (INSTANCE == null) {
                synchronized(MsgDataBase::class.java) {
                    if (INSTANCE == null) {
                        mContext = context
                        val builder = Room
                                .databaseBuilder(context.applicationContext,
                                        MsgDataBase::class.java, "msg_database")
                        builder.addMigrations(MIGRATION_1_2)
                        // register the creation callback with the builder
                        builder.addCallback(sRoomDatabaseCallback)
                        builder.allowMainThreadQueries()
                        INSTANCE = builder.build()
                    }
                }
            }
            return INSTANCE
        }
    }
}
