/*
 * Keeps a registry of network jobs in two layers: an in-memory map from job ID to JobContext, and
 * a SQLite table in jobStore.db that holds each job's ID, status, type and serialized arguments.
 * storeJob writes both layers, while status, cancel, retry-count and job-object updates touch only
 * memory. hasJob(String) falls back to the table and copies a found row into memory, and getJob
 * goes through it. After a restart, retore2MemoryJob reloads stored rows into memory and schedules
 * a run. The single shared instance comes from getInstance, and every public instance method is
 * synchronized on it.
 */
package com.pelsavio.tmmssuite.service;

import app.log.AppLog;
import util.LogUtils;

import com.pelsavio.tmmssuite.service.NetworkJobManager.JobArguments;

import android.app.AlarmManager;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils.InsertHelper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JobStore {

    public static final String TAG = ServiceConfig.makeLogTag(JobStore.class);

    private static final String JOBSTORE_DATABASE_NAME = "jobStore.db";
    /**
     * When the stored schema version differs from this value, init drops and recreates the table,
     * so all persisted jobs are discarded.
     */
    private static final int JOBSTORE_DATABASE_VERSION = 2;

    private static JobStore mInstance = null;

    /**
     * Uses the application context, so the long-lived singleton keeps no reference to the caller's
     * context.
     */
    public synchronized static JobStore getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new JobStore(context.getApplicationContext());
        }
        return mInstance;
    }

    // for db
    private static final String JOB_ID_COL = "job_id";
    private static final String JOB_STATUS_COL = "job_status"; 
    private static final String JOB_TYPE_COL = "job_type";
    private static final String JOB_PARA1_COL = "job_para1"; 
    private static final String PK_COL = "_id";

    /**
     * These column positions are valid only for the current jobInserter. They are refreshed
     * whenever init or sureOpen builds a new one.
     */
    private int JOB_ID_INDEX;
    private int JOB_STATUS_INDEX;
    private int JOB_TYPE_INDEX;
    private int JOB_PARA1_INDEX;

    // db para
    private SQLiteDatabase jobStoreDatabase = null;
    /**
     * Stays null until a database has been opened successfully.
     */
    private InsertHelper jobInserter = null;

    // maps for storing temp jobs
    private Map<String, JobContext> map;

    private JobStore(final Context context) {
        map = new HashMap<String, JobContext>();
        init(context);
    }

    private void bootstrapCacheDatabase() {
        if (jobStoreDatabase != null) {
            // UNIQUE ... ON CONFLICT REPLACE makes an insert with an existing job_id replace the
            // old row. Storing the same ID twice therefore overwrites it rather than adding a
            // second row.
            jobStoreDatabase.execSQL("CREATE TABLE jobStore" + " (" + "_id"
                    + " INTEGER PRIMARY KEY, " + JOB_ID_COL
                    + " TEXT NOT NULL, " 
                    + JOB_STATUS_COL + " TEXT, " + JOB_TYPE_COL
                    + " TEXT, " + JOB_PARA1_COL + " BLOB, "
                    + " UNIQUE (" + JOB_ID_COL + ") ON CONFLICT REPLACE);");
        }
    }
    
    // Drops the old table and sets the current schema version
    private void upgradeCacheDatabase() {
        jobStoreDatabase.execSQL("DROP TABLE IF EXISTS jobStore");
        jobStoreDatabase.setVersion(JOBSTORE_DATABASE_VERSION);
    }
    private void init(final Context context) {
        try {
            // If opening throws SQLiteException, the file is deleted and opened once more. A
            // second failure propagates, and if the delete fails, jobStoreDatabase stays null.
            jobStoreDatabase = context.openOrCreateDatabase(JOBSTORE_DATABASE_NAME,
                    Context.MODE_PRIVATE, null);
        } catch (SQLiteException e) {
            AppLog.exception(TAG, "init: " + JOBSTORE_DATABASE_NAME + " open error ", e);
            if (context.deleteDatabase(JOBSTORE_DATABASE_NAME)) {
                jobStoreDatabase = context.openOrCreateDatabase(JOBSTORE_DATABASE_NAME,
                        Context.MODE_PRIVATE, null);
            }
        }

        // A newly created database reports version 0, so this branch also runs on first use: the
        // DROP does nothing and the table is created. Running both steps in one transaction means
        // a failure leaves the old table and version in place.
        if (jobStoreDatabase != null && jobStoreDatabase.getVersion() != JOBSTORE_DATABASE_VERSION) {
            jobStoreDatabase.beginTransaction();
            try {
                upgradeCacheDatabase();
                bootstrapCacheDatabase();
                jobStoreDatabase.setTransactionSuccessful();
            } finally {
                jobStoreDatabase.endTransaction();
            }
        }

        if (jobStoreDatabase != null) {
            // The insert helper is built only after the schema is ensured, so the column lookups
            // find the current table.
            jobInserter = new InsertHelper(jobStoreDatabase, "jobStore");
            JOB_ID_INDEX = jobInserter.getColumnIndex(JOB_ID_COL);
            JOB_STATUS_INDEX = jobInserter.getColumnIndex(JOB_STATUS_COL);
            JOB_TYPE_INDEX = jobInserter.getColumnIndex(JOB_TYPE_COL);
            JOB_PARA1_INDEX = jobInserter.getColumnIndex(JOB_PARA1_COL);
        }
    }

    /**
     * If no handle exists, the file is deleted and a full init rebuilds an empty table. close()
     * nulls the handle, so calling this after close() takes that branch and deletes all stored
     * rows.
     */
    public synchronized void sureOpen(Context context) {
        if (jobStoreDatabase == null) {
            context.deleteDatabase(JOBSTORE_DATABASE_NAME);
            init(context);
        }

        // Reopening a closed handle skips the schema version check that init performs.
        if ( jobStoreDatabase != null && !jobStoreDatabase.isOpen() ) {
            jobStoreDatabase = context.openOrCreateDatabase(JOBSTORE_DATABASE_NAME, 
                    Context.MODE_PRIVATE, null);

            if (jobStoreDatabase != null) {
                jobInserter = new InsertHelper(jobStoreDatabase, "jobStore");
                JOB_ID_INDEX = jobInserter.getColumnIndex(JOB_ID_COL);
                JOB_STATUS_INDEX = jobInserter.getColumnIndex(JOB_STATUS_COL);
                JOB_TYPE_INDEX = jobInserter.getColumnIndex(JOB_TYPE_COL);
                JOB_PARA1_INDEX = jobInserter.getColumnIndex(JOB_PARA1_COL);
            }
        }
    }

    public synchronized void close() {
        if (jobStoreDatabase != null) {
            jobStoreDatabase.close();
            jobStoreDatabase = null;
        }
    }

    /**
     * Writes the database row first, then the memory entry. If the ID is already in memory, its
     * cancel flag is kept, but its run count and job reference start over.
     */
    public synchronized void storeJob(String jobID, String jobType,
            String jobStatus, JobArguments jobArguments) {
        DatabaseJobResult jobInfo = new DatabaseJobResult(
                jobID, jobStatus, jobType, jobArguments);
        addDatabaseJob(jobInfo);
        addMemoryJob(jobID, jobArguments, jobType, jobStatus);
    }

    /**
     * Memory-only entries have no table row, so they disappear on restart and retore2MemoryJob
     * cannot bring them back.
     */
    public synchronized void storeJobJustToMem(String jobID, String jobType,
            String jobStatus, JobArguments jobArguments) {
        addMemoryJob(jobID, jobArguments, jobType, jobStatus);
    }

    /**
     * Looks only in memory, with no database fallback, so a job that is only in the table reports
     * false here.
     */
    public synchronized boolean updateMemoryJob(String jobID, NetworkBaseJob job) {

        JobContext jobInfo = map.get(jobID);

        boolean result = false;

        if (jobInfo == null) {
            AppLog.info(TAG, "update job find empty for " + jobID);
        } else {
            jobInfo.setJob(job);
            result = true;
        }

        return result;
    }

    /**
     * Only the memory copy changes. The table keeps the status written by storeJob, although
     * retore2MemoryJob and hasJob ignore stored status anyway.
     */
    public synchronized boolean updateMemoryJobStatus(String jobID,
            String jobStatus) {

        JobContext jobInfo;

        AppLog.info(TAG, "update " + jobStatus + " for " + jobID);

        jobInfo = map.get(jobID);

        boolean result = false;

        if (jobInfo == null) {
            AppLog.info(TAG, "update job tatus find empty for " + jobID);

        } else {
            jobInfo.setJobStatus(jobStatus);
            result = true;
        }

        return result;
    }

    /**
     * Goes through getJob, so a job that exists only in the table is first copied into memory and
     * then counted.
     */
    public synchronized void addRetryTimes(String jobID) {

        JobContext jobInfo = getJob(jobID);

        if (jobInfo == null) {
            AppLog.info(TAG, "No job for adding retry times " + jobID);
        } else {
            jobInfo.addRunTimes();
        }
    }

    /**
     * Returns 0 for an unknown job. Because addRunTimes counts modulo 10, values range from 0 to
     * 9.
     */
    public synchronized int getRetryTimes(String jobID) {

        JobContext jobInfo = getJob(jobID);
        int retryTimes = 0;

        if (jobInfo == null) {
            AppLog.info(TAG, "No job for getting retry times " + jobID);
        } else {
            retryTimes = jobInfo.getRunTimes();
            AppLog.info(TAG, "job retry times " + retryTimes);
        }

        return retryTimes;
    }

    /**
     * An unknown job reports true, so callers treat a missing job as cancelled.
     */
    public synchronized boolean isCancelJob(String jobID) {
        JobContext jobInfo = getJob(jobID);

        boolean result = true;
        if (jobInfo == null) {
            AppLog.info(TAG, "No job for checking cancel " + jobID);
        } else {
            result = jobInfo.isCancel();
            AppLog.info(TAG, "check job cancel result " + result);
        }

        return result;
    }

    /**
     * Sets only the in-memory flag. A later storeJob for the same ID keeps it, but a restart does
     * not.
     */
    public synchronized void cancelJob(String jobID) {
        JobContext jobInfo = getJob(jobID);

        if (jobInfo == null) {
            AppLog.info(TAG, "No job for cancel " + jobID);
        } else {
            AppLog.info(TAG, "Cancel job for " + jobID);
            jobInfo.setCancel(true);
        }
    }

    public synchronized void deleteJob(String jobID) {
        deleteDatabaseJob(jobID);
        deleteMemoryJob(jobID);
    }

    /**
     * Via hasJob, a job found only in the table is loaded into memory with status "status_initial"
     * before it is returned.
     */
    public synchronized JobContext getJob(String jobID) {

        if (!hasJob(jobID))
            return null;

        return getMemoryJob(jobID);
    }

    /**
     * Matches the exact status string, for example "status_run". The returned list is new, but its
     * JobContext objects are the live ones held in the map.
     */
    public synchronized List<JobContext> getAllMemoryJobForStatus(String status) {
        List<JobContext> result = new LinkedList<JobContext>();
        Set<String> keys = map.keySet();
        for (String key : keys) {
            JobContext jobInfo = map.get(key);
            if (jobInfo.jobStatus.equals(status)) {
                AppLog.info(TAG, "find job " + key + " match status " + status);
                result.add(map.get(key));
            }
        }

        return result;
    }

    /**
     * Empties both layers. Unlike deleteDatabaseJob, this uses the handle without checking that it
     * is non-null or open.
     */
    public synchronized void clearJobs() {
        map.clear();
        jobStoreDatabase.execSQL("DELETE FROM jobStore", new Object[0]);
    }

    /**
     * Returns true when some other job, one with a different ID, already has the given type. For
     * example, with map {A: type T, B: type U}, hasJob(T, A) is false and hasJob(T, B) is true.
     * Only memory is checked.
     */
    public synchronized boolean hasJob(String type, String jobID) {
        Set<String> keys = new HashSet<String>(map.keySet());
        Iterator<String> itr = keys.iterator();

        while (itr.hasNext()) {
            String key = itr.next();
            JobContext jobInfo = map.get(key);

            if (!key.equals(jobID) && jobInfo.jobType.equals(type)) {
                AppLog.info(TAG, "job already exist in memory " + type + "  jobID:" + key);
                return true;
            }
        }

        return false;
    }

    /**
     * Removes every job of the type whose status is not "status_run" from both layers. It iterates
     * over a copy of the keys because deleteJob removes entries from the map during the loop.
     */
    public synchronized void filterJobs(String type) {
        
        Set<String> keys = new HashSet<String>(map.keySet());
        Iterator<String> itr = keys.iterator();

        while (itr.hasNext()) {
            String key = itr.next();
            JobContext jobInfo = map.get(key);
            if (jobInfo.jobType.equals(type) && !jobInfo.jobStatus.equals("status_run")) {
                AppLog.info(TAG, "Will filter job " + key + "for type " + type);
                this.deleteJob(key);
            }
        }
    }

    /**
     * Rows already in memory stay as they are, and credential-type rows are deleted from both
     * layers. Every other row becomes a JobContext with status "status_waitretry", whatever status
     * was stored, with zero runs and no cancel flag.
     */
    public synchronized void retore2MemoryJob(AlarmManager am, Context context) {

        boolean restart = false;
        List<DatabaseJobResult> jobs = getAllDatabaseJob();

        for (DatabaseJobResult job : jobs) {
            // skip jobs that are already in memory
            if (hasMemoryJob(job.jobID)) {
                AppLog.info(TAG, "memory already has job " + job.jobID);
            } else if (job.jobType.equals("com.pelsavio.tmmssuite.start.SetCredentialByApplicationID")) {
                // stored credential jobs are deleted instead of restored
                this.deleteJob(job.jobID);
            }else {
                JobContext jobInfo = new JobContext(job.jobArguments,
                        job.jobType, "status_waitretry");

                // Only one same type job is put
                if (ServiceConfig.SINGLE_JOB_SET.contains(jobInfo.jobType)) {
                    filterJobs(jobInfo.jobType);
                }
                map.put(job.jobID, jobInfo);
                AppLog.info(TAG, "will restart job from database for " + job.jobID);
                restart = true;
            }
        }
        // A single run is scheduled 1000 ms out, and only when at least one job was restored.
        if (restart)
            NetworkBaseJob.scheduleJob(1000L, am, context);
    }

    /**
     * Reverses JobArguments2byte with Java deserialization. On a corrupt stream, an I/O error or
     * an unknown class it returns null, and both database readers then skip that row.
     */
    public static NetworkJobManager.JobArguments byte2JobArguments(byte[] arguments) {

        ObjectInputStream objectInputStream = null;
        NetworkJobManager.JobArguments result = null;
        try {
            objectInputStream = new ObjectInputStream(new ByteArrayInputStream(
                    arguments));
            result = (NetworkJobManager.JobArguments) objectInputStream.readObject();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (objectInputStream != null) {
                try {
                    objectInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (result == null) {
            AppLog.error(TAG, "Read object from byte array error!");
        }

        return result;
    }
    
    /**
     * Uses Java serialization, so the arguments object graph must be Serializable. Any
     * IOException, NotSerializableException included, makes this return null.
     */
    public static byte[] JobArguments2byte(JobArguments jobArguments) {

        ObjectOutputStream objectOutputStream = null;
        byte[] objectB = null;
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            objectOutputStream = new ObjectOutputStream(outputStream);
            objectOutputStream.writeObject(jobArguments);
            objectB = outputStream.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (objectOutputStream != null) {
                try {
                    objectOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (objectB == null) {
            AppLog.error(TAG, "write object to byte array error!");
        }

        return objectB;
    }
    /**
     * prepareForInsert clears earlier bindings before each row. Because of the REPLACE conflict
     * rule, an existing row with the same job_id is overwritten.
     */
    private void addDatabaseJob(DatabaseJobResult job) {
        AppLog.info(TAG, "store job to database");
        jobInserter.prepareForInsert();
        jobInserter.bind(JOB_ID_INDEX, job.jobID);
        jobInserter.bind(JOB_STATUS_INDEX, job.jobStatus);
        jobInserter.bind(JOB_TYPE_INDEX, job.jobType);
        jobInserter.bind(JOB_PARA1_INDEX, JobArguments2byte(job.jobArguments));
        jobInserter.execute();
    }

    /**
     * Reads the previous cancel flag before replacing the entry. Since the ID is already in
     * memory, getJob resolves it without querying the table.
     */
    private void addMemoryJob(String jobID, JobArguments jobArguments,
            String jobType, String jobStatus) {

        boolean isCancel = false;
        
        if(hasMemoryJob(jobID)) {
            AppLog.info(TAG, "update memory store for " + jobID);
            isCancel = this.getJob(jobID).isCancel();
        }
        
        JobContext jobInfo = new JobContext(jobArguments, jobType, jobStatus);
        jobInfo.isCancel = isCancel;
        
        LogUtils.logJoined("add memory job ", jobID, TAG);
        map.put(jobID, jobInfo);
    }

    /**
     * The delete is skipped quietly when the handle is missing or closed, so the memory entry can
     * still be removed by deleteJob.
     */
    private void deleteDatabaseJob(String jobID) {
        if (jobStoreDatabase != null) {
            if ( jobStoreDatabase.isOpen() ){
                jobStoreDatabase.execSQL("DELETE FROM jobStore WHERE job_id = ?",
                        new String[] { jobID });
            }
        }
    }

    private boolean hasMemoryJob(String key) {
        LogUtils.logJoined("query memory job ", key, TAG);
        return map.containsKey(key);
    }

    private void deleteMemoryJob(String key) {
        LogUtils.logJoined("delete memory job ", key, TAG);
        map.remove(key);
    }

    private JobContext getMemoryJob(String key) {
        return map.get(key);
    }

    /**
     * Column indexes 0 to 3 follow the order in the SELECT. If an IllegalStateException occurs,
     * the rows read before it are still returned.
     */
    private List<DatabaseJobResult> getAllDatabaseJob() {

        List<DatabaseJobResult> jobs = new ArrayList<DatabaseJobResult>();

        if (jobStoreDatabase != null) {
            Cursor cursor = null;
            try {
                cursor = jobStoreDatabase.rawQuery("SELECT " + JOB_ID_COL + ", "
                        + JOB_STATUS_COL + ", " + JOB_TYPE_COL + ", "
                        + JOB_PARA1_COL + " FROM jobStore", null);
                DatabaseJobResult jobResult;
                while (cursor.moveToNext()) {
                    jobResult = new DatabaseJobResult();
                    jobResult.jobID = cursor.getString(0);
                    jobResult.jobStatus = cursor.getString(1);
                    jobResult.jobType = cursor.getString(2);
                    jobResult.jobArguments = byte2JobArguments(cursor.getBlob(3));

                    if (jobResult.jobArguments != null) {
                        jobs.add(jobResult);
                    } else {
                        AppLog.error(TAG, "read job arguments error in get all jobs " + jobResult.jobID);
                    }
                }
            } catch (IllegalStateException e) {
                AppLog.error(TAG, "get job from database " + e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return jobs;
    }

    /**
     * job_id is unique, so at most one row can match. Returns null when nothing matches, when the
     * arguments fail to deserialize, or when the handle is null.
     */
    private DatabaseJobResult getDatabaseJobResult(String jobID) {
        if (jobStoreDatabase != null ) {
            Cursor cursor = null;
            try {
                cursor = jobStoreDatabase.rawQuery("SELECT " + JOB_ID_COL + ", "
                        + JOB_STATUS_COL + ", " + JOB_TYPE_COL + ", "
                        + JOB_PARA1_COL + " FROM jobStore WHERE " + JOB_ID_COL + " = ?",
                        new String[] { jobID });
                if (cursor.moveToFirst()) {
                    DatabaseJobResult result = new DatabaseJobResult();
                    result.jobID = cursor.getString(0);
                    result.jobStatus = cursor.getString(1);
                    result.jobType = cursor.getString(2);
                    result.jobArguments = byte2JobArguments(cursor.getBlob(3));
                    
                    if (result.jobArguments != null) {
                        return result;
                    }
                    else {
                        AppLog.error(TAG, "read job arguments error " + result.jobID);
                        return null;
                    }
                } else {
                    return null;
                }
            } catch (IllegalStateException e) {
                AppLog.error(TAG, "get job from database " + e);
                return null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else {
            return null;
        }
    }

    private boolean hasDatabaseJob(String key) {

        if (jobStoreDatabase != null) {
            Cursor cursor = null;
            try {
                cursor = jobStoreDatabase.query("jobStore",
                        new String[] { JOB_ID_COL }, JOB_ID_COL + "=?",
                        new String[] { key }, null, null, null);
                return cursor.moveToFirst();
            } catch (IllegalStateException e) {
                AppLog.warn(TAG, "hasJob " + e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return false;
    }

    /**
     * Checks memory first. A row found only in the table is copied in with status
     * "status_initial", whatever status was stored, and with its cancel flag cleared because no
     * earlier memory entry existed.
     */
    public synchronized boolean hasJob(String key) {
        if (!hasMemoryJob(key)) {
            AppLog.info(TAG, "Find no job in memory " + key);

            DatabaseJobResult job = getDatabaseJobResult(key);
            if (job == null) {
                AppLog.info(TAG, "Database also has no job " + key);
                return false;
            } else {
                AppLog.info(TAG, "Copy job from database2memory " + key);
                this.addMemoryJob(key, job.jobArguments, job.jobType,
                        "status_initial");
            }
        }

        return true;
    }

    /**
     * Holds one table row. Its toString leaves out the arguments.
     */
    public static class DatabaseJobResult {
        public String jobID = null;
        public String jobStatus = null;
        public String jobType = null;
        public JobArguments jobArguments = null;

        public DatabaseJobResult() {
        }

        @Override
        public String toString() {
            return "DatabaseJobResult [jobID=" + jobID + ", jobStatus="
                    + jobStatus + ", jobType=" + jobType + "]";
        }

        public DatabaseJobResult(String jobID, String jobStatus,
                String jobType, JobArguments jobArguments) {
            this.jobID = jobID;
            this.jobStatus = jobStatus;
            this.jobType = jobType;
            this.jobArguments = jobArguments;
        }
    }

    /**
     * The in-memory state of one job. isCancel is package-visible so that JobStore can copy it
     * directly in addMemoryJob.
     */
    public static class JobContext {
        public JobContext(JobArguments arguments, String jobType,
                String jobStatus) {
            this.arguments = arguments;
            this.jobType = jobType;
            this.jobStatus = jobStatus;
        }

        public JobArguments arguments;
        public String jobType;
        public String jobStatus; // initial, waitretry, run
        /**
         * Stays null until updateMemoryJob attaches a running job object.
         */
        public NetworkBaseJob job = null;
        boolean isCancel = false;

        // add times
        private int runTimes = 0;

        public String getJobStatus() {
            return jobStatus;
        }

        public void setJobStatus(String jobStatus) {
            this.jobStatus = jobStatus;
        }

        public String getJobType() {
            return jobType;
        }

        public void setJobType(String jobType) {
            this.jobType = jobType;
        }

        public NetworkBaseJob getJob() {
            return job;
        }

        public void setJob(NetworkBaseJob networkBaseJob) {
            this.job = networkBaseJob;
        }

        public int getRunTimes() {
            return runTimes;
        }

        public void addRunTimes() {
            // Wraps around: after nine increments the count is 9, and the tenth brings it back to
            // 0.
            runTimes = (runTimes + 1) % 10;
        }

        public void setCancel(boolean isCancel) {
            this.isCancel = isCancel;
        }

        public boolean isCancel() {
            return isCancel;
        }
    }
}
