/*
 * Keeps a persisted JobScheduler job chain going for the app. onStartCommand cancels the app's
 * jobs and schedules one keyed by the process id, and each time a job runs, onStartJob cancels
 * again and schedules the next with the same owner value. Job ids pack that owner value with a
 * rolling counter. A static timestamp shared by all instances throttles only the rescheduling that
 * jobs trigger.
 */
package com.pelsavio.tmmssuite.consumer;

import app.log.Logger2;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.atomic.AtomicInteger;

@TargetApi(21)
public class JobScheduleService extends JobService
{

    /**
     * Shared by all instances, it supplies the lower part of each job id and is kept in 0..9999
     * after each increment, so it never spills into the owner part.
     */
    public static final AtomicInteger jobIdCounter = new AtomicInteger(0);
    public static final int JOB_ID_MULTIPLIER = 10000;
    public static final int JOB_INTERVAL_MS = 0x1b7740;
    /**
     * Time of the last schedule that passed the throttle; only calls with flag true compare
     * against it, but every accepted schedule updates it.
     */
    public static long lastScheduleTime = 0L;
    public ComponentName componentName;

    public JobScheduleService()
    {
    }

    public final synchronized void cancelAllJobs()
    {
        Logger2.info("JobScheduleService", "cancelAllJob");
        try
        {
            ((JobScheduler)getSystemService("jobscheduler")).cancelAll();
        }
        catch (IllegalArgumentException illegalargumentexception)
        {
            illegalargumentexception.printStackTrace();
        }
        catch (RuntimeException runtimeexception)
        {
            runtimeexception.printStackTrace();
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    // Job ids carry the owner value in the upper part and a rolling counter (0..9999) in the lower four digits.
    public final synchronized int nextJobId(int i)
    {
        AtomicInteger atomicinteger = jobIdCounter;
        // At 9999 the counter is reset to -1 so the increment wraps it to 0; e.g. owner 5 with the
        // counter at 0 gives 5*10000+1 = 50001, and with it at 9999 gives 50000.
        atomicinteger.compareAndSet(JOB_ID_MULTIPLIER - 1, -1);
        return i * JOB_ID_MULTIPLIER + atomicinteger.incrementAndGet();
    }

    public final synchronized void scheduleJob(int i, boolean flag)
    {
        long l = System.currentTimeMillis();
        // With flag true, a call within 900,000 ms of the last accepted schedule is dropped; flag
        // false always schedules.
        if (flag && l - lastScheduleTime < 0xdbba0L)
        {
            Logger2.warn("JobScheduleService", "Ignore for too frequently");
        } else
        {
            lastScheduleTime = l;
            componentName = new ComponentName(this, JobScheduleService.class);
            JobInfo.Builder builder = new android.app.job.JobInfo.Builder(nextJobId(i), componentName);
            // A persisted job survives a device reboot.
            builder.setPersisted(true);
            builder.setRequiresCharging(false);
            builder.setRequiresDeviceIdle(false);
            // The job runs no sooner than 1,800,000 ms after scheduling, and the deadline one ms
            // later makes it run then even if other constraints are unmet.
            builder.setMinimumLatency(0x1b7740);
            builder.setOverrideDeadline(0x1b7741);
            ((JobScheduler)getSystemService("jobscheduler")).schedule(builder.build());
        }
    }

    public static synchronized void startService(Context context)
    {
        Logger2.debug("JobScheduleService", "startService");
        Intent intent = new Intent();
        intent.setClass(context, JobScheduleService.class);
        context.startService(intent);
    }

    @Override
    public final void onCreate()
    {
        super.onCreate();
        Logger2.debug("JobScheduleService", "Service created");
    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();
        cancelAllJobs();
        Logger2.debug("JobScheduleService", "Service destroyed");
    }

    @Override
    public final int onStartCommand(Intent intent, int i, int j)
    {
        try
        {
            // Clears the app's earlier jobs before scheduling a fresh one, because cancelAll
            // removes every job this app has scheduled.
            cancelAllJobs();
            int k = android.os.Process.myPid();
            // The process id becomes the owner part of the job id, and flag false bypasses the
            // throttle.
            scheduleJob(k, false);
        }
        catch (IllegalArgumentException illegalargumentexception)
        {
            illegalargumentexception.printStackTrace();
        }
        catch (RuntimeException runtimeexception)
        {
            runtimeexception.printStackTrace();
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        // 2 is START_NOT_STICKY, so the system does not recreate the service after killing it.
        return 2;
    }

    @Override
    public final boolean onStartJob(JobParameters jobparameters)
    {
        try
        {
            int i = jobparameters.getJobId();
            Logger2.info("JobScheduleService", (new StringBuilder("on start job: ")).append(i).toString());
            cancelAllJobs();
            // Dividing by 10000 drops the counter part, so the next job keeps the same owner
            // value; flag true skips scheduling if the last accepted schedule was under 900,000 ms
            // ago.
            scheduleJob(i / JOB_ID_MULTIPLIER, true);
        }
        catch (IllegalArgumentException illegalargumentexception)
        {
            illegalargumentexception.printStackTrace();
        }
        catch (RuntimeException runtimeexception)
        {
            runtimeexception.printStackTrace();
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        // false tells the system the job's work is already finished.
        return false;
    }

    @Override
    public final boolean onStopJob(JobParameters jobparameters)
    {
        boolean flag = true;
        int i = jobparameters.getJobId();
        // Splits the id back into owner and four-digit counter, e.g. 123450007 is logged as
        // 12345-0007.
        Logger2.debug("JobScheduleService", "on stop job: ".concat(String.format("%d-%04d", new Object[] {
            Integer.valueOf(i / JOB_ID_MULTIPLIER), Integer.valueOf(i % JOB_ID_MULTIPLIER)
        })));
        // true asks the system to reschedule the stopped job.
        return flag;
    }
}
