package com.pelsavio.mars.marssdk.scan;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import com.pelsavio.mars.marssdk.update.UpdateResult;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;

/**
 * <p>
 * This class serves as an engine instance for android mars SDK service.
 * </p>
 *
 */
public class ScanEngine
{

    // Status is used to check engine's current working state.
    public static final int STATUS_STOPPED = 0;
    /**
     * The values run from 0 to 8 without gaps, so each is a single state compared by equality, not
     * a flag to combine.
     */
    public static final int STATUS_STARTED = 1;
    public static final int STATUS_UPDATING = 2;
    public static final int STATUS_CANCELLING_UPDATE = 3;
    public static final int STATUS_SCANNING = 4;
    public static final int STATUS_CANCELLING_SCAN = 5;
    public static final int STATUS_NO_JOB_TO_SCAN = 6;
    public static final int STATUS_STOPPING = 7;
    public static final int STATUS_STARTING = 8;
    private static final String TAG = "MxSDK";
    // Priority is used for jobs in scanning queue.
    public static final int DEFAULT_PRIORITY = 0;
    public static final int REALTIME_PRIORITY = 1;

    /**
     * Manual scans share the default priority value 0; only REALTIME_PRIORITY differs.
     */
    public static final int MANUALSCAN_PRIORITY = DEFAULT_PRIORITY;


    // Type indicates which scanning mode being used.
    public static final int LOCAL_SCAN = 0x01;
    /**
     * Each scan type is a separate bit, so LOCAL_SCAN | MARS_SCAN is 0x03 and each type can be
     * tested with a mask.
     */
    public static final int MARS_SCAN = 0x02;
    public static final int PREINSTALL_SCAN = 0x04;
    public static final int BLOCKED_SCAN = 0x08;
    public static final int FULL_SCAN = 0x10;

    /**
     * These are also single bits; for example, PATRONUS_LOG | PATRONUS_CACHE is 0x09.
     */
    public static final int PATRONUS_LOG = 0x01;
    public static final int PATRONUS_PING = 0x02;
    public static final int PATRONUS_DDD = 0x04;
    public static final int PATRONUS_CACHE = 0x08;
    public static final int PATRONUS_TELEMETRY = 0x10;


    /**
     * Task type codes are plain sequential values starting at 1, not bits.
     */
    public static final int PTASK_TYPE_DOWNLOAD_PTN = 1;
    public static final int PTASK_TYPE_UPLOAD_SAMPLE_BASIC = 2;
    public static final int PTASK_TYPE_UPLOAD_SAMPLE = 3;
    public static final int PTASK_TYPE_QUERY_SAMPLE_CATEGORY = 4;
    public static final int PTASK_TYPE_FORCE_UPLOAD_LOGS = 5;


    /**
     * Static, so one value is shared by every engine instance.
     */
    public static int gScanType;

    /**
     * The lock and the flag are static, so the native library is loaded once per process, not once
     * per instance.
     */
    private static Object sync = new Object();
    private static boolean libLoaded;
    private boolean start = false;

    public enum X_BEHAVIOR_TYPE { START_APP, INSTALL, UNINSTALL, FEATCH_ALL_APPS, CREATE_FILE,
        DELETE_FILE, MOVE_FILE, OPEN_URL, ENABLE, DISABLE, DETECT }
    public enum X_OBJ_TYPE {TYPE, APP, INTERNET, FILE, DETECTION, SYSTEM}
    public enum X_OBJ_ATTR { PACKAGE_NAME, URL, SYSTEM_ATTR, FILE_NAME, PORT, IP, PROXY,
        HTTP_METHOD, DOMAIN, DETECTION_NAME, URL_SCORE}
    public enum X_BUNDLE_KEY {SOURCE, EVENT, TARGET}

    /**
     * <p>
     * Creates an engine instance and sets up the application context for its helpers.
     * </p>
     *
     * @param context application context
     */
    public ScanEngine( Context context )
    {
        // The flag is read before the lock is taken, so later constructions skip synchronization.
        // libLoaded is set only after loadLibrary returns: if loading throws, the error leaves the
        // constructor and the flag stays false.
        if ( !libLoaded )
        {
            synchronized ( sync )
            {
                System.loadLibrary( "marssdk" );
                libLoaded = true;
            }
        }
        // Unlike the private constructor, this one hands the context to these helpers on every
        // construction.
        PackageParser.setContext( context );
        SystemUtil.setContext( context );
        // The returned instance is not stored here.
        MxDBHelper.getInstance( context );
    }

