/*
 * Keeps the work database and a task executor, both fixed at construction, for progress updates;
 * unlike the foreground updater, it holds the database itself and not a DAO.
 */
package work;

import androidx.annotation.NonNull;
import androidx.work.Logger;
import androidx.work.impl.WorkDatabase;

import app.scan.apps.PromptInfo;

public final class WorkProgressUpdater {
    public static final String TAG = Logger.tagWithPrefix("WorkProgressUpdater");

    public final WorkDatabase mDatabase;

    public final PromptInfo mTaskExecutor;

    public WorkProgressUpdater(
            @NonNull WorkDatabase workDatabase,
            @NonNull PromptInfo taskExecutor) {
        mDatabase = workDatabase;
        mTaskExecutor = taskExecutor;
    }
}
