/*
 * A background job that reloads the report data, adds up the checks from the standard and
 * alternate data sets and the total threats found, and broadcasts both counts so that a listener
 * can use them for the report notification.
 */
package com.pelsavio.appreport.service;

import app.log.Logger2;

import report2.ReportDataManager;

import android.content.Intent;

import androidx.core.app.JobIntentService;

public class ProcessDataService extends JobIntentService {

    @Override
    public final void onHandleWork(Intent intent) {
        Logger2.debug("ProcessDataService", "onHandleWork");
        ReportDataManager manager = ReportDataManager.INSTANCE;
        manager.reload();

        int sessionNum;
        int riskCount;

        // Both totals are read while holding the manager's monitor, so their sum is taken as one
        // step relative to other code that locks the manager; the threat total is read without the
        // lock.
        synchronized (manager) {
            sessionNum = manager.getStandardData().getTotalChecks();
            sessionNum += manager.getAlternateData().getTotalChecks();
        }

        riskCount = manager.getThreatsFoundTotal();

        Intent loadData = new Intent("com.pelsavio.appreport.DATA_LOAD_COMPLETE");
        loadData.putExtra("report_activity_num_for_notification", sessionNum);
        loadData.putExtra("report_risk_num_for_notification", riskCount);
        sendBroadcast(loadData);
    }
}
