/*
 * Handles the boot-completed broadcast by initializing license state, then scheduling and starting
 * the anti-spam tasks with an argument of 0. If the license check fails, it also initializes app
 * settings and logs whether the app is enabled. A broadcast with a missing context, intent or
 * action is ignored. After the boot branch, for any action, a license type of 2 leads to building
 * an intent that names the enterprise service class.
 */
package com.pelsavio.tmmssuite.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelsavio.tmmssuite.consumer.antispam.AntiSpamScheduler;
import com.pelsavio.tmmssuite.consumer.antispam.AntiSpamTasks;
import com.pelsavio.tmmssuite.consumer.antispam.LicenseState;
import com.pelsavio.tmmssuite.core.sys.Logger;
import com.pelsavio.tmmssuite.license.LicenseChecker;
import com.pelsavio.tmmssuite.settings.AppSettings;
import com.pelsavio.tmmssuite.util.LogTagUtil;

public class TmmsBootReceiver extends BroadcastReceiver{
    private static final String LOG_TAG = LogTagUtil.makeLogTag(TmmsBootReceiver.class);
    public static final String ACTION_LOCK="com.pelsavio.tmmssuite.LOCK";
    static final String ACTION="android.intent.action.BOOT_COMPLETED";
    public static final String TYPE="ACTION";
    public static final String STARTSERVICE="startservice";
    public static final String SIMCARD_IMSI="simcard_imsi";
    String EulaAcceptKey="EulaAccept";

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug(LOG_TAG, "onReceive") ;
        if (context == null || intent == null || intent.getAction() == null) {
            return;
        }

        Logger.debug(LOG_TAG, intent.getAction()) ;

        // The application context is used for every call below because the receiver's context is
        // valid only during onReceive.
        Context ctx=context.getApplicationContext();
        if (intent.getAction().equals(ACTION)) {
            Logger.debug("TmmsBootReceiver","start Service");
            LicenseState.init(ctx);
            AntiSpamScheduler.schedule(ctx, 0);
            AntiSpamTasks.start(ctx, 0);

            if (!LicenseChecker.check(ctx)) {
                AppSettings.init(ctx);
                Logger.debug(LOG_TAG, "from common receiver:" + AppSettings.isEnabled());
                if (AppSettings.isEnabled()) {
                }
            }
        }
        if (LicenseState.getType()==2){
            Intent tent=new Intent();
            tent.setClassName(ctx, "com.pelsavio.tmmssuite.enterprise.service.TmmsSuiteServiceEnterprise");
        }
    }

}
