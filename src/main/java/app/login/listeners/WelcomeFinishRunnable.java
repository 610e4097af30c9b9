/*
 * Delayed action on the welcome activity: mode 0 finishes it and any other mode calls
 * openIntroIfNeeded(true). WelcomeDelayRunnable posts mode 0 after opening the purchase screen,
 * and WelcomeResultCallback posts mode 1 after an account check.
 */
package app.login.listeners;

import com.pelsavio.tmmssuite.consumer.login.ui.WelcomeActivity;

public final class WelcomeFinishRunnable implements Runnable {

    public final int mode;
    public final WelcomeActivity activity;

    public WelcomeFinishRunnable(WelcomeActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        WelcomeActivity activity = (WelcomeActivity) this.activity;
        switch (this.mode) {
            case 0:
                activity.finish();
                break;
            default:
                activity.openIntroIfNeeded(true);
                break;
        }
    }
}
