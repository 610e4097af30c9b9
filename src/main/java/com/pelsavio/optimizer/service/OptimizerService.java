/*
 * Long-running service that owns a battery monitor and a background message loop. onCreate and
 * onStartCommand both call startDispatchThread, which sets up a HandlerThread with a
 * DispatchHandler; each start request is then forwarded as a Message whose obj is the Intent, so
 * intent handling runs on that thread. onCreate also builds the BatteryMonitor with its
 * thresholds, estimator and empty status record, and registers the shared battery-change receiver,
 * which onDestroy unregisters. Bound clients get OptimizerBinder, and addBatteryChangeListener
 * subscribes a listener to the monitor and hands it the last known status right away.
 */
package com.pelsavio.optimizer.service;

import app.battery.estimate.BatteryEstimator;
import app.battery.estimate.BatteryMonitor;
import app.battery.estimate.BatteryRecord;
import app.battery.estimate.BatteryThresholds;
import app.battery.estimate.NotificationHelper;

import battery.listener.BatteryChangeListener;

import app.messages.DispatchHandler;

import app.log.Logger2;

import optimizer.binder.OptimizerBinder;

import app.settings.PreferenceHelper2;

import battery.mode.BatteryModeManager;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.tencent.mmkv.MMKV;
import com.pelsavio.optimizer.batterystatus.business.BatteryInfoManager$BatteryChangeReceiver;

import java.util.ArrayList;
import java.util.Calendar;

public class OptimizerService extends Service {

    public static final int DEFAULT_FLAGS = 0;

    /**
     * Created once per service instance and returned from every onBind call.
     */
    public final OptimizerBinder binder = new OptimizerBinder(this);

    public Looper looper;

    /**
     * Set by startDispatchThread; onStart posts to it, so it must exist before the first start
     * request, and onCreate ensures that.
     */
    public DispatchHandler handler;

    /**
     * Null until onCreate builds it; addBatteryChangeListener ignores calls while it is null, and
     * onDestroy expects it to be set.
     */
    public BatteryMonitor batteryMonitor = null;

    public final Boolean dispatchStarted = Boolean.FALSE;

    /**
     * Starts a new HandlerThread and binds a DispatchHandler to its looper;
     * HandlerThread.getLooper blocks until that thread has prepared its looper, so looper and
     * handler are ready when this returns.
     */
    public final void startDispatchThread() {
        synchronized (dispatchStarted) {
            if (!dispatchStarted.booleanValue()) {
                HandlerThread handlerThread = new HandlerThread("sync job dispatch Thread");
                handlerThread.start();
                this.looper = handlerThread.getLooper();
                this.handler = new DispatchHandler(this, this.looper, 4);
            }
        }
    }

