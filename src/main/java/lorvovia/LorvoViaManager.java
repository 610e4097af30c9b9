/*
 * Coordinates a screen-off connectivity mode. start arms a connection monitor, plus a resume timer
 * when isScheduleSyncEnabled reports true, but only once the screen is off. stop tears these
 * helpers down and restores the saved connection settings. Persistent state lives in the MMKV
 * store behind LorvoViaSettings, notably a close-all-connection status: start writes 0, stop
 * writes 2, and 1 triggers a Bluetooth restore. Each helper is built lazily on first use and kept
 * in a public field, and every start method cancels the helper's previous schedule before creating
 * a new one.
 */
package lorvovia;

import android.content.Context;
import android.os.PowerManager;

import app.connectivity.ConnectivityUtils;
import app.connectivity.WifiCloserSettings;
import app.dispatch.TaskRunner;
import app.receiver.TimerTaskHandler;
import app.melrebex.ResourceRegistry;
import app.lorvovia.LorvoViaSettings;
import app.status.AppStatus;
import app.status.Dispatcher;
import app.store.LauncherViews;
import app.tutorial.step.ScanUsageRepository;
import app.melrolin.DetectionManager;
import app.wifi.check.SmartWifiManager;
import app.wifi.db.AlertViews;

import com.tencent.mmkv.MMKV;
import com.pelsavio.optimizer.lorvovia.business.LorvoViaReceiver;

import java.util.Timer;

public final class LorvoViaManager {
    public static LorvoViaManager instance = null;
    public Context context;
    public LorvoViaSettings settings;
    public LauncherViews connectionMonitor;
    public AlertViews resumeMonitor;
    public AlertViews periodicChecker;
    public LorvoViaReceiver receiver;
    /**
     * Guards start and stop so that repeated calls do nothing; only start sets it, after the
     * check-mode test passes.
     */
    public boolean started;
    /**
     * Per-item switch configuration read by restoreBluetoothState; null counts both as unavailable
     * and as the Bluetooth turn-off item being off.
     */
    public ScanUsageRepository turnOffConfig;
    /**
     * Chooses between the config-aware and the plain restore branches in restoreBluetoothState,
     * and is read under LorvoViaSettings.LOCK.
     */
    public boolean lorvoViaEnabled;

    public ResourceRegistry bluetoothController;

    /**
     * Defaults to 2 when never written; a value of 1 makes start and restoreOriginalSettings
     * restore Bluetooth.
     */
    public final int getCloseAllConnectionStatus() {
        return ((MMKV) settings.mmkv).getInt("close_all_connection_status", 2);
    }

    public final void setCloseAllConnectionStatus(int i) {
        ((MMKV) settings.mmkv).putInt("close_all_connection_status", i);
    }

    /**
     * Lazily builds the LauncherViews monitor bound to this manager and its settings. Every call
     * then stops the previous run and schedules a fresh TaskRunner through a new SmartWifiManager,
     * so repeated calls restart the schedule instead of stacking schedules.
     */
    public final void startConnectionMonitor() {
        if (connectionMonitor == null) {
            LauncherViews monitor = new LauncherViews();
            Context ctx = context;
            monitor.context = ctx;
            monitor.manager = this;
            monitor.settings = LorvoViaSettings.getInstance(ctx);
            connectionMonitor = monitor;
        }
        LauncherViews monitor = connectionMonitor;
        monitor.stop();
        monitor.task = new TaskRunner(monitor, 15);
        Context monitorContext;
        monitor.scheduler = new SmartWifiManager(monitorContext = (Context) monitor.context);
        // Default of 1 minute becomes 60 at scheduling; a stored 5 becomes 300.
        int minutes = ((MMKV) LorvoViaSettings.getInstance(monitorContext).mmkv).getInt("time_when_smart_screen_check", 1);
        // Setting is in minutes, the scheduler takes seconds
        ((SmartWifiManager) monitor.scheduler).schedule((TaskRunner) monitor.task, minutes * 60);
    }

    /**
     * Uses the same lazy-create-then-cancel pattern, but on a new java.util.Timer that first fires
     * after one period and then every period.
     */
    public final void startResumeTimer() {
        if (resumeMonitor == null) {
            AlertViews monitor = new AlertViews();
            Context ctx = context;
            monitor.context = ctx;
            monitor.manager = this;
            monitor.settings = LorvoViaSettings.getInstance(ctx);
            resumeMonitor = monitor;
        }
        AlertViews monitor = resumeMonitor;
        monitor.cancel();
        monitor.task = new TimerTaskHandler(monitor, 4);
        monitor.timer = new Timer();
        // Default of 15 minutes gives 15 * 60000 = 900000 ms, used for both the initial delay and
        // the repeat period.
        int minutes = ((MMKV) LorvoViaSettings.getInstance((Context) monitor.context).mmkv).getInt("time_when_smart_screen_resume", 15);
        TimerTaskHandler task = (TimerTaskHandler) monitor.task;
        if (task != null) {
            long period = minutes * 60000;
            ((Timer) monitor.timer).schedule(task, period, period);
        }
    }

    public final void startPeriodicCheck() {
        if (periodicChecker == null) {
            Context ctx = context;
            AlertViews checker = new AlertViews();
            checker.context = ctx;
            checker.settings = LorvoViaSettings.getInstance(ctx);
            periodicChecker = checker;
        }
        AlertViews checker = periodicChecker;
        // Cancelling and rescheduling happen under the checker's own monitor, so another thread
        // synchronizing on it cannot see the old timer cancelled before the new one is set.
        synchronized (checker) {
            checker.cancel();
            checker.task = new TimerTaskHandler(checker, 3);
            Timer timer = new Timer();
            checker.timer = timer;
            // First run after 120000 ms (two minutes), then every 60000 ms (one minute).
            timer.schedule((TimerTaskHandler) checker.task, 120000L, 60000L);
        }
    }

