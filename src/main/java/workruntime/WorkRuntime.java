/*
 * A lazily built process-wide singleton that pairs WorkManager with one single-thread executor, so
 * tasks given to taskExecutor run one at a time in the order they were submitted.
 */
package workruntime;

import android.content.Context;

import androidx.work.WorkManager;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** The app's WorkManager, with a background executor on which work requests are changed. */
public final class WorkRuntime {

    private static WorkRuntime instance;

    public final WorkManager workManager;
    public final Executor taskExecutor = Executors.newSingleThreadExecutor();

    private WorkRuntime(WorkManager workManager) {
        this.workManager = workManager;
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; later calls ignore
     * their context. The application context is used so that no activity is held.
     */
    public static synchronized WorkRuntime getInstance(Context context) {
        if (instance == null) {
            instance = new WorkRuntime(WorkManager.getInstance(context.getApplicationContext()));
        }
        return instance;
    }
}
