/*
 * Builds a manager kept in a static field, on first use. It wires a SmartController (worker,
 * schedule trigger, trigger group, Wi-Fi, LorvoVia and connection features) and a
 * PhoneOnlyController, then binds to OptimizerService. Battery reads and listener calls go through
 * optimizerService, which OptimizerServiceConnection sets on connect and clears on disconnect.
 * Until then, listeners wait in pendingListeners. finalize unbinds, stops receivers, triggers and
 * the scheduler, and clears the static instance so the next getInstance builds a fresh one.
 */
package battery.mode;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;

import com.tencent.mmkv.MMKV;
import com.pelsavio.optimizer.service.OptimizerService;
import com.pelsavio.optimizer.lorvovia.business.LorvoViaReceiver;
import com.pelsavio.optimizer.smartwifi.business.SmartWifiReceiver;
import com.pelsavio.tmmssuite.service.NetworkJobManager;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

import app.battery.estimate.BatteryEstimator;
import app.battery.estimate.BatteryMonitor;
import app.battery.estimate.BatteryRecord;
import app.battery.estimate.ToggleState;
import app.callbacks.DispatchCallback;
import app.connection.ConnectionFeature;
import app.connectivity.ConnectivityUtils;
import app.guard.SecurityHelper;
import app.license.LicenseUtils;
import app.log.Logger2;
import app.phoneonly.PhoneOnlyController;
import app.power.ModeWorker;
import app.power.ScheduleTrigger;
import app.power.SmartController;
import app.power.TriggerGroup;
import prefs.PrefStore;
import app.lorvovia.LorvoViaSettings;
import app.tasks.DispatchTask;
import app.tutorial.step.ScanUsageRepository;
import app.util.AppUtils;
import app.wifi.check.SmartWifiManager;
import battery.listener.BatteryChangeListener;
import lorvovia.LorvoViaManager;

public final class BatteryModeManager {
    /**
     * Assigned only after all wiring and the bind attempt in getInstance have finished, and reset
     * to null at the end of finalize.
     */
    public static BatteryModeManager instance;
    public Context context;
    /**
     * Listeners added while optimizerService is null. Guarded by synchronizing on the list itself,
     * and drained and cleared by OptimizerServiceConnection.onServiceConnected.
     */
    public ArrayList pendingListeners;
    public PhoneOnlyController scheduler;
    public SmartController modeController;
    /**
     * Null until the service connects and again after it disconnects. Null means getBatteryInfo
     * returns a fresh record and listeners are queued.
     */
    public OptimizerService optimizerService;
    public OptimizerServiceConnection serviceConnection;
    /**
     * Holds the bindService result. finalize calls unbindService only when it is true and resets
     * it after a successful unbind.
     */
    public boolean serviceBound;

