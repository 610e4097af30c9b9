package app.wifi.db;

import android.content.Context;

import androidx.room.RoomDatabase;

import java.util.Timer;
import java.util.TimerTask;

import app.connectivity.ConnectivityUtils;
import app.lorvovia.LorvoViaSettings;
import app.melrebex.ClearQuery;

/**
 * Holder of the objects one job keeps together: the trusted Wi-Fi table of the Wi-Fi database
 * (database, clearQuery that empties it), the views of a Wi-Fi alert or a notification row, and
 * the smart-screen resume timer (context, manager, settings, task, timer).
 */
public final class AlertViews {
    public RoomDatabase database;
    public ClearQuery clearQuery;

    public Object rootLayout;
    public Object icon;
    public Object title;
    public Object content;
    public Object time;

    public Object primaryButton;
    public Object secondaryButton;
    public Object messageText;
    public Object divider;
    public Object resultLayout;

    public Object context;
    public Object manager;
    public Object settings;
    public Object task;
    public Object timer;

    public AlertViews() {
    }

    public AlertViews(RoomDatabase database) {
        this.database = database;
        this.clearQuery = new ClearQuery(database, 21);
    }

    /** Stops the resume timer and its task; a later start schedules new ones. */
    public void cancel() {
        if (timer != null) {
            ((Timer) timer).cancel();
            timer = null;
        }
        if (task != null) {
            ((TimerTask) task).cancel();
            task = null;
        }
    }

    /** Turns Wi-Fi back on when it was on before the screen-off check turned it off. */
    public void applySettings() {
        Context ctx = (Context) context;
        if (((LorvoViaSettings) settings).getBoolean("orginal_wifi", false)
                && !ConnectivityUtils.isWifiEnabled(ctx)) {
            ConnectivityUtils.enableWifi(ctx);
        }
    }
}
