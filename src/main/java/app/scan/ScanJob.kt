/*
 * Base type for scan jobs. Its shared enqueue wraps each request that has a file, together with
 * its agent, in a DispatchTask, puts it on the scheduler's scan queue and counts it in
 * agent.total.
 */
package app.scan

import app.callbacks.ScanAgent
import app.callbacks.TaskScheduler
import app.request.ScanRequest
import app.task.DispatchTask

abstract class ScanJob {
    abstract fun scan(taskConsumer: ScanAgent)

    companion object {
        @JvmStatic
        fun enqueue(agent: ScanAgent, request: ScanRequest) {
            val file = request.file
            if (file != null) {
                val task = DispatchTask().apply {
                    this.payload = agent
                    target = request
                }
                try {
                    TaskScheduler.instance.scanTasksQueue.put(task)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
                // The count rises even if put was interrupted; requests without a file are neither
                // queued nor counted.
                agent.total++
            }
        }
    }
}
