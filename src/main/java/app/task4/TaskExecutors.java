/*
 * Holds a lazily created singleton with a background executor and a worker executor. getInstance
 * builds it under the static lock when the instance field is null.
 */
package app.task4;

import app.workers.HostScrollCallback;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TaskExecutors {

    public static TaskExecutors instance;
    public static final Object lock = new Object();
    public final ExecutorService backgroundExecutor;
    public final ExecutorService workerExecutor;

    public TaskExecutors(ExecutorService background, ExecutorService worker,
                         HostScrollCallback mainHandler) {
        this.backgroundExecutor = background;
        this.workerExecutor = worker;
    }

    public static TaskExecutors getInstance() {
        if (instance == null) {
            synchronized (lock) {
                // A single-thread executor runs background tasks one at a time, in submission
                // order.
                ExecutorService bgExecutor = Executors.newSingleThreadExecutor();
                // Worker tasks share three threads; extra tasks wait in the pool's queue.
                ExecutorService wkExecutor = Executors.newFixedThreadPool(3);
                HostScrollCallback handler = new HostScrollCallback(5);
                // The handler posts to the main looper, so its callbacks run on the UI thread.
                handler.mainThreadHandler = new Handler(Looper.getMainLooper());
                instance = new TaskExecutors(bgExecutor, wkExecutor, handler);
            }
        }
        return instance;
    }
}
