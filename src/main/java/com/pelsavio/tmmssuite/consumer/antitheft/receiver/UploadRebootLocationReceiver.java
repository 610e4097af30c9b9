/*
 * Reports a device restart at most once per process. sendRebootUpload sends an explicit broadcast
 * to this receiver. onReceive posts the restart locate event only while AppGlobals.initialized is
 * still true, and it clears that flag first, so later broadcasts do nothing.
 */
package com.pelsavio.tmmssuite.consumer.antitheft.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.coroutine.AnalyticsTrackerFallback;
import app.coroutine.EventBus;
import app.coroutine.EventBusHolder;
import app.callblock3.LocateEvent;
import app.log.AppGlobals;
import app.log.Logger2;
import app.browserhistory.MpaNetworkUtils;
import app.sss.SssHelper;

public class UploadRebootLocationReceiver extends BroadcastReceiver {
    /**
     * Builds an intent aimed at this class with the upload action and hands it to Logger2.dispatch
     * for delivery.
     */
    public static void sendRebootUpload(Context context) {
        Intent i = new Intent();
        i.setClass(context, UploadRebootLocationReceiver.class);
        i.setAction("com.pelsavio.tmmssuite.consumer.antitheft.receiver.UPLOAD_REBOOT_LOCATION");
        Logger2.dispatch(context, i);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (context != null && intent != null && intent.getAction() != null) {
            Logger2.verbose("UploadRebootLocationReceiver", "receive broadcast: " + intent.getAction());
            boolean initalized = AppGlobals.initialized;
            Logger2.verbose("UploadRebootLocationReceiver", "Device restart : " + initalized);

            if (initalized) {
                // The flag is cleared before the action and readiness checks, so if the network is
                // not ready the restart report is dropped, not retried on a later broadcast.
                AppGlobals.initialized = false;
                String action = intent.getAction();
                if (action != null && action.equals("com.pelsavio.tmmssuite.consumer.antitheft.receiver.UPLOAD_REBOOT_LOCATION") && MpaNetworkUtils.isLdpReady()){
                    Logger2.verbose("UploadRebootLocationReceiver", "upload location data for phone restart");
                    // The same event goes to both the event bus and the analytics tracker.
                    EventBus.post(EventBusHolder.get(), new LocateEvent("", "ED005"));
                    AnalyticsTrackerFallback.track(SssHelper.getInstance(), new LocateEvent("", "ED005"));
                }
            }
        }
    }
}
