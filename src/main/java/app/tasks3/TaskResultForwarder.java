/*
 * Continuation that copies a finished Task's outcome into a TaskCompletionSource, bridging one
 * task to another. A successful task forwards its result and a failed one its exception; a task
 * that is unsuccessful yet has no exception leaves the source untouched. Modes 0 and 1 behave
 * identically.
 */
package app.tasks3;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class TaskResultForwarder implements Continuation {
    /**
     * 0 and 1 select the trySet calls; any other value selects setResult and setException.
     */
    public final int mode;
    public final TaskCompletionSource completionSource;

    public TaskResultForwarder(int mode, TaskCompletionSource taskCompletionSource) {
        this.mode = mode;
        this.completionSource = taskCompletionSource;
    }

    @Override
    public final Object then(Task task) {
        switch (this.mode) {
            case 0:
                if (task.isSuccessful()) {
                    this.completionSource.trySetResult(task.getResult());
                } else if (task.getException() != null) {
                    this.completionSource.trySetException(task.getException());
                }
                return null;
            case 1:
                if (task.isSuccessful()) {
                    this.completionSource.trySetResult(task.getResult());
                } else if (task.getException() != null) {
                    this.completionSource.trySetException(task.getException());
                }
                return null;
            default:
                // setResult and setException throw IllegalStateException when the source is
                // already complete, whereas the trySet calls above just return false.
                if (task.isSuccessful()) {
                    this.completionSource.setResult(task.getResult());
                } else if (task.getException() != null) {
                    this.completionSource.setException(task.getException());
                }
                return null;
        }
    }
}
