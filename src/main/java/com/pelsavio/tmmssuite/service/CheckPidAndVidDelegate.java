/*
 * Around a network job, records the PID and VID before it runs and compares them afterwards. If
 * ServiceUtil reports a change, it logs the old and new values and hands the new values to
 * ServiceUtil.onPidOrVidChange, together with whether the PID itself changed. beforeExecution must
 * run first, or afterExecution compares against null originals.
 */
package com.pelsavio.tmmssuite.service;

import android.content.Context;

import app.log.Logger2;


public class CheckPidAndVidDelegate implements NetworkBaseJob.ExecutionDelegate {
    public static final String TAG = ServiceConfig.makeLogTag(CheckPidAndVidDelegate.class);
    private String originalPid = null;
    private String originalVid = null;
    private Context context = null;

    public CheckPidAndVidDelegate(Context context) {
        this.context = context;
    }

    @Override
    public void beforeExecution() {
        // These snapshots are read only by afterExecution on this same instance.
        originalPid = NetworkJobManager.getInstance(this.context).pid();
        originalVid = com.pelsavio.tmmssuite.tracker.VidTracker.getVid();
    }

    @Override
    public void afterExecution() {
        final NetworkJobManager networkJobManager = NetworkJobManager.getInstance(this.context);
        String curPid = networkJobManager.pid();
        String curVid = com.pelsavio.tmmssuite.tracker.VidTracker.getVid();
        if (ServiceUtil.pidOrVidChange(originalPid, originalVid, curPid, curVid)) {
            StringBuilder builder = new StringBuilder("PID or VID update: ");
            builder.append(originalPid);
            builder.append(" ");
            builder.append(originalVid).append(" ").append(curPid).append(" ");
            Logger2.debug(TAG, builder.append(curVid).toString());

            // This tells a PID change apart from a VID-only change, so the handler can tell which
            // one occurred.
            boolean isPidChange = ServiceUtil.pidChange(originalPid, curPid);
            ServiceUtil.onPidOrVidChange(curPid, curVid, networkJobManager, this.context, isPidChange);
        }
    }
}