    /**
     * Returns the stored instance when present. Otherwise it builds everything against the
     * application context taken from ctx, so the manager keeps that context rather than the
     * caller's.
     */
    public static BatteryModeManager getInstance(final Context ctx) {
        if (BatteryModeManager.instance == null) {
            final Context appCtx = ctx.getApplicationContext();
            final BatteryModeManager manager = new BatteryModeManager();
            manager.context = null;
            manager.pendingListeners = new ArrayList();
            manager.serviceBound = false;
            manager.optimizerService = null;
            // The same connection object is passed to bindService here and to unbindService in
            // finalize.
            final OptimizerServiceConnection connection = manager.serviceConnection = new OptimizerServiceConnection(manager);
            manager.context = appCtx;
            final ActivityManager activityManager = (ActivityManager) appCtx.getSystemService("activity");

            final SmartController smartCtrl = new SmartController();
            smartCtrl.started = false;
            smartCtrl.currentMode = null;
            smartCtrl.context = appCtx;
            // One preference store named mode_manager is shared by the controller and its trigger
            // group. force_enable_mode reads as false when it was never written.
            final PrefStore prefs = new PrefStore(appCtx, "mode_manager");
            smartCtrl.prefs = prefs;
            smartCtrl.forceEnableMode = ((MMKV) prefs.mmkv).getBoolean("force_enable_mode", false);
            // The worker starts enabled and not busy. Its condition is created from its own
            // ReentrantLock, so waiting on it requires holding that lock.
            final ModeWorker worker = new ModeWorker(appCtx);
            worker.enabled = true;
            worker.busy = false;
            worker.task = new DispatchTask(worker, 6);
            worker.condition = (worker.lock = new ReentrantLock()).newCondition();
            smartCtrl.worker = worker;
            final ScheduleTrigger scheduleTrigger = new ScheduleTrigger(appCtx);
            scheduleTrigger.task = new DispatchTask(scheduleTrigger, 8);
            scheduleTrigger.alarmManager = (AlarmManager) scheduleTrigger.context.getSystemService("alarm");
            final Intent intent = new Intent("com.pelsavio.tmmssuite.optimizer.optimize.profile.action.SCHEDULE_CHANGE");
            if (Build.VERSION.SDK_INT >= 23) {
                // 67108864 is PendingIntent.FLAG_IMMUTABLE
                scheduleTrigger.pendingIntent = PendingIntent.getBroadcast(scheduleTrigger.context, 0, intent, 67108864);
            } else {
                scheduleTrigger.pendingIntent = PendingIntent.getBroadcast(scheduleTrigger.context, 0, intent, 0);
            }
            smartCtrl.scheduleTrigger = scheduleTrigger;
            // The group is sized for two entries and gets the schedule trigger first, then the
            // worker. Its callback listener is attached only after both are in.
            final TriggerGroup triggers = new TriggerGroup();
            triggers.triggers = new ArrayList<>(2);
            triggers.started = false;
            triggers.prefs = prefs;
            smartCtrl.triggers = triggers;
            triggers.add(smartCtrl.scheduleTrigger);
            smartCtrl.triggers.add(smartCtrl.worker);
            smartCtrl.triggers.listener = new DispatchCallback(smartCtrl, 4);
            smartCtrl.smartWifiManager = SmartWifiManager.getInstance(appCtx);
            LorvoViaManager lorvoViaManager;
            // LorvoViaManager is created lazily under its class lock, so it is shared with any
            // other user of LorvoViaManager.instance.
            synchronized (LorvoViaManager.class) {
                if (LorvoViaManager.instance == null) {
                    final LorvoViaManager created = new LorvoViaManager();
                    created.started = false;
                    created.enabled = false;
                    created.listener = null;
                    created.context = appCtx;
                    created.settings = LorvoViaSettings.getInstance(appCtx);
                    LorvoViaManager.instance = created;
                }
                lorvoViaManager = LorvoViaManager.instance;
            }
            smartCtrl.lorvoViaManager = lorvoViaManager;
            smartCtrl.connectionFeature = ConnectionFeature.getInstance(appCtx);

            // The phone-only controller receives the SmartController it was built with. It is also
            // stored on the manager as scheduler, which finalize stops.
            final PhoneOnlyController phoneOnly = new PhoneOnlyController(appCtx, smartCtrl);

            manager.modeController = smartCtrl;
            manager.scheduler = phoneOnly;
            // Controllers start and receivers register before the bind attempt, so they run
            // whether or not the service ever connects.
            phoneOnly.start();
            smartCtrl.registerReceivers();
            if (!manager.serviceBound) {
                // 1 is Context.BIND_AUTO_CREATE
                manager.serviceBound = appCtx.bindService(new Intent(appCtx, OptimizerService.class),
                        connection, 1);
                Logger2.debug("c", "doBindService " + String.valueOf(manager.serviceBound));
            }
            // Assigned last, so getInstance never returns a manager whose wiring or bind attempt
            // is unfinished.
            BatteryModeManager.instance = manager;
        }
        return BatteryModeManager.instance;
    }

