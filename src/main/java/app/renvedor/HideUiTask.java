/*
 * Keeps a shared flag marking that an unlock or sign-in screen is showing, and clears it once that
 * screen is gone. onPreExecute sets LockPhoneThread.authenticationShowing on the calling thread
 * before any background work runs. doInBackground then polls every 100 ms, reading
 * ActivityLifecycleTracker's foreground state and the top activity of the most recent task. It
 * clears the flag and stops when the app leaves the foreground, or when the top activity is none
 * of the four lock or authorization screens.
 */
package app.renvedor;

import app.log.AppGlobals;
import app.log.Logger2;

import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;

import com.pelsavio.tmmssuite.consumer.parentalControls.lockscreen.AppLockScreenActivity;
import com.pelsavio.tmmssuite.sso.AppAuthHandleActivity;

import app.lifecycle.ActivityLifecycleTracker;
import app.tracking.LockPhoneThread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.openid.appauth.AppAuthWebViewActivity;
import net.openid.appauth.AuthorizationManagementActivity;

public final class HideUiTask extends AsyncTask<Void, Void, Void> {

    /**
     * Single-thread pool, so tasks handed to it run one at a time in the order they were
     * submitted.
     */
    public static final ExecutorService executor = Executors
            .newSingleThreadExecutor();

    @Override
    public final Void doInBackground(Void... voids) {
        final Context context = AppGlobals.appContext;
        if (context != null) {
            final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            boolean running = true;

            // Poll until an activity other than the unlock/auth screens is on top
            while (running) {
                // An interrupt is only logged and the loop keeps polling, so interruption alone
                // does not end the task.
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (ActivityLifecycleTracker.instance.foreground) {
                    // getRunningTasks(1) returns at most one task; if it returns none, nothing
                    // changes and the next 100 ms pass starts.
                    for (ActivityManager.RunningTaskInfo runningTaskInfo : activityManager.getRunningTasks(1)) {
                        String className = runningTaskInfo.topActivity.getClassName();
                        Logger2.logWithTag("a", "Checking call: " + className);
                        if (!className.equals(AppLockScreenActivity.class.getName()) &&
                                !className.equals(AppAuthHandleActivity.class.getName()) &&
                                !className.equals(AuthorizationManagementActivity.class.getName()) &&
                                !className.equals(AppAuthWebViewActivity.class.getName())) {
                            running = false;
                            LockPhoneThread.authenticationShowing = false;
                            break;
                        }
                    }
                } else {
                    running = false;
                    LockPhoneThread.authenticationShowing = false;
                }

            }
        }
        return null;

    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
        LockPhoneThread.authenticationShowing = true;
        Logger2.logWithTag("a", "hideUIForUnlockFlow");
    }
}
