package app.wtpimpl;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs the web-guard history maintenance tasks one at a time, off the main thread. */
public final class WtpDataStore {

    public static final WtpDataStore repository = new WtpDataStore();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private WtpDataStore() {
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
