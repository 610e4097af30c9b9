/*
 * Holds one lazily built Room database over the file tmms.db and a lookup by id through its DAO;
 * if the lookup throws, the exception is printed and an empty string is returned.
 */
package com.pelsavio.tmmssuite.database

import androidx.room.Room
import androidx.room.RoomDatabase
import app.dispatch4.MultiRoleHandler
import app.log.AppGlobals

abstract class EncryptKeyDatabase : RoomDatabase() {

    abstract fun getDao(): MultiRoleHandler

    fun queryValue(id: String): String =
        try {
            getDao().findEncryptValue(id)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }

    companion object {
        @JvmField
        val keyLazy = lazy { Room.databaseBuilder(
            AppGlobals.appContext,
            EncryptKeyDatabase::class.java,
            "tmms.db"
        )
            .build()
        }
    }
}
