package app.callblock2;

import android.os.Looper;

import java.util.concurrent.ExecutorService;

public final class AppExecutors {
    public static final Object lock = new Object();
    public final CallBlockTools helper;
    public final ExecutorService executor;
    public static AppExecutors instance;

    public AppExecutors(CallBlockTools contact, ExecutorService executor) {
        this.helper = contact;
        this.executor = executor;
    }

    // Work posted from the main thread goes to the executor; other threads run it inline.
    public final void runOffMainThread(Runnable runnable) {
        // Comparing loopers detects the main thread. A background thread with no looper gets null
        // and runs the work inline.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            executor.execute(runnable);
        } else {
            runnable.run();
        }

    }
}
