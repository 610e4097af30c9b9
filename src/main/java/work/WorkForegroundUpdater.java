/*
 * Holds the collaborators used to update the foreground state of work: a WorkSpecDao taken from
 * the work database, a task executor and a foreground callback. All three are fixed at
 * construction, and the class only stores them.
 */
package work;

import androidx.annotation.NonNull;
import androidx.work.Logger;
import androidx.work.impl.WorkDatabase;

import app.callback.ForegroundCallback;
import app.scan.apps.PromptInfo;

import work.dao.WorkSpecDao;

public final class WorkForegroundUpdater {

    private static final String TAG = Logger.tagWithPrefix("WMFgUpdater");

    public final WorkSpecDao mWorkSpecDao;
    public final PromptInfo mTaskExecutor;
    public final ForegroundCallback mForegroundProcessor;

    public WorkForegroundUpdater(
            @NonNull WorkDatabase workDatabase,
            @NonNull ForegroundCallback foregroundProcessor,
            @NonNull PromptInfo taskExecutor) {

        mForegroundProcessor = foregroundProcessor;
        mTaskExecutor = taskExecutor;
        // Keeps the DAO from h() instead of the database itself.
        mWorkSpecDao = workDatabase.h();
    }
}