    /**
     * Adds the listener while holding the lock on the listener list and immediately calls it with
     * lastStatus, so a new subscriber sees the current state without waiting for the next
     * broadcast; calls made before onCreate, or with a null listener, do nothing. onCreate assigns
     * an empty BatteryRecord before publishing the monitor, so lastStatus is set on the first
     * call.
     */
    public final void addBatteryChangeListener(BatteryChangeListener value) {
        BatteryMonitor batteryInfoManager = this.batteryMonitor;
        if (batteryInfoManager != null && value != null) {
            synchronized (batteryInfoManager.listeners) {
                batteryInfoManager.listeners.add(value);
                Logger2.log("d", "BatteryInfoManager addBatteryChangeListener" + value.toString());
                value.onBatteryChanged(batteryInfoManager.lastStatus);
                if (batteryInfoManager.lastStatus.status != 2) {
                    // The stored level is scaled down by 100 (75 becomes 0.75f). This
                    // branch runs for every status except 2.
                    BatteryMonitor.buildTimeSample(batteryInfoManager.lastStatus.level / 100.0f);
                    batteryInfoManager.estimator.getDuration(batteryInfoManager.lastStatus.level);
                    batteryInfoManager.charging = true;
                }
            }
        }
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override
    public final void onCreate() {
        Logger2.info("OptimizerService", "Optimizer service is starting...");
        super.onCreate();
        startDispatchThread();
        MMKV mmkv = PreferenceHelper2.prefs;
        // getLong returns 0 when the key is absent, so the first-launch time is written once: the
        // first run stores the current epoch millis, and later runs see a nonzero value and keep
        // it.
        if (mmkv.getLong("key_first_in_mainui_time", 0) == 0) {
            mmkv.putLong("key_first_in_mainui_time", Calendar.getInstance().getTimeInMillis());
        }
        // The monitor is built once per service instance, and every field is set explicitly before
        // the object is stored in batteryMonitor.
        if (this.batteryMonitor == null) {
            Object lock = BatteryMonitor.lock;
            Context applicationContext = getApplicationContext();
            BatteryMonitor batteryInfoManager = new BatteryMonitor();
            batteryInfoManager.listeners = new ArrayList<>();
            batteryInfoManager.lastStatus = null;
            batteryInfoManager.firstSample = null;
            batteryInfoManager.lastSample = null;
            batteryInfoManager.estimator = null;
            batteryInfoManager.thresholds = null;
            batteryInfoManager.lastSampleTime = 0L;
            batteryInfoManager.running = false;
            batteryInfoManager.charging = true;
            batteryInfoManager.context = applicationContext;
            // batteryReceiver is static, so one receiver object is shared across BatteryMonitor
            // instances; onDestroy unregisters this same object.
            BatteryMonitor.batteryReceiver = new BatteryInfoManager$BatteryChangeReceiver(batteryInfoManager);
            BatteryThresholds thresholds = new BatteryThresholds();
            thresholds.startTime = 0L;
            thresholds.endTime = 0L;
            thresholds.lowLevel = 20;
            thresholds.alertLevel = 20;
            thresholds.maxDuration = 18000L;
            thresholds.minDuration = 7200L;
            thresholds.fullLevel = 100;
            thresholds.startLevel = 0;
            thresholds.chargeStartTime = 0L;
            thresholds.chargeEndTime = 0L;
            thresholds.fullTime = 0L;
            thresholds.lastAlertTime = 0L;
            thresholds.lastUpdateTime = 0L;
            thresholds.elapsedTime = 0L;
            thresholds.alertCount = 0;
            thresholds.sampleCount = 0;
            thresholds.lowAlerted = false;
            thresholds.fullAlerted = false;
            batteryInfoManager.thresholds = thresholds;
            BatteryEstimator estimator = new BatteryEstimator();
            estimator.enabled = true;
            estimator.active = true;
            batteryInfoManager.estimator = estimator;
            batteryInfoManager.lastStatus = new BatteryRecord();
            batteryInfoManager.notified = false;
            this.batteryMonitor = batteryInfoManager;
            // Written each time the monitor is created, replacing any value stored before.
            mmkv.putInt("low_battery_alert_threshold", 24);
            // running was set false above, so registration happens here; the flag lets onDestroy
            // unregister only a receiver that was registered.
            if (!batteryInfoManager.running) {
                batteryInfoManager.running = true;
                // BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current battery
                // state soon after registering, not only on the next change.
                IntentFilter filter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
                // On API 33 and later, registration goes through NotificationHelper instead of the
                // plain registerReceiver call used below.
                if (Build.VERSION.SDK_INT >= 33) {
                    NotificationHelper.registerBatteryChangeReceiver(applicationContext, BatteryMonitor.batteryReceiver, filter);
                } else {
                    applicationContext.registerReceiver(BatteryMonitor.batteryReceiver, filter);
                }
            }
            // The returned manager is not kept; only the getInstance call with the application
            // context matters here.
            BatteryModeManager.getInstance(getApplicationContext());
        }
    }

    @Override
    public final void onDestroy() {
        BatteryMonitor batteryInfoManager = this.batteryMonitor;
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so the
        // running flag guards the call.
        if (batteryInfoManager.running) {
            batteryInfoManager.running = false;
            batteryInfoManager.context.unregisterReceiver(BatteryMonitor.batteryReceiver);
        }
        super.onDestroy();
    }

    @Override
    public final void onStart(Intent intent, int startId) {
        Logger2.info("OptimizerService", "onStart...");
        // obtainMessage takes a Message from the global pool that already targets handler; the
        // Intent travels in obj, and DispatchHandler processes it on the dispatch thread.
        Message obtainMessage = this.handler.obtainMessage();
        obtainMessage.obj = intent;
        this.handler.sendMessage(obtainMessage);
        super.onStart(intent, startId);
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        Logger2.info("OptimizerService", "Optimizer service is onStartCommand...");
        startDispatchThread();
        onStart(intent, startId);
        // 1 is START_STICKY: if the process is killed, the system recreates the service and calls
        // onStartCommand again, possibly with a null Intent, which then reaches the handler as a
        // null obj.
        return 1;
    }
}