    /**
     * <p>
     * Gets Unified interfaces for Marssdk instance.
     * </p>
     *
     * @return Returns a new Marssdk instance.
     */
    public static ScanEngine getInstance()
    {
        // Each call builds a new engine, not a shared one. The private constructor loads the
        // library but gives no context to the helpers, unlike ScanEngine(Context).
        return new ScanEngine();
    }

    /**
     * <p>
     * Return a collection of all the files (file itself included) under target file.
     * </p>
     *
     * @param rootFile target file to be listed
     * @param results all the files (file itself included)
     */
    public static void listAllFiles( File rootFile, Collection<? super File> results )
    {
        // Null or missing roots add nothing. Only regular files are added: a directory contributes
        // its contents but never itself, and entries that are neither are skipped.
        if ( rootFile == null )
            return;
        if ( !rootFile.exists() )
            return;

        if ( rootFile.isFile() )
            results.add( rootFile );
        else if ( rootFile.isDirectory() )
        {
            // listFiles returns null on an I/O error or when the directory cannot be listed, and
            // such a directory is treated as empty.
            File[] files = rootFile.listFiles();

            if ( null != files )
            {
                for ( File f : files )
                {
                    listAllFiles( f, results );
                }
            }
        }
    }

    /**
     * <p>
     * Return a collection of all the files (file itself included) under the given EntityFile.
     * </p>
     *
     * @param entity target entity file
     * @param results all the files (file itself included)
     */
    public static void listAllEntityFiles( EntityFile entity,
            Collection<? super EntityFile> results )
    {
        // Same walk as listAllFiles over EntityFile. Unavailable entities add nothing, and
        // directories are never added themselves.
        if ( entity == null )
            return;
        if ( !entity.isAvailable() )
            return;

        if ( entity.isFile() )
            results.add( entity );
        else if ( entity.isDirectory() )
        {
            EntityFile[] files = entity.listFiles();
            if ( null != files )
            {
                for ( EntityFile f : files )
                {
                    listAllEntityFiles( f, results );
                }
            }
        }
    }

    /**
     * <p>
     * Return a collection of all the uris (file itself included) under the document tree.
     * </p>
     *
     * @param tree document tree for a folder
     * @param results all the uris (file itself included)
     */
    public static void listAllDocumentFiles( DocumentFile tree,
            Collection<? super String> results )
    {
        // Same walk for DocumentFile. Only nodes where isFile() holds are added, as the string form of getUri().
        // Recursion happens only where isDirectory() holds, and a null result from listFiles() adds nothing.
        if ( tree == null || !tree.exists() )
            return;

        if ( tree.isFile() )
            results.add( tree.getUri().toString() );
        else if ( tree.isDirectory() )
        {
            DocumentFile[] files = tree.listFiles();

            if ( null != files )
            {
                for ( DocumentFile f : files )
                {
                    listAllDocumentFiles( f, results );
                }
            }
        }
    }

    /**
     * <p>
     * Checks if the engine is in started status.
     * </p>
     *
     * @return True if engine started successfully; false otherwise.
     */
    public boolean isStarted()
    {
        // Reflects only this object's flag, set by start and cleared by stop; getEngineStatus asks
        // the engine itself.
        return start;
    }

    /**
     * <p>
     * Start an android mars SDK engine with supplied scanning context.
     * </p>
     *
     * @param scanCtx application contexts strings supplied by applications
     * @param listener callback feedback from android mars service.
     * @return True if engine started successfully; false otherwise.
     */
    public boolean start( ScanCtx scanCtx, OnScanEventsListener listener )
    {
        // Returns false without calling the engine if the library was never loaded.
        if ( !libLoaded )
            return false;

        // A failed startEngine does not clear start, so after an earlier success this call still
        // returns true.
        if ( startEngine( scanCtx, listener ) )
            start = true;

        return start;

    }

    /**
     * <p>
     * Stops an android mars SDK engine.
     * </p>
     */
    public void stop()
    {
        if ( start )
        {
            // The result of stopEngine is ignored; start is cleared whether or not it succeeded.
            stopEngine();
            start = false;
        }
        else
        {
            // A second stop only logs and does not call the engine again.
            Log.i(TAG, "Engine is not started, no need to stop");
        }
    }

    private ScanEngine()
    {
        if ( !libLoaded )
        {
            synchronized ( sync )
            {
                System.loadLibrary( "marssdk" );
                libLoaded = true;
            }
        }
    }

