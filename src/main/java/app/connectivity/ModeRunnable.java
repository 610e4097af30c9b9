/*
 * Runnable that, by mode, enables (0) or disables (any other mode) the PhoneOnlyController held by
 * BatteryModeManager. It sends a handler message before and after: codes 1001 and 1002 for enable,
 * 1003 and 1004 for disable, and the second message carries the result in obj. With a null handler
 * no messages are sent, but the controller call still runs.
 */
package app.connectivity;

import battery.mode.BatteryModeManager;
import app.phoneonly.PhoneOnlyController;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

public final class ModeRunnable implements Runnable {

    public final Handler handler;
    public final Context context;
    public final int mode;

    public ModeRunnable(final Handler handler, final Context context, int kind) {
        mode = kind;
        this.handler = handler;
        this.context = context;
    }

    private void applyForceEnable() {
        // The message is obtained even when it will not be sent, since handler is checked only
        // afterwards.
        Message initialMsg = Message.obtain(null, 1001);
        if (null != handler) {
            handler.sendMessage(initialMsg);
        }

        PhoneOnlyController scheduler = BatteryModeManager.getInstance(context).scheduler;
        SettingsHolder result;
        // Holds the scheduler lock across the flag, the stored value, the listeners and the
        // snapshot, so the listeners are told while the lock is held.
        synchronized (scheduler) {
            result = scheduler.enable();
        }

        // The result is sent only after the lock is released, so the handler never runs while the
        // scheduler is locked.
        Message respMsg = Message.obtain(null, 1002);
        respMsg.obj = result;
        if (null != handler) {
            handler.sendMessage(respMsg);
        }
    }

    @Override
    public final void run() {
        switch(mode){
            case 0:
                applyForceEnable();
                break;
            default:
                Message initialMsg = Message.obtain(null, 1003);
                if (null != handler) {
                    handler.sendMessage(initialMsg);
                }

                PhoneOnlyController scheduler = BatteryModeManager.getInstance(context).scheduler;
                Object result;
                synchronized (scheduler) {
                    // Both paths lock the same scheduler object, so enable and disable calls made
                    // from here never overlap.
                    result = scheduler.disable();
                }

                // Carries the value returned by disable.
                Message respMsg = Message.obtain(null, 1004);
                respMsg.obj = result;

                if (null != handler) {
                    handler.sendMessage(respMsg);
                }
                break;
        }

    }
}
