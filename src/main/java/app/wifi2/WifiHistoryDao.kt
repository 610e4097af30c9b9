package app.wifi2

import androidx.room.util.query

import androidx.room.util.getColumnIndexOrThrow

import android.database.Cursor
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import prefs.AppPreferences
import app.wifi.db.TrackerRepository
import wifihistory.WifiHistoryRecord
import com.pelsavio.tmmssuite.wifisecurity.internel.database.WifiDataBase_Impl

/**
 * Reads Wi-Fi history records newer than a given timestamp from the [TrackerRepository] database.
 *
 * Queries `wifi_history` for rows with CheckDate > since, ordered by WifiIssues then CheckDate DESC,
 * and returns the result as a list of [WifiHistoryRecord].
 * Provides [getWifiCheckName2] to retrieve the stored Wi-Fi check name.
 */
class WifiHistoryDao(
    val wifiRepository: TrackerRepository
) {

    /**
     * Returns an empty list when no row is newer than since; rows with CheckDate equal to since
     * are excluded.
     */
    fun loadHistorySince(since: Long): ArrayList<WifiHistoryRecord> {
        val store = wifiRepository.historyStore
        // Rows sort by WifiIssues ascending, then newest CheckDate first within each WifiIssues
        // value.
        val query = RoomSQLiteQuery.acquire("SELECT * from wifi_history where CheckDate > ? ORDER BY WifiIssues,CheckDate DESC", 1)
        query.bindLong(1, since)
        val db: RoomDatabase = store.database as WifiDataBase_Impl
        // This is a blocking read, which Room's check rejects inside a suspending transaction.
        db.assertNotSuspendingTransaction()
        val cursor: Cursor = query(db, query, false, null)
        try {
            val idIndex = getColumnIndexOrThrow(cursor, "_id")
            val ssidIndex = getColumnIndexOrThrow(cursor, "WifiSSID")
            val suspiciousIndex = getColumnIndexOrThrow(cursor, "WifiSuspicious")
            val passwordIndex = getColumnIndexOrThrow(cursor, "WifiPassword")
            val issuesIndex = getColumnIndexOrThrow(cursor, "WifiIssues")
            val checkDateIndex = getColumnIndexOrThrow(cursor, "CheckDate")
            // Sized from the row count so the list never grows while it is filled.
            val list = ArrayList<WifiHistoryRecord>(cursor.count)
            while (cursor.moveToNext()) {
                // Only _id and WifiSSID can come back null; the numeric columns are read directly.
                val id = if (cursor.isNull(idIndex)) null else cursor.getString(idIndex)
                val ssid = if (cursor.isNull(ssidIndex)) null else cursor.getString(ssidIndex)
                val suspicious = cursor.getInt(suspiciousIndex)
                val password = cursor.getInt(passwordIndex)
                val issues = cursor.getInt(issuesIndex)
                val checkDate = cursor.getLong(checkDateIndex)
                list.add(WifiHistoryRecord(id, ssid, suspicious, password, issues, checkDate))
            }
            return list
        } finally {
            // The cursor and the query are released even when reading throws. After release the
            // query must not be used again.
            cursor.close()
            query.release()
        }
    }

    companion object {
        /**
         * Returns the stored Wi-Fi check name.
         * Reads the "wifi_check_current_name" preference, defaulting to empty string.
         */
        @JvmStatic
        fun getWifiCheckName2(): String {
            // Returns an empty string when no name has been stored.
            return AppPreferences.store.getString("wifi_check_current_name", "")
        }
    }
}
