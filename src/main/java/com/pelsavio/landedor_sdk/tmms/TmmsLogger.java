/*
 * Controls debug log recording by posting start and stop evTmmsDebugLog events on EventBus, asks
 * for log delivery through a local broadcast, and finds the newest zip logs on disk. Before a
 * start event is posted, the newest general log in the working log directory is stored in
 * TmmsInteractor. The two path lookups list .zip files case-insensitively, sort them oldest to
 * newest by modification time, and scan from the newest end for a name fragment. They write the
 * match into slot 0 of a caller-supplied array and return whether one was found.
 */
package com.pelsavio.landedor_sdk.tmms;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelsavio.landedor_sdk.event.evCollectDebugLog;
import com.pelsavio.landedor_sdk.event.evTmmsDebugLog;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Comparator;

import org.greenrobot.eventbus.EventBus;

public class TmmsLogger {
    private static final String TAG = "AS_TmmsLogger";
    private static final String ACTION_START_COLLECT = "com.pelsavio.tmmssuite.supporttool.ACTION_START_COLLECT";
    private static final String ACTION_STOP_COLLECT = "com.pelsavio.tmmssuite.supporttool.ACTION_STOP_COLLECT";
    private static final String ACTION_SEND_FILE_TO_CTIS = "com.pelsavio.tmmssuite.supporttool.ACTION_SEND_FILE_TO_CTIS";

    private static final String TMMS_GENERAL_LOG_PREFIX = "general_";
    private static final String TMMS_CRASH_LOG_PREFIX = "crash_";

    /**
     * Starts null and is only read and written through its getter and setter.
     */
    private evCollectDebugLog lastCollectDebugEvent = null;

    private Context mContext;

    public TmmsLogger(Context ctx) {
        mContext = ctx;
    }

    public evCollectDebugLog getLastCollectDebugEvent() {
        return lastCollectDebugEvent;
    }

    public void setLastCollectDebugEvent(evCollectDebugLog event) {
        lastCollectDebugEvent = event;
    }

    public void startLogRecord() {
        String[] strLogs = new String[1];

        // Stores an empty string when no general log is found, so a path from an earlier call
        // never carries over.
        if (getLastGeneralLogPath(strLogs)) {
            TmmsInteractor.setLastGeneralLog(strLogs[0]);
        } else {
            TmmsInteractor.setLastGeneralLog("");
        }
        EventBus.getDefault().post(new evTmmsDebugLog(true));
    }

    public void stopLogRecord() {
        EventBus.getDefault().post(new evTmmsDebugLog(false));
    }

    public void sendLogToTmms() {
        // Only receivers registered with LocalBroadcastManager in this process get the intent.
        Intent intent = new Intent(ACTION_SEND_FILE_TO_CTIS);
        intent.putExtra("General", "tCode");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    public static abstract class TmmsLoggerCallback {
        public abstract void onError();
        public abstract void onLogFile(String logFile);
    }

    /**
     * Requires an array of at least one element. Returns false when the backup directory cannot be
     * listed or no zip name contains "crash_". Example: a.zip (time 1, crash_), b.zip (time 3,
     * general_), c.zip (time 2, crash_) sort to a, c, b, and the scan from the end skips b and
     * returns c.
     */
    public boolean getLastCrashLogPath(String[] strArrayLogPathOutPut) {
        String tmp;
        File tmp_file;
        File[] file_list = getZipFileList(TmmsInteractor.getBackupLogPath());
        if (file_list!=null) {
            Arrays.sort(file_list, new ComparatorByLastModified());

            int index = 0;
            while (index < file_list.length) {
                // Walks the ascending array backwards, so the first match is the most recently
                // modified file.
                tmp_file = file_list[file_list.length - index - 1];
                if (tmp_file.getName().contains(TMMS_CRASH_LOG_PREFIX)) {
                    tmp = tmp_file.getAbsolutePath();
                    strArrayLogPathOutPut[0] = tmp;
                    Log.d(TAG, "getLastGeneralLog return path: " + strArrayLogPathOutPut[0]);
                    return true;
                }
                else {
                    index++;
                }
            }
        } else {
            Log.e(TAG, "getLastGeneralLog's getZipFileList return null array");
            return false;
        }
        return false;
    }

    /**
     * Same search as the crash lookup, but over the working log directory. The "general_" check
     * uses contains, so the fragment may appear anywhere in the name.
     */
    public boolean getLastGeneralLogPath(String[] strArrayLogPathOutPut) {
        String tmp;
        File tmp_file;
        File[] file_list = getZipFileList(TmmsInteractor.getWorkingLogPath());
        if (file_list!=null) {
            Arrays.sort(file_list, new ComparatorByLastModified());

            int index = 0;
            while (index < file_list.length) {
                tmp_file = file_list[file_list.length - index - 1];
                if (tmp_file.getName().contains(TMMS_GENERAL_LOG_PREFIX)) {
                    tmp = tmp_file.getAbsolutePath();
                    strArrayLogPathOutPut[0] = tmp;
                    Log.d(TAG, "getLastGeneralLog return path: " + strArrayLogPathOutPut[0]);
                    return true;
                }
                else {
                    index++;
                }
            }
        } else {
            Log.e(TAG, "getLastGeneralLog's getZipFileList return null array");
            return false;
        }
        return false;
    }

    private File[] getZipFileList(String path) {
        // A null path makes the File constructor throw NullPointerException, so the matching log
        // path must be set first.
        File file = new File(path);
        FilenameFilter filter = new MyTypeFilter(".zip");

        // listFiles returns null when the path is not a directory or cannot be read, and callers
        // treat that as not found.
        File[] files = file.listFiles(filter);
        if ( files != null ) {
            for (int i = 0; i < files.length; i++) {
                Log.v(TAG, "Get Tmms file list:" + files[i].getPath());
            }
        }
        return files;
    }

    static public class ComparatorByLastModified implements Comparator<File> {
        private ComparatorByLastModified() {}

        @Override
        public int compare(File file1, File file2) {
            // Returns only the sign of the long difference, so a large gap between times cannot
            // overflow an int result.
            long diff = file1.lastModified() - file2.lastModified();
            if(diff>0)
                return 1;
            else if(diff==0)
                return 0;
            else
                return -1;
        }
    }

    static public class MyTypeFilter implements FilenameFilter {
        private String type;

        public MyTypeFilter(String type) {
            // Lowercased once so accept matches any case, for example "LOG.ZIP" against ".zip".
            this.type = type.toLowerCase();
        }

        @Override
        public boolean accept(File dir, String name) {
            return name.toLowerCase().endsWith(type);
        }
    }

}
