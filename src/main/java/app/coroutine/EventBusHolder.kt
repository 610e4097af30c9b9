/*
 * Gives Java callers one place to reach the app-wide bus and to end subscriptions: every getter
 * returns EventBus.getDefault(), and every cancel alias cancels the job. Cancelling a job that a
 * subscription was made with fires the completion hook that EventBus.add installed, which removes
 * that subscription, and post already skips it while the job is inactive.
 */
package app.coroutine

import kotlinx.coroutines.Job

/** Holds the app-wide [EventBus] and ends subscriptions by cancelling their job. */
object EventBusHolder {

    @get:JvmName("instanceBus")
    val instance: EventBus
        get() = EventBus.getDefault()

    @JvmStatic fun get(): EventBus = EventBus.getDefault()
    @JvmStatic fun getInstance(): EventBus = EventBus.getDefault()
    @JvmStatic fun getDefault(): EventBus = EventBus.getDefault()
    @JvmStatic fun getBus(): EventBus = EventBus.getDefault()
    @JvmStatic fun getEventBus(): EventBus = EventBus.getDefault()
    @JvmStatic fun eventBus(): EventBus = EventBus.getDefault()
    @JvmStatic fun instance(): EventBus = EventBus.getDefault()
    @JvmStatic fun current(): EventBus = EventBus.getDefault()
    @JvmStatic fun scope(): EventBus = EventBus.getDefault()
    @JvmStatic fun getScope(): EventBus = EventBus.getDefault()

    /** Cancels [job], which ends every subscription made with it. */
    @JvmStatic fun cancel(job: Job?) { job?.cancel(null) }
    /**
     * A null job does nothing, so subscriptions made without a job cannot be ended through these
     * aliases.
     */
    @JvmStatic fun cancelJob(job: Job?) = cancel(job)
    @JvmStatic fun clear(job: Job?) = cancel(job)
    @JvmStatic fun dispose(job: Job?) = cancel(job)
    @JvmStatic fun release(job: Job?) = cancel(job)
    @JvmStatic fun unregister(job: Job?) = cancel(job)
    @JvmStatic fun unregisterAndCancel(job: Job?) = cancel(job)
    @JvmStatic fun unsubscribe(job: Job?) = cancel(job)
}
