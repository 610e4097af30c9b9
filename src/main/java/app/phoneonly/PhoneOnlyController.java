/*
 * Switches the device in and out of a phone-only power mode and keeps that state persisted. start
 * loads jaf_settings.cfg into a ScanUsageRepository, builds the WifiWatcher and hands both to the
 * SmartController; it must run first, because enable and disable dereference the watcher and
 * settings it sets up. enable queues ConnectivityToggleTasks chosen by the settings, while disable
 * queues ModeStep tasks for the origins its flags name. Both run their tasks one after another on
 * the calling thread, poll each for readiness, then report the summed level to BatteryModeManager.
 * setPhoneOnly persists the mode and posts it to every registered listener.
 */
package app.phoneonly;

import app.power.SmartController;
import app.power.PowerSaveTask;
import app.debug.ControllerRef;
import app.connectivity.ConnectivityUtils;
import app.connectivity.ConnectivityTask;
import app.connectivity.ConnectivityToggleTask;
import app.connectivity.SettingsHolder;
import app.connectivity.WifiCloserSettings;
import app.battery.estimate.ToggleState;
import app.compat2.AppCallbackAdapter;
import app.tutorial.step.ScanUsageRepository;
import app.alert.handler.DefaultAppHandler;
import app.settings.PreferenceHelper2;
import app.status.Dispatcher;
import app.status.AppStatus;
import app.log.Logger2;
import battery.mode.BatteryModeManager;
import work.ActionConfig;
import debug.DebugLog;
import enums.ConstraintAnchorType;

import com.tencent.mmkv.MMKV;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Timer;

public final class PhoneOnlyController {

    public final DefaultAppHandler prefs;

    public final SmartController host;

    public WifiWatcher wifi;

    public ScanUsageRepository settingsStore;

    /**
     * Starts from the persisted mode and changes only through setPhoneOnly; it is volatile because
     * enable and disable read it without a lock.
     */
    public volatile boolean phoneOnly;

    /**
     * Set under the lock by start and cleared by markStopped; enable and disable read it to decide
     * whether to skip their work.
     */
    public volatile boolean running = false;

    /**
     * Raw list of ControllerRef objects told about mode changes. setPhoneOnly iterates it while
     * holding the list's monitor, so a change made under that same lock cannot interleave with a
     * notification.
     */
    public final ArrayList listeners = new ArrayList();

    public final Context context;

    public PhoneOnlyController(Context context, SmartController controller) {
        this.context = context;
        this.prefs = new DefaultAppHandler(2);
        this.phoneOnly = DefaultAppHandler.isPhoneOnlyMode();
        this.host = controller;
    }

    public final void setOriginFlag(int originType, boolean value) {
        // ConstraintAnchorType.ordinal gives 0 for 3G, 1 for Wi-Fi, 2 for Bluetooth or 3 for
        // auto-sync; any other result writes nothing.
        switch (ConstraintAnchorType.ordinal(originType)) {
            case 0:
                this.prefs.getClass();
                PreferenceHelper2.setFlag("PHONE_ONLY_ORIGIN_3G", value);
                break;
            case 1:
                this.prefs.getClass();
                PreferenceHelper2.setFlag("PHONE_ONLY_ORIGIN_WIFI", value);
                break;
            case 2:
                this.prefs.getClass();
                PreferenceHelper2.setFlag("PHONE_ONLY_ORIGIN_BLUETOOTH", value);
                break;
            case 3:
                this.prefs.getClass();
                PreferenceHelper2.setFlag("PHONE_ONLY_ORIGIN_AUTOSYNC", value);
                break;
        }
    }

    public final void markStopped() {
        synchronized (this) {
            this.running = false;
        }
    }

    public final boolean isOriginEnabled(int originType) {
        boolean flag = false;
        // Unmapped types read as false, and so do missing keys.
        switch (ConstraintAnchorType.ordinal(originType)) {
            case 0:
                this.prefs.getClass();
                flag = PreferenceHelper2.prefs.getBoolean("PHONE_ONLY_ORIGIN_3G", false);
                break;
            case 1:
                this.prefs.getClass();
                flag = PreferenceHelper2.prefs.getBoolean("PHONE_ONLY_ORIGIN_WIFI", false);
                break;
            case 2:
                this.prefs.getClass();
                flag = PreferenceHelper2.prefs.getBoolean("PHONE_ONLY_ORIGIN_BLUETOOTH", false);
                break;
            case 3:
                this.prefs.getClass();
                flag = PreferenceHelper2.prefs.getBoolean("PHONE_ONLY_ORIGIN_AUTOSYNC", false);
                break;
        }
        return flag;
    }

