/*
 * Holds the pattern update state as integer LiveData for the fragment to observe. Two event-bus
 * subscriptions share one job: AppLockPage events post -30, and AppLog events post their mapped
 * status. -20 is posted at creation.
 */
package app.pattern.ui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.coroutine.EventBusHolder
import scanresult.AppLockPage
import app.log.AppLog
import app.scan3.ContextHolder
import app.scan6.ScanState2
import app.text2.EnumMappers
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job

class PatternUpdateViewModel : ViewModel()  {

    var updateTask: ContextHolder? = null
    val updateState = MutableLiveData<Int>()
    private val coroutineJob: CompletableJob = Job()

    init {
        EventBusHolder.getEventBus().subscribe(
            this.coroutineJob, eventType = AppLockPage::class.java
        ) {
            this.updateState.postValue(-30)
        }

        EventBusHolder.getEventBus().subscribe(
            this.coroutineJob, eventType = AppLog::class.java
        ) {
            this.updateState.postValue(EnumMappers.toCodeValue(it.status))
        }
        updateState.postValue(-20)
    }

    /**
     * Sets ScanState2.running to false only when an update task is held, then cancels the shared
     * job, which ends both subscriptions.
     */
    override fun onCleared() {
        val helper = this.updateTask
        if (helper != null) {
            ScanState2.running.set(false)
        }

        EventBusHolder.cancelJob(coroutineJob)
    }

}
