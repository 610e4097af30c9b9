/*
 * Builds a new Room VirusDataBase on each call, stored in scanresult.db, with the 1-to-3, 2-to-3
 * and 3-to-4 migrations and main-thread queries allowed; AppGlobals.appContext must be non-null
 * before invoking.
 */
package app.melrolin

import app.log.AppGlobals
import androidx.room.Room
import com.pelsavio.tmmssuite.scan.internal.database.melrolin.VirusDataBase

object VirusDataBaseProvider : () -> VirusDataBase  {

    override fun invoke(): VirusDataBase {
        val context = AppGlobals.appContext!!
        val builder = Room.databaseBuilder(
          context, VirusDataBase::class.java, "scanresult.db"
        )

        builder.addMigrations(
          VirusDataBase.migration1To3, VirusDataBase.migration2To3,
          VirusDataBase.migration3To4
        )
        builder.allowMainThreadQueries()
        return builder.build()
    }

}
