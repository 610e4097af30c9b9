/*
 * Fills two threat lists from ScanDataStore in separate IO coroutines each time load() runs, and
 * sets each on the main thread. The two lists can arrive in either order. visibleThreats gets the
 * history entries, with fake ad alert cleaner entries dropped unless PUA cleaner scan is on, and
 * allThreats gets the risk entries for the current protection level.
 */
package scan.result.ui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.scan7.ScanDataStore
import app.scan7.ScanSettings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import scanentry.VirusEntry
import tls.platform.AppScope

class ThreatListViewModel() : ViewModel() {
    val allThreats = MutableLiveData<List<VirusEntry>>()
    val visibleThreats = MutableLiveData<List<VirusEntry>>()

    init {
        load()
    }

    /**
     * Runs from init and can be called again to refresh; each call starts two new coroutines, and
     * each result overwrites its LiveData value.
     */
    fun load() {
        val visibleCallback: (List<VirusEntry>) -> Unit = {
            list ->
            val filtered: MutableList<VirusEntry> = ArrayList()
            val size: Int = list.size
            var i = 0
            while (i < size) {
                val entry: VirusEntry = list[i]
                val name: String? = entry.virusInfo
                // the fake ad alert cleaner is only listed when its scan is turned on
                if (name != null &&
                    name.startsWith("AndroidOS_FakeAdAlertCleaner", true)) {
                    if (ScanSettings.isPuaCleanerScan()) {
                        filtered.add(entry)
                    }
                } else {
                    filtered.add(entry)
                }
                i++
            }
            visibleThreats.value = filtered
        }
        AppScope.get().launch(Dispatchers.IO) {
            val list = ScanDataStore.loadHistoryEntries()
            withContext(Dispatchers.Main) {
                visibleCallback(list)
            }
        }
        // The protection level is read once per call, before the coroutine starts, so a later
        // change to it takes effect only on the next load().
        val level: Int = ScanSettings.getProtectionLevel()
        val allCallback: (List<VirusEntry>) -> Unit = {
            list -> allThreats.value = list
        }
        AppScope.get().launch(Dispatchers.IO) {
            val list = ScanDataStore.loadRiskEntries(level)
            withContext(Dispatchers.Main) {
                allCallback(list)
            }
        }
    }
}
