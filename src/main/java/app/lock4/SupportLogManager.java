/*
 * Manages support-tool log storage under the app's private "log" directory: it resolves and
 * creates the collect, collect2, crash, zip and backup folders, lists logcat and zip files, moves
 * zips into backup, trims old backups and buffers timestamped log lines. The static helpers read
 * AppGlobals.appContext, so it must be set before any of them run. The directory getters other
 * than listLogcatFiles create their folder when missing, so callers receive an existing path.
 * appendLog fills an in-memory buffer and, on first use, starts a fixed-rate timer task that is
 * handed this manager.
 */
package app.lock4;

import app.dispatch.ComparatorFactory;

import app.receiver.TimerTaskHandler;

import app.log.AppGlobals;
import app.log.AppLog;

import android.content.Context;


import app.media.NameFilter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;

public final class SupportLogManager {
    public String appName = "Mobile_Security";
    /**
     * StringBuffer is synchronized, so appends from several threads do not interleave within one
     * call.
     */
    public StringBuffer logBuffer = new StringBuffer();
    public static boolean DEBUG = true;
    public static final String TAG;
    /**
     * Null until the first appendLog creates and starts the timer.
     */
    public Timer flushTimer = null;
    /**
     * Upper limit, per extension, of .zip and .bak files that setMaxBackupCount keeps.
     */
    public int maxBackupCount = 5;

    static {
        TAG = "SupportTool." + SupportLogManager.class.getSimpleName();
    }

