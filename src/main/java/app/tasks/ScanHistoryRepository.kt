/*
 * Reads and writes rows of the scan_history table. Both query methods run raw SQL through Room's
 * query helper on the ScanDataBase_Impl taken from database.callback and map every column into a
 * ScanHistoryItem. Each closes its cursor and releases its statement in a finally block. Inserts
 * and deletes go through insertEntry, purgeEntry and purgeAll on the wrapper, and insertHistory
 * returns the generated id used for later deletes.
 */
package app.tasks

import androidx.room.util.query

import androidx.room.util.getColumnIndexOrThrow

import android.database.Cursor
import androidx.room.RoomSQLiteQuery
import app.alert.handler.DefaultAppHandler
import app.log.Logger2
import com.pelsavio.tmmssuite.scan.internal.database.scandb.ScanDataBase_Impl
import scanentry.ScanHistoryItem
import java.util.UUID

/**
 * Both query methods cast database.callback to ScanDataBase_Impl, so any other callback type
 * throws ClassCastException there.
 */
class ScanHistoryRepository(val database: ActionModeCallbackWrapper) {

    /**
     * Returns rows with ScanTime strictly greater than time, sorted by PackageName descending, or
     * an empty list when none match.
     */
    fun getHistorySince(time: Long): java.util.ArrayList<ScanHistoryItem> {
        val query = "SELECT * from scan_history where ScanTime > ? ORDER BY PackageName DESC"

        // Takes a pooled statement sized for one argument; bind indexes start at 1.
        val statement = RoomSQLiteQuery.acquire(query, 1)
        statement.bindLong(1, time)
        val roomDatabase = database.callback as ScanDataBase_Impl
        // Room throws here if the thread is inside a suspending transaction, because this read
        // blocks.
        roomDatabase.assertNotSuspendingTransaction()
        // false asks Room not to copy the cursor into memory, and null means no cancellation
        // signal.
        val cursor: Cursor = query(roomDatabase, statement, false, null)
        try {
            // Each lookup throws IllegalArgumentException if the column is missing, before any row
            // is read.
            val idIndex = getColumnIndexOrThrow(cursor, "_id")
            val packageNameIndex = getColumnIndexOrThrow(cursor, "PackageName")
            val appNameIndex = getColumnIndexOrThrow(cursor, "AppName")
            val fileLocateIndex = getColumnIndexOrThrow(cursor, "FileLocate")
            val scanTimeIndex = getColumnIndexOrThrow(cursor, "ScanTime")
            val appTypeIndex = getColumnIndexOrThrow(cursor, "AppType")
            val scanTypeIndex = getColumnIndexOrThrow(cursor, "ScanType")
            val marsLeakIndex = getColumnIndexOrThrow(cursor, "MarsLeak")
            val privacyRiskLevelIndex = getColumnIndexOrThrow(cursor, "MarsPrivacyRiskLevel")
            val virusNameIndex = getColumnIndexOrThrow(cursor, "VirusName")
            val newAddLeakIndex = getColumnIndexOrThrow(cursor, "MarsNewAddLeak")
            val newAddPrivacyLevelIndex = getColumnIndexOrThrow(cursor, "MarsNewAddPrivacyLevel")
            val purgedIndex = getColumnIndexOrThrow(cursor, "Purged")
            val behaviorLeakIndex = getColumnIndexOrThrow(cursor, "BehaviorLeak")
            // Capacity is the row count, so the list does not grow while it fills.
            val list = java.util.ArrayList<ScanHistoryItem>(cursor.count)
            // Text columns are null-checked before reading, while numeric columns are read with
            // getInt or getLong without a check.
            while (cursor.moveToNext()) {
                list.add(
                    ScanHistoryItem(
                        id = if (cursor.isNull(idIndex)) null else cursor.getString(idIndex),
                        packageName = if (cursor.isNull(packageNameIndex)) null else cursor.getString(packageNameIndex),
                        appName = if (cursor.isNull(appNameIndex)) null else cursor.getString(appNameIndex),
                        fileLocate = if (cursor.isNull(fileLocateIndex)) null else cursor.getString(fileLocateIndex),
                        scanTime = cursor.getLong(scanTimeIndex),
                        appType = cursor.getInt(appTypeIndex),
                        scanType = cursor.getInt(scanTypeIndex),
                        marsLeak = if (cursor.isNull(marsLeakIndex)) null else cursor.getString(marsLeakIndex),
                        marsPrivacyRiskLevel = cursor.getInt(privacyRiskLevelIndex),
                        virusName = if (cursor.isNull(virusNameIndex)) null else cursor.getString(virusNameIndex),
                        marsNewAddLeak = if (cursor.isNull(newAddLeakIndex)) null else cursor.getString(newAddLeakIndex),
                        marsNewAddPrivacyLevel = cursor.getInt(newAddPrivacyLevelIndex),
                        purged = cursor.getInt(purgedIndex),
                        behaviorLeak = if (cursor.isNull(behaviorLeakIndex)) null else cursor.getString(behaviorLeakIndex)
                    )
                )
            }
            return list
        } finally {
            cursor.close()
            statement.release()
        }
    }

