/*
 * Starts a TimeoutCountDownTimer on its own handler thread: once the thread's looper is prepared,
 * the timer is built with this thread and started.
 */
package app.integrity;

import app.background.TimeoutCountDownTimer;

import android.content.Context;
import android.os.HandlerThread;

public final class IntegrityCheckTimer extends HandlerThread {
    public final Context context;

    public IntegrityCheckTimer(Context context) {
        super("IntegrityCheckTimer");
        this.context = context;
    }

    @Override
    public final void onLooperPrepared() {
        new TimeoutCountDownTimer(this).start();
    }
}
