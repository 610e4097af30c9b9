/*
 * On any broadcast it receives, initializes AppUtils with the context and then starts
 * OptimizerService through the application context, but only when PreferenceHelper reports the
 * EULA as accepted.
 */
package com.pelsavio.optimizer.receiver;

import app.log.Logger2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelsavio.optimizer.service.OptimizerService;
import com.pelsavio.tmmssuite.service.PreferenceHelper;

import app.util.AppUtils;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        AppUtils.initialize(context);
        if (PreferenceHelper.getInstance(context.getApplicationContext()).getEulaAccepted()) {
            try {
                Intent intent2 = new Intent(context, OptimizerService.class);
                context.getApplicationContext().startService(intent2);
            } catch (IllegalStateException e) {
                Logger2.error("Not allowed to start optimizer service Intent");
            }
        }
    }
}
