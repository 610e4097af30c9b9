package app.workers;

import android.os.Handler;

import java.util.concurrent.Executor;

/**
 * Runs each task through mainThreadHandler, so work handed to it runs on that handler's thread
 * (the UI thread for the main looper's handler).
 */
public final class HostScrollCallback implements Executor {
    public final int kind;
    public Handler mainThreadHandler;

    public HostScrollCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public void execute(Runnable command) {
        this.mainThreadHandler.post(command);
    }
}
