/*
 * Ties the power actions to the screen and Wi-Fi features. registerReceivers starts both features'
 * receivers and restores the ActionManager on the first call only. applySettings turns stored
 * rules into a schedule window and a battery threshold. WakeLockRunnable tasks call
 * restoreSettings or disableAndSave on a single-thread executor under a partial wake lock, saving
 * and restoring the optimizer's four origin flags through the screen feature's settings.
 * finishForceEnable leaves forced mode.
 */
package app.power;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;


import com.tencent.mmkv.MMKV;
import com.pelsavio.optimizer.lorvovia.business.LorvoViaReceiver;
import com.pelsavio.optimizer.smartwifi.business.SmartWifiReceiver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.compat2.AppCallbackAdapter;
import app.connectivity.SettingsHolder;
import app.log.Logger2;
import app.phoneonly.PhoneOnlyController;
import app.lorvovia.LorvoViaSettings;
import app.tutorial.step.ScanUsageRepository;
import app.util.AppUtils;
import app.wifi.check.SmartWifiManager;
import feature.ConnectionFeature;
import prefs.PrefStore;
import lorvovia.LorvoViaManager;
import app.settings.SettingsProvider;

public final class SmartController {
    public PowerManager.WakeLock wakeLock;
    public BatteryAction batteryAction;
    public ScheduleAction scheduleAction;
    public SmartWifiManager wifiFeature;
    public LorvoViaManager screenFeature;
    public PhoneOnlyController optimizer;
    public ExecutorService executor;
    public ActionManager actionManager;
    public boolean managerStarted;
    public boolean manual;
    public PrefStore prefs;
    public ConnectionFeature connectionFeature;
    public Context context;

    /**
     * Runs under the controller's monitor and returns null without an optimizer. Origin flags 1 to
     * 4 are restored from the keys disableAndSave writes, and only when close-all status is 1;
     * only stored true values set a flag.
     */
    public final SettingsHolder restoreSettings() {
        SettingsHolder result = null;
        synchronized (this) {
            this.screenFeature.lorvoViaEnabled = true;
            if (this.optimizer != null) {
                SettingsHolder enabled = this.optimizer.enable();
                if (this.screenFeature.getCloseAllConnectionStatus() == 1) {
                    if (((MMKV) this.screenFeature.settings.mmkv).getBoolean("mobile_data_connection", false)) {
                        this.optimizer.setOriginFlag(1, true);
                    }
                    if (((MMKV) this.screenFeature.settings.mmkv).getBoolean("orginal_wifi", false)) {
                        this.optimizer.setOriginFlag(2, true);
                    }
                    if (((MMKV) this.screenFeature.settings.mmkv).getBoolean("smart_screen_original_bluetooth", false)) {
                        this.optimizer.setOriginFlag(3, true);
                    }
                    if (((MMKV) this.screenFeature.settings.mmkv).getBoolean("smart_screen_original_autosync", false)) {
                        this.optimizer.setOriginFlag(4, true);
                    }
                }
                result = enabled;
            }
        }
        return result;
    }

    /**
     * Inverse of restoreSettings. With close-all status 1, each set origin flag is saved as true
     * under its key, then all four are cleared before the optimizer is disabled. The keys must
     * match those in restoreSettings.
     */
    public final AppCallbackAdapter disableAndSave() {
        AppCallbackAdapter helperResult = null;
        synchronized (this) {
            this.screenFeature.lorvoViaEnabled = false;
            if (this.optimizer != null) {
                LorvoViaManager lorvoViaManager = this.screenFeature;
                PhoneOnlyController phoneOnlyController = this.optimizer;
                if (lorvoViaManager.getCloseAllConnectionStatus() == 1) {
                    if (phoneOnlyController.isOriginEnabled(1)) {
                        lorvoViaManager.settings.putBoolean("mobile_data_connection", true);
                    }
                    if (phoneOnlyController.isOriginEnabled(2)) {
                        lorvoViaManager.settings.putBoolean("orginal_wifi", true);
                    }
                    if (phoneOnlyController.isOriginEnabled(3)) {
                        lorvoViaManager.settings.putBoolean("smart_screen_original_bluetooth", true);
                    }
                    if (phoneOnlyController.isOriginEnabled(4)) {
                        lorvoViaManager.settings.putBoolean("smart_screen_original_autosync", true);
                    }
                    phoneOnlyController.setOriginFlag(1, false);
                    phoneOnlyController.setOriginFlag(2, false);
                    phoneOnlyController.setOriginFlag(3, false);
                    phoneOnlyController.setOriginFlag(4, false);
                }
                helperResult = phoneOnlyController.disable();
            }
        }
        return helperResult;
    }

    /**
     * Created lazily. Its single thread means submitted runnables, such as a restore and a later
     * disable, run in submission order and never overlap. Submission happens outside the monitor.
     */
    public final void execute(Runnable action) {
        ExecutorService svc;
        synchronized (this) {
            if (this.executor == null) {
                this.executor = Executors.newSingleThreadExecutor();
            }
            svc = this.executor;
        }
        svc.execute(action);
    }

    /**
     * Level 1 is PARTIAL_WAKE_LOCK; the lock is created once and shared by every WakeLockRunnable.
     */
    public final synchronized PowerManager.WakeLock getWakeLock() {
        if (this.wakeLock == null) {
            this.wakeLock = ((PowerManager) this.context.getSystemService("power"))
                    .newWakeLock(1, "jaf_wakelock");
        }
        return this.wakeLock;
    }

