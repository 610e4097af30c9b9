/*
 * Serves three unrelated jobs from one Runnable, selected by mode; the context, flag and payload
 * mean something different in each mode. Mode 0 reports a Web Guard feedback result: on success it
 * sends an analytics event and shows a confirmation dialog, and otherwise it asks the activity for
 * its error dialog. Mode 1 sets or clears Google Play services as this app's notification delegate
 * and completes the given TaskCompletionSource. Any other mode signs out: it writes the reason to
 * a timestamped file, notifies the SDK when enabled, optionally pauses, removes the device admin,
 * and finally clears this app's user data.
 */
package app.teltebex.ui;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Binder;
import android.util.Log;

import landedor.LandeDorHelper;
import landedor.LandeDorUtil;
import app.dialog2.DialogBuilder;
import app.log.AppLog;
import app.lock4.SupportLogManager;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.pelsavio.landedor_sdk.tmms.TmmsInteractor;
import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.consumer.main.ui.NullInvocationHandler;
import com.pelsavio.tmmssuite.consumer.wtp.contentshield.WtpFeedbackActivity;
import com.pelsavio.tmmssuite.featurelocker.receiver.TMMSDeviceAdminReceiver;
import com.pelsavio.tmmssuite.tracker.FireBaseTracker;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public final class SignOutRunnable implements Runnable {
    public final Context context;
    public final boolean flag;
    public final Object payload;
    public final int mode;

    /**
     * This is the sign-out constructor: the mode is fixed at 2, the payload is the reason text,
     * and the flag requests a 600 ms pause before device admin removal.
     */
    public SignOutRunnable(Context context, String reason, boolean flag) {
        this.mode = 2;
        this.context = context;
        this.payload = reason;
        this.flag = flag;
    }

    /** Mode 0: the Web Guard feedback result, with the reported URL and whether it was sent. */
    public SignOutRunnable(WtpFeedbackActivity activity, String url, boolean sent, int mode) {
        this.mode = mode;
        this.context = activity;
        this.payload = url;
        this.flag = sent;
    }

    @Override
    public final void run() {
        Context context = this.context;
        boolean flag = this.flag;
        Object payload = this.payload;
        switch (this.mode) {
            case 0:
                // Mode 0 requires the context to be a WtpFeedbackActivity and the payload to be a
                // String.
                String reportedValue = (String) payload;
                WtpFeedbackActivity wtpFeedbackActivity = (WtpFeedbackActivity) context;
                if (flag) {
                    FireBaseTracker.getInstance(wtpFeedbackActivity).trackReportMistakeSuccess(reportedValue);
                    // Errors while building or showing the dialog are swallowed; the analytics
                    // event has already been sent by then.
                    try {
                        DialogBuilder dialogBuilder = new DialogBuilder(wtpFeedbackActivity);
                        dialogBuilder.setTitle(R.string.input_feedback);
                        dialogBuilder.setMessage(R.string.warning_ads_blocked_off_by_user);
                        dialogBuilder.setNegativeButton(R.string.ok, new FeedbackDialogClickListener(wtpFeedbackActivity, 1));
                        dialogBuilder.canceledOnTouchOutside = true;
                        dialogBuilder.create().show();
                    } catch (Exception ignored) {
                        // a dialog that cannot be shown is skipped
                    }
                } else {
                    wtpFeedbackActivity.showErrorDialog();
                }
                return;
            case 1:
                // Mode 1 requires a TaskCompletionSource payload. The finally block completes it
                // with null on every exit path, including a failed uid check or an exception.
                TaskCompletionSource taskCompletionSource = (TaskCompletionSource) payload;
                try {
                    // Binder.getCallingUid() returns the app's own uid when no call from another
                    // process is being handled, so the delegate is changed only for calls that
                    // come from this app itself.
                    if (Binder.getCallingUid() == context.getApplicationInfo().uid) {
                        Context applicationContext = context.getApplicationContext();
                        // The application context is preferred, and the given context is used when
                        // it is null. The stored flag records that the delegate setup has run.
                        SharedPreferences.Editor edit = (applicationContext == null ? context : applicationContext)
                                .getSharedPreferences("com.google.firebase.messaging", 0).edit();
                        edit.putBoolean("proxy_notification_initialized", true);
                        edit.apply();
                        NotificationManager notificationManager =
                                context.getSystemService(NotificationManager.class);
                        // A true flag grants the delegate. A false flag revokes it only when Play
                        // services currently holds it, so a delegate set to anything else is left
                        // alone.
                        if (flag) {
                            notificationManager.setNotificationDelegate("com.google.android.gms");
                        } else if ("com.google.android.gms".equals(notificationManager.getNotificationDelegate())) {
                            notificationManager.setNotificationDelegate(null);
                        }
                        return;
                    }
                    Log.e("FirebaseMessaging", "error configuring notification delegate for package " + context.getPackageName());
                    return;
                } finally {
                    taskCompletionSource.trySetResult(null);
                }
            default:
                SupportLogManager supportLogManager = new SupportLogManager(context);
                String reason = (String) payload;
                AppLog.log("signout reason:" + reason);
                BufferedWriter bufferedWriter = null;
                try {
                    // The directory and the file are created on demand. Any IO error is printed,
                    // and sign-out continues with the next steps.
                    File file = new File(SupportLogManager.getLogDir() + "/files/signout/");
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    // The file name is the app name, then '_collect_', then the formatted
                    // timestamp, then '.txt', inside files/signout under the log directory.
                    File reasonFile = new File(SupportLogManager.getLogDir() + "/files/signout/" + supportLogManager.appName + "_collect_" + SupportLogManager.formatTimestamp() + ".txt");
                    if (!reasonFile.exists()) {
                        reasonFile.createNewFile();
                    }
                    if (reasonFile.exists()) {
                        bufferedWriter = new BufferedWriter(new FileWriter(reasonFile));
                        // FileWriter is opened without append, so an existing file with the same
                        // name is overwritten.
                        bufferedWriter.write(reason + " at " + System.currentTimeMillis());
                        bufferedWriter.flush();
                    }
                    // The writer is closed on each path: after a successful write, after a caught
                    // Exception, and before any other Throwable is rethrown.
                    if (bufferedWriter != null) {
                        try {
                            bufferedWriter.close();
                        } catch (Exception closeException) {
                            closeException.printStackTrace();
                        }
                    }
                } catch (Exception writeException) {
                    writeException.printStackTrace();
                    if (bufferedWriter != null) {
                        try {
                            bufferedWriter.close();
                        } catch (Exception closeException) {
                            closeException.printStackTrace();
                        }
                    }
                } catch (Throwable th) {
                    if (bufferedWriter != null) {
                        try {
                            bufferedWriter.close();
                        } catch (Exception closeException) {
                            closeException.printStackTrace();
                        }
                    }
                    throw th;
                }
                // The SDK is told about the sign-out only when it is enabled.
                if (LandeDorHelper.landeDorEnabled) {
                    String tag = LandeDorUtil.TAG;
                    Log.d("LandeDorUtil", "onUserSignOut");
                    TmmsInteractor.onUserSignOut();
                }
                // This blocks the running thread for 600 ms. An interrupt only prints its trace,
                // and the steps continue.
                if (flag) {
                    try {
                        Thread.sleep(600);
                    } catch (InterruptedException interruptedException) {
                        interruptedException.printStackTrace();
                    }
                }
                // Removes this app's device admin component. A failure is printed and does not
                // stop the data clearing that follows.
                try {
                    ((DevicePolicyManager) context.getSystemService("device_policy")).removeActiveAdmin(new ComponentName(context, TMMSDeviceAdminReceiver.class));
                } catch (Exception adminException) {
                    adminException.printStackTrace();
                }
                // Clears this app's user data through the hidden ActivityManager method
                try {
                    // The hidden method is reached by reflection and receives a dynamic proxy for
                    // IPackageDataObserver, whose calls go to NullInvocationHandler. This step
                    // runs last, after logging, the SDK call and admin removal. Reflection
                    // failures are printed.
                    ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");
                    Class<?> observerClass = Class.forName("android.content.pm.IPackageDataObserver");
                    Method clearMethod = activityManager.getClass().getMethod("clearApplicationUserData", String.class, observerClass);
                    NullInvocationHandler invocationHandler = new NullInvocationHandler();
                    Object observer = Proxy.newProxyInstance(observerClass.getClassLoader(), new Class[]{observerClass}, invocationHandler);
                    clearMethod.invoke(activityManager, context.getPackageName(), observer);
                } catch (SecurityException | NoSuchMethodException | IllegalArgumentException | IllegalAccessException
                        | InvocationTargetException | ClassNotFoundException reflectionException) {
                    reflectionException.printStackTrace();
                }
                return;
        }
    }

    /**
     * This general constructor is used for mode 1 (boolean flag, TaskCompletionSource payload) and
     * for any other explicit mode. Its argument order differs from the other two constructors.
     */
    public SignOutRunnable(Context context, boolean flag, Object payload, int mode) {
        this.mode = mode;
        this.context = context;
        this.flag = flag;
        this.payload = payload;
    }
}
