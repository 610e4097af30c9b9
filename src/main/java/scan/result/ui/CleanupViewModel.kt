/*
 * Loads an integer cleanup state from ScanDataStore on the IO dispatcher when the view model is
 * created, and publishes it to cleanupState.
 */
package scan.result.ui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.scan7.ScanDataStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tls.platform.AppScope

class CleanupViewModel() : ViewModel() {
    val cleanupState = MutableLiveData<Int>()

    init {
        val callback: (Int) -> Unit = {
            state -> cleanupState.value = state
        }
        AppScope.get().launch(Dispatchers.IO) {
            val state = ScanDataStore.loadCleanupState()
            // LiveData.value may only be set on the main thread, so the loaded state is handed
            // back through withContext(Dispatchers.Main) before the callback sets it.
            withContext(Dispatchers.Main) {
                callback(state)
            }
        }
    }
}
