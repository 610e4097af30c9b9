package com.pelsavio.tmmssuite.service;

import app.log.Logger2;

import landedor.LandeDorHelper;

import android.content.Context;

/**
 * Snapshots the LDP premium service flag before the job runs. If the job flips it, the change
 * handler runs, and LandeDor account info is refreshed only when the EULA is accepted and
 * LandeDor is available.
 */
public class CheckPremiumServiceDelegate implements NetworkBaseJob.ExecutionDelegate {
    public static final String TAG = ServiceConfig.makeLogTag(CheckPremiumServiceDelegate.class);
    private Context context = null;
    private boolean originalPremiumServiceStatus = false;

    public CheckPremiumServiceDelegate(Context context) {
        this.context = context;
    }

    @Override
    public void beforeExecution() {
        originalPremiumServiceStatus = NetworkJobManager.getInstance(this.context).isHaveLDPPremiumService();
    }

    @Override
    public void afterExecution() {
        final NetworkJobManager networkJobManager = NetworkJobManager.getInstance(this.context);
        boolean curPremiumServiceStatus = networkJobManager.isHaveLDPPremiumService();
        if (curPremiumServiceStatus != originalPremiumServiceStatus) {
            Logger2.debug(TAG, "Premium service status update from : " + originalPremiumServiceStatus + " to " + curPremiumServiceStatus);
            ServiceUtil.onPremiumServiceStatusChange(this.context);
            if (PreferenceHelper.getInstance(this.context).getEulaAccepted() && LandeDorHelper.landeDorEnabled) {
                Logger2.debug("dbg:", "init Landedor");
                LandeDorHelper.refreshAccountInfo();
            }
        }
    }
}
