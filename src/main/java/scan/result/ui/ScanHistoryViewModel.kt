/*
 * Gives a scan history screen two sources of data. One is a Room LiveData over scan_history that
 * runs the query again whenever the table changes; the other is a one-time list from
 * ScanDataStore, loaded on IO and set into items on the main thread.
 */
package scan.result.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.room.RoomSQLiteQuery
import app.lock4.AppLockBase
import app.threshold.PrivacyThreshold
import app.scan7.ScanDataStore
import app.scan7.ScanSettings
import app.tasks.DbQueryCallable
import com.pelsavio.tmmssuite.scan.internal.database.scandb.ScanDataBase_Impl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import scanentry.VirusEntry
import tls.platform.AppScope

class ScanHistoryViewModel() : ViewModel() {
    val history: LiveData<*>
    val items: MutableLiveData<List<VirusEntry>>

    init {
        val level: Int = ScanSettings.getProtectionLevel()
        val repository = AppLockBase.scanHistoryRepository
        val includePrivacy = if (ScanSettings.isAppPrivacyScan()) 1 else 0
        val dao = repository.database
        // A row qualifies if it has a virus name, or if privacy scan is on and its
        // MarsPrivacyRiskLevel is at least the threshold for the protection level. Rows with
        // ScanType 3 or Purged not 0 are excluded, newest ScanTime first.
        val query = RoomSQLiteQuery.acquire(
            "SELECT * from scan_history where ((? and MarsPrivacyRiskLevel >= ?) or VirusName <> '') and ScanType != ? and Purged = ? ORDER BY ScanTime DESC",
            4
        )
        // The four placeholders are bound in order. Binding 0 here makes the first parenthesised
        // term false, so with privacy scan off, only rows with a non-empty VirusName pass.
        query.bindLong(1, includePrivacy.toLong())
        query.bindLong(2, PrivacyThreshold.forRiskLevel(level).toLong())
        query.bindLong(3, 3)
        query.bindLong(4, 0)
        // re-runs the query whenever the scan_history table changes
        history = (dao.callback as ScanDataBase_Impl).invalidationTracker
            .createLiveData(arrayOf("scan_history"), false, DbQueryCallable(dao, query, 0))
        items = MutableLiveData()

        val callback: (List<VirusEntry>) -> Unit = { list ->
            items.value = list
        }
        AppScope.get().launch(Dispatchers.IO) {
            val list = ScanDataStore.loadHistoryEntries()
            withContext(Dispatchers.Main) {
                callback(list)
            }
        }
    }
}
