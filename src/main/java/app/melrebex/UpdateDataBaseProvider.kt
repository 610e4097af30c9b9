/*
 * Builds a new Room UpdateDataBase on each call, stored in updatelog.db, with main-thread queries
 * allowed and the 1-to-2 migration registered; AppGlobals.appContext must be set first.
 */
package app.melrebex

import app.log.AppGlobals
import androidx.room.Room
import com.pelsavio.tmmssuite.scan.internal.database.updatedb.UpdateDataBase

object UpdateDataBaseProvider : () -> UpdateDataBase {

    override fun invoke(): UpdateDataBase {
        val context = AppGlobals.appContext!!
        val builder = Room.databaseBuilder(
          context, UpdateDataBase::class.java, "updatelog.db"
        )

        builder.allowMainThreadQueries()
        builder.addMigrations(UpdateDataBase.migration1To2)
        return builder.build()
    }
}
