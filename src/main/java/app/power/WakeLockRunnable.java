/*
 * Runs one of the controller's two settings changes while holding its shared wake lock: type 0
 * restores settings, any other type disables and saves them. ActionManager posts type 0 when an
 * action takes over from none and type 1 when the last action leaves.
 */
package app.power;

import android.os.PowerManager;

public final class WakeLockRunnable implements Runnable {
    public final SmartController controller;
    public final int type;

    public WakeLockRunnable(SmartController controller, int type) {
        this.controller = controller;
        this.type = type;
    }

    @Override
    public final void run() {
        SmartController controller;
        PowerManager.WakeLock wakeLock;
        switch (this.type) {
            case 0:
                controller = this.controller;
                wakeLock = controller.getWakeLock();
                wakeLock.acquire();
                controller.restoreSettings();
                wakeLock.release();
                break;
            default:
                controller = this.controller;
                wakeLock = controller.getWakeLock();
                wakeLock.acquire();
                controller.disableAndSave();
                wakeLock.release();
                return;
        }
    }
}
