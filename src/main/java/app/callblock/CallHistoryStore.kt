/*
 * Keeps call history rows in a Room database reached through one shared repository that carries
 * the DAO and an executor. Writes are queued on that executor and return before they run: inserts
 * through DispatchRunnable, updates through runUpdate on the DAO's prepared statements. Reads
 * build Room queries by hand and run synchronously on the calling thread, mapping each row's nine
 * columns into a CallHistoryEntry in the order insertHistory passes them. The repository is
 * created in the initializer, so the database must open when this object is first used.
 */
package app.callblock

import android.database.Cursor
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import app.callblock2.AppExecutors
import app.callblock2.CallBlockTools
import app.callhistory.CallHistoryEntry
import app.log.AppGlobals
import app.log.Logger2
import com.pelsavio.callblock.database.CallDataBase
import com.pelsavio.callblock.database.CallDataBase_Impl
import com.pelsavio.socialprivacyscanner.core.controller.DispatchRunnable

object CallHistoryStore {
    private const val TAG = "c"

    /**
     * The shared AppExecutors instance; its helper supplies the DAO and database, and its executor
     * runs every write.
     */
    val repository: AppExecutors

    init {
        val context = AppGlobals.appContext
        ExecutorHolder.singleThreadExecutor
        val dao: CallBlockTools = CallDataBase.getDatabase(context).callDao
        val executor = ExecutorHolder.singleThreadExecutor
        // Lazily create the shared repository instance
        val current = synchronized(AppExecutors::class.java) {
            Logger2.debug(TAG, "Getting the repository")
            if (AppExecutors.instance == null) {
                synchronized(AppExecutors.lock) {
                    context.applicationContext
                    AppExecutors.instance = AppExecutors(dao, executor)
                    Logger2.debug(TAG, "Made new repository")
                }
            }
            AppExecutors.instance
        }
        repository = current
    }

    /**
     * Builds an entry with its last field 0 and queues it on the repository's executor, so the row
     * is written later on that executor's thread and the caller sees no result or error from the
     * insert.
     */
    @JvmStatic
    fun insertHistory(uri : String?, name : String?, number : String?, state : String?,
                      result : Int, tag : Int, type : Int, date : Long) {
        val history = CallHistoryEntry(uri, name, number, state, date, result, tag, type, 0)
        Logger2.debug(TAG, "insertHistory : $history");
        repository.executor.execute(DispatchRunnable(repository, history, 9))
    }