    /**
     * Each call creates and registers fresh receivers: first for Wi-Fi state, supplicant state and
     * screen-on events, then screen on and off, then the open-network action.
     */
    public final void registerReceivers() {
        SmartWifiManager wifiMgr = this.wifiFeature;
        wifiMgr.start();
        wifiMgr.receiver = new SmartWifiReceiver();
        wifiMgr.receiver.smartWifiManager = wifiMgr;
        IntentFilter wifiFilter = new IntentFilter("android.net.wifi.WIFI_STATE_CHANGED");
        wifiFilter.addAction("android.net.wifi.supplicant.STATE_CHANGE");
        wifiFilter.addAction("android.intent.action.SCREEN_ON");
        if (Build.VERSION.SDK_INT >= 33) {
            // From Android 13 a registration flag is required; this one passes RECEIVER_EXPORTED.
            wifiMgr.context.registerReceiver(wifiMgr.receiver, wifiFilter,
                    Context.RECEIVER_EXPORTED);
        } else {
            wifiMgr.context.registerReceiver(wifiMgr.receiver, wifiFilter);
        }
        LorvoViaManager screenMgr = this.screenFeature;
        screenMgr.start();
        screenMgr.receiver = new LorvoViaReceiver();
        screenMgr.receiver.lorvoViaManager = screenMgr;
        screenMgr.receiver.screenState =
                LorvoViaSettings.getInstance(screenMgr.context);
        IntentFilter screenFilter = new IntentFilter("android.intent.action.SCREEN_ON");
        screenFilter.addAction("android.intent.action.SCREEN_OFF");
        screenFilter.setPriority(0);
        if (Build.VERSION.SDK_INT >= 33) {
            com.google.android.exoplayer2.a_2.t(screenMgr.context,
                    screenMgr.receiver, screenFilter);
        } else {
            screenMgr.context.registerReceiver(screenMgr.receiver, screenFilter);
        }
        IntentFilter smartFilter =
                new IntentFilter("com.pelsavio.mobileutilities.optimizer.lorvovia.OPEN_NETWORK");
        LorvoViaReceiver screenReceiver = screenMgr.receiver;
        Context appCtx = screenMgr.context;
        int flags = AppUtils.flags;
        Logger2.registerReceiver(appCtx, screenReceiver, smartFilter);
        // In manual mode restore marks actions active without resuming them.
        synchronized (this) {
            if (!this.managerStarted) {
                this.actionManager.restore(!this.manual);
                this.managerStarted = true;
            }
        }
    }

    /**
     * Schedule and threshold are each off unless their item is true. When off, the window becomes
     * null or the threshold -1, which makes the action unavailable, so refresh stops it.
     */
    public final void applySettings(ScanUsageRepository scanUsageRepo) {
        if (scanUsageRepo.getBooleanProperty("ITEM_AUTOACTIVATE_SCHEDULE", false)) {
            ScheduleAction schedAction =
                    this.scheduleAction;
            ScheduleTime startRule = scanUsageRepo.getAutoActivateSchedule();
            ScheduleTime endRule = scanUsageRepo.getAutoDeactivateSchedule();
            synchronized (schedAction) {
                schedAction.startTime = startRule;
                schedAction.endTime = endRule;
            }
            schedAction.refresh();
        } else {
            this.scheduleAction.setWindow(null, null);
        }
        if (scanUsageRepo.getBooleanProperty("ITEM_AUTOACTIVATE_THRESHOLD", false)) {
            BatteryAction battery = this.batteryAction;
            Properties automationVars = (Properties) scanUsageRepo.owner;
            // A missing owner or property gives the default threshold 10; a non-numeric value
            // makes Integer.parseInt throw NumberFormatException.
            String threshold = (automationVars == null)
                    ? null
                    : automationVars.getProperty("ITEM_VALUE_AUTOACTIVATE_THRESHOLD");
            battery.setBatteryLevel(
                    threshold != null ? Integer.parseInt(threshold) : 10);
        } else {
            this.batteryAction.setBatteryLevel(-1);
        }
    }

    /**
     * Writes the same value to both keys.
     */
    public final void setLorvoViaCheck(boolean enabled) {
        LorvoViaSettings.getInstance(
                this.screenFeature.context).putBoolean("mode_is_smart_screen_check", enabled);
        LorvoViaSettings.getInstance(
                this.screenFeature.context).putBoolean("schedule_sync",
                enabled);
    }

    public final void setSmartWifiCheck(boolean enabled) {
        SettingsProvider.getInstance(
                this.wifiFeature.context)
                .putBoolean("fun_is_smart_wifi_check", enabled);
    }

    /**
     * stopAll is skipped in manual mode. If the manager was started, it is switched back on with
     * auto delay, and every action resumes with true. ScheduleAction then consults the saved alarm
     * time, and BatteryAction sets its own manual flag; only actions still marked active actually
     * resume.
     */
    public final AppCallbackAdapter finishForceEnable() {
        if (!this.manual) {
            this.actionManager.stopAll();
        }
        AppCallbackAdapter result = disableAndSave();
        if (this.managerStarted) {
            ActionManager mgr = this.actionManager;
            mgr.initialized = true;
            mgr.setAutoDelay(true);
            ArrayList acts = mgr.actions;
            synchronized (acts) {
                Iterator it = mgr.actions.iterator();
                while (true) {
                    if (it.hasNext()) {
                        ((BaseAction) it.next()).resume(true);
                    } else {
                        break;
                    }
                }
            }
        }
        // Cleared last so the checks above still see the old mode.
        this.manual = false;
        this.prefs.putBoolean("force_enable_mode", false);
        return result;
    }
}
