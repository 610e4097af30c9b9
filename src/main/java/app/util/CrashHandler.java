/*
 * Handles uncaught exceptions for the process, starting by logging the full stack trace. Three
 * known RemoteServiceException messages kill the process at once. Crashes whose text passes
 * isMpaException are counted in the MMKV store, and after three inside a 30-day window mpa_normal
 * is set false. Every other path writes the trace to a report file, starts a background task,
 * waits 1.5 seconds, and then passes the exception to the static defaultHandler, or kills the
 * process when that handler was never set.
 */
package app.util;

import app.crash.BackgroundTask;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mmkv.MMKV;

import app.log.Logger2;
import app.prefs.PrefsHolder;
import app.lock4.SupportLogManager;
import app.text2.EnumMappers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static CrashHandler instance;
    public static Thread.UncaughtExceptionHandler defaultHandler;
    public static final String TAG = Logger2.tagOf(CrashHandler.class);
    public Context context;

    /**
     * Returns true when the text contains either of two marker substrings. Null or empty text
     * gives false, so callers can pass getMessage() results directly.
     */
    public static boolean isMpaException(String ex) {
        boolean mpaKeyWord = false;
        if (!TextUtils.isEmpty(ex)) {

            boolean isTMMSCrash = ex.contains("com.pelsavio.mpa");
            mpaKeyWord = isTMMSCrash || ex.contains("libtmfbeng");
        }
        return mpaKeyWord;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable ex) {

        BackgroundTask task;
        String toaster;
        String error = "get uncaught Exception";
        Logger2.error(TAG, error);
        StringWriter sw = new StringWriter();
        ex.printStackTrace(new PrintWriter(sw));
        Logger2.error(TAG, "error info:" + sw.toString());

        // These three platform failures end the process straight away. Returning here skips the
        // crash counters, the report file and the default handler.
        if (!TextUtils.isEmpty(ex.toString()) &&
                ex.toString().contains("RemoteServiceException")) {
            if (!TextUtils.isEmpty(ex.getMessage()) &&
                    (ex.getMessage().contains("Couldn't expand RemoteViews")
                            || ex.getMessage().contains("can't deliver broadcast")
                            || ex.getMessage().contains("Bad notification posted from package"))) {
                String info = "kill process when got special RemoteServiceException";
                Logger2.info(TAG, info);
                android.os.Process.killProcess(android.os.Process.myPid());
                return;
            }
        }
        String exError = sw.toString();
        // The check runs on toString, on the message and on the full printed trace, so a marker
        // that only appears in a deeper frame or a cause is still caught.
        if (isMpaException(ex.toString()) || isMpaException(ex.getMessage()) ||
                isMpaException(exError)) {
            error = "catch Mpa Exception";
            Logger2.warn(error);

            int defCrashTick = 0;
            MMKV kv = PrefsHolder.kv;
            // The stored tick is read before any write, so the window test below compares against
            // the start of the previous window. It reads 0 when no crash has been recorded.
            long mpaCrashTick = kv.getLong("mpa_crash_tick", (long) defCrashTick);
            long newCrashTick = System.currentTimeMillis();

            int crashtimes = kv.getInt("mpa_crash_times", defCrashTick) + 1;

            PrefsHolder.kv.putInt("mpa_crash_times", crashtimes);

            toaster = "catch Mpa crash times: " + crashtimes;
            Logger2.info(toaster);
            if (crashtimes == 1)
                PrefsHolder.kv.putLong("mpa_crash_tick", newCrashTick);
            // 86,400,000 ms is one day, so the window is 30 days from the stored tick. On the
            // first crash ever, times becomes 1 and the stored tick is 0, so the difference
            // exceeds 30 days and the else branch resets the count to 1 with the tick set to now.
            // The second and third crashes inside 30 days give 2 and then 3, and at 3 the flag is
            // cleared.
            if (newCrashTick - mpaCrashTick < 86400000 * 30L) {
                if (crashtimes >= 3) {
                    PrefsHolder.kv.putBoolean("mpa_normal", false);
                    error = "catch Mpa Exception, setMpaNormal false";
                    Logger2.warn(error);
                }
            } else {
                toaster = "reset Mpa crash times and tick";
                Logger2.info(toaster);
                PrefsHolder.kv.putLong("mpa_crash_tick", newCrashTick);
                PrefsHolder.kv.putInt("mpa_crash_times", 1);
            }
        }
        // This flag is written for every crash that gets past the early kill, whether or not the
        // marker check matched.
        PrefsHolder.kv.putBoolean("tmms_crashed", true);
        String errorInfo = sw.toString();
        if (errorInfo != null) {
            String reportDir = SupportLogManager.getReportDir(false);
            File dir = new File(reportDir);
            if (!dir.isDirectory() && !dir.mkdirs()) {
                dir.mkdirs();
            }
            // Each crash overwrites the same stack_trace.txt, so only the latest trace is kept.
            // getBytes encodes it with the platform default charset.
            File outFile = new File(EnumMappers.concat2(reportDir, "stack_trace.txt"));
            FileOutputStream fos = null;

            try {
                fos = new FileOutputStream(outFile);
                fos.write(errorInfo.getBytes());
            } catch (IOException writeError) {
                writeError.printStackTrace();
                error = "write stack trace to file exception.";
                Logger2.info(TAG, error);
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException closeError) {
                        closeError.printStackTrace();
                    }
                }
            }
        }
        task = new BackgroundTask(this, 2);
        task.start();
        try {
            // The 1500 ms pause gives the background task started just above time to run before
            // the process may be ended below.
            Thread.sleep(1500L);
        } catch (Exception ex2) {
            ex2.printStackTrace();
            toaster = "sleep exception in crash handler";
            Logger2.info(TAG, toaster);
        }
        synchronized (this) {
            // defaultHandler is static and is only read here. When nothing was stored, the process
            // is killed instead of the exception being passed on.
            if (defaultHandler != null) {
                toaster = "throw the exception to system default exception handler";
                Logger2.info(TAG, toaster);
                defaultHandler.uncaughtException(thread, ex);
            } else {
                toaster = "kill process as default crash handler is null";
                Logger2.info(TAG, toaster);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
    }
}
