package com.pelsavio.tmmssuite.supporttool.service;

import app.background2.SupportLogCollector;
import app.log.Logger2;
import app.messages.DispatchHandler;
import app.lock4.AppLockBase;
import app.lock4.SupportLogManager;
import app.util.SimUtils;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.text.TextUtils;

import com.pelsavio.tmmssuite.encrypt.TmEncrypt;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressWarnings("unused")
public class BackendService extends Service {

    public final String logTag = "SupportTool.".concat("BackendService");
    public HandlerThread handlerThread1;
    public HandlerThread handlerThread2;
    public DispatchHandler collectHandler;
    public DispatchHandler uploadHandler;
    public SupportLogCollector helper;
    public String collectorCode;
    public SimUtils settings;
    public static final ExecutorService executor = Executors.newCachedThreadPool();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void handleIntent(Intent intent) {
        if (intent == null)
            return;

        String action = intent.getAction();
        if (action == null) {
            stopThreads();
            stopServices();
        } else {
            Logger2.debug(logTag, "get action " + action);
            if (action.equals("com.pelsavio.tmmssuite.supporttool.ACTION_START_COLLECT")) {
                collectorCode = intent.getStringExtra("tCode");
                if (collectorCode != null) {
                    AppLockBase.log(logTag, "get collector tCode: " + collectorCode + "  Dump mode:" + SupportLogManager.debugEnabled);
                }
                if (TextUtils.isEmpty(collectorCode)) {
                    AppLockBase.log(logTag, "get collector tCode: is null, stop service ...");
                    stopThreads();
                    stopServices();
                } else {
                    collectHandler.sendEmptyMessage(6);
                }
            } else if (action.equals("com.pelsavio.tmmssuite.supporttool.ACTION_STOP_COLLECT")) {
                collectHandler.sendEmptyMessage(8);
            } else if (action.equals("com.pelsavio.tmmssuite.supporttool.ACTION_SEND_FILE_TO_CTIS")) {
                uploadHandler.sendEmptyMessage(7);
            } else {
                AppLockBase.log(logTag, "action not found");
                stopThreads();
                stopServices();
            }
        }
    }

    public void stopServices() {
        AppLockBase.log(logTag, "stopServices");
        Intent intent = new Intent();
        intent.setClass(this, BackendService.class);
        stopService(intent);
    }

    public void stopThreads() {
        AppLockBase.log(logTag, "stopThread");
        if (handlerThread1 != null) {
            handlerThread1.quit();
            handlerThread1.interrupt();
            handlerThread1 = null;
        }
        if (handlerThread2 != null) {
            handlerThread2.quit();
            handlerThread2.interrupt();
            handlerThread2 = null;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handlerThread1 = new HandlerThread("HandlerThread1");
        handlerThread2 = new HandlerThread("HandlerThread2");

        handlerThread1.start();
        handlerThread2.start();

        collectHandler = new DispatchHandler(
                this, handlerThread1.getLooper(), 19);
        uploadHandler = new DispatchHandler(
                this, handlerThread2.getLooper(), 19);
        Handler mainHandler = new DispatchHandler(
                this, getMainLooper(), 19);

        Context mContext = getApplicationContext();
        settings = new SimUtils(17);
        // Read the configuration strings; the last one must be numeric
        mContext.getString(2131888323);
        TmEncrypt.decryptStr(mContext.getString(2131888324));
        mContext.getString(2131888322);
        mContext.getString(2131888321);
        Integer.parseInt(mContext.getString(2131888325));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            handleIntent(intent);
        } catch (Exception e) {
            e.printStackTrace();
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
