package scanprovider

import androidx.room.Room
import app.log.AppGlobals
import com.pelsavio.tmmssuite.scan.internal.database.scandb.ScanDataBase

/**
 * Builds the scan-log database ("scanlog.db") for ScanDataBase.scanScope. The application context
 * must already be set, or `!!` throws.
 */
object ScanDataBaseProvider : () -> ScanDataBase {

    override fun invoke(): ScanDataBase {
        val builder = Room.databaseBuilder(
            AppGlobals.appContext!!, ScanDataBase::class.java, "scanlog.db"
        )
        builder.allowMainThreadQueries()
        builder.addMigrations(
            ScanDataBase.migration81,
            ScanDataBase.migration82,
            ScanDataBase.migration83,
            ScanDataBase.migration84
        )
        return builder.build()
    }
}
