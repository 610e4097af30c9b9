/*
 * Reads and writes the mars_record table of a Room database reached through privacyDao.holder,
 * using RoomSQLiteQuery and cursors directly for reads and counts. Writes go through two helpers
 * held by privacyDao: secondary, cast to DataFetcher, inserts a PrivacyEntry built from a
 * VirusScanResult, and CleanupQuery statements delete rows by package name or file path. Every
 * database method first calls assertNotSuspendingTransaction. Inserts and deletes run inside a
 * begin, setTransactionSuccessful, end transaction, so a thrown error rolls the change back. The
 * count, insert and delete methods catch SQLException and return 0 or print the trace, while
 * getAllRecords lets it propagate.
 */
package app.scan2

import androidx.room.util.query

import androidx.room.util.getColumnIndexOrThrow

import android.database.Cursor
import android.database.SQLException
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import app.log.Logger2
import app.scan.apps.CleanupQuery
import app.usage.db.DataFetcher
import scanentry.PrivacyEntry
import security.scan.VirusScanResult

/**
 * PrivacyRepository — 隐私风险记录仓库，封装对 mars_record 表的查询、插入和删除。
 * insertRecord 对外部文件按 filePath 查重，对应用按 packageName 查重。
 */
class PrivacyRepository(val privacyDao: MarsRequestHelper) {

    companion object {
        var instance: PrivacyRepository? = null
        val lock = Any()
    }

    fun getAllRecords(): ArrayList<PrivacyEntry> {
        // Takes a pooled query with zero bind arguments, which the finally block must release so
        // the pool can reuse it. Rows come back sorted by PackageName ascending, and SQLite puts
        // NULL package names first.
        val query = RoomSQLiteQuery.acquire("SELECT * from mars_record ORDER BY PackageName ASC", 0)
        val db: RoomDatabase = privacyDao.holder as RoomDatabase
        db.assertNotSuspendingTransaction()
        // Runs without a cancellation signal and with copying disabled, so rows are read straight
        // from the live cursor.
        val cursor: Cursor = query(db, query, false, null)
        try {
            // Indexes are looked up by column name once, before the loop. getColumnIndexOrThrow
            // throws IllegalArgumentException if a column is missing, and the finally block still
            // closes the cursor.
            val idIndex = getColumnIndexOrThrow(cursor, "_id")
            val packageNameIndex = getColumnIndexOrThrow(cursor, "PackageName")
            val appNameIndex = getColumnIndexOrThrow(cursor, "AppName")
            val filePathIndex = getColumnIndexOrThrow(cursor, "FilePath")
            val isInstalledIndex = getColumnIndexOrThrow(cursor, "IsInstalled")
            val resultCodeIndex = getColumnIndexOrThrow(cursor, "MarsResultCode")
            val leakIndex = getColumnIndexOrThrow(cursor, "MarsLeak")
            val riskLevelIndex = getColumnIndexOrThrow(cursor, "MarsPrivacyRiskLevel")
            val virusNameIndex = getColumnIndexOrThrow(cursor, "VirusName")
            val newAddLeakIndex = getColumnIndexOrThrow(cursor, "MarsNewAddLeak")
            val newAddPrivacyLevelIndex = getColumnIndexOrThrow(cursor, "MarsNewAddPrivacyLevel")
            // Pre-sizes the list to the row count; an empty table yields an empty list, not null.
            val list = ArrayList<PrivacyEntry>(cursor.count)
            while (cursor.moveToNext()) {
                // Text columns that may be NULL are checked with isNull first, so the entry gets a
                // Kotlin null. _id is read without that check, and the integer columns are read
                // directly with getInt.
                list.add(
                    PrivacyEntry(
                        id = cursor.getString(idIndex),
                        pkgName = if (cursor.isNull(packageNameIndex)) null else cursor.getString(packageNameIndex),
                        appName = if (cursor.isNull(appNameIndex)) null else cursor.getString(appNameIndex),
                        filePath = if (cursor.isNull(filePathIndex)) null else cursor.getString(filePathIndex),
                        installType = cursor.getInt(isInstalledIndex),
                        resultCode = cursor.getInt(resultCodeIndex),
                        marsLeak = if (cursor.isNull(leakIndex)) null else cursor.getString(leakIndex),
                        privacyRiskLevel = cursor.getInt(riskLevelIndex),
                        virusName = if (cursor.isNull(virusNameIndex)) null else cursor.getString(virusNameIndex),
                        newAddLeak = if (cursor.isNull(newAddLeakIndex)) null else cursor.getString(newAddLeakIndex),
                        newAddPrivacyLevel = cursor.getInt(newAddPrivacyLevelIndex),
                    )
                )
            }
            return list
        } finally {
            // The cursor is closed before the query is released, both on the normal return and on
            // any exception.
            cursor.close()
            query.release()
        }
    }

