package viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.room.RoomSQLiteQuery
import app.fraud.QueryTask
import com.pelsavio.tmmssuite.wtp.database.WtpDataBase_Impl
import datasource.WtpDataSource
import wtpmodel.HistoryItem

/**
 * The Web Guard block history of one kind, newest first, as live data that follows the WtpHistory
 * table. Type 0 shows rows of types 0 and 2, type 1 rows of types 1 and 3 (the same split as the
 * purge statements); purged rows are left out.
 */
class HistoryViewModel(@JvmField val type: Int) : ViewModel() {

    @JvmField
    val viewHolder: LiveData<List<HistoryItem>>

    init {
        val store = WtpDataSource.store.dataStore
        val kind = if (type == 0) 0 else 1
        val query = RoomSQLiteQuery.acquire(
            "SELECT * FROM WtpHistory WHERE (Type = ? OR Type = ?) AND Purged = 0 ORDER BY DateCreated DESC", 2
        )
        query.bindLong(1, kind.toLong())
        query.bindLong(2, (kind + 2).toLong())
        @Suppress("UNCHECKED_CAST")
        viewHolder = (store.database as WtpDataBase_Impl).invalidationTracker
            .createLiveData(arrayOf("WtpHistory"), false, QueryTask(store, query, kind)) as LiveData<List<HistoryItem>>
    }
}
