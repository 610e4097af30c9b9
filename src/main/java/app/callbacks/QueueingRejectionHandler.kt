/*
 * When the executor rejects a task, the task is put into the owner's scanTasksQueue instead. A
 * null task is ignored, and an interrupt during put prints the stack trace and loses the task.
 */
package app.callbacks

import java.util.concurrent.RejectedExecutionHandler
import java.util.concurrent.ThreadPoolExecutor

class QueueingRejectionHandler(val owner: TaskScheduler) : RejectedExecutionHandler {
    override fun rejectedExecution(runnable: Runnable?, executor: ThreadPoolExecutor?) {
        runnable?.let { r ->
            try {
                owner.scanTasksQueue.put(r)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }
    }
}
