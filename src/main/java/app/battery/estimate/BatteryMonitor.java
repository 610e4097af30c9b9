/*
 * Holds the battery readings (current, last, previous, first and last sample records), an
 * estimator, threshold settings and a list of change listeners. It also holds process-wide static
 * state: a lock object, a shared Bundle, an initialization flag and a receiver reference. Both
 * notify methods lock the listener list itself, so any code that edits that list must synchronize
 * on the same list object to avoid a concurrent modification during iteration.
 */
package app.battery.estimate;

import android.content.Context;
import android.os.Bundle;

import battery.listener.BatteryChangeListener;
import app.settings.PreferenceHelper2;

import com.tencent.mmkv.MMKV;
import com.pelsavio.optimizer.batterystatus.business.BatteryInfoManager$BatteryChangeReceiver;

import java.util.ArrayList;

/**
 * Holds the battery state and the registered battery change listeners.
 */
public final class BatteryMonitor {
    public PsiMode statusListener;

    public long lastUpdate;
    public int level;

    // Visits every registered listener while holding the listener lock
    public static void notifyListeners(BatteryMonitor monitor, long timeNs) {
        // Locking the list object, not the monitor, lets notifyStatus and notifyListeners share
        // one lock; timeNs is not read.
        synchronized (monitor.listeners) {
            for (BatteryChangeListener listener : monitor.listeners) {
                listener.getClass();
            }
        }
    }

    /**
     * Uses the same list lock as notifyListeners; manager is not read.
     */
    public final void notifyStatus(ToggleState manager) {
        synchronized (listeners) {
            for (BatteryChangeListener listener : listeners) {
                listener.getClass();
            }
        }
    }

    public BatteryEstimator estimator;
    public ArrayList<BatteryChangeListener> listeners;
    public boolean charging = false;

    public BatteryRecord currentStatus;
    public BatteryRecord lastStatus;
    public BatteryRecord previousStatus;
    public BatteryRecord firstSample;
    public BatteryRecord lastSample;
    public BatteryThresholds thresholds;
    public long lastSampleTime;
    public boolean notified;
    /** OptimizerService reads it before it builds the monitor. */
    public static final Object lock = new Object();
    public Context context;
    public boolean optimizing = false;
    /**
     * Volatile, so a change made on one thread is seen by others without taking a lock.
     */
    public volatile boolean running = false;
    /**
     * Static and final, so one Bundle is shared by every monitor in the process.
     */
    public static final Bundle sharedBundle = new Bundle();
    public static boolean initialized = false;
    public static BatteryInfoManager$BatteryChangeReceiver batteryReceiver = null;

    // Reads the stored standby sums; the values are not used
    public static ToggleState buildTimeSample(double value) {
        ToggleState sample = new ToggleState();
        MMKV prefs = PreferenceHelper2.prefs;
        prefs.getInt("standby_time_sum", 129600);
        prefs.getInt("standby_value_sum", 50);
        return sample;
    }
}
