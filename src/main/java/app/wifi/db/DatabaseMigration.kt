/*
 * Room migration between the given versions whose body is chosen by mode. The trusted Wi-Fi branch
 * reads rows from a separate legacy SQLite file through DatabaseHelper and inserts them into the
 * Room database, logging rather than rethrowing any failure. The other branch rebuilds its tables
 * with a create, copy, drop and rename sequence run in two DebugLog.execAll batches.
 */
package app.wifi.db

import android.util.Log
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.log.Logger2
import com.pelsavio.tmmssuite.wifisecurity.internel.database.WifiDataBase
import debug.DebugLog
import legacydb.DatabaseHelper

/**
 * Migration whose body depends on mode: 0 moves trusted Wi-Fi rows out of the legacy database, any
 * other value rebuilds the EvriVo tables.
 */
class DatabaseMigration(
    startVersion: Int,
    endVersion: Int,
    val mode: Int,
) : Migration(startVersion, endVersion) {

    override fun migrate(database: SupportSQLiteDatabase) {
        when (mode) {
            0 -> {
                Log.i("ScanDataBase", "upgrade wifi database from 1 to 2 ...")
                try {
                    // Create the new `TrustedWifi` table and its index.
                    database.execSQL("CREATE TABLE IF NOT EXISTS `TrustedWifi` (`_id` TEXT NOT NULL, `Bssid` TEXT, `Name` TEXT, `DateCreated` INTEGER NOT NULL, PRIMARY KEY(`_id`))")
                    database.execSQL("CREATE INDEX IF NOT EXISTS `index_TrustedWifi_Bssid` ON `TrustedWifi` (`Bssid`)")
                    // copy rows from the old database, then drop the old table there
                    val context = WifiDataBase.mContext
                    // Opens the legacy file by name with WifiDataBase.mContext, which must already
                    // be set when the migration runs.
                    val dbHelper = DatabaseHelper(context, "wtp.db", null, 14, 2)
                    val dbOld = dbHelper.getWritableDatabase()

                    // If the legacy table is missing, the query throws and control jumps to the
                    // catch, so the new TrustedWifi table stays empty.
                    val cursor = dbOld.rawQuery("SELECT * FROM TrustedWifi", null as Array<String?>?)
                    while (cursor.moveToNext()) {
                        // Columns are read by name, so their order in the legacy table does not
                        // matter.
                        val id =
                            cursor.getString(cursor.getColumnIndex("_id"))
                        val bssid =
                            cursor.getString(cursor.getColumnIndex("Bssid"))
                        val name =
                            cursor.getString(cursor.getColumnIndex("Name"))
                        val dataCreated =
                            cursor.getLong(cursor.getColumnIndex("DateCreated"))
                        val insertSql =
                            "INSERT INTO TrustedWifi (_id,Bssid,Name,DateCreated) VALUES(?,?,?,?)"
                        // Bound arguments keep values such as names containing quotes from
                        // breaking the SQL; each row is one insert, and a duplicate _id throws and
                        // ends the copy at that row.
                        database.execSQL(insertSql, arrayOf<Any?>(id, bssid, name, dataCreated))
                    }

                    val removeOldSql = "DROP TABLE IF EXISTS TrustedWifi"
                    // The drop runs only after every row has been copied, so on any failure the
                    // legacy table survives.
                    dbOld.execSQL(removeOldSql)
                } catch (e: Exception) {
                    // The failure is logged and not rethrown, so the migration returns normally
                    // with whatever rows were copied.
                    Log.w("ScanDataBase", "migrate 1-->2: ", e)
                }
            }
            else -> {
                Logger2.log("EvriVoDataBase", "EvriVo db upgrade...")
                // The new tables are filled before the old ones are dropped. EvriVoHistory's
                // PackageName is not in the copy list, so it is NULL in migrated rows.
                DebugLog.execAll(
                    database,
                    "CREATE TABLE IF NOT EXISTS `EvriVoHistory_new` (`_id` TEXT NOT NULL, `PackageName` TEXT, `AppName` TEXT, `WifiStatus` INTEGER NOT NULL, " +
                            "`DeviceStatus` INTEGER NOT NULL, `AppStatus` INTEGER NOT NULL, `OverlayType` INTEGER NOT NULL, `CheckDate` INTEGER NOT NULL, PRIMARY KEY(`_id`))",
                    "CREATE TABLE EvriVoApprovedApp_new (_id TEXT NOT NULL, AppName TEXT," +
                            " PackageName TEXT, ApprovedDate INTEGER NOT NULL, PRIMARY KEY(_id))",
                    "INSERT INTO EvriVoHistory_new (_id,AppName,WifiStatus,DeviceStatus,AppStatus,OverlayType,CheckDate)" +
                            "SELECT _id,AppName,WifiStatus,DeviceStatus,AppStatus,OverlayType,CheckDate FROM EvriVoHistory",
                    "INSERT INTO EvriVoApprovedApp_new (_id,AppName,PackageName,ApprovedDate)" +
                            "SELECT _id,AppName,PackageName,ApprovedDate FROM EvriVoApprovedApp"
                )
                // Renaming gives the rebuilt tables their original names; DROP IF EXISTS tolerates
                // a missing old table here, but the first batch's SELECTs already need both old
                // tables to exist.
                DebugLog.execAll(
                    database,
                    "DROP TABLE IF EXISTS EvriVoHistory",
                    "ALTER TABLE EvriVoHistory_new RENAME TO EvriVoHistory",
                    "DROP TABLE IF EXISTS EvriVoApprovedApp",
                    "ALTER TABLE EvriVoApprovedApp_new RENAME TO EvriVoApprovedApp"
                )
            }
        }
    }
}
