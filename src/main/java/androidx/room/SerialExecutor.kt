/*
 * Serializes work onto a wrapped executor: execute() queues each command in a wrapper that holds a
 * reference to this object, and hands the head of the queue to the executor only when no task is
 * active. Tasks, the active task and the lock are shared, and every change to them happens under
 * the lock. scheduleNext() polls the next wrapper, records it as active and dispatches it. The
 * constructor used picks the mode, and the mode picks the wrapper type.
 */
package androidx.room

import background.BackgroundExecutor
import com.pelsavio.socialprivacyscanner.core.controller.DispatchRunnable
import app.dispatch3.TaskRunnable
import java.util.ArrayDeque
import java.util.concurrent.Executor

// Runs queued tasks one at a time on the wrapped executor.
class SerialExecutor private constructor(
    @JvmField val executor: Executor,
    @JvmField val mode: Int
) : Executor {

    constructor(executor: Executor) : this(executor, 0)

    constructor(executor: BackgroundExecutor) : this(executor, 1)

    @JvmField
    var active: Runnable? = null
    @JvmField
    val tasks: ArrayDeque<Runnable> = ArrayDeque()
    @JvmField
    val lock: Any = Any()

    /**
     * A command queued while another is active waits in the queue. Nothing here dispatches it;
     * that happens only when scheduleNext() is called again.
     */
    override fun execute(command: Runnable?) {
        when (mode) {
            // In mode 0 a null command fails at once with a NullPointerException. Mode 1 passes
            // the nullable command into its wrapper unchanged.
            0 -> enqueueAndSchedule(command!!)
            else -> synchronized(lock) {
                tasks.add(DispatchRunnable(this, command, 5))
                if (active == null) {
                    scheduleNext()
                }
            }
        }
    }

    private fun enqueueAndSchedule(command: Runnable) {
        synchronized(lock) {
            val tasks = tasks
            val taskRunnable = TaskRunnable(command, this, 16)
            tasks.offer(taskRunnable)
            if (active == null) {
                scheduleNext()
            }
        }
    }

    fun scheduleNext() {
        synchronized(lock) {
            // On an empty queue poll() returns null, so active is reset to null. The next
            // execute() call then dispatches immediately instead of waiting.
            val nextTask = tasks.poll()
            active = nextTask
            if (nextTask != null) {
                executor.execute(nextTask)
            }
        }
    }
}
