package app.tracking;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import antitheft.AntiTheftState;
import app.guard.SecurityHelper;
import app.log.Logger2;

import com.pelsavio.tmmssuite.consumer.antitheft.ui.LockScreenActivity;
import com.pelsavio.tmmssuite.consumer.antitheft.ui.LockScreenUIService;

/**
 * Keeps the anti-theft lock screen in front while the device is locked. Started on its own thread
 * when a lock is applied; it ends once the lock is lifted. A phone call or an emergency call pauses
 * it (paused), the emergency-app watch (suppressed) and the unlock flow (authenticationShowing) hold
 * it off too.
 */
public final class LockPhoneThread implements Runnable {
    public static volatile boolean paused;
    public static volatile boolean suppressed;
    public static volatile boolean authenticationShowing;

    private static final long POLL_MS = 1000L;

    private final Context context;
    private boolean activityStarted;

    public LockPhoneThread(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        boolean callSeen = false;
        while (SecurityHelper.Companion.isLocked() && !AntiTheftState.unlocked.get()) {
            if (paused) {
                // A pause lasts until a call that has started is over again.
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                int state = tm == null ? TelephonyManager.CALL_STATE_IDLE : tm.getCallState();
                if (state != TelephonyManager.CALL_STATE_IDLE) {
                    callSeen = true;
                } else if (callSeen) {
                    callSeen = false;
                    paused = false;
                }
            } else if (!suppressed && !authenticationShowing && !AntiTheftState.isLeaving.get()) {
                showLockScreen();
            }
            try {
                Thread.sleep(POLL_MS);
            } catch (InterruptedException e) {
                break;
            }
        }
        Logger2.debug("LockPhoneThread", "lock lifted");
    }

    /** The overlay service when the app may draw over others, else the lock screen activity. */
    private void showLockScreen() {
        if (Settings.canDrawOverlays(context)) {
            if (!LockScreenUIService.running.get()) {
                context.startService(new Intent(context, LockScreenUIService.class));
            }
        } else if (!activityStarted) {
            activityStarted = true;
            Intent intent = new Intent(context, LockScreenActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
