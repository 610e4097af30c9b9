/*
 * Process-wide controller that turns wifi off after a configurable delay and turns it back on.
 * startCheck and scheduleCheck arm a SmartWifiCheckTask on the lazily created ChildRowListener,
 * startResume arms a TimerTaskHandler on a PayloadHolder, and cancelResume drops it. start and
 * stop are guarded by the started flag; both restore wifi when WifiCloserSettings closer mode is
 * 1, and stop also cancels pending timers. Delays are stored in MMKV as minutes and converted to
 * milliseconds.
 */
package app.wifi.check;

import android.content.Context;

import app.connectivity.ConnectivityUtils;
import app.connectivity.WifiCloserSettings;
import app.evrivo.core.PayloadHolder;
import app.settings.SettingsProvider;
import app.status.AppStatus;
import app.status.Dispatcher;
import app.receiver.TimerTaskHandler;

import com.tencent.mmkv.MMKV;
import com.pelsavio.optimizer.smartwifi.business.SmartWifiReceiver;

import java.util.Timer;
import java.util.TimerTask;

public final class SmartWifiManager {
    public Context context;
    /**
     * Created lazily by startResume; first holds the context, second the task and third the Timer.
     */
    public PayloadHolder resumeTimer;
    public SmartWifiReceiver receiver;
    /**
     * Created lazily by startCheck or scheduleCheck and cleared by stop, so a later check starts
     * from fresh flags.
     */
    public ChildRowListener checkState;
    public static SmartWifiManager instance;
    /**
     * Set by start only when the feature setting is on; stop does nothing while it is false.
     */
    public boolean started;
    /**
     * Set true by a check task that turns wifi off; cleared when start or stop restore wifi.
     */
    public boolean active;

    /**
     * Nulling the holder makes the next startResume build a new PayloadHolder with the current
     * context.
     */
    public final void cancelResume() {
        if (this.resumeTimer != null) {
            this.resumeTimer.cancelTimerTask();
            this.resumeTimer = null;
        }
    }

    /**
     * Locks on checkState so two callers cannot both schedule; a pending check of either kind
     * makes this a no-op.
     */
    public final void startCheck() {
        if (this.checkState == null) {
            this.checkState = new ChildRowListener(this.context, this);
        }
        ChildRowListener checkState = this.checkState;
        synchronized (checkState) {
            if (checkState.screenOffCheckScheduled || checkState.firstCheckScheduled) {
                return;
            }
            // Any earlier task and timer are cancelled before their fields are replaced.
            checkState.cancel();
            checkState.task = new SmartWifiCheckTask(checkState, 0);
            checkState.timer = new Timer();
            // Delay from "time_when_smart_wifi_check", 3 minutes by default: 3 * 60000 = 180000
            // ms. The product is an int, so values above 35791 minutes wrap negative and
            // Timer.schedule throws IllegalArgumentException.
            int minutes = ((MMKV) SettingsProvider.getInstance((Context) checkState.context).mmkv).getInt("time_when_smart_wifi_check", 3);
            ((Timer) checkState.timer).schedule((TimerTask) checkState.task, minutes * 60000);
            checkState.firstCheckScheduled = true;
        }
    }

    /**
     * Each call runs cancelTimerTask and re-arms the holder with a fresh task and Timer,
     * restarting the delay.
     */
    public final void startResume() {
        if (this.resumeTimer == null) {
            PayloadHolder holder = new PayloadHolder(2);
            holder.first = this.context;
            this.resumeTimer = holder;
        }
        PayloadHolder resumeTimer = this.resumeTimer;
        synchronized (resumeTimer) {
            resumeTimer.cancelTimerTask();
            resumeTimer.second = new TimerTaskHandler(resumeTimer, 5);
            resumeTimer.third = new Timer();
            // Delay from "time_when_smart_wifi_resume", 15 minutes by default: 15 * 60000 = 900000
            // ms.
            int minutes = ((MMKV) SettingsProvider.getInstance((Context) resumeTimer.first).mmkv).getInt("time_when_smart_wifi_resume", 15);
            ((Timer) resumeTimer.third).schedule((TimerTaskHandler) resumeTimer.second, minutes * 60000);
        }
    }

    /**
     * Arms a mode 1 check; unlike startCheck it proceeds while a first check is pending,
     * cancelling it, and skips only when screenOffCheckScheduled is already true.
     */
    public final void scheduleCheck() {
        if (this.checkState == null) {
            this.checkState = new ChildRowListener(this.context, this);
        }
        ChildRowListener checkState = this.checkState;
        synchronized (checkState) {
            if (!checkState.screenOffCheckScheduled) {
                checkState.cancel();
                checkState.task = new SmartWifiCheckTask(checkState, 1);
                checkState.timer = new Timer();
                int minutes = ((MMKV) SettingsProvider.getInstance((Context) checkState.context).mmkv).getInt("time_when_smart_wifi_check", 3);
                ((Timer) checkState.timer).schedule((TimerTask) checkState.task, minutes * 60000);
                checkState.screenOffCheckScheduled = true;
            }
        }
    }

    /**
     * Synchronized lazy singleton; only the first caller's context is stored and later arguments
     * are ignored.
     */
    public static synchronized SmartWifiManager getInstance(Context context) {
        if (instance == null) {
            instance = new SmartWifiManager();
            instance.receiver = null;
            instance.started = false;
            instance.context = context;
            instance.active = false;
        }
        return instance;
    }

    /**
     * Wifi on with no mobile data arms the mode 1 check; wifi off with closer mode 1, the value
     * the check task sets when it turns wifi off, records the status as stopped and re-enables
     * wifi.
     */
    public final void start() {
        if (this.started) return;
        Context context = this.context;
        // Returning here leaves started false, so a later start call retries once the setting is
        // on.
        if (!((MMKV) SettingsProvider.getInstance(context).mmkv).getBoolean("fun_is_smart_wifi_check", false)) return;
        this.started = true;
        if (ConnectivityUtils.isWifiEnabled(context)) {
            if (!ConnectivityUtils.isMobileDataConnected(context)) {
                this.scheduleCheck();
            }
        } else {
            if (WifiCloserSettings.getInstance().closerMode == 1) {
                Dispatcher.getInstance().saveStatus("wifi", AppStatus.stopped);
                if (ConnectivityUtils.isWifiDisabled(context)) {
                    ConnectivityUtils.enableWifi(context);
                }
                this.active = false;
            }
        }
    }

    /**
     * Runs only after a successful start; it cancels both timers, discards checkState, then
     * restores wifi the same way start does.
     */
    public final void stop() {
        if (!this.started) return;
        this.started = false;

        if (this.checkState != null) {
            this.checkState.cancel();
            this.checkState = null;
        }

        this.cancelResume();

        if (WifiCloserSettings.getInstance().closerMode == 1) {
            Dispatcher.getInstance().saveStatus("wifi", AppStatus.stopped);
            if (ConnectivityUtils.isWifiDisabled(context)) {
                ConnectivityUtils.enableWifi(context);
            }
            this.active = false;
        }
    }
}
