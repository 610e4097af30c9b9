package com.pelsavio.tmmssuite.supporttool.receiver;

import app.log.Logger2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pelsavio.tmmssuite.supporttool.service.BackendService;

public class LogCollectionReceiver extends BroadcastReceiver {

    public static final String logTag = "SupportTool.".concat("LogCollectionReceiver");

    public LogCollectionReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null
                || intent == null
                || intent.getAction() == null) {
            return;
        }

        String action = intent.getAction();
        Logger2.info(logTag, "receive broadcast: " + intent.getAction());
        try {
            if (action.equals("com.pelsavio.tmmssuite.supporttool.ACTION_START_COLLECT")) {
                String ctCode = intent.getStringExtra("tCode");
                if (!TextUtils.isEmpty(ctCode)) {
                    intent.setClass(context, BackendService.class);
                    context.startService(intent);
                }
            } else if (action.equals("com.pelsavio.tmmssuite.supporttool.ACTION_SEND_FILE_TO_CTIS")
                    || action.equals("com.pelsavio.tmmssuite.supporttool.ACTION_STOP_COLLECT")) {
                intent.setClass(context, BackendService.class);
                context.startService(intent);
            }
        } catch (IllegalStateException e) {
            Logger2.warn("Not allowed to start service BackendService");
        }

    }

}
