/*
 * Activates when the battery level falls below the threshold given to setBatteryLevel, and
 * deactivates once the level reaches it again, signalling through the base notifications. start
 * registers receiver for battery-change broadcasts, then waits briefly on lock and condition.
 * receiver, lock and condition must all be assigned before start. A threshold of zero or less
 * makes the action unavailable, so refresh stops it.
 */
package app.power;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import app.battery.estimate.NotificationHelper;
import app.receiver.MultiActionReceiver;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public final class BatteryAction extends BaseAction {
    public volatile int batteryLevel;
    public Condition condition;
    public MultiActionReceiver receiver;
    public boolean manual;
    public ReentrantLock lock;
    public volatile int level;
    public volatile boolean listening;
    public volatile boolean sleeping;

    public BatteryAction(Context context) {
        super(context);
    }

    @Override
    public final void onTriggered() {
        // If no level has arrived since start, level is still -1, so with threshold 10 this call
        // activates.
        this.manual = false;
        onLevelChanged(this.level);
    }

    /**
     * Example with threshold 10: level 8 sets deferred and activates; level 10 clears it and
     * deactivates. While manual is set, drops below the threshold are ignored until a level at or
     * above it, or onTriggered, clears the flag.
     */
    public final void onLevelChanged(int i) {
        if (!this.paused) {
            boolean changed = false;
            boolean activated = false;
            synchronized (this) {
                if (i < this.batteryLevel && !this.deferred && !this.manual) {
                    this.deferred = true;
                    changed = true;
                } else if (i >= this.batteryLevel) {
                    if (this.deferred) {
                        this.deferred = false;
                        changed = true;
                    }
                    this.manual = false;
                }
                activated = this.deferred;
            }
            if (changed) {
                if (activated) {
                    notifyActivated();
                } else {
                    notifyDeactivated();
                }
            }
        }
    }

    public final void setBatteryLevel(int level) {
        synchronized (this) {
            this.batteryLevel = level;
        }
        refresh();
    }

    @Override
    public final boolean isAvailable() {
        return this.batteryLevel > 0;
    }

    @Override
    public final synchronized void stop() {
        if (this.registered) {
            this.context.unregisterReceiver(this.receiver);
            this.registered = false;
        }
    }

    @Override
    public final void start(boolean manual) {
        synchronized (this) {
            if (!this.registered && isAvailable()) {
                this.registered = true;
                // -1 marks that no broadcast has been seen since this start.
                this.level = -1;
                // A manual start drops any deferred state without notifying listeners.
                if (manual) {
                    this.deferred = false;
                }
                this.manual = manual;
                this.listening = true;
                this.sleeping = false;
                IntentFilter filter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
                if (Build.VERSION.SDK_INT >= 33) {
                    NotificationHelper.registerBatteryReceiver(this.context,
                            this.receiver, filter);
                } else {
                    this.context.registerReceiver(this.receiver, filter);
                }
            }
        }
        // The wait runs outside the monitor, lasts at most 200 ms and happens only while listening
        // is still true; sleeping records that the wait began.
        if (this.registered) {
            // Give the first battery broadcast a short moment to arrive.
            this.lock.lock();
            try {
                if (this.listening) {
                    this.sleeping = true;
                    this.condition.await(200, TimeUnit.MILLISECONDS);
                }
            } catch (InterruptedException e) {
            } finally {
                this.lock.unlock();
            }
        }
    }

    /**
     * Higher than ScheduleAction's 1, so a battery activation displaces an active schedule action
     * in ActionManager.
     */
    @Override
    public final int getPriority() {
        return 2;
    }

    @Override
    public final String getKey() {
        return "battery";
    }
}
