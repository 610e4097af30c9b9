/*
 * Lazily created singleton whose helpers start background tasks, each on a fresh thread.
 */
package app.billing2;

import android.content.Context;

import app.log.Logger2;
import app.task.DispatchTask;

public final class AppHelper {
    public static final String TAG = Logger2.makeTag(AppHelper.class);
    public static AppHelper instance = null;
    public boolean initialized;

    /**
     * Builds the instance on the first call, checking again inside a lock on the class so
     * concurrent first calls create one object, which starts with initialized false.
     */
    public static AppHelper getInstance() {
        if (instance == null) {
            synchronized (AppHelper.class) {
                if (instance == null) {
                    AppHelper appHelper = new AppHelper();
                    appHelper.initialized = false;
                    instance = appHelper;
                }
            }
        }
        return instance;
    }

    public static void initInBackground(Context context) {
        // Each call starts a new thread running TrackerReportTask in mode 0, so repeated calls run
        // the task repeatedly.
        new Thread(new TrackerReportTask(context, 0)).start();
    }

    /**
     * The next step of a Pay Guard scan after its Wi-Fi check: the device integrity check, which
     * posts "action_safetynet_finish" when done.
     */
    public static void continueChecks(Context context) {
        // Delegates to initInBackground, so it starts the same task on a new thread.
        initInBackground(context);
    }

    public final void refreshInBackground(Context context) {
        // Runs DispatchTask in mode 10 on a new thread, handing it this helper and the context.
        new Thread(new DispatchTask(this, context, 10)).start();
    }
}
