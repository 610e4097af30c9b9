/*
 * Exposes the TMUpdateLog table as LiveData that Room re-queries whenever that table changes,
 * newest DateCreated first. refreshLog passes a date stamp to DeleteByKeyContinuation, launched on
 * the application scope's IO dispatcher.
 */
package app.scan.ui

import androidx.lifecycle.ViewModel
import androidx.room.RoomSQLiteQuery
import com.pelsavio.tmmssuite.scan.internal.database.updatedb.UpdateDataBase_Impl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.lock4.AppLockBase
import tls.platform.AppScope
import app.scan7.ScanDataStore
import app.melrebex.DeleteByKeyContinuation
import app.tasks.DbQueryCallable

class UpdateLogViewModel : ViewModel() {
    val updateLogs = run {
        // Makes sure the scan data store is initialized.
        ScanDataStore.dataStore
        val updateDao = AppLockBase.updateRepository.registry
        // The 0 is the count of bind arguments; this query has none.
        val query = RoomSQLiteQuery.acquire("SELECT * from TMUpdateLog ORDER BY DateCreated DESC", 0)
        (updateDao.context as UpdateDataBase_Impl).invalidationTracker
            .createLiveData(arrayOf("TMUpdateLog"), false, DbQueryCallable(updateDao, query, 2))
    }

    fun refreshLog(dateStamp: String?) {
        // Makes sure the scan data store is initialized.
        ScanDataStore.dataStore
        val updateRepository = AppLockBase.updateRepository
        // Null or empty stamps return here, after the store and repository have already been
        // accessed.
        if (dateStamp.isNullOrEmpty()) {
            return
        }
        @Suppress("UNCHECKED_CAST")
        AppScope.get().launch(Dispatchers.IO, block = DeleteByKeyContinuation(updateRepository, dateStamp, null) as suspend CoroutineScope.() -> Unit)
    }
}
