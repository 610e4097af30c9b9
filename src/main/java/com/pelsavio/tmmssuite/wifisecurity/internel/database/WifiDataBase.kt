package com.pelsavio.tmmssuite.wifisecurity.internel.database

import android.content.Context
import androidx.room.RoomDatabase
import app.wifi.db.DatabaseMigration
import wifi.WifiDao

/**
 * Room database "wifi.db" (version 2) of the Wi-Fi checker: trusted access points and check
 * history. The built instance and the application context are kept here.
 */
abstract class WifiDataBase : RoomDatabase() {

    abstract fun dao(): WifiDao

    companion object {
        @JvmField
        val lock = Any()

        @JvmField
        var appContext: Context? = null

        /** The context the 1 to 2 migration opens the legacy database with: [appContext]. */
        val mContext: Context?
            get() = appContext

        @JvmField
        @Volatile
        var instance: WifiDataBase? = null

        /** Moves trusted Wi-Fi rows out of the legacy wtp.db. */
        @JvmField
        val migration = DatabaseMigration(1, 2, 0)
    }
}
