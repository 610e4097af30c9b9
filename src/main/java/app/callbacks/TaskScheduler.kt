package app.callbacks

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The queue of scan tasks. A dispatcher thread hands the tasks put on [scanTasksQueue], in order,
 * to a pool of [POOL_SIZE] scan threads; a task the pool can't take goes back on the queue
 * ([QueueingRejectionHandler]). Setting [paused] (a scan cancellation) drops the tasks still
 * waiting; tasks put afterwards run again.
 */
class TaskScheduler private constructor() {
    @JvmField
    val scanTasksQueue = LinkedBlockingQueue<Runnable>()

    @JvmField
    val paused = AtomicBoolean(false)

    private val pool = ThreadPoolExecutor(
        POOL_SIZE, POOL_SIZE, 30L, TimeUnit.SECONDS, SynchronousQueue(), QueueingRejectionHandler(this)
    )

    init {
        pool.allowCoreThreadTimeOut(true)
        val dispatcher = Thread({ dispatch() }, "ScanTaskDispatcher")
        dispatcher.isDaemon = true
        dispatcher.start()
    }

    private fun dispatch() {
        try {
            while (true) {
                if (paused.getAndSet(false)) {
                    scanTasksQueue.clear()
                }
                val task = scanTasksQueue.poll(100L, TimeUnit.MILLISECONDS) ?: continue
                // cancelled while the task waited: it is dropped with the rest on the next pass
                if (paused.get()) continue
                while (pool.activeCount >= POOL_SIZE) {
                    Thread.sleep(20L)
                }
                pool.execute(task)
            }
        } catch (e: InterruptedException) {
            Thread.currentThread().interrupt()
        }
    }

    companion object {
        const val POOL_SIZE = 2

        @JvmField
        val lazyHolder: Lazy<TaskScheduler> = lazy { TaskScheduler() }

        @JvmStatic
        val instance: TaskScheduler
            get() = lazyHolder.value
    }
}