    /**
     * Acts only in smart screen check mode. All reads and writes happen under
     * LorvoViaSettings.LOCK.
     */
    public final void restoreBluetoothState() {
        // Lazily builds the ResourceRegistry with this manager, its settings and the
        // DetectionManager singleton.
        if (bluetoothController == null) {
            Context ctx = context;
            ResourceRegistry registry = new ResourceRegistry();
            registry.context = ctx;
            registry.manager = this;
            registry.settings = LorvoViaSettings.getInstance(ctx);
            registry.detectionManager = DetectionManager.getInstance(ctx);
            bluetoothController = registry;
        }
        ResourceRegistry controller = bluetoothController;
        if (((LorvoViaSettings) controller.settings).isLorvoViaCheckMode()) {
            synchronized (LorvoViaSettings.LOCK) {
                LorvoViaManager manager = (LorvoViaManager) controller.manager;
                // When enabled, the controller's restore runs if the config is missing or
                // unavailable, or if WifiCloserSettings is disabled. Bluetooth itself is restored
                // only when the Bluetooth turn-off item is off and the saved original-Bluetooth
                // flag is true.
                if (manager.lorvoViaEnabled) {
                    ScanUsageRepository config = manager.turnOffConfig;
                    if ((config == null ? true : !config.isAvailable()) || !WifiCloserSettings.getInstance().enabled) {
                        controller.restore();
                    }
                    String tag = ConnectivityUtils.TAG;
                    ScanUsageRepository currentConfig = ((LorvoViaManager) controller.manager).turnOffConfig;
                    if ((currentConfig == null ? true : !currentConfig.getBoolean("ITEM_TURN_OFF_BLUETOOTH", true))
                            && ((MMKV) ((LorvoViaSettings) controller.settings).mmkv).getBoolean("smart_screen_original_bluetooth", false)) {
                        // The dispatcher is told bluetooth is stopped even on devices without
                        // Bluetooth; the actual restore runs only when hasBluetooth reports true.
                        Dispatcher.getInstance().updateStatus("bluetooth", AppStatus.stopped);
                        if (ConnectivityUtils.hasBluetooth()) {
                            ConnectivityUtils.restoreBluetooth();
                        }
                    }
                } else {
                    // When disabled, the item config is ignored and the saved original-Bluetooth
                    // flag alone decides.
                    String tag = ConnectivityUtils.TAG;
                    if (((MMKV) ((LorvoViaSettings) controller.settings).mmkv).getBoolean("smart_screen_original_bluetooth", false)) {
                        Dispatcher.getInstance().updateStatus("bluetooth", AppStatus.stopped);
                        if (ConnectivityUtils.hasBluetooth()) {
                            ConnectivityUtils.restoreBluetooth();
                        }
                    }
                }
            }
        }
    }

    /**
     * Bluetooth must be restored before the flags are cleared, because restoreBluetoothState reads
     * smart_screen_original_bluetooth, which is reset to false here; clearing all four flags keeps
     * a later run from restoring stale values.
     */
    public final void restoreOriginalSettings() {
        if (getCloseAllConnectionStatus() == 1) {
            restoreBluetoothState();
        }
        settings.putBoolean("orginal_wifi", false);
        settings.putBoolean("mobile_data_connection", false);
        settings.putBoolean("smart_screen_original_bluetooth", false);
        settings.putBoolean("smart_screen_original_autosync", false);
    }

    public final void start() {
        // Returns early when already started or when not in check mode.
        if (started) return;
        if (!settings.isLorvoViaCheckMode()) return;
        // The flag is set before the screen check, so with the screen on, start returns with
        // started true but nothing scheduled, and further start calls do nothing until stop.
        started = true;
        if (!(settings.isScheduleSyncEnabled())) {
            // Makes sure schedule_sync is written true before isScheduleSyncEnabled is read
            // further down.
            settings.putBoolean("schedule_sync", true);
        }
        if (getCloseAllConnectionStatus() == 1) {
            restoreBluetoothState();
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Monitoring is armed only while the screen is off.
        if (pm.isScreenOn()) return;
        setCloseAllConnectionStatus(0);
        startConnectionMonitor();
        // Decides whether the resume timer is added alongside the connection monitor.
        boolean useMobile = settings.isScheduleSyncEnabled();
        if (useMobile) startResumeTimer();
    }

    /**
     * Does nothing unless started. Each helper is cancelled and its field cleared, so the next
     * start builds fresh ones.
     */
    public final void stop() {
        if (!started) return;
        started = false;
        if (connectionMonitor != null) {
            connectionMonitor.stop();
            connectionMonitor = null;
        }
        if (resumeMonitor != null) {
            resumeMonitor.cancel();
            resumeMonitor = null;
        }
        if (periodicChecker != null) {
            periodicChecker.cancel();
            periodicChecker = null;
        }
        settings.putBoolean("schedule_sync", false);
        restoreOriginalSettings();
        // Status is reset to 2 only after restoreOriginalSettings, so that call still sees the
        // earlier value and restores Bluetooth when it was 1.
        setCloseAllConnectionStatus(2);
        if (resumeMonitor != null) {
            resumeMonitor.cancel();
            resumeMonitor = null;
        }
        if (periodicChecker != null) {
            periodicChecker.cancel();
            periodicChecker = null;
        }
        settings.putBoolean("schedule_sync", false);
    }
}
