package com.pelsavio.landedor_sdk.database

import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * a callback for the MsgDatabase.
 * This callback is triggered whenever the database is created.
 */
class ClearMessagesCallback : RoomDatabase.Callback() {
    /**
     * Called when the database is created for the first time.
     * This method is responsible for clearing all previous messages in the database.
     */
    override fun onCreate(db: SupportSQLiteDatabase) {
        super.onCreate(db)
        // The delete runs on the worker pool after onCreate returns and reads INSTANCE, which
        // getDatabase sets.
        MsgDataBase.databaseWriteExecutor.execute { MsgDataBase.INSTANCE!!.MsgDao().deleteAll() }
    }
}
