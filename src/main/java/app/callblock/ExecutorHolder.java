package app.callblock;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * ExecutorHolder
 *
 * Provides a single-threaded executor for sequential background tasks.
 */
public abstract class ExecutorHolder {

    public static final ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();

}