    fun countByRiskLevel(level: Int): Int {
        try {
            // There is one placeholder, bound at index 1 with the level widened to Long. For
            // example, level 2 counts the rows whose MarsPrivacyRiskLevel is 2.
            val query = RoomSQLiteQuery.acquire("SELECT COUNT(_id) FROM mars_record where MarsPrivacyRiskLevel = ?", 1)
            query.bindLong(1, level.toLong())
            val db: RoomDatabase = privacyDao.holder as RoomDatabase
            db.assertNotSuspendingTransaction()
            val cursor: Cursor = query(db, query, false, null)
            try {
                // COUNT yields a single row, so the 0 fallback covers only a cursor that cannot
                // move to it.
                return if (cursor.moveToFirst()) cursor.getInt(0) else 0
            } finally {
                cursor.close()
                query.release()
            }
        } catch (e: SQLException) {
            // A SQLException is reported as a count of 0, which looks the same as having no
            // matching rows.
            return 0
        }
    }

    /**
     * 插入一条隐私记录：已有记录时沿用其 id，否则生成新的 UUID；插入后记录表中的总条数。
     */
    fun insertRecord(result: VirusScanResult) {
        try {
            val isExternal = result.isExternal
            // External files are looked up by filePath and everything else by packageName.
            val existing = if (isExternal) {
                privacyDao.findByFilePath(result.filePath)
            } else {
                privacyDao.findByPackageName(result.packageName)
            }

            // The two branches differ only in id. A found record keeps its id, so the new entry
            // carries the same _id, while a new record gets a random UUID string. installType is 2
            // for external files and 1 otherwise.
            val entry = if (existing != null) {
                PrivacyEntry(
                    id = existing.id,
                    pkgName = result.packageName,
                    appName = result.appName,
                    filePath = result.filePath,
                    installType = if (isExternal) 2 else 1,
                    resultCode = result.privacyResult.resultCode,
                    marsLeak = result.privacyResult.privacyBits,
                    privacyRiskLevel = result.privacyResult.privacyLevel,
                    virusName = result.virusName,
                    newAddLeak = result.privacyResult.updatedPrivacyBits,
                    newAddPrivacyLevel = result.privacyResult.updatedPrivacyLevel,
                )
            } else {
                PrivacyEntry(
                    id = java.util.UUID.randomUUID().toString(),
                    pkgName = result.packageName,
                    appName = result.appName,
                    filePath = result.filePath,
                    installType = if (isExternal) 2 else 1,
                    resultCode = result.privacyResult.resultCode,
                    marsLeak = result.privacyResult.privacyBits,
                    privacyRiskLevel = result.privacyResult.privacyLevel,
                    virusName = result.virusName,
                    newAddLeak = result.privacyResult.updatedPrivacyBits,
                    newAddPrivacyLevel = result.privacyResult.updatedPrivacyLevel,
                )
            }

            val db: RoomDatabase = privacyDao.holder as RoomDatabase
            db.assertNotSuspendingTransaction()
            // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the
            // insert back before the exception reaches the catch below.
            db.beginTransaction()
            try {
                (privacyDao.secondary as DataFetcher).insert(entry)
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
            // This counts all rows after the insert, only for the log line. The insert has already
            // committed, so a failure here skips the log but leaves the row in place.
            val query = RoomSQLiteQuery.acquire("SELECT COUNT(_id) FROM mars_record", 0)
            db.assertNotSuspendingTransaction()
            val cursor: Cursor = query(db, query, false, null)
            val afterInsert = try {
                if (cursor.moveToFirst()) cursor.getInt(0) else 0
            } finally {
                cursor.close()
                query.release()
            }
            Logger2.info("PrivacyRepository", "insert new entry:$afterInsert")
        } catch (err: SQLException) {
            // Only SQLException is caught; a failed cast of holder or secondary still throws to
            // the caller.
            err.printStackTrace()
        }
    }

    fun deleteByPackageName(pkgName: String?) {
        // A null or empty name returns before touching the database, so no statement is acquired.
        if (pkgName.isNullOrEmpty()) return
        try {
            val db: RoomDatabase = privacyDao.holder as RoomDatabase
            db.assertNotSuspendingTransaction()
            // Reuses the shared statement held by privacyDao.queue. acquire and release must stay
            // paired, which the inner finally ensures even when the delete throws.
            val statement: SharedSQLiteStatement = privacyDao.queue as CleanupQuery
            val compiled = statement.acquire()
            compiled.bindString(1, pkgName)
            db.beginTransaction()
            try {
                // The count of deleted rows returned here is not used.
                compiled.executeUpdateDelete()
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
                statement.release(compiled)
            }
        } catch (err: SQLException) {
            err.printStackTrace()
        }
    }

    fun deleteByFilePath(filePath: String?) {
        if (filePath.isNullOrEmpty()) return
        try {
            val db: RoomDatabase = privacyDao.holder as RoomDatabase
            db.assertNotSuspendingTransaction()
            // Unlike deleteByPackageName, this builds a new CleanupQuery for this database on each
            // call instead of reusing a shared statement.
            val statement: SharedSQLiteStatement = CleanupQuery(db, 3)
            val compiled = statement.acquire()
            compiled.bindString(1, filePath)
            db.beginTransaction()
            try {
                compiled.executeUpdateDelete()
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
                statement.release(compiled)
            }
        } catch (err: SQLException) {
            err.printStackTrace()
        }
    }
}