    /**
     * <p>
     * Gets engine's current version string.
     * </p>
     *
     * @return The engine version string.
     */
    public native String getEngineVersion();

    /**
     * <p>
     * Gets engine's current pattern version string.
     * </p>
     *
     * @return The pattern version string.
     */
    public native String getPatternVersion();

    /**
     * <p>
     * Updates engine's pattern from server with an engine instance.
     * </p>
     *
     * @return The update result from mars server.
     */
    public native UpdateResult updatePattern();

    /**
     * <p>
     * Updates engine's pattern from AutoUpdate service.
     * </p>
     *
     * @return The update result from AutoUpdate.
     */
    public native UpdateResult updatePatternFromAU();

    /**
     * <p>
     * Stops current Update status of marssdk.
     * </p>
     */
    public native void cancelUpdate();

    /**
     * <p>
     * Stops current jobs which are in scanning process.
     * </p>
     */
    public native void cancelScanJobs();

    /**
     * <p>
     * Enables log collection of collector feature.
     * </p>
     *
     * @return The result reported by the engine.
     */
    public native boolean enableCollectLog();

    /**
     * <p>
     * Stops current log collection of collector feature.
     * </p>
     */
    public native void stopCollectLog();

    /**
     * <p>
     * Gets Error message supplied by mars SDK.
     * </p>
     *
     * @return The string message.
     */
    public native String getErrorMsg();

    /**
     * <p>
     * Scans a given file in mars SDK.
     * </p>
     *
     * @param task represents target file which is about to scan.
     * @param type represents scan type, valid value can be "MARS_SCAN" or "LOCAL_SCAN".
     * @param priority represents job priority in scanning work queue.
     * @return True if scanning job is successfully inserted into queue; false otherwise.
     */
    public native boolean scanFile( ScanTaskInfo task, int type, int priority );

    /**
     * <p>
     * Scans a given file in mars SDK in blocked mode. It will stop current execution and wait for its scanning result.
     * </p>
     *
     * @param task represents target file which is about to scan.
     * @param type represents scan type, valid value can be "MARS_SCAN" or "LOCAL_SCAN".
     * @param priority represents job priority in scanning work queue.
     * @return Scan result returned from marssdk.
     */
    public native ScanResult scanFileBlocked( ScanTaskInfo task, int type, int priority );

    /**
     * <p>
     * Scans a given list of file in mars SDK in quiet mode.
     * </p>
     *
     * @param tasks represent target file(s) which is about to scan.
     * @param type represents scan type, valid value can be "MARS_SCAN" or "LOCAL_SCAN".
     * @param priority represents job priority in scanning work queue.
     * @return True if scanning job is successfully inserted into queue; false otherwise.
     */
    public native boolean scanFiles( ScanTaskInfo[] tasks,
                                     int type,
                                     int priority );

    /**
     * <p>
     * Triggers a given task( like download / load / execute ) for Patronus in a blocked mode.
     * It will stop current execution and wait for its result.
     * </p>
     *
     * @param task represents a task which is about to trigger.
     * @return task execution result.
     */
    public native PTaskResult triggerPTaskBlocked(PTaskInfo task);

    /**
     * <p>
     * Sends a behavior event to the engine.
     * </p>
     *
     * @param bundle the event data
     */
    public native void sendEvent( Bundle bundle );

    /**
     * <p>
     * Launches a script.
     * </p>
     */
    public native int launchScript( String sParam , String sValid );

    /**
     * <p>
     * Execute a function of a script.
     * </p>
     */
    public native int runFunc(String sParam, String sFuncName, String sScriptPath);

    /**
     * <p>
     * Execute a API like task.
     * </p>
     */
    public native String runTask(String sParam);

    /**
     * <p>
     * Query engine's working status.
     * </p>
     *
     * @return The engine's current working status.
     */
    public native int getEngineStatus();

    // Implemented by marssdk lib.

    private native boolean startEngine( ScanCtx scanCtx, OnScanEventsListener observer );

    private native boolean stopEngine();