    public final void start() {
        // The context is kept in scratchBuffer, which the file lookup below casts back to a
        // Context.
        ScanUsageRepository usageRepository = new ScanUsageRepository(0);
        usageRepository.scratchBuffer = this.context;
        Properties properties = new Properties();
        usageRepository.owner = properties;
        usageRepository.secondBuffer = "jaf_settings.cfg";
        // Load the stored settings, creating an empty file on first run
        FileInputStream fileInputStream = null;
        try {
            // The file lives in the app's private files directory. If reading fails, the stack
            // trace is printed and start continues with whatever was loaded, possibly an empty
            // set.
            File file = new File(((Context) usageRepository.scratchBuffer).getFilesDir(), "jaf_settings.cfg");
            if (!file.exists()) {
                file.createNewFile();
            }
            fileInputStream = new FileInputStream(file);
            properties.load(fileInputStream);
        } catch (IOException ioException) {
            ioException.printStackTrace();
        } finally {
            if (fileInputStream != null) {
                try {
                    // Closing in finally releases the stream whether or not load threw.
                    fileInputStream.close();
                } catch (IOException closeException) {
                    closeException.printStackTrace();
                }
            }
        }
        this.settingsStore = usageRepository;
        // The watcher shares the prefs handler and the settings, and is armed with a 10-minute
        // reminder period.
        this.wifi = new WifiWatcher(this.context, this.prefs);
        this.wifi.settings = this.settingsStore;
        this.wifi.active = true;
        this.wifi.timeoutMinutes = 10;
        SmartController smartController = this.host;
        // Registering this controller as the host's optimizer before applySettings lets the screen
        // feature copy the current phoneOnly value from it.
        smartController.optimizer = this;
        smartController.applySettings(this.settingsStore);
        smartController.screenFeature.phoneOnly = smartController.optimizer.phoneOnly;
        smartController.screenFeature.settings = this.settingsStore;
        // Setting running and making the first startWatching call happen under one lock. If
        // phone-only mode was persisted as on, watching resumes right away without running
        // enable's tasks.
        synchronized (this) {
            this.running = true;
            if (this.phoneOnly) {
                this.wifi.startWatching();
            }
        }
    }

    public final void setPhoneOnly(boolean value) {
        // A repeated value returns at once, so nothing is persisted or posted.
        if (this.phoneOnly != value) {
            this.phoneOnly = value;
            this.prefs.getClass();
            PreferenceHelper2.setFlag("phone_only_mode", value);
            ArrayList listenerList = this.listeners;
            synchronized (listenerList) {
                for (ControllerRef controllerRef : (ArrayList<ControllerRef>) this.listeners) {
                    Handler handler = controllerRef.controller.handler;
                    // Each listener's handler gets message 11 with the new value boxed as its obj;
                    // the message is handled later on that handler's thread.
                    handler.sendMessage(handler.obtainMessage(11, value));
                }
            }
        }
    }

