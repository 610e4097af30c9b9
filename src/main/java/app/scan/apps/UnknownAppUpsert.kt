/*
 * Reads the mars_unknown_app row for one package name and then writes an UnknownAppEntry holding
 * the given unknown and ever-trust flags inside a transaction. The lookup only supplies the _id: a
 * found row keeps its id, and otherwise a random UUID is made. The stored flags therefore always
 * come from the constructor and never from the old row. Read failures reach the caller, but write
 * failures are printed and swallowed, so the caller cannot tell whether the row was stored.
 */
package app.scan.apps

import androidx.room.util.query

import androidx.room.util.getColumnIndexOrThrow

import androidx.room.RoomSQLiteQuery
import app.usage.db.AppEntryDao
import com.pelsavio.tmmssuite.scan.internal.database.marsdb.MarsDataBase_Impl
import java.util.UUID
import scanentry.UnknownAppEntry

class UnknownAppUpsert(
    private val store: DatabaseHolder,
    private val packageName: String?,
    private val unknownFlag: Int,
    private val everTrustFlag: Int
) {
    suspend fun upsert() {
        val dao = store.dao
        val query = RoomSQLiteQuery.acquire("SELECT * FROM mars_unknown_app where PackageName = ?", 1)
        // A null name binds NULL, which "PackageName = NULL" never matches, so a null package
        // always gets a new UUID.
        if (packageName == null) {
            query.bindNull(1)
        } else {
            query.bindString(1, packageName)
        }
        val database = dao.database as MarsDataBase_Impl
        database.assertNotSuspendingTransaction()
        val cursor = query(database, query, false, null)
        val existing = try {
            val iId = getColumnIndexOrThrow(cursor, "_id")
            val iPackageName = getColumnIndexOrThrow(cursor, "PackageName")
            // The column name is spelled "isUnkown" here, and it must match the table exactly or
            // getColumnIndexOrThrow throws.
            val iIsUnknown = getColumnIndexOrThrow(cursor, "isUnkown")
            val iIsEverTrust = getColumnIndexOrThrow(cursor, "isEverTrust")
            if (cursor.moveToFirst()) {
                val _tmpId: String? = if (cursor.isNull(iId)) null else cursor.getString(iId)
                val _tmpPackageName: String? = if (cursor.isNull(iPackageName)) null else cursor.getString(iPackageName)
                val _tmpIsUnknown: Int = cursor.getInt(iIsUnknown)
                val _tmpIsEverTrust: Int = cursor.getInt(iIsEverTrust)
                // The constructor takes the two flags before the id and the package name, unlike
                // the column order read above.
                UnknownAppEntry(_tmpIsUnknown, _tmpIsEverTrust, _tmpId, _tmpPackageName)
            } else {
                null
            }
        } finally {
            // This runs even when reading fails, so the cursor is closed and the query returned to
            // the pool.
            cursor.close()
            query.release()
        }
        // Keep the id of an existing row for this package.
        var id = UUID.randomUUID().toString()
        if (existing != null) {
            id = existing.id
        }
        val unknownAppEntry = UnknownAppEntry(unknownFlag, everTrustFlag, id, packageName)
        try {
            database.assertNotSuspendingTransaction()
            database.beginTransaction()
            try {
                (dao.appEntryDao as AppEntryDao).insert(unknownAppEntry)
                // Only a successful insert reaches this mark, and an exception skips it so that
                // endTransaction rolls back.
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }

        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
    }
}