    /**
     * <p>
     * This class describes a task for Patronus with its type and parameters.
     * </p>
     */
    public static class PTaskInfo
    {
        public static final String PARAM_ENGINE_VERSION = "engine_version";
        public static final String PARAM_OTHER = "param_others";
        public static final String PARAM_PACKAGE_NAME = "packageName";
        public static final String PARAM_PATH = "path";
        public static final String PARAM_PATTERN_ID = "pattern_id";
        public static final String PARAM_PATTERN_VERSION = "pattern_version";
        public static final String PARAM_SAVE_PATTERN_PATH = "save_pattern_path";
        public static final String PARAM_TAG = "tag";
        public static final String PARAM_URL = "url";
        public static final String TYPE_DOWNLOAD_OTHER_PATTERN = "downloadPattern.ams";
        public static final String TYPE_LOG_UPLOAD = "uploadLog.ams";
        public static final String TYPE_QUERY_CATEGORY = "queryCategory.ams";

        /**
         * All parameters are kept as strings, and a later value for the same key replaces the
         * earlier one.
         */
        private HashMap<String, String> mapParam = new HashMap<String, String>();
        private String type;

        /**
         * With this constructor, type stays null until setType is called.
         */
        public PTaskInfo()
        {
        }

        public PTaskInfo( String type )
        {
            this.type = type;
        }

        public String getParamByKey( String key )
        {
            return mapParam.get( key );
        }

        public String getType()
        {
            return type;
        }

        public void setIntParam( String key, int value )
        {
            // Stored as decimal text, so setIntParam(k, 42) reads back as "42" from getParamByKey.
            mapParam.put( key, Integer.toString( value ) );
        }

        public void setStringParam( String key, String value )
        {
            mapParam.put( key, value );
        }

        public void setType( String type )
        {
            this.type = type;
        }
    }

    /**
     * <p>
     * This class describes a file or package to be scanned.
     * </p>
     */
    public static class ScanTaskInfo
    {
        public static final String PROPERTY_KEY_FF11 = "ff11";
        public static final String PROPERTY_KEY_FF12 = "ff12";

        /**
         * Extra properties such as PROPERTY_KEY_FF11 go here; getProperty returns null for a key
         * that was never set.
         */
        private HashMap<String, String> mapProperty = new HashMap<String, String>();
        /**
         * submit starts as "GooglePlay". The pre-install and locale fields start null, and the
         * constructor does not set them.
         */
        private String submit = "GooglePlay";
        private String sPreInstallAppName = null;
        private String sPreInstallDevName = null;
        private String sDeviceLocale = null;
        private String path;
        private String pkgName;
        private boolean installed;
        private String key;
        private boolean feedback;
        private String localVirusName;

        public ScanTaskInfo( String path, String pkgName, boolean installed, String key, boolean feedback,
                String localVirusName )
        {
            this.path = path;
            this.pkgName = pkgName;
            this.installed = installed;
            this.key = key;
            this.feedback = feedback;
            this.localVirusName = localVirusName;
        }

        public String getKey()
        {
            return key;
        }

        public String getLocalVirusName()
        {
            return localVirusName;
        }

        public String getPath()
        {
            return path;
        }

        public String getPkgName()
        {
            return pkgName;
        }

        public String getProperty( String key )
        {
            return mapProperty.get( key );
        }

        public String getSubmit()
        {
            return submit;
        }

        public String getsDeviceLocale()
        {
            return sDeviceLocale;
        }

        public String getsPreInstallAppName()
        {
            return sPreInstallAppName;
        }

        public String getsPreInstallDevName()
        {
            return sPreInstallDevName;
        }

        public boolean isFeedback()
        {
            return feedback;
        }

        public boolean isInstalled()
        {
            return installed;
        }

        public void setFeedback( boolean feedback )
        {
            this.feedback = feedback;
        }

        public void setInstalled( boolean installed )
        {
            this.installed = installed;
        }

        public void setKey( String key )
        {
            this.key = key;
        }

        public void setLocalVirusName( String localVirusName )
        {
            this.localVirusName = localVirusName;
        }

        public void setPath( String path )
        {
            this.path = path;
        }

        public void setPkgName( String pkgName )
        {
            this.pkgName = pkgName;
        }

        public void setProperty( String key, String value )
        {
            mapProperty.put( key, value );
        }

        public void setSubmit( String submit )
        {
            this.submit = submit;
        }

        public void setsDeviceLocale( String sDeviceLocale )
        {
            this.sDeviceLocale = sDeviceLocale;
        }

        public void setsPreInstallAppName( String sPreInstallAppName )
        {
            this.sPreInstallAppName = sPreInstallAppName;
        }

        public void setsPreInstallDevName( String sPreInstallDevName )
        {
            this.sPreInstallDevName = sPreInstallDevName;
        }
    }
}