    public final SettingsHolder enable() {
        // When running is false and the mode is already on, a fresh SettingsHolder is returned
        // with no side effects. In every other case the full switch-on runs, even when the mode is
        // already on.
        if (!this.running && this.phoneOnly) {
            SettingsHolder settingsHolder = new SettingsHolder();
            settingsHolder.config = new ToggleState();
            return settingsHolder;
        }
        this.setPhoneOnly(true);
        WifiWatcher wifiWatcher = this.wifi;
        wifiWatcher.getClass();
        PhoneOnlySession session = new PhoneOnlySession();
        session.config = new ToggleState();
        DefaultAppHandler defaultAppHandler = wifiWatcher.options;
        // Every origin and change flag is reset to false here, two of them through the
        // OriginListener, so disable later acts only on flags that are set again after this point.
        OriginListener originListener = new OriginListener();
        originListener.options = defaultAppHandler;
        defaultAppHandler.getClass();
        PreferenceHelper2.setFlag("PHONE_ONLY_CHANGE_BRIGHTNESS", false);
        PreferenceHelper2.setFlag("PHONE_ONLY_CHANGE_SCREEN_TIMEOUT", false);
        originListener.setAlerting(false);
        originListener.setActive(false);
        originListener.options.getClass();
        PreferenceHelper2.setFlag("PHONE_ONLY_ORIGIN_AUTOSYNC", false);
        originListener.options.getClass();
        PreferenceHelper2.setFlag("PHONE_ONLY_ORIGIN_3G", false);
        originListener.options.getClass();
        PreferenceHelper2.setFlag("PHONE_ONLY_FAILED_CLOSE_MOBILE_DATA", false);
        // The listener becomes the session's config, and the session is stored on the watcher,
        // which passes it to each task and to the reminder.
        session.config = originListener;
        wifiWatcher.session = session;
        wifiWatcher.active = true;
        // A fresh list for this run, so tasks from an earlier enable are dropped.
        wifiWatcher.tasks = new ArrayList(7);
        ScanUsageRepository usageRepository = wifiWatcher.settings;
        Context watcherContext = wifiWatcher.context;
        if (usageRepository.shouldStopApp()) {
            ConnectivityToggleTask stopAppTask = new ConnectivityToggleTask(watcherContext, wifiWatcher.session, 2);
            wifiWatcher.tasks.add(stopAppTask);
            // Recorded so that ModeStep mode 0 can later give this task's level back.
            wifiWatcher.wifiTask = stopAppTask;
        }
        if (wifiWatcher.settings.shouldTurnOffWifi()) {
            ConnectivityToggleTask wifiOffTask = new ConnectivityToggleTask(watcherContext, wifiWatcher.session, 1);
            wifiWatcher.tasks.add(wifiOffTask);
        }
        // Properties missing from the settings count as enabled here, since true is the default.
        // The Bluetooth task is skipped while ConnectivityUtils.isBluetoothAudioOn reports true.
        if (wifiWatcher.settings.getBooleanProperty("ITEM_TURN_OFF_BLUETOOTH", true) && !ConnectivityUtils.isBluetoothAudioOn(watcherContext)) {
            ConnectivityToggleTask bluetoothOffTask = new ConnectivityToggleTask(watcherContext, wifiWatcher.session, 0);
            wifiWatcher.tasks.add(bluetoothOffTask);
        }
        if (wifiWatcher.settings.getBooleanProperty("ITEM_TURN_OFF_3G", true)) {
            // Mobile data is handled by a direct call rather than a queued task, so it adds
            // nothing to the level sum.
            ConnectivityUtils.setMobileDataEnabled(watcherContext);
        }
        wifiWatcher.settings.getClass();
        int totalLevel = 0;
        // Tasks run in the order they were added above.
        for (ConnectivityTask connectivityTask : (ArrayList<ConnectivityTask>) wifiWatcher.tasks) {
            connectivityTask.execute();
            // The running total is cast back to int after each addition, so fractions drop at
            // every step: levels 2.7 then 1.5 give 2 and then 3, not 4.2.
            totalLevel = (int) (((float) totalLevel) + connectivityTask.getLevel());
            // Waits at most ten timeouts per task; a task still not ready after that is left as it
            // is and the next one starts. The sleeps block the calling thread, and an interrupt
            // only cuts one sleep short.
            for (int attempt = 0; attempt < 10 && !connectivityTask.isReady(); ++attempt) {
                try {
                    Thread.sleep(connectivityTask.getTimeout());
                } catch (InterruptedException e) {
                    // Ignore
                }
            }
        }
        PhoneOnlySession currentSession = wifiWatcher.session;
        System.currentTimeMillis();
        currentSession.getClass();
        wifiWatcher.session.getClass();
        // The total is reported once, after all tasks have run, and then the reminder and the
        // Wi-Fi receiver start.
        BatteryModeManager.getInstance(watcherContext).notifyBatteryTimeChange(totalLevel);
        wifiWatcher.startWatching();
        return wifiWatcher.session;
    }

