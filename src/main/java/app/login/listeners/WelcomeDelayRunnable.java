/*
 * Opens the purchase screen from the welcome activity at most once, then finishes the activity
 * after a short delay. Mode 0 blocks its thread for about six seconds, in 60 steps of 100 ms, and
 * then posts mode 2 to the main thread. Modes 1 and 2 both check and set activity.activityStarted,
 * so only the first of them to run dismisses the dialog and launches the purchase intent. Mode 1
 * finishes the activity after 1000 ms and mode 2 after 500 ms.
 */
package app.login.listeners;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import app.sss.SssHelper;

import com.pelsavio.tmmssuite.consumer.login.ui.WelcomeActivity;

public final class WelcomeDelayRunnable implements Runnable {

    public final WelcomeActivity activity;
    public final ProgressDialog dialog;
    public final int mode;


    public WelcomeDelayRunnable(WelcomeActivity activity, ProgressDialog dialog, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        WelcomeActivity activity = (WelcomeActivity) this.activity;
        ProgressDialog dialog = this.dialog;
        switch (this.mode) {
            case 0:
                int i1 = WelcomeActivity.DEFAULT_CODE;
                activity.getClass();
                // Wait about six seconds before opening the purchase screen
                for (int i = 0; i < 60; i++) {
                    try {
                        // An interrupt only cuts the current 100 ms step short and the loop
                        // continues, so the total wait can be shorter but the post below still
                        // happens.
                        Thread.sleep(100L);

                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
                try {
                    // Posting to the main looper runs the dialog and activity work on the main
                    // thread rather than the sleeping one.
                    new Handler(Looper.getMainLooper()).post(new WelcomeDelayRunnable(activity, dialog, 2));
                    return;
                } catch (Throwable ex) {
                    ex.printStackTrace();
                    return;
                }

            case 1:
                // Returns early if either launching mode has already started the purchase screen.
                if (activity.activityStarted) {
                    return;
                }
                try {
                    dialog.dismiss();
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
                Intent purchaseIntent = SssHelper.createPurchaseIntent(activity, "welcome", true);
                // Set before starting, so any later run of mode 1 or 2 returns early.
                activity.activityStarted = true;
                activity.startActivity(purchaseIntent);

                // WelcomeFinishRunnable mode 0 finishes the welcome activity one second after the
                // launch.
                new Handler(Looper.getMainLooper()).postDelayed(new WelcomeFinishRunnable(activity, 0), 1000L);
                return;

            default:
                if (activity.activityStarted) {
                    return;
                }
                try {
                    dialog.dismiss();
                } catch (Throwable ex) {

                }
                Intent intent1 = SssHelper.createPurchaseIntent(activity, "welcome", true);
                activity.activityStarted = true;
                activity.startActivity(intent1);

                // Same launch as mode 1, except that dismissal errors are silent and the finish
                // comes after 500 ms.
                new Handler(Looper.getMainLooper()).postDelayed(new WelcomeFinishRunnable(activity, 0), 500L);
                return;
        }
    }
}
