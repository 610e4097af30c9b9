/*
 * Runs one of three lock-screen overlay jobs on a LockScreenUIService chosen by mode: hide the
 * message frame, or watch the foreground app and re-add the lock view once the user leaves the
 * phone app. Both watching modes poll every 100 ms inside run and block the thread that runs them
 * until they add the view back or, in the default mode, until unlockState becomes 1.
 * EmergencyCallClickListener posts mode 1 right after removing the lock view.
 */
package app.receiver;

import android.app.ActivityManager;

import app.browserhistory.MpaNetworkUtils;
import app.log.Logger2;
import com.pelsavio.tmmssuite.consumer.antitheft.ui.LockScreenUIService;

public final class LockScreenTask implements Runnable {
    public final int mode;
    public final LockScreenUIService service;

    public LockScreenTask(LockScreenUIService service, int mode) {
        this.mode = mode;
        this.service = service;
    }

    @Override
    public final void run() {
        LockScreenUIService s = service;
        switch (mode) {
            case 0: {
                s.hideMessageFrame();
                return;
            }
            case 1: {
                // Wait for the dialer to come to the foreground, then put the lock view back
                // once another app has stayed in front for more than five checks.
                String last = null;
                boolean on = true;
                boolean isCurrentAppPhone = false;
                // Counts consecutive checks with a foreground package other than the dialer; it
                // resets to 0 whenever the dialer is seen again, so six misses in a row, about 600
                // ms, are needed.
                int mismatchCount = 0;
                while (on) {
                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    String current = MpaNetworkUtils.getForegroundPackageName(s.getApplicationContext());
                    // Without a foreground package or a known dialer package the dialer cannot be
                    // tracked, so the view is restored at once.
                    if (current == null || s.dialerPackage == null) {
                        s.addLockView(s.windowManager, s.rootView, s.layoutParams);
                        on = false;
                    } else {
                        if (!isCurrentAppPhone) {
                            if (current.equals(s.dialerPackage)) {
                                isCurrentAppPhone = true;
                            } else if (last != null && !current.equals(last)) {
                                s.addLockView(s.windowManager, s.rootView, s.layoutParams);
                                on = false;
                            }
                            last = current;
                        } else if (!current.equals(s.dialerPackage)) {
                            mismatchCount++;
                            if (mismatchCount > 5) {
                                Logger2.debug(LockScreenUIService.LOG_TAG, "LockScreen tryAddView");
                                s.addLockView(s.windowManager, s.rootView, s.layoutParams);
                                on = false;
                            }
                        } else {
                            mismatchCount = 0;
                        }
                    }
                }
                return;
            }
            default: {
                // Put the lock view back as soon as the phone app leaves the foreground
                ActivityManager am = (ActivityManager) s.getApplicationContext().getSystemService("activity");
                boolean on = true;
                // The loop also ends, without re-adding the view, when unlockState is 1; this is
                // checked after each poll.
                do {
                    try { Thread.sleep(100L); } catch (InterruptedException e) { e.printStackTrace(); }
                    // getRunningTasks(1) asks for at most the one task in front; an empty list
                    // leaves on true and the loop polls again.
                    java.util.Iterator it = am.getRunningTasks(1).iterator();
                    while (it.hasNext()) {
                        ActivityManager.RunningTaskInfo task = (ActivityManager.RunningTaskInfo) it.next();
                        String pkg = task.topActivity.getPackageName();
                        Logger2.debug(LockScreenUIService.LOG_TAG, "Checking call: " + pkg);
                        if (!pkg.equals("com.android.phone")) {
                            s.addLockView(s.windowManager, s.rootView, s.layoutParams);
                            on = false;
                            break;
                        }
                    }
                } while (s.unlockState != 1 && on);
                return;
            }
        }
    }
}