    public final AppCallbackAdapter disable() {
        // When running is false and the mode is already off, an adapter is returned without
        // touching any state.
        if (!this.running && !this.phoneOnly) {
            DefaultAppHandler defaultAppHandler = this.prefs;
            return new AppCallbackAdapter(defaultAppHandler, 8);
        }
        this.setPhoneOnly(false);
        WifiWatcher wifiWatcher = this.wifi;
        // Only a watcher that started watching has a reminder to tear down. The wifi_reminder
        // setting is switched back on, the receiver is unregistered and nulled, and the repeating
        // timer is cancelled.
        if (wifiWatcher.active && wifiWatcher.reminder != null) {
            WifiCloserSettings.getInstance().reminderEnabled = true;
            PreferenceHelper2.setFlag("wifi_reminder", true);
            if (wifiWatcher.receiver != null) {
                wifiWatcher.context.unregisterReceiver(wifiWatcher.receiver);
                wifiWatcher.receiver = null;
            }
            PowerSaveTask reminder = wifiWatcher.reminder;
            Timer timer = reminder.timer;
            if (timer != null) {
                timer.cancel();
                reminder.timer = null;
            }
        }
        Context context = this.context;
        DefaultAppHandler defaultAppHandler = this.prefs;
        ActionConfig actionConfig = new ActionConfig(0);
        actionConfig.value = this.settingsStore;
        // The same adapter is handed to every ModeStep and returned to the caller.
        AppCallbackAdapter adapter = new AppCallbackAdapter(defaultAppHandler, 8);
        ArrayList<ConnectivityTask> taskList = new ArrayList<>();
        defaultAppHandler.getClass();
        MMKV mmkv = PreferenceHelper2.prefs;
        mmkv.getBoolean("PHONE_ONLY_CHANGE_BRIGHTNESS", false);
        mmkv.getBoolean("PHONE_ONLY_CHANGE_SCREEN_TIMEOUT", false);
        // These origin flags choose which ModeSteps are queued. They are read before any step
        // runs, and each step clears its own flag when it restores something.
        boolean wifiFlag = PreferenceHelper2.prefs.getBoolean("PHONE_ONLY_ORIGIN_WIFI", false);
        boolean bluetoothFlag = PreferenceHelper2.prefs.getBoolean("PHONE_ONLY_ORIGIN_BLUETOOTH", false);
        boolean autosyncFlag = PreferenceHelper2.prefs.getBoolean("PHONE_ONLY_ORIGIN_AUTOSYNC", false);
        PreferenceHelper2.prefs.getBoolean("PHONE_ONLY_ORIGIN_3G", false);
        boolean mobileCloseFailed = mmkv.getBoolean("PHONE_ONLY_FAILED_CLOSE_MOBILE_DATA", false);
        // Called on every disable regardless of the flags; the 3G status is then recorded as
        // stopped when the settings allow turning it off.
        ConnectivityUtils.setMobileDataEnabled(context);
        if (((ScanUsageRepository) actionConfig.value).getBooleanProperty("ITEM_TURN_OFF_3G", true)) {
            Dispatcher.getInstance().saveStatus("3g", AppStatus.stopped);
        }
        DebugLog.logFlag("error in close 3g:", "g", mobileCloseFailed);
        if (((ScanUsageRepository) actionConfig.value).shouldStopApp()) {
            // Steps run in this order: stop-app level, Wi-Fi, Bluetooth, auto-sync.
            taskList.add(new ModeStep(context, adapter, 0));
        }
        if (wifiFlag) {
            taskList.add(new ModeStep(context, adapter, 3));
        }
        if (bluetoothFlag) {
            taskList.add(new ModeStep(context, adapter, 2));
        }
        if (autosyncFlag) {
            taskList.add(new ModeStep(context, adapter, 1));
        }
        float totalLevel = 0.0f;
        for (ConnectivityTask connectivityTask : taskList) {
            connectivityTask.execute();
            // Unlike in enable, the levels are summed as floats, so the -1 from each restored
            // radio adds up exactly: three restores give -3.0 plus whatever the stop-app step
            // returns.
            totalLevel += connectivityTask.getLevel();
            // Same bounded wait as in enable, but an interrupt is logged before the next check.
            for (int attempt = 0; attempt < 10 && !connectivityTask.isReady(); ++attempt) {
                try {
                    Thread.sleep(connectivityTask.getTimeout());
                } catch (InterruptedException e) {
                    Logger2.log("g", "stop JAF mode, sleep is interrupted");
                }
            }
        }
        BatteryModeManager.getInstance(context).notifyBatteryTimeChange(totalLevel);
        return adapter;
    }
}
