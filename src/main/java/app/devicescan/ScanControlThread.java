/*
 * Runs a given Runnable, then waits one more second before logging its exit, so isRunning keeps
 * reporting true for that second after the work ends. The static weak reference lets isRunning
 * check the thread without keeping it reachable.
 */
package app.devicescan;

import com.pelsavio.tmmssuite.core.sys.Logger;
import app.util.AppUtils;

import java.lang.ref.WeakReference;

public final class ScanControlThread extends Thread {
    public static WeakReference instance;

    /**
     * Returns false when no reference is held or the thread has been collected, otherwise whether
     * the thread is still alive.
     */
    public synchronized static boolean isRunning() {
        if (instance != null && instance.get() != null) {
            return ((ScanControlThread) instance.get()).isAlive();
        }
        return false;
    }

    public ScanControlThread(Runnable runnable) {
        super(runnable);
    }

    @Override
    public final void run() {
        super.run();
        AppUtils.sleepQuietly(1000);
        Logger.trace("DeviceScanControlThread exit");
    }
}
