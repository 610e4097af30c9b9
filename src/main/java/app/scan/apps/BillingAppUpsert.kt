/*
 * Looks up the mars_billing_app row for one package name, then writes a BillingAppEntry carrying
 * the given billing flag inside a database transaction. The read runs first so that an existing
 * row's _id can be reused. A new random UUID is made only when no row is found. Errors while
 * reading reach the caller, while any error from the write is printed and dropped.
 */
package app.scan.apps

import androidx.room.util.query

import androidx.room.util.getColumnIndexOrThrow

import androidx.room.RoomSQLiteQuery
import app.usage.db.AppEntryDao
import com.pelsavio.tmmssuite.scan.internal.database.marsdb.MarsDataBase_Impl
import java.util.UUID
import scanentry.BillingAppEntry

class BillingAppUpsert(
    private val store: DatabaseHolder,
    private val packageName: String?,
    private val billingFlag: Int
) {
    suspend fun upsert() {
        val dao = store.tokenStore
        val query = RoomSQLiteQuery.acquire("SELECT * FROM mars_billing_app where PackageName = ?", 1)
        // A null name is bound as NULL, and in SQL "PackageName = NULL" matches no row, so a null
        // package always gets a fresh UUID.
        if (packageName == null) {
            query.bindNull(1)
        } else {
            query.bindString(1, packageName)
        }
        val database = dao.holder as MarsDataBase_Impl
        database.assertNotSuspendingTransaction()
        val cursor = query(database, query, false, null)
        val existing = try {
            val iId = getColumnIndexOrThrow(cursor, "_id")
            val iPackageName = getColumnIndexOrThrow(cursor, "PackageName")
            val iIsBilling = getColumnIndexOrThrow(cursor, "isBilling")
            // Only the first matching row is read, and a missing column throws from
            // getColumnIndexOrThrow before the cursor moves.
            if (cursor.moveToFirst()) {
                val _tmpId: String? = if (cursor.isNull(iId)) null else cursor.getString(iId)
                val _tmpPackageName: String? = if (cursor.isNull(iPackageName)) null else cursor.getString(iPackageName)
                val _tmpIsBilling: Int = cursor.getInt(iIsBilling)
                BillingAppEntry(_tmpId, _tmpPackageName, _tmpIsBilling)
            } else {
                null
            }
        } finally {
            // The cursor is closed and the pooled query released even when reading throws.
            cursor.close()
            query.release()
        }
        // Keep the id of an existing row for this package.
        var id = UUID.randomUUID().toString()
        if (existing != null) {
            id = existing.id
        }
        val billingAppEntry = BillingAppEntry(id, packageName, billingFlag)
        try {
            database.assertNotSuspendingTransaction()
            database.beginTransaction()
            try {
                (dao.cache as AppEntryDao).insert(billingAppEntry)
                // Without this mark, endTransaction rolls the insert back.
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }

        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
    }
}