    /**
     * Selects rows newer than time that have a non-empty VirusName or a MarsPrivacyRiskLevel of at
     * least minRiskLevel. With minRiskLevel 2, a row with an empty VirusName and level 3 matches,
     * but level 1 does not. A NULL VirusName never satisfies the comparison, so such rows match
     * only by level.
     */
    fun getRiskHistorySince(minRiskLevel: Int, time: Long): java.util.ArrayList<ScanHistoryItem> {
        val query =
            "SELECT * from scan_history where (VirusName <> \'\' or MarsPrivacyRiskLevel >= ?) and ScanTime > ? ORDER BY PackageName DESC"

        // Two arguments are bound in the order of the placeholders: minRiskLevel first, then time.
        val statement = RoomSQLiteQuery.acquire(query, 2)
        statement.bindLong(1, minRiskLevel.toLong())
        statement.bindLong(2, time)
        val roomDatabase = database.callback as ScanDataBase_Impl
        roomDatabase.assertNotSuspendingTransaction()
        val cursor: Cursor = query(roomDatabase, statement, false, null)
        try {
            val idIndex = getColumnIndexOrThrow(cursor, "_id")
            val packageNameIndex = getColumnIndexOrThrow(cursor, "PackageName")
            val appNameIndex = getColumnIndexOrThrow(cursor, "AppName")
            val fileLocateIndex = getColumnIndexOrThrow(cursor, "FileLocate")
            val scanTimeIndex = getColumnIndexOrThrow(cursor, "ScanTime")
            val appTypeIndex = getColumnIndexOrThrow(cursor, "AppType")
            val scanTypeIndex = getColumnIndexOrThrow(cursor, "ScanType")
            val marsLeakIndex = getColumnIndexOrThrow(cursor, "MarsLeak")
            val privacyRiskLevelIndex = getColumnIndexOrThrow(cursor, "MarsPrivacyRiskLevel")
            val virusNameIndex = getColumnIndexOrThrow(cursor, "VirusName")
            val newAddLeakIndex = getColumnIndexOrThrow(cursor, "MarsNewAddLeak")
            val newAddPrivacyLevelIndex = getColumnIndexOrThrow(cursor, "MarsNewAddPrivacyLevel")
            val purgedIndex = getColumnIndexOrThrow(cursor, "Purged")
            val behaviorLeakIndex = getColumnIndexOrThrow(cursor, "BehaviorLeak")
            val list = java.util.ArrayList<ScanHistoryItem>(cursor.count)
            while (cursor.moveToNext()) {
                list.add(
                    ScanHistoryItem(
                        id = if (cursor.isNull(idIndex)) null else cursor.getString(idIndex),
                        packageName = if (cursor.isNull(packageNameIndex)) null else cursor.getString(packageNameIndex),
                        appName = if (cursor.isNull(appNameIndex)) null else cursor.getString(appNameIndex),
                        fileLocate = if (cursor.isNull(fileLocateIndex)) null else cursor.getString(fileLocateIndex),
                        scanTime = cursor.getLong(scanTimeIndex),
                        appType = cursor.getInt(appTypeIndex),
                        scanType = cursor.getInt(scanTypeIndex),
                        marsLeak = if (cursor.isNull(marsLeakIndex)) null else cursor.getString(marsLeakIndex),
                        marsPrivacyRiskLevel = cursor.getInt(privacyRiskLevelIndex),
                        virusName = if (cursor.isNull(virusNameIndex)) null else cursor.getString(virusNameIndex),
                        marsNewAddLeak = if (cursor.isNull(newAddLeakIndex)) null else cursor.getString(newAddLeakIndex),
                        marsNewAddPrivacyLevel = cursor.getInt(newAddPrivacyLevelIndex),
                        purged = cursor.getInt(purgedIndex),
                        behaviorLeak = if (cursor.isNull(behaviorLeakIndex)) null else cursor.getString(behaviorLeakIndex)
                    )
                )
            }
            return list
        } finally {
            cursor.close()
            statement.release()
        }
    }

    companion object {
        @JvmField
        val threadPool = DefaultAppHandler(3)
        @JvmField
        val lock = Any()
        @JvmField
        var instance: ScanHistoryRepository? = null
    }


    /**
     * Creates a row with a random UUID as its id and Purged set to 0, inserts it through the
     * wrapper, and returns the id for a later deleteHistory. riskLevel1 and riskLeak1 fill
     * MarsPrivacyRiskLevel and MarsLeak; riskLevel2 and riskLeak2 fill MarsNewAddPrivacyLevel and
     * MarsNewAddLeak.
     */
    fun insertHistory(
        appType: Int,
        scanType: Int,
        riskLevel1: Int,
        riskLevel2: Int,
        timestamp: Long,
        packageName: String?,
        appName: String?,
        fileLocate: String?,
        riskLeak1: String?,
        virusName: String?,
        riskLeak2: String?,
        behaviorLeak: String?
    ): String {
        val uuid = UUID.randomUUID().toString()
        val scanHistoryRow = ScanHistoryItem(
            id = uuid,
            packageName = packageName,
            appName = appName,
            fileLocate = fileLocate,
            scanTime = timestamp,
            appType = appType,
            scanType = scanType,
            marsLeak = riskLeak1,
            marsPrivacyRiskLevel = riskLevel1,
            virusName = virusName,
            marsNewAddLeak = riskLeak2,
            marsNewAddPrivacyLevel = riskLevel2,
            purged = 0,
            behaviorLeak = behaviorLeak
        )
        database.insertEntry(scanHistoryRow)
        Logger2.debug("ScanHistoryRepository", "insert history Log:$uuid")
        return uuid
    }

    /**
     * Passes the row id to the wrapper's purgeEntry.
     */
    fun deleteHistory(id: String?) = database.purgeEntry(id)

    fun deleteAllHistory() = database.purgeAll()
}