    /**
     * Starts from the service's lastStatus when connected, or a new BatteryRecord otherwise, then
     * overlays live readings. When connected, the returned object is the service's own lastStatus,
     * so the level and status written here change it in place.
     */
    public final BatteryRecord getBatteryInfo() {
        final BatteryManager batteryManager;
        final OptimizerService optimizerService = this.optimizerService;
        final BatteryRecord batteryInfo = optimizerService != null
            ? optimizerService.batteryInfoManager.lastStatus
            : new BatteryRecord();
        int sdkVersion = Build.VERSION.SDK_INT;
        batteryManager = (BatteryManager)this.context.getSystemService("batterymanager");
        // 4 is BatteryManager.BATTERY_PROPERTY_CAPACITY
        int intProperty = batteryManager.getIntProperty(4);

        // The stored level changes only when the capacity reading is positive and at least 2
        // away. For example, stored 50 with a reading of 51 keeps 50, while a reading of 52
        // replaces it.
        if (intProperty > 0 && Math.abs(intProperty - batteryInfo.level) >= 2) {
            batteryInfo.level = intProperty;
        }
        // isCharging exists from API 23. When charging, status becomes 2, the value
        // notifyBatteryTimeChange reads as charging. When not charging, the stored status is left
        // as it was.
        if (sdkVersion >= 23 &&
            batteryManager.isCharging()) {
            batteryInfo.status =2;
        }
        return batteryInfo;
    }

    /**
     * Does nothing while the service is disconnected. A listener still waiting in pendingListeners
     * is not removed here and will be registered when the service connects.
     */
    public final void removeBatteryChangeListener(final BatteryChangeListener batteryChangeListener) {
        OptimizerService optimizerService = this.optimizerService;
        if (optimizerService != null) {
            final BatteryMonitor batteryInfoManager = optimizerService.batteryInfoManager;
            // Null listeners are ignored. Removal is done while holding the monitor of the
            // monitor's listener list.
            if (batteryInfoManager != null && batteryChangeListener != null) {
                synchronized (batteryInfoManager.listeners) {
                    batteryInfoManager.listeners.remove(batteryChangeListener);
                }
            }
        }
    }

    /**
     * Registers with the service at once when it is connected. Otherwise it queues the listener
     * for OptimizerServiceConnection to register after connecting.
     */
    public final void addBatteryChangeListener(final BatteryChangeListener batteryChangeListener) {
        final OptimizerService optimizerService = this.optimizerService;
        if (optimizerService != null) {
            optimizerService.addBatteryChangeListener(batteryChangeListener);
            Logger2.info("c", "ModeImp addBatteryChangeListener success");
        }
        else {
            synchronized (this.pendingListeners) {
                this.pendingListeners.add(batteryChangeListener);
            }
            Logger2.debug("c", "service is not ready, ModeImp addBatteryChangeListener queue");
        }
    }