    /**
     * Returns null, not an empty array, when the collect2 folder is missing or unreadable, because
     * this method does not create it.
     */
    public static File[] listLogcatFiles() {
        // A leading slash in the child still resolves under the parent, giving <log
        // dir>/files/log/collect2.
        File dir = new File(AppGlobals.appContext.getDir("log", 0), "/files/log/collect2/");
        File[] files = dir.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; ++i) {
                AppLog.debug(TAG, "logcat file list:" + files[i].getPath());
            }
        }
        return files;
    }

    /**
     * Lists zip-folder entries accepted by a NameFilter set to ".zip"; getZipDir creates the
     * folder first.
     */
    public static File[] listZipFiles() {
        File dir = new File(SupportLogManager.getZipDir());
        NameFilter filter = new NameFilter();
        filter.name = ".zip".toLowerCase();
        File[] files = dir.listFiles(filter);
        if (files != null) {
            for (int i = 0; i < files.length; ++i) {
                AppLog.debug(TAG, "Zip file list:" + files[i].getPath());
            }
        }
        return files;
    }

    /**
     * Returns the collect folder when collect is true, else the crash folder, always ending in a
     * slash so callers can append file names.
     */
    public static String getReportDir(boolean collect) {
        File dir = new File(AppGlobals.appContext.getDir("log", 0), collect ? "/files/log/collect/" : "/files/crash/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String path = dir.getAbsolutePath();
        // getAbsolutePath drops trailing separators, so the slash is added here.
        if (!path.endsWith("/")) {
            path = path + "/";
        }
        return path;
    }
	
	 /**
	  * Backup folder path without a trailing slash, meant as a File parent.
	  */
	 public static String getBackupDir() {
        File dir = new File(SupportLogManager.getLogDir(), "/files/bak/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
	
	 public static String getCollect2Dir() {
        File dir = new File(AppGlobals.appContext.getDir("log", 0), "/files/log/collect2/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String path = dir.getAbsolutePath();
        if (!path.endsWith("/")) {
            path = path + "/";
        }
        return path;
    }

    /**
     * Fields are reassigned to their declared defaults; any throwable, such as one from a null
     * context or an unset AppGlobals.appContext, is caught and printed, so construction does not
     * fail here.
     */
    public SupportLogManager(Context context) {
        super();
        this.appName = "Mobile_Security";
        this.maxBackupCount = 5;
        this.logBuffer = new StringBuffer();
        try {
            AppLog.debug(SupportLogManager.TAG, "init");
            context.getApplicationContext();
            AppLog.debug(SupportLogManager.TAG, "get log store path:" + SupportLogManager.getLogDir());
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Creates the zip and backup folders up front, at the same paths getZipDir and getBackupDir
     * use.
     */
    public static void ensureDirectories() {
        File zipDir = new File(SupportLogManager.getLogDir(), "/files/zip/");
        if (!zipDir.exists()) {
            zipDir.mkdirs();
        }
        File backupDir = new File(SupportLogManager.getLogDir(), "/files/bak/");
        if (!backupDir.exists()) {
            backupDir.mkdirs();
        }
    }

    /**
     * Local time as yyyyMMdd_HHmmss with English symbols; a new formatter per call avoids sharing
     * a SimpleDateFormat, which is not thread-safe.
     */
    public static String formatTimestamp() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
    }

    public static String getZipDir() {
        File dir = new File(SupportLogManager.getLogDir(), "/files/zip/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    // Moves the newest zip of the given type (or the only zip) into the backup folder.
    public static void backupCacheFile(int crash) {
        String prefix;
        File target;
        // Null when the zip folder cannot be listed, leaving nothing to move.
        File[] files = new File(SupportLogManager.getZipDir()).listFiles();
        if (files == null) {
            return;
        }
        // A single zip is moved whatever its name or the crash code.
        if (files.length == 1) {
            files[0].renameTo(new File(SupportLogManager.getBackupDir(), files[0].getName()));
            AppLog.debug(TAG, "Backup cache file ... " + files[0].getName());
            return;
        }
        // Code 103 selects simlock_, 102 selects crash_, any other value general_.
        if (crash == 103) {
            prefix = "simlock_";

        } else if (crash == 102) {
            prefix = "crash_";
        } else {
            prefix = "general_";
        }
        // Keeps the newest file whose name contains the prefix: crash_a modified at 100 and
        // crash_b at 200 yields crash_b. A file with lastModified 0 can never win.
        long latestModified = 0;
        int latestIndex = -1;
        for (int i = 0; i < files.length; i++) {
            if (files[i].getName().contains(prefix) && (files[i].lastModified() > latestModified)) {
                latestModified = files[i].lastModified();
                latestIndex = i;
            }
        } 
        // No name matched, which includes an empty folder, so nothing is moved.
        if ((latestIndex < 0) || (latestIndex >= files.length)) {
            return;
        }

        target = new File(SupportLogManager.getBackupDir(), files[latestIndex].getName());
        files[latestIndex].renameTo(target);
        AppLog.debug(TAG, "Backup cache file ... " + files[latestIndex].getName());
 
    }

    /**
     * Root of every path here; MODE_PRIVATE equals the 0 the other getters pass.
     */
    public static String getLogDir() {
        return AppGlobals.appContext.getDir("log", Context.MODE_PRIVATE).getAbsolutePath();
    }

    /**
     * Stores the new limit, then trims .zip and .bak files in the backup folder separately.
     */
    public final void setMaxBackupCount(int count) {
        this.maxBackupCount = count;
        File backupDir = new File(SupportLogManager.getBackupDir());
        String[] extensions = {".zip", ".bak"};
        int index = 0;
        int extensionCount = 2;
        while (index < extensionCount) {
            String extension = extensions[index];
            NameFilter filter = new NameFilter();
            filter.name = extension.toLowerCase();
            File[] files = backupDir.listFiles(filter);
            if (files != null) {
                // With 7 zips and a limit of 5, the first two files in ComparatorFactory(11) order
                // are deleted; at or below the limit nothing is sorted or deleted.
                if (files.length > this.maxBackupCount) {
                    Arrays.sort(files, new ComparatorFactory(11));
                    for (int i = 0; i < files.length - this.maxBackupCount; ++i) {
                        AppLog.debug(TAG, "Delete File:" + files[i].getName());
                        files[i].delete();
                    }
                }
            }
            ++index;
        }
    }

    /**
     * Appends "[timestamp] message" plus a newline; errors are printed, not thrown.
     */
    public final void appendLog(String message) {
        try {
            this.logBuffer.append("[").append(SupportLogManager.formatTimestamp()).append("] ").append(message).append("\n");
            // Only the first call creates the timer, which then runs TimerTaskHandler(this, 7)
            // after 10 seconds and every 20 seconds after that.
            if (this.flushTimer == null) {
                this.flushTimer = new Timer();
                AppLog.trace("TMMSBillingLogger", "log timer start.");
                this.flushTimer.scheduleAtFixedRate(new TimerTaskHandler(this, 7), 10000, 20000);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
