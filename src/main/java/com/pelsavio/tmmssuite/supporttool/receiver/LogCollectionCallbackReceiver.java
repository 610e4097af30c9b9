package com.pelsavio.tmmssuite.supporttool.receiver;

import app.log.Logger2;
import logdb.LogCollectorDbHelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class LogCollectionCallbackReceiver extends BroadcastReceiver {

    public static final String logTag = "SupportTool.".concat("LogCollectionCallbackReceiver");
    public Context appContext = null;
    /** Shared by all instances, created on first use. */
    private static LogCollectorDbHelper tokenDb;

    public LogCollectionCallbackReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null
                || intent == null
                || intent.getAction() == null) {
            return;
        }

        Logger2.info(logTag, "receive broadcast: " + intent.getAction());
        Bundle data = intent.getBundleExtra("CALLBACK_BUNDLE_KEY");
        appContext = context.getApplicationContext();

        if (data == null) {
            Logger2.debug(logTag, "get callback data bundle is null");
            return;
        }

        int what = data.getInt("CALLBACK_BUNDLE_WHAT_KEY");
        String result = data.getString("CALLBACK_BUNDLE_RESULT_KEY");
        Logger2.debug(logTag, "get action:" + intent.getAction() + ", what: " + what + ", result: " + result);

        EventBus.getDefault().post(data);
        switch (what) {
            case 36865:
                Logger2.debug(logTag, "save token to DB directly");
                String TokenID = data.getString("CALLBACK_BUNDLE_TOKEN_KEY");

                try {
                    long mTime = (new Date()).getTime();
                    // Create the shared database accessor on first use
                    if (tokenDb == null) {
                        tokenDb = new LogCollectorDbHelper(appContext, "logCollector.db", null, 1);
                    }
                    Logger2.debug(logTag, "Add row:" + tokenDb.addToken(mTime, TokenID));

                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }
}
