/*
 * Provides one lazily built Room database in extrascan.db with two DAOs, and wipes both of their
 * tables either on a background coroutine or on the calling thread.
 */
package com.pelsavio.tmmssuite.scan.database.extradb

import android.database.sqlite.SQLiteDiskIOException
import androidx.room.Room
import androidx.room.RoomDatabase
import f8.AppContextHolder
import fe.ExtraSettings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ne.ExtraPrimaryDao
import ne.ExtraSecondaryDao
import tls.platform.AppScope

abstract class ExtraDataBase : RoomDatabase() {

    abstract fun getPrimaryDao(): ExtraPrimaryDao
    abstract fun getSecondaryDao(): ExtraSecondaryDao

    fun deleteAllData() {
        // When enabled, the wipe is queued on an IO coroutine and this returns before any rows are
        // gone; otherwise it blocks the caller.
        if (ExtraSettings.isEnabled()) {
            AppScope.scope.launch(Dispatchers.IO) {
                clearData()
            }
        } else {
            clearData()
        }
    }

    private fun clearData() {
        try {
            getPrimaryDao().clear()
            // Runs only if the primary clear succeeds, and a disk I/O error is printed and
            // swallowed rather than reaching the caller.
            getSecondaryDao().clear()
        } catch (e: SQLiteDiskIOException) {
            e.printStackTrace()
        }
    }

    companion object {
        val instance: ExtraDataBase by lazy {
            val context = AppContextHolder.get()!!
            Room.databaseBuilder(
                context,
                ExtraDataBase::class.java,
                "extrascan.db"
            ).allowMainThreadQueries().build()
        }
    }

}
