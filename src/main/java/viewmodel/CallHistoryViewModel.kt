/*
 * Builds one LiveData in the constructor by asking Room's invalidation tracker to rerun a history
 * query whenever the CallHistory table changes.
 */
package viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.room.RoomDatabase
import app.callblock.CallHistoryStore
import app.callhistory.CallHistoryEntry
import java.util.concurrent.Callable

/**
 * The call block history, newest first, as live data that follows the CallHistory table.
 */
class CallHistoryViewModel : ViewModel() {

    @JvmField
    val historyList: LiveData<List<CallHistoryEntry>>

    init {
        val database = CallHistoryStore.repository.helper.database as RoomDatabase
        // With false, the query does not run inside a transaction. The range from Long.MIN_VALUE
        // to Long.MAX_VALUE lets no entry drop out by time.
        historyList = database.invalidationTracker.createLiveData(
            arrayOf("CallHistory"), false,
            Callable<List<CallHistoryEntry>?> { CallHistoryStore.getHistoryInRange(-1, Long.MIN_VALUE, Long.MAX_VALUE) }
        )
    }
}
