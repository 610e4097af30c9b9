package app.connectivity;

import battery.force.ForceModeState;
import battery.mode.BatteryModeManager;
import battery.schedule.ModeScheduler;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

/**
 * Mode 0 turns force mode on and any other mode finishes it. Each path sends a start message and
 * then a result message.
 */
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
        // 1001 and 1002 pair with enabling, 1003 and 1004 with finishing. With a null handler the
        // work still runs but nothing is sent.
        Message initialMsg = Message.obtain(null, 1001);
        if (null != handler) {
            handler.sendMessage(initialMsg);
        }

        ModeScheduler scheduler = BatteryModeManager.getInstance(context).scheduler;
        SettingsHolder result;
        // Holds the scheduler lock across the flag, the stored value, the callback and the
        // snapshot, so the callback runs while the lock is held.
        synchronized (scheduler) {
            ForceModeState state = scheduler.forceMode;
            state.enabled = true;
            state.store.putBoolean("force_enable_mode", true);
            state.callback.onChanged();
            result = state.toSettings();
        }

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

                ModeScheduler scheduler = BatteryModeManager.getInstance(context).scheduler;
                Object result;
                synchronized (scheduler) {
                    result = scheduler.forceMode.finishForceEnable();
                }

                // Carries the value returned by finishForceEnable, which may be of any type.
                Message respMsg = Message.obtain(null, 1004);
                respMsg.obj = result;

                if (null != handler) {
                    handler.sendMessage(respMsg);
                }
                break;
        }

    }
}