    /**
     * Returns the first row whose URI equals uri, or null when none does; it runs on the calling
     * thread and throws when called inside a suspending Room transaction.
     */
    @JvmStatic
    fun findByUri(uri: String) : CallHistoryEntry? {
        val dao: CallBlockTools = repository.helper
        // Queries come from Room's shared pool; the finally block releases this one and closes the
        // cursor even when a column lookup throws.
        val query = androidx.room.RoomSQLiteQuery.acquire("SELECT * FROM CallHistory WHERE URI = ?", 1)
        query.bindString(1, uri)
        val db: RoomDatabase = dao.database as CallDataBase_Impl
        db.assertNotSuspendingTransaction()
        val cursor: Cursor = androidx.room.util.query(db, query, false)
        var entry: CallHistoryEntry? = null
        try {
            // getColumnIndexOrThrow throws at once if any of the nine columns is missing from the
            // result.
            val uriIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "URI")
            val nameIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "Name")
            val numberIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "Number")
            val stateIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "State")
            val dateIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "Date")
            val resultIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "Result")
            val displayTagIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "DisplayTag")
            val typeIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "Type")
            val purgedIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "Purged")
            if (cursor.moveToFirst()) {
                // Text columns keep SQL NULL as null; numeric columns are read directly, in
                // constructor order URI, Name, Number, State, Date, Result, DisplayTag, Type,
                // Purged.
                entry = CallHistoryEntry(
                    if (cursor.isNull(uriIndex)) null else cursor.getString(uriIndex),
                    if (cursor.isNull(nameIndex)) null else cursor.getString(nameIndex),
                    if (cursor.isNull(numberIndex)) null else cursor.getString(numberIndex),
                    if (cursor.isNull(stateIndex)) null else cursor.getString(stateIndex),
                    cursor.getLong(dateIndex),
                    cursor.getInt(resultIndex),
                    cursor.getInt(displayTagIndex),
                    cursor.getInt(typeIndex),
                    cursor.getInt(purgedIndex)
                )
            }
        } finally {
            cursor.close()
            query.release()
        }
        return entry
    }
    /**
     * Returns the row with the largest Date, or null when the table is empty.
     */
    @JvmStatic
    fun getLatestHistory() : CallHistoryEntry? {
        val dao: CallBlockTools = repository.helper
        val query = androidx.room.RoomSQLiteQuery.acquire("SELECT * FROM CallHistory ORDER BY Date DESC LIMIT 1", 0)
        val db: RoomDatabase = dao.database as CallDataBase_Impl
        db.assertNotSuspendingTransaction()
        val cursor: Cursor = androidx.room.util.query(db, query, false)
        var entry: CallHistoryEntry? = null
        try {
            val uriIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "URI")
            val nameIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "Name")
            val numberIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "Number")
            val stateIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "State")
            val dateIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "Date")
            val resultIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "Result")
            val displayTagIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "DisplayTag")
            val typeIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "Type")
            val purgedIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "Purged")
            if (cursor.moveToFirst()) {
                entry = CallHistoryEntry(
                    if (cursor.isNull(uriIndex)) null else cursor.getString(uriIndex),
                    if (cursor.isNull(nameIndex)) null else cursor.getString(nameIndex),
                    if (cursor.isNull(numberIndex)) null else cursor.getString(numberIndex),
                    if (cursor.isNull(stateIndex)) null else cursor.getString(stateIndex),
                    cursor.getLong(dateIndex),
                    cursor.getInt(resultIndex),
                    cursor.getInt(displayTagIndex),
                    cursor.getInt(typeIndex),
                    cursor.getInt(purgedIndex)
                )
            }
        } finally {
            cursor.close()
            query.release()
        }
        return entry
    }

    /**
     * Queues two separate tasks: the first binds result to the numberDao statement, the second
     * binds date to the blockDao statement, both matched by uri. Each runs in its own transaction,
     * so a reader between them can see the new result with the old date; an unknown URI changes
     * nothing.
     */
    @JvmStatic
    fun updateHistory(result : Int, date : Long, uri : String){
        Logger2.debug(TAG, "updateHistory : $uri" + " type : " + result + " date : " + date)
        repository.executor.execute(Runnable { runUpdate(repository.helper.numberDao as SharedSQLiteStatement, result.toLong(), uri) })
        repository.executor.execute(Runnable { runUpdate(repository.helper.blockDao as SharedSQLiteStatement, date, uri) })
    }

    /** Runs one of the DAO's "UPDATE CallHistory SET <column> = ? WHERE URI = ?" statements in a transaction. */
    private fun runUpdate(statement: SharedSQLiteStatement, value: Long, uri: String) {
        val db: RoomDatabase = repository.helper.database as CallDataBase_Impl
        db.assertNotSuspendingTransaction()
        // Binding follows the statement's placeholders: value first, then uri.
        val stmt = statement.acquire()
        stmt.bindLong(1, value)
        stmt.bindString(2, uri)
        db.beginTransaction()
        try {
            stmt.executeUpdateDelete()
            db.setTransactionSuccessful()
        } finally {
            // endTransaction without setTransactionSuccessful rolls back, so a failed update
            // leaves the row unchanged; the statement returns to the shared pool either way.
            db.endTransaction()
            statement.release(stmt)
        }
    }

    /**
     * Returns rows with start < Date <= end, newest first, limited to one Result value unless
     * result is -1. With start 1000 and end 2000, a row dated 2000 is included and one dated 1000
     * is not, so ranges sharing an endpoint never return the same row twice.
     */
    fun getHistoryInRange(result: Int, start : Long, end : Long) : ArrayList<CallHistoryEntry> {
        val dao: CallBlockTools = repository.helper
        if (result != -1) {
            // The lower-case "result" still matches the Result column because SQLite column names
            // are case-insensitive.
            val query = androidx.room.RoomSQLiteQuery.acquire("SELECT * FROM CallHistory WHERE Date >? AND Date <=? AND result = ? ORDER BY Date DESC", 3)
            query.bindLong(1, start)
            query.bindLong(2, end)
            query.bindLong(3, result.toLong())
            val db: RoomDatabase = dao.database as CallDataBase_Impl
            db.assertNotSuspendingTransaction()
            val cursor: Cursor = androidx.room.util.query(db, query, false)
            val list: ArrayList<CallHistoryEntry>
            try {
                val uriIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "URI")
                val nameIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "Name")
                val numberIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "Number")
                val stateIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "State")
                val dateIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "Date")
                val resultIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "Result")
                val displayTagIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "DisplayTag")
                val typeIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "Type")
                val purgedIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "Purged")
                // Sized to the row count so the list does not grow while it is filled.
                list = ArrayList(cursor.count)
                while (cursor.moveToNext()) {
                    list.add(
                        CallHistoryEntry(
                            if (cursor.isNull(uriIndex)) null else cursor.getString(uriIndex),
                            if (cursor.isNull(nameIndex)) null else cursor.getString(nameIndex),
                            if (cursor.isNull(numberIndex)) null else cursor.getString(numberIndex),
                            if (cursor.isNull(stateIndex)) null else cursor.getString(stateIndex),
                            cursor.getLong(dateIndex),
                            cursor.getInt(resultIndex),
                            cursor.getInt(displayTagIndex),
                            cursor.getInt(typeIndex),
                            cursor.getInt(purgedIndex)
                        )
                    )
                }
            } finally {
                cursor.close()
                query.release()
            }
            return list
        }
        // Unfiltered form of the same query, reached when result is -1.
        val query = androidx.room.RoomSQLiteQuery.acquire("SELECT * FROM CallHistory WHERE Date >? AND Date <=? ORDER BY Date DESC", 2)
        query.bindLong(1, start)
        query.bindLong(2, end)
        val db: RoomDatabase = dao.database as CallDataBase_Impl
        db.assertNotSuspendingTransaction()
        val cursor: Cursor = androidx.room.util.query(db, query, false)
        val list: ArrayList<CallHistoryEntry>
        try {
            val uriIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "URI")
            val nameIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "Name")
            val numberIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "Number")
            val stateIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "State")
            val dateIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "Date")
            val resultIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "Result")
            val displayTagIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "DisplayTag")
            val typeIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "Type")
            val purgedIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "Purged")
            list = ArrayList(cursor.count)
            while (cursor.moveToNext()) {
                list.add(
                    CallHistoryEntry(
                        if (cursor.isNull(uriIndex)) null else cursor.getString(uriIndex),
                        if (cursor.isNull(nameIndex)) null else cursor.getString(nameIndex),
                        if (cursor.isNull(numberIndex)) null else cursor.getString(numberIndex),
                        if (cursor.isNull(stateIndex)) null else cursor.getString(stateIndex),
                        cursor.getLong(dateIndex),
                        cursor.getInt(resultIndex),
                        cursor.getInt(displayTagIndex),
                        cursor.getInt(typeIndex),
                        cursor.getInt(purgedIndex)
                    )
                )
            }
        } finally {
            cursor.close()
            query.release()
        }
        return list
    }
}