    /**
     * Returns true only when SecurityHelper.isNonCesspMode() and
     * ConnectivityUtils.isLegacyAndroid() both hold and either the license has expired or
     * ITEM_AUTOACTIVATE_SCHEDULE is false (false when unset). Any exception in the block is
     * printed and the method returns false.
     */
    public final boolean isAutoActivateEnabled() {
        final Context context = this.context;
        final boolean nonCesspMode = SecurityHelper.isNonCesspMode();
        if (nonCesspMode && ConnectivityUtils.isLegacyAndroid()) {
            try {
                final PhoneOnlyController activator = this.modeController.activator;
                final ScanUsageRepository repository = activator != null ? new ScanUsageRepository(activator.store) : null;
                final boolean autoActivate = repository.getBooleanProperty("ITEM_AUTOACTIVATE_SCHEDULE", false);
                NetworkJobManager.getInstance(context.getApplicationContext());
                if (LicenseUtils.isLicenseExpired(context) || !autoActivate) {
                    return true;
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Does nothing when the service is disconnected, when there is no previous status, when the
     * previous level is 0, or when there is no last status.
     */
    public final void notifyBatteryTimeChange(float waste2) {
        final OptimizerService optimizerService = this.optimizerService;
        if (optimizerService != null) {
            final BatteryMonitor batteryInfoManager = optimizerService.batteryInfoManager;
            batteryInfoManager.getClass();
            // A negative waste2 is logged as Reduced, and zero or positive as Improved. For
            // example, -5.0 logs "Reduced percent -5.0%".
            Logger2.debug("d", "notifyBatteryTimeChange->" + (String.valueOf(waste2 < 0.0f ? "Reduced" : "Improved") + " percent " + waste2 + '%'));

            final BatteryRecord previousStatus = batteryInfoManager.previousStatus;
            if (previousStatus == null || previousStatus.level == 0) {
                return;
            }
            final BatteryRecord lastStatus = batteryInfoManager.lastStatus;
            if (lastStatus == null) {
                return;
            }
            // Status 2 is the charging value that getBatteryInfo also writes.
            final boolean batteryRecharge = lastStatus.status == 2;
            final BatteryEstimator estimator = batteryInfoManager.estimator;
            // When not charging, the estimate is recomputed and a time sample built from the
            // previous level is published through notifyStatus. When charging, only the estimate
            // is recomputed and nothing is published.
            if (!batteryRecharge) {
                Logger2.debug("d", "notifyBatteryTimeChange->Not in charging, to reset time.");
                final BatteryRecord previousStatus2 = batteryInfoManager.previousStatus;
                previousStatus2.level = (int)((0 + 100.0f) * previousStatus2.level / 100.0f);
                // The sample is built from level / 100, for example 75 gives 0.75.
                final ToggleState buildTimeSample = BatteryMonitor.buildTimeSample(previousStatus2.level / 100.0f);
                estimator.estimateDuration(batteryInfoManager.previousStatus.level, waste2);
                buildTimeSample.getClass();
                batteryInfoManager.notifyStatus(buildTimeSample);
            }
            else {
                Logger2.debug("d", "notifyBatteryTimeChange->in charging, still need to refresh time.");
                estimator.estimateDuration(batteryInfoManager.previousStatus.level, waste2);
            }
        }
    }

    @Override
    public final void finalize() throws Throwable {
        // Teardown runs only while a static instance exists. Order: unbind the service, stop
        // LorvoVia and Wi-Fi and unregister their receivers, stop the triggers, stop the
        // scheduler, then clear the instance.
        if (BatteryModeManager.instance != null) {
            Logger2.debug("c", "BatteryModelImp destroyed...");
            if (this.serviceBound) {
                try {
                    this.context.unbindService(this.serviceConnection);
                    // serviceBound stays true if unbindService throws. The exception is printed
                    // and teardown continues.
                    this.serviceBound = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Logger2.debug("c", "doUnbindService");
            }
            final SmartController controller = this.modeController;
            final LorvoViaManager lorvoViaManager = controller.lorvoViaManager;
            lorvoViaManager.stop();
            final LorvoViaReceiver screenReceiver = lorvoViaManager.receiver;
            // Unregistered, handed to AppUtils.releaseReceiver, then nulled. A later pass through
            // this block therefore skips it.
            if (screenReceiver != null) {
                final Context screenContext = lorvoViaManager.context;
                screenContext.unregisterReceiver(screenReceiver);
                AppUtils.releaseReceiver(screenContext, lorvoViaManager.receiver);
                lorvoViaManager.receiver = null;
            }
            final SmartWifiManager smartWifiManager = controller.smartWifiManager;
            smartWifiManager.stop();
            final SmartWifiReceiver wifiReceiver = smartWifiManager.receiver;
            if (wifiReceiver != null) {
                smartWifiManager.context.unregisterReceiver(wifiReceiver);
                smartWifiManager.receiver = null;
            }
            // started is read and cleared under the controller's monitor, so the trigger group is
            // stopped only if the controller had been started.
            synchronized (controller) {
                if (controller.started) {
                    controller.triggers.stop();
                    controller.started = false;
                }
            }
            this.scheduler.stop();
            // Cleared so the next getInstance builds a new manager and binds again.
            BatteryModeManager.instance = null;
        }
        super.finalize();
    }
}
