/*
 * Gives each work spec id one pending ten-minute timeout on a single scheduled executor thread,
 * remembering the timeout task and the listener for each id. Both maps are changed only under
 * mLock. Starting a timer first stops any existing one for the same id, so each id has at most one
 * entry in each map, and stopping a timer removes both entries.
 */
package work;

import androidx.annotation.NonNull;
import androidx.work.Logger;

import app.listener.TimeLimitListener;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * A single-threaded timer that tracks a time limit for each work spec id.
 */
public final class WorkTimer {

    public static final String TAG = Logger.tagWithPrefix("WorkTimer");

    public final ScheduledExecutorService mExecutor;
    public final HashMap<String, TimeoutTask> mTimerTasks;
    public final HashMap<String, TimeLimitListener> mListeners;
    public final Object mLock;

    public WorkTimer() {
        WorkTimerThreadFactory threadFactory = new WorkTimerThreadFactory();
        threadFactory.threadCount = 0;
        mLock = new Object();
        mExecutor = Executors.newSingleThreadScheduledExecutor(threadFactory);
        mTimerTasks = new HashMap<String, TimeoutTask>();
        mListeners = new HashMap<String, TimeLimitListener>();
    }

    public final void startTimer(@NonNull String workSpecId,
                    @NonNull TimeLimitListener listener) {
        synchronized (mLock) {
            Logger.get().b(TAG, "Starting timer for " + workSpecId);
            // Calling stopTimer here while holding mLock is allowed because Java monitors are
            // reentrant; it clears any older entries for this id.
            stopTimer(workSpecId);
            TimeoutTask timeoutTask = new TimeoutTask(this, workSpecId);
            mTimerTasks.put(workSpecId, timeoutTask);
            mListeners.put(workSpecId, listener);
            // Fixed limit of ten minutes
            mExecutor.schedule(timeoutTask, 600000L, TimeUnit.MILLISECONDS);
        }
    }

    public final void stopTimer(@NonNull String workSpecId) {
        synchronized (mLock) {
            TimeoutTask existing = mTimerTasks.remove(workSpecId);
            // The listener is removed only when a task entry existed for the id.
            if (existing != null) {
                Logger.get().b(TAG, "Stopping timer for " + workSpecId);
                mListeners.remove(workSpecId);
            }
        }
    }

}
