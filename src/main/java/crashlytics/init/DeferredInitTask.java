/*
 * A Callable that, when built with enabled set to true, wraps a DbQueryCallable over the core and
 * settings in a TaskDispatcher together with a new TaskCompletionSource, and hands it to the
 * core's executor. When enabled is false, call does nothing. In both cases call returns null at
 * once.
 */
package crashlytics.init;

import app.tasks.DbQueryCallable;

import app.tasks3.AppListState;

import app.tasks3.AppManagerFragment;

import app.workers.TaskDispatcher;

import L0.AppListFragment;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public final class DeferredInitTask implements Callable {
    public final boolean enabled;
    public final AppListState core;
    public final AppListFragment settings;

    public DeferredInitTask(boolean enabled, AppListState core, AppListFragment settings) {
        this.enabled = enabled;
        this.core = core;
        this.settings = settings;
    }

    @Override
    public final Object call() {
        if (this.enabled) {
            AppListState core = this.core;
            AppListFragment settings = this.settings;
            DbQueryCallable task = new DbQueryCallable(core, settings, 6);
            ExecutorService sharedExecutor = AppManagerFragment.sharedExecutor;
            TaskCompletionSource source = new TaskCompletionSource<>();
            Executor executor = core.executor;
            // execute only queues the dispatcher on core.executor; call does not wait for source's
            // task to complete before returning.
            executor.execute(new TaskDispatcher(task, executor, source, 21));
            source.getTask();
        }
        return null;
    }
}
