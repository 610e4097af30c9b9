/*
 * Activates during a daily window from startTime to endTime, including windows that wrap past
 * midnight. It registers for schedule-change and time-set broadcasts and keeps one AlarmManager
 * alarm at the next window edge. onTriggered cancels the alarm and reruns checkWindow, which
 * schedules the next edge and notifies the ActionManager when deferred changes. stop saves the
 * pending alarm time for resumeAlarm.
 */
package app.power;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;


import com.tencent.mmkv.MMKV;

import java.util.Calendar;

import app.battery.estimate.NotificationHelper;
import app.receiver.MultiActionReceiver;
import prefs.PrefStore;

public final class ScheduleAction extends BaseAction {
    public AlarmManager alarmManager;
    public PendingIntent alarmIntent;
    public MultiActionReceiver receiver;
    public ScheduleTime startTime;
    public ScheduleTime endTime;
    /**
     * Epoch milliseconds of the last alarm set, saved under alarm_time on stop.
     */
    public long nextAlarmTime;

    public ScheduleAction(Context context) {
        super(context);
    }

    @Override
    public final synchronized void stop() {
        if (this.registered) {
            this.registered = false;
            this.context.unregisterReceiver(this.receiver);
            PrefStore store = this.store;
            if (store != null) {
                ((MMKV) store.mmkv).putLong("alarm_time", this.nextAlarmTime);
            }
            cancelAlarm();
        }
    }

    @Override
    public final void start(boolean resume) {
        synchronized (this) {
            if (!this.registered && isAvailable()) {
                IntentFilter filter = new IntentFilter();
                filter.addAction("com.pelsavio.tmmssuite.optimizer.optimize.profile.action.SCHEDULE_CHANGE");
                filter.addAction("android.intent.action.TIME_SET");
                if (Build.VERSION.SDK_INT >= 33) {
                    NotificationHelper.registerActionReceiver(this.context,
                            this.receiver, filter);
                } else {
                    this.context.registerReceiver(this.receiver, filter);
                }
                this.registered = true;
            }
        }
        if (this.registered) {
            resumeAlarm(resume);
        }
    }

    @Override
    public final int getPriority() {
        return 1;
    }

    @Override
    public final String getKey() {
        return "schedule";
    }

    /**
     * Needs both times set, with non-negative and unequal b fields, so setWindow(null, null) makes
     * the action unavailable.
     */
    @Override
    public final synchronized boolean isAvailable() {
        boolean available = false;
        if (this.startTime != null && this.startTime.b >= 0
                && this.endTime != null && this.endTime.b >= 0
                && this.startTime.b != this.endTime.b) {
            available = true;
        }
        return available;
    }

    @Override
    public final void onTriggered() {
        cancelAlarm();
        checkWindow();
    }

    /**
     * With 22:00 to 06:00, end precedes start. At 23:00 the action activates with an alarm for
     * 06:00 tomorrow. At 12:00 it stays off with an alarm for 22:00 today.
     */
    public final void checkWindow() {
        Calendar start = toCalendar(this.startTime);
        Calendar end = toCalendar(this.endTime);
        Calendar now = Calendar.getInstance();
        // Inside the window, also when it wraps past midnight.
        if ((start.before(now) && now.before(end))
                || (end.before(start) && (start.before(now) || now.before(end)))) {
            setAlarm(end, now);
            if (!this.deferred) {
                setDeferred(true);
                notifyActivated();
            }
        } else {
            setAlarm(start, now);
            if (this.deferred) {
                setDeferred(false);
                notifyDeactivated();
            }
        }
    }

    /**
     * With auto delay, an alarm_time still in the future, or no store at all, skips the window
     * check: deferred is cleared without notifying and only the next start alarm is set. A stored
     * time of 0 or one already past runs checkWindow instead.
     */
    public final void resumeAlarm(boolean withAutoDelay) {
        boolean needRecheck = false;
        if (withAutoDelay) {
            if (this.store != null) {
                Calendar savedAlarm = Calendar.getInstance();
                savedAlarm.setTimeInMillis(((MMKV) this.store.mmkv).getLong("alarm_time", 0));
                needRecheck = Calendar.getInstance().before(savedAlarm);
            } else {
                needRecheck = true;
            }
        }
        if (!needRecheck) {
            checkWindow();
            return;
        }
        synchronized (this) {
            this.deferred = false;
            setAlarm(toCalendar(this.startTime), Calendar.getInstance());
        }
    }

    /**
     * Uses today's date, sets fields 11 and 12 (hour of day, minute) from e() and f(), and zeroes
     * 13 and 14 (second, millisecond).
     */
    public static Calendar toCalendar(ScheduleTime time) {
        Calendar cal = Calendar.getInstance();
        cal.set(11, time.e());
        cal.set(12, time.f());
        cal.set(13, 0);
        cal.set(14, 0);
        return cal;
    }

    /**
     * A time already past moves forward one day, which changes the calendar passed in; type 0 is
     * RTC_WAKEUP. Nothing is set while paused.
     */
    public final synchronized void setAlarm(Calendar alarmTime, Calendar now) {
        if (!this.paused) {
            if (alarmTime.before(now)) {
                alarmTime.add(Calendar.DAY_OF_MONTH, 1);
            }
            this.nextAlarmTime = alarmTime.getTimeInMillis();
            this.alarmManager.set(0, this.nextAlarmTime, this.alarmIntent);
        }
    }

    public final void setWindow(ScheduleTime start, ScheduleTime end) {
        synchronized (this) {
            this.startTime = start;
            this.endTime = end;
        }
        refresh();
    }

    public final synchronized void cancelAlarm() {
        this.alarmManager.cancel(this.alarmIntent);
    }
}
